/*
 * Maps bot statuses between enum constants and the strings stored in the database, with
 * fromDbValue reversing getDbValue.
 */
package com.torletor.media.infrastructure.persistence.bot.entity;

/**
 * Status do bot com o valor persistido no banco de dados
 */
public enum BotStatusEntity {
    ACTIVE("ATIVO"),
    INACTIVE("INATIVO"),
    RUNNING("EXECUTANDO"),
    PAUSED("PAUSADO"),
    ERROR("ERRO"),
    COMPLETED("CONCLUIDO"),
    CANCELLED("CANCELADO");

    private final String dbValue;

    BotStatusEntity(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    /**
     * Scans the constants for a case-sensitive exact match; null or an unknown string throws
     * IllegalArgumentException.
     */
    public static BotStatusEntity fromDbValue(String dbValue) {
        for (BotStatusEntity status : BotStatusEntity.values()) {
            if (status.dbValue.equals(dbValue)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown bot status: " + dbValue);
    }
}
