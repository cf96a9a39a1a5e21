package com.torletor.media.infrastructure.persistence.user;

/**
 * Enum for User Status in persistence layer
 */
public enum UserStatusEntity {
    /**
     * Renaming a constant breaks any lookup by name through valueOf.
     */
    ACTIVE,
    INACTIVE,
    PENDING,
    SUSPENDED,
    BLOCKED,
    DELETED
}
