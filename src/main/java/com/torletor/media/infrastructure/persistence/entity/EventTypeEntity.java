/*
 * Six event kinds, from published posts to engagement milestones, as plain constants.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum EventTypeEntity {
    POST_PUBLISHED, CAMPAIGN_COMPLETED, BOT_ERROR, ACCOUNT_DISCONNECTED, QUOTA_EXCEEDED, ENGAGEMENT_MILESTONE
}
