/*
 * Lists the states of a single bot run, each with its stored code and two flags: active and
 * terminal. PENDING and PAUSED are neither active nor terminal. The predicates define which
 * control actions each state allows.
 */
package com.torletor.media.domain.bot.valueobject;

public enum ExecutionStatus {
    /**
     * The active flag is set on exactly the same two states that isInProgress names, RUNNING and
     * RETRYING.
     */
    PENDING("PENDENTE", false, false),
    RUNNING("EXECUTANDO", true, false),
    COMPLETED("CONCLUIDO", false, true),
    FAILED("FALHOU", false, true),
    CANCELLED("CANCELADO", false, true),
    PAUSED("PAUSADO", false, false),
    RETRYING("TENTANDO_NOVAMENTE", true, false);
    
    private final String dbValue;
    private final boolean isActive;
    private final boolean isTerminal;
    
    ExecutionStatus(String dbValue, boolean isActive, boolean isTerminal) {
        this.dbValue = dbValue;
        this.isActive = isActive;
        this.isTerminal = isTerminal;
    }
    
    public String getDbValue() {
        return dbValue;
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    public boolean isTerminal() {
        return isTerminal;
    }
    
    /**
     * RETRYING is active but cannot be cancelled or paused.
     */
    public boolean canBeCancelled() {
        return this == PENDING || this == RUNNING || this == PAUSED;
    }
    
    public boolean canBePaused() {
        return this == RUNNING;
    }
    
    public boolean canBeResumed() {
        return this == PAUSED;
    }
    
    public boolean canBeRetried() {
        return this == FAILED;
    }
    
    /**
     * These are exactly the three states flagged as terminal, and of them only FAILED can be
     * retried.
     */
    public boolean canBeRestarted() {
        return this == COMPLETED || this == FAILED || this == CANCELLED;
    }
    
    public boolean isInProgress() {
        return this == RUNNING || this == RETRYING;
    }
    
    public boolean hasError() {
        return this == FAILED;
    }
    
    public boolean isSuccessful() {
        return this == COMPLETED;
    }
    
    /**
     * The lookup is an exact, case-sensitive scan, and an unknown or null code throws
     * IllegalArgumentException.
     */
    public static ExecutionStatus fromDbValue(String dbValue) {
        for (ExecutionStatus status : values()) {
            if (status.dbValue.equals(dbValue)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown execution status: " + dbValue);
    }
}
