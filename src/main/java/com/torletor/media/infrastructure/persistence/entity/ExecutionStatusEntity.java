/*
 * Four execution outcomes; CampaignExecutionEntity uses its own nested enum of the same name
 * instead.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum ExecutionStatusEntity {
    SUCCESS, FAILED, SKIPPED, RATE_LIMITED
}
