package com.torletor.media.infrastructure.persistence.entity;

/**
 * Tipos de usuário para persistência JPA.
 */
public enum UserTypeEntity {
    SUPER_ADMIN,
    ADMIN,
    /**
     * Declaration order fixes ordinal(); reordering or inserting constants changes every ordinal
     * after it.
     */
    MANAGER,
    USER,
    VIEWER
}
