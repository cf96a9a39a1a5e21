/*
 * Five connection states a social account can be in, with no behavior.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum SocialAccountStatusEntity {
    ACTIVE, INACTIVE, ERROR, EXPIRED, PENDING
}
