package com.torletor.media.domain.shared.enums;

/**
 * Account state. It controls login, feature access and the allowed transitions between states.
 */
public enum UserStatus {

    PENDING("Pending Verification", "Account created, awaiting email verification"),
    ACTIVE("Active", "Account is active and functional"),
    INACTIVE("Inactive", "Account is temporarily inactive"),
    SUSPENDED("Suspended", "Account is suspended due to policy violations"),
    BLOCKED("Blocked", "Account is permanently blocked");

    private final String displayName;
    private final String description;

    UserStatus(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Check if user can login with this status
     */
    public boolean canLogin() {
        // Only ACTIVE can log in. A PENDING account must be activated first.
        return this == ACTIVE;
    }

    /**
     * Check if user can access features
     */
    public boolean canAccessFeatures() {
        return this == ACTIVE;
    }

    /**
     * Check if status requires attention
     */
    public boolean needsAttention() {
        return this == PENDING || this == SUSPENDED || this == BLOCKED;
    }

    /**
     * Get possible status transitions from current status
     */
    public UserStatus[] getPossibleTransitions() {
        // No state lists PENDING as a target, so an account cannot return to it. BLOCKED has no
        // way out.
        return switch (this) {
            case PENDING -> new UserStatus[]{ACTIVE, SUSPENDED, BLOCKED};
            case ACTIVE -> new UserStatus[]{INACTIVE, SUSPENDED, BLOCKED};
            case INACTIVE -> new UserStatus[]{ACTIVE, SUSPENDED, BLOCKED};
            case SUSPENDED -> new UserStatus[]{ACTIVE, INACTIVE, BLOCKED};
            case BLOCKED -> new UserStatus[]{}; // No recovery from blocked
        };
    }

    /**
     * Check if transition is allowed
     */
    public boolean canTransitionTo(UserStatus targetStatus) {
        // Null and same-state targets always return false.
        if (targetStatus == null || targetStatus == this) {
            return false;
        }

        UserStatus[] allowedTransitions = getPossibleTransitions();
        for (UserStatus allowed : allowedTransitions) {
            if (allowed == targetStatus) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if user can be activated
     */
    public boolean canBeActivated() {
        // This is the same set of states whose transition list contains ACTIVE.
        return this == PENDING || this == INACTIVE || this == SUSPENDED;
    }

    /**
     * Check if user can be suspended
     */
    public boolean canBeSuspended() {
        // This is the same set of states whose transition list contains SUSPENDED.
        return this == ACTIVE || this == INACTIVE || this == PENDING;
    }

    /**
     * Check if user can be blocked
     */
    public boolean canBeBlocked() {
        // Every non-blocked state lists BLOCKED as a transition, which keeps this consistent with
        // canTransitionTo.
        return this != BLOCKED; // Can be blocked from any status except already blocked
    }
}
