package com.torletor.media.domain.shared.enums;

/**
 * ATIVO and ACTIVE both allow access, and the checks below for content creation and publishing
 * accept both.
 */
public enum CompanyStatus {
    ATIVO("Ativo", "Company is active and operational", true),
    ACTIVE("Active", "Company is active and operational", true),
    INATIVO("Inativo", "Company is temporarily inactive", false),
    SUSPENSO("Suspenso", "Company is suspended", false),
    CANCELADO("Cancelado", "Company subscription is cancelled", false);

    private final String displayName;
    private final String description;
    private final boolean allowsAccess;

    CompanyStatus(String displayName, String description, boolean allowsAccess) {
        this.displayName = displayName;
        this.description = description;
        this.allowsAccess = allowsAccess;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Checks if this status allows system access (both ATIVO and ACTIVE).
     */
    public boolean allowsAccess() {
        return allowsAccess;
    }

    /**
     * Checks if this status allows content creation.
     */
    public boolean allowsContentCreation() {
        // Both ATIVO and ACTIVE return true.
        return this == ATIVO || this == ACTIVE;
    }

    /**
     * Checks if this status allows social media publishing.
     */
    public boolean allowsPublishing() {
        return this == ATIVO || this == ACTIVE;
    }

    /**
     * Checks if this status allows analytics access.
     */
    public boolean allowsAnalytics() {
        return allowsAccess;
    }

    /**
     * Checks if this status requires immediate attention.
     */
    public boolean needsAttention() {
        return this == SUSPENSO || this == CANCELADO;
    }

    /**
     * Checks if this is a terminal status (no further transitions allowed).
     */
    public boolean isTerminal() {
        return this == CANCELADO;
    }

    /**
     * Gets valid status transitions from this status.
     */
    public CompanyStatus[] getPossibleTransitions() {
        return switch (this) {
            // Neither ATIVO nor ACTIVE lists the other, so switching between them directly is
            // refused.
            case ATIVO, ACTIVE -> new CompanyStatus[]{INATIVO, SUSPENSO, CANCELADO};
            case INATIVO -> new CompanyStatus[]{ATIVO, ACTIVE, SUSPENSO, CANCELADO};
            case SUSPENSO -> new CompanyStatus[]{ATIVO, ACTIVE, INATIVO, CANCELADO};
            // An empty list makes canTransitionTo false for every target, matching isTerminal.
            case CANCELADO -> new CompanyStatus[]{}; // Terminal status
        };
    }

    /**
     * Checks if transition to target status is valid.
     */
    public boolean canTransitionTo(CompanyStatus targetStatus) {
        // Null and staying in the same status both count as invalid transitions.
        if (targetStatus == null || targetStatus == this) {
            return false;
        }

        CompanyStatus[] validTransitions = getPossibleTransitions();
        for (CompanyStatus status : validTransitions) {
            if (status == targetStatus) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the grace period in days for this status.
     */
    public int getGracePeriodDays() {
        // The switch covers every constant, so a new status must be given a grace period here
        // before the code compiles.
        return switch (this) {
            case ATIVO, ACTIVE, INATIVO -> 0;
            case SUSPENSO -> 7;
            case CANCELADO -> 30;
        };
    }
}
