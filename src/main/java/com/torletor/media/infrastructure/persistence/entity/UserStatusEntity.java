/*
 * Five user account states, including SUSPENDED and BLOCKED, as plain constants.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum UserStatusEntity {
    ACTIVE, INACTIVE, PENDING, SUSPENDED, BLOCKED
}
