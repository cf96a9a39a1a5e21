/*
 * Lists the lifecycle states of a bot. Each state carries its stored code, a flag for whether it
 * may execute and a flag for whether a run is in progress. The predicate methods decide which
 * transitions each state allows, and fromDbValue maps a stored code back to its state.
 */
package com.torletor.media.domain.bot.valueobject;

public enum BotStatus {
    /**
     * Only ACTIVE and RUNNING set canExecute, and only RUNNING and PAUSED count as in execution.
     */
    ACTIVE("ATIVO", true, false),
    INACTIVE("INATIVO", false, false),
    RUNNING("EXECUTANDO", true, true),
    PAUSED("PAUSADO", false, true),
    ERROR("ERRO", false, false),
    COMPLETED("CONCLUIDO", false, false),
    CANCELLED("CANCELADO", false, false);
    
    private final String dbValue;
    private final boolean canExecute;
    private final boolean isInExecution;
    
    BotStatus(String dbValue, boolean canExecute, boolean isInExecution) {
        this.dbValue = dbValue;
        this.canExecute = canExecute;
        this.isInExecution = isInExecution;
    }
    
    public String getDbValue() {
        return dbValue;
    }
    
    public boolean canExecute() {
        return canExecute;
    }
    
    public boolean isInExecution() {
        return isInExecution;
    }
    
    /**
     * ERROR appears both here and in canBeActivated, so a failed bot can be started or
     * reactivated.
     */
    public boolean canBeStarted() {
        return this == ACTIVE || this == PAUSED || this == ERROR;
    }
    
    public boolean canBePaused() {
        return this == RUNNING;
    }
    
    public boolean canBeStopped() {
        return this == RUNNING || this == PAUSED;
    }
    
    public boolean canBeActivated() {
        return this == INACTIVE || this == ERROR || this == COMPLETED;
    }
    
    public boolean canBeDeactivated() {
        return this == ACTIVE || this == PAUSED;
    }
    
    public boolean canBeEdited() {
        return this == ACTIVE || this == INACTIVE || this == PAUSED || this == ERROR;
    }
    
    /**
     * Terminal states can be deleted as well; RUNNING is the only state that blocks deletion.
     */
    public boolean canBeDeleted() {
        return this != RUNNING;
    }
    
    public boolean hasError() {
        return this == ERROR;
    }
    
    public boolean isTerminal() {
        return this == COMPLETED || this == CANCELLED;
    }
    
    /**
     * The lookup is a linear scan with an exact, case-sensitive match. Null or an unknown code
     * throws IllegalArgumentException.
     */
    public static BotStatus fromDbValue(String dbValue) {
        for (BotStatus status : values()) {
            if (status.dbValue.equals(dbValue)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown bot status: " + dbValue);
    }
}
