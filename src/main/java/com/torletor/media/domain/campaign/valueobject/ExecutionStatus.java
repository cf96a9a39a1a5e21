/*
 * Fixed states an execution can be in; no transition rule between them is enforced here.
 */
package com.torletor.media.domain.campaign.valueobject;

/**
 * Value Object representing the status of one execution of an automation campaign.
 */
public enum ExecutionStatus {
    PENDING,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED
}
