/*
 * Lists the five connection states, each with a stored label and an operate flag; fromDbValue maps
 * a label back to its constant.
 */
package com.torletor.media.domain.socialaccount.valueobject;

/**
 * Enum representando o status de conexão de uma conta social
 */
public enum ConnectionStatus {
    /**
     * Only ACTIVE is flagged as able to operate, so canOperate and canPublish agree for every
     * constant.
     */
    ACTIVE("ATIVO", true),
    INACTIVE("INATIVO", false),
    TOKEN_ERROR("ERRO_TOKEN", false),
    SUSPENDED("SUSPENSO", false),
    BANNED("BANIDO", false);
    
    private final String dbValue;
    private final boolean canOperate;
    
    ConnectionStatus(String dbValue, boolean canOperate) {
        this.dbValue = dbValue;
        this.canOperate = canOperate;
    }
    
    public String getDbValue() {
        return dbValue;
    }
    
    public boolean canOperate() {
        return canOperate;
    }
    
    public boolean canPublish() {
        return this == ACTIVE;
    }
    
    public boolean requiresTokenRefresh() {
        return this == TOKEN_ERROR;
    }
    
    public boolean isTemporaryIssue() {
        return this == TOKEN_ERROR || this == SUSPENDED;
    }
    
    /**
     * Matching is exact, e.g. "ERRO_TOKEN" gives TOKEN_ERROR. A constant name such as "ACTIVE", an
     * unknown label or null all throw.
     */
    public static ConnectionStatus fromDbValue(String dbValue) {
        for (ConnectionStatus status : values()) {
            if (status.dbValue.equals(dbValue)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown connection status: " + dbValue);
    }
}
