/*
 * Company lifecycle states. Every permission check delegates to isActive, so only ATIVO allows
 * account creation or post publishing.
 */
package com.torletor.media.domain.company.valueobject;

/**
 * Lifecycle status of a company. Only an active company may use the system's features.
 */
public enum CompanyStatus {
    ATIVO,
    INATIVO,
    SUSPENSO,
    CANCELADO;

    public boolean isActive() {
        return this == ATIVO;
    }

    /**
     * Separate methods with the same answer let one permission change later without touching
     * callers of the others.
     */
    public boolean canCreateAccounts() {
        return isActive();
    }

    public boolean canPublishPosts() {
        return isActive();
    }
}
