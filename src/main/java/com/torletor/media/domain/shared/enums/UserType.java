package com.torletor.media.domain.shared.enums;

/**
 * Roles ordered by hierarchy level. A lower number means more privilege, with 0 at the top.
 */
public enum UserType {

    /**
     * The comparison methods use only these numbers, so levels must stay unique and ordered.
     */
    SUPER_ADMIN("Super Administrator", 0, "Full system access and management"),
    ADMIN("Administrator", 1, "Full company management access"),
    MANAGER("Manager", 2, "Team management and content creation"),
    USER("User", 3, "Content creation and management"),
    VIEWER("Viewer", 4, "Read-only access to content and analytics");

    private final String displayName;
    private final int hierarchyLevel;
    private final String description;

    UserType(String displayName, int hierarchyLevel, String description) {
        this.displayName = displayName;
        this.hierarchyLevel = hierarchyLevel;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getHierarchyLevel() {
        return hierarchyLevel;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Check if this user type has higher privileges than another
     */
    public boolean hasHigherPrivilegesThan(UserType otherType) {
        // Example: ADMIN (1) against USER (3) gives 1 < 3, which is true. A null otherType throws
        // NullPointerException.
        return this.hierarchyLevel < otherType.hierarchyLevel;
    }

    /**
     * Check if this user type has equal or higher privileges than another
     */
    public boolean hasEqualOrHigherPrivilegesThan(UserType otherType) {
        // Equal levels return true, so comparing a type with itself gives true.
        return this.hierarchyLevel <= otherType.hierarchyLevel;
    }

    /**
     * Check if this user type can manage users of the specified type
     */
    public boolean canManage(UserType targetUserType) {
        // Super Admin can manage everyone except other Super Admins
        if (this == SUPER_ADMIN) {
            // No role can manage its own level. A null target returns true here and for ADMIN, and
            // false for every other role.
            return targetUserType != SUPER_ADMIN;
        }

        // Admin can manage managers, users and viewers
        if (this == ADMIN) {
            return targetUserType != SUPER_ADMIN && targetUserType != ADMIN;
        }

        // Manager can manage users and viewers
        if (this == MANAGER) {
            return targetUserType == USER || targetUserType == VIEWER;
        }

        // Users and viewers cannot manage others
        return false;
    }

    /**
     * Check if user type can create content
     */
    public boolean canCreateContent() {
        return this != VIEWER;
    }

    /**
     * Check if user type can publish content
     */
    public boolean canPublishContent() {
        // USER can create content but cannot publish it.
        return switch (this) {
            case SUPER_ADMIN, ADMIN, MANAGER -> true;
            case USER -> false;
            case VIEWER -> false;
        };
    }

    /**
     * Check if user type can manage social accounts
     */
    public boolean canManageSocialAccounts() {
        return switch (this) {
            case SUPER_ADMIN, ADMIN -> true;
            case MANAGER, USER, VIEWER -> false;
        };
    }

    /**
     * Check if user type can access analytics
     */
    public boolean canAccessAnalytics() {
        return true; // All user types can view analytics
    }

    /**
     * Check if user type can manage company settings
     */
    public boolean canManageCompany() {
        return this == SUPER_ADMIN || this == ADMIN;
    }

    /**
     * Get creatable user types by this user type
     */
    public UserType[] getCreatableUserTypes() {
        // For each role this lists exactly the types canManage accepts. A new array is returned on
        // each call.
        return switch (this) {
            case SUPER_ADMIN -> new UserType[]{ADMIN, MANAGER, USER, VIEWER};
            case ADMIN -> new UserType[]{MANAGER, USER, VIEWER};
            case MANAGER -> new UserType[]{USER, VIEWER};
            case USER, VIEWER -> new UserType[]{};
        };
    }

    /**
     * Check if user is admin (any level)
     */
    public boolean isAdmin() {
        return this == ADMIN || this == SUPER_ADMIN;
    }

    /**
     * Check if user is super admin
     */
    public boolean isSuperAdmin() {
        return this == SUPER_ADMIN;
    }

    /**
     * Check if user is regular admin
     */
    public boolean isRegularAdmin() {
        return this == ADMIN;
    }

    /**
     * Check if user is manager or higher
     */
    public boolean isManager() {
        // True for hierarchy level 2 or lower.
        return this == MANAGER || this == ADMIN || this == SUPER_ADMIN;
    }

    /**
     * Check if user can manage another user type
     */
    public boolean canManageUser(UserType userType) {
        // Gives the same result as canManage for every input, including null.
        return canManage(userType);
    }
}
