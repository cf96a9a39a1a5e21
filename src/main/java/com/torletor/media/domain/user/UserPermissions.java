/*
 * Immutable value object holding nine fixed permission flags plus an open map of named custom
 * flags. Instances come from the public constructor, from forUserType, which switches each role to
 * a private factory with a preset flag set, or from the Builder, which collects flags before
 * calling the same constructor. includes compares two instances as a superset test, and
 * withCustomPermission returns a changed copy instead of mutating. validate holds the consistency
 * rules between flags, such as publishing needing create and schedule, and runs only when a caller
 * invokes it.
 */
package com.torletor.media.domain.user;

import com.torletor.media.domain.shared.BaseValueObject;
import com.torletor.media.domain.shared.enums.UserType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

@Getter
public final class UserPermissions extends BaseValueObject {

    private final boolean canManageUsers;
    private final boolean canManageCompany;
    private final boolean canManageSocialAccounts;
    private final boolean canCreatePosts;
    private final boolean canSchedulePosts;
    private final boolean canPublishPosts;
    private final boolean canViewAnalytics;
    private final boolean canManageBots;
    private final boolean canAccessSettings;

    // Additional permissions
    private final Map<String, Boolean> customPermissions;

    /**
     * The constructor copies the incoming map, so later changes to the caller's map, such as a
     * Builder still being filled, never reach this instance; a null map becomes an empty one, so
     * customPermissions is never null.
     */
    public UserPermissions(boolean canManageUsers,
                           boolean canManageCompany,
                           boolean canManageSocialAccounts,
                           boolean canCreatePosts,
                           boolean canSchedulePosts,
                           boolean canPublishPosts,
                           boolean canViewAnalytics,
                           boolean canManageBots,
                           boolean canAccessSettings,
                           Map<String, Boolean> customPermissions) {
        this.canManageUsers = canManageUsers;
        this.canManageCompany = canManageCompany;
        this.canManageSocialAccounts = canManageSocialAccounts;
        this.canCreatePosts = canCreatePosts;
        this.canSchedulePosts = canSchedulePosts;
        this.canPublishPosts = canPublishPosts;
        this.canViewAnalytics = canViewAnalytics;
        this.canManageBots = canManageBots;
        this.canAccessSettings = canAccessSettings;
        this.customPermissions = customPermissions != null ? new HashMap<>(customPermissions) : new HashMap<>();

        // Runs the base class validation, not the consistency checks below
        super.validate();
    }

    /**
     * Creates UserPermissions based on user type.
     */
    public static UserPermissions forUserType(UserType userType) {
        // A null userType makes the switch throw NullPointerException; as a switch expression with
        // no default, it must name every UserType constant to compile.
        return switch (userType) {
            case SUPER_ADMIN -> createSuperAdminPermissions();
            case ADMIN -> createCompanyAdminPermissions();
            case MANAGER -> createManagerPermissions();
            case USER -> createUserPermissions();
            case VIEWER -> createViewerPermissions();
        };
    }

    /**
     * Creates UserPermissions builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Gets a custom permission value.
     */
    public boolean getCustomPermission(String permissionName) {
        // Names that were never set read as false, so an absent key and a key stored as false give
        // the same answer here.
        return customPermissions.getOrDefault(permissionName, false);
    }

    /**
     * Gets all custom permission names.
     */
    public Set<String> getCustomPermissionNames() {
        return customPermissions.keySet();
    }

    /**
     * Checks if these permissions include all permissions from another set.
     */
    public boolean includes(UserPermissions other) {
        // Superset test: a flag that is true in other must also be true here, while a flag that is
        // false in other imposes nothing. Example: the MANAGER preset includes the USER preset,
        // since create, schedule and view analytics are all true for a manager, but the reverse is
        // false because USER lacks canManageUsers.
        if (other.canManageUsers && !this.canManageUsers) return false;
        if (other.canManageCompany && !this.canManageCompany) return false;
        if (other.canManageSocialAccounts && !this.canManageSocialAccounts) return false;
        if (other.canCreatePosts && !this.canCreatePosts) return false;
        if (other.canSchedulePosts && !this.canSchedulePosts) return false;
        if (other.canPublishPosts && !this.canPublishPosts) return false;
        if (other.canViewAnalytics && !this.canViewAnalytics) return false;
        if (other.canManageBots && !this.canManageBots) return false;
        if (other.canAccessSettings && !this.canAccessSettings) return false;

        // Check custom permissions
        for (Map.Entry<String, Boolean> entry : other.customPermissions.entrySet()) {
            // Custom entries stored as false in other are skipped, and a name missing here counts
            // as false, so only true entries can fail the test.
            if (entry.getValue() && !this.getCustomPermission(entry.getKey())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a new UserPermissions with added custom permission.
     */
    public UserPermissions withCustomPermission(String permissionName, boolean value) {
        // The map is copied before put, so this instance stays unchanged; an existing name is
        // overwritten. Storing false still keeps the key, so it shows in getCustomPermissionNames
        // and makes equals differ from an instance lacking that key.
        Map<String, Boolean> newCustomPermissions = new HashMap<>(this.customPermissions);
        newCustomPermissions.put(permissionName, value);

        return new UserPermissions(
            this.canManageUsers,
            this.canManageCompany,
            this.canManageSocialAccounts,
            this.canCreatePosts,
            this.canSchedulePosts,
            this.canPublishPosts,
            this.canViewAnalytics,
            this.canManageBots,
            this.canAccessSettings,
            newCustomPermissions
        );
    }

    // Factory methods for different user types
    private static UserPermissions createSuperAdminPermissions() {
        // SUPER_ADMIN has every fixed flag true; it differs from the ADMIN preset only in its
        // custom keys.
        Map<String, Boolean> customPermissions = new HashMap<>();
        customPermissions.put("canAccessSystemSettings", true);
        customPermissions.put("canManageAllCompanies", true);
        customPermissions.put("canViewSystemLogs", true);
        customPermissions.put("canManageIntegrations", true);

        return new UserPermissions(
            true, // canManageUsers
            true, // canManageCompany
            true, // canManageSocialAccounts
            true, // canCreatePosts
            true, // canSchedulePosts
            true, // canPublishPosts
            true, // canViewAnalytics
            true, // canManageBots
            true, // canAccessSettings
            customPermissions
        );
    }

    /**
     * Same fixed flags as the super admin preset; only the custom keys set it apart, so includes
     * between the two depends on those keys alone.
     */
    private static UserPermissions createCompanyAdminPermissions() {
        Map<String, Boolean> customPermissions = new HashMap<>();
        customPermissions.put("canManageBilling", true);
        customPermissions.put("canViewCompanyAnalytics", true);
        customPermissions.put("canManageTeam", true);

        return new UserPermissions(
            true,  // canManageUsers
            true,  // canManageCompany
            true,  // canManageSocialAccounts
            true,  // canCreatePosts
            true,  // canSchedulePosts
            true,  // canPublishPosts
            true,  // canViewAnalytics
            true,  // canManageBots
            true,  // canAccessSettings
            customPermissions
        );
    }

    /**
     * Manager preset: user management, posting, analytics and bots are on, while company, social
     * accounts and settings stay off.
     */
    private static UserPermissions createManagerPermissions() {
        Map<String, Boolean> customPermissions = new HashMap<>();
        customPermissions.put("canApprovePosts", true);
        customPermissions.put("canManageContentCalendar", true);

        return new UserPermissions(
            true,  // canManageUsers
            false, // canManageCompany
            false, // canManageSocialAccounts
            true,  // canCreatePosts
            true,  // canSchedulePosts
            true,  // canPublishPosts
            true,  // canViewAnalytics
            true,  // canManageBots
            false, // canAccessSettings
            customPermissions
        );
    }

    /**
     * USER may create and schedule but not publish, and gets no custom keys.
     */
    private static UserPermissions createUserPermissions() {
        Map<String, Boolean> customPermissions = new HashMap<>();

        return new UserPermissions(
            false, // canManageUsers
            false, // canManageCompany
            false, // canManageSocialAccounts
            true,  // canCreatePosts
            true,  // canSchedulePosts
            false, // canPublishPosts
            true,  // canViewAnalytics
            false, // canManageBots
            false, // canAccessSettings
            customPermissions
        );
    }

    /**
     * VIEWER has view analytics only, so any other preset with that flag includes it.
     */
    private static UserPermissions createViewerPermissions() {
        Map<String, Boolean> customPermissions = new HashMap<>();

        return new UserPermissions(
            false, // canManageUsers
            false, // canManageCompany
            false, // canManageSocialAccounts
            false, // canCreatePosts
            false, // canSchedulePosts
            false, // canPublishPosts
            true,  // canViewAnalytics
            false, // canManageBots
            false, // canAccessSettings
            customPermissions
        );
    }

    private static UserPermissions createApiPermissions() {
        Map<String, Boolean> customPermissions = new HashMap<>();
        customPermissions.put("canAccessApi", true);

        return new UserPermissions(
            false, // canManageUsers
            false, // canManageCompany
            false, // canManageSocialAccounts
            false, // canCreatePosts
            false, // canSchedulePosts
            false, // canPublishPosts
            false, // canViewAnalytics
            false, // canManageBots
            false, // canAccessSettings
            customPermissions
        );
    }

    /**
     * Each rule ties a higher flag to the flags it depends on, and the first broken rule throws.
     * Example: a Builder with only canPublishPosts(true) fails the publish rule, because create
     * and schedule are still false.
     */
    @Override
    public void validate() {
        // Validate consistency of permissions

        // If can manage users, must be able to access settings
        if (canManageUsers && !canAccessSettings) {
            throw new IllegalArgumentException("Users who can manage users should also access settings");
        }

        // If can manage company, must be able to access settings
        if (canManageCompany && !canAccessSettings) {
            throw new IllegalArgumentException("Users who can manage company should also access settings");
        }

        // If can publish posts, must be able to create and schedule posts
        if (canPublishPosts && (!canCreatePosts || !canSchedulePosts)) {
            throw new IllegalArgumentException("Users who can publish posts should also create and schedule posts");
        }

        // If can manage bots, must be able to view analytics
        if (canManageBots && !canViewAnalytics) {
            throw new IllegalArgumentException("Users who can manage bots should also view analytics");
        }

        // Validate custom permission keys
        for (String permissionName : customPermissions.keySet()) {
            // HashMap accepts a null key, so a null name can reach this loop; blank names such as
            // "  " are rejected after trim.
            if (permissionName == null || permissionName.trim().isEmpty()) {
                throw new IllegalArgumentException("Custom permission names cannot be null or empty");
            }
        }
    }

    /**
     * Equality covers all nine flags and the full map, so a custom key mapped to false differs
     * from an absent key.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        UserPermissions that = (UserPermissions) obj;
        return canManageUsers == that.canManageUsers &&
               canManageCompany == that.canManageCompany &&
               canManageSocialAccounts == that.canManageSocialAccounts &&
               canCreatePosts == that.canCreatePosts &&
               canSchedulePosts == that.canSchedulePosts &&
               canPublishPosts == that.canPublishPosts &&
               canViewAnalytics == that.canViewAnalytics &&
               canManageBots == that.canManageBots &&
               canAccessSettings == that.canAccessSettings &&
               Objects.equals(customPermissions, that.customPermissions);
    }

    /**
     * Hashes the same ten values that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(canManageUsers, canManageCompany, canManageSocialAccounts,
                           canCreatePosts, canSchedulePosts, canPublishPosts,
                           canViewAnalytics, canManageBots, canAccessSettings, customPermissions);
    }

    @Override
    public String toString() {
        return "UserPermissions{" +
                "canManageUsers=" + canManageUsers +
                ", canManageCompany=" + canManageCompany +
                ", canManageSocialAccounts=" + canManageSocialAccounts +
                ", canCreatePosts=" + canCreatePosts +
                ", canSchedulePosts=" + canSchedulePosts +
                ", canPublishPosts=" + canPublishPosts +
                ", canViewAnalytics=" + canViewAnalytics +
                ", canManageBots=" + canManageBots +
                ", canAccessSettings=" + canAccessSettings +
                ", customPermissions=" + customPermissions +
                '}';
    }

    /**
     * Starts from all flags false and no custom keys, so any flag not set explicitly is denied.
     */
    public static class Builder {
        private boolean canManageUsers = false;
        private boolean canManageCompany = false;
        private boolean canManageSocialAccounts = false;
        private boolean canCreatePosts = false;
        private boolean canSchedulePosts = false;
        private boolean canPublishPosts = false;
        private boolean canViewAnalytics = false;
        private boolean canManageBots = false;
        private boolean canAccessSettings = false;
        /**
         * Mutable while building; build hands it to the constructor, which copies it, so the
         * builder can keep changing without affecting instances already built.
         */
        private Map<String, Boolean> customPermissions = new HashMap<>();

        public Builder canManageUsers(boolean canManageUsers) {
            this.canManageUsers = canManageUsers;
            return this;
        }

        public Builder canManageCompany(boolean canManageCompany) {
            this.canManageCompany = canManageCompany;
            return this;
        }

        public Builder canManageSocialAccounts(boolean canManageSocialAccounts) {
            this.canManageSocialAccounts = canManageSocialAccounts;
            return this;
        }

        public Builder canCreatePosts(boolean canCreatePosts) {
            this.canCreatePosts = canCreatePosts;
            return this;
        }

        public Builder canSchedulePosts(boolean canSchedulePosts) {
            this.canSchedulePosts = canSchedulePosts;
            return this;
        }

        public Builder canPublishPosts(boolean canPublishPosts) {
            this.canPublishPosts = canPublishPosts;
            return this;
        }

        public Builder canViewAnalytics(boolean canViewAnalytics) {
            this.canViewAnalytics = canViewAnalytics;
            return this;
        }

        public Builder canManageBots(boolean canManageBots) {
            this.canManageBots = canManageBots;
            return this;
        }

        public Builder canAccessSettings(boolean canAccessSettings) {
            this.canAccessSettings = canAccessSettings;
            return this;
        }

        /**
         * A repeated name overwrites the earlier value; the name is not checked here.
         */
        public Builder withCustomPermission(String name, boolean value) {
            this.customPermissions.put(name, value);
            return this;
        }

        /**
         * Each call produces a new instance from the current builder state, so one builder can
         * produce several variants.
         */
        public UserPermissions build() {
            return new UserPermissions(
                canManageUsers,
                canManageCompany,
                canManageSocialAccounts,
                canCreatePosts,
                canSchedulePosts,
                canPublishPosts,
                canViewAnalytics,
                canManageBots,
                canAccessSettings,
                customPermissions
            );
        }
    }
}
