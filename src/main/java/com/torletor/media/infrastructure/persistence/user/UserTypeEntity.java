package com.torletor.media.infrastructure.persistence.user;

/**
 * Enum for User Type in persistence layer
 */
public enum UserTypeEntity {
    /**
     * Renaming a constant breaks any lookup by name through valueOf.
     */
    INDIVIDUAL,
    COMPANY,
    AGENCY,
    FREELANCER,
    ADMIN,
    SUPER_ADMIN,
    USER,
    GUEST
}
