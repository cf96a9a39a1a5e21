/*
 * JPA-embeddable plan value combining a PlanType tier, whose constants fix default limits for
 * users, social accounts and monthly posts, with optional per-company overrides in nullable
 * columns. Each effective limit takes the override when set and the tier default otherwise, and
 * the canAdd and canCreate checks compare a caller-supplied current count against that limit.
 * upgradeTo returns a new instance, moving only to a later tier and keeping an override only where
 * it still exceeds the new default. Equality and hashing cover the tier and all three overrides.
 */
package com.torletor.media.domain.company.valueobjects;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Embeddable
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CompanyPlan {

    public enum PlanType {
        /**
         * Arguments are displayName, maxUsers, maxSocialAccounts, maxPostsPerMonth. Declaration
         * order matters because upgradeTo compares ordinals, so reordering constants changes which
         * moves count as upgrades.
         */
        BASIC("Basic", 1, 3, 50),
        PROFESSIONAL("Professional", 3, 10, 200),
        ENTERPRISE("Enterprise", 10, 50, 1000);

        private final String displayName;
        private final int maxUsers;
        private final int maxSocialAccounts;
        private final int maxPostsPerMonth;

        PlanType(String displayName, int maxUsers, int maxSocialAccounts, int maxPostsPerMonth) {
            this.displayName = displayName;
            this.maxUsers = maxUsers;
            this.maxSocialAccounts = maxSocialAccounts;
            this.maxPostsPerMonth = maxPostsPerMonth;
        }

        public String getDisplayName() { return displayName; }
        public int getMaxUsers() { return maxUsers; }
        public int getMaxSocialAccounts() { return maxSocialAccounts; }
        public int getMaxPostsPerMonth() { return maxPostsPerMonth; }
    }

    @Column(name = "plan_type", nullable = false, length = 20)
    private PlanType planType;

    /**
     * A null override means the tier default applies; the same holds for the two override columns
     * below.
     */
    @Column(name = "custom_max_users")
    private Integer customMaxUsers;

    @Column(name = "custom_max_social_accounts")
    private Integer customMaxSocialAccounts;

    @Column(name = "custom_max_posts_per_month")
    private Integer customMaxPostsPerMonth;

    private CompanyPlan(PlanType planType) {
        this.planType = Objects.requireNonNull(planType, "Plan type cannot be null");
    }

    private CompanyPlan(PlanType planType, Integer customMaxUsers,
                       Integer customMaxSocialAccounts, Integer customMaxPostsPerMonth) {
        this.planType = Objects.requireNonNull(planType, "Plan type cannot be null");
        this.customMaxUsers = customMaxUsers;
        this.customMaxSocialAccounts = customMaxSocialAccounts;
        this.customMaxPostsPerMonth = customMaxPostsPerMonth;
    }

    public static CompanyPlan of(PlanType planType) {
        return new CompanyPlan(planType);
    }

    /**
     * Any override may be null to keep that limit at the tier default; values are taken as given,
     * with no check against the tier or for positivity.
     */
    public static CompanyPlan custom(PlanType basePlanType, Integer maxUsers,
                                   Integer maxSocialAccounts, Integer maxPostsPerMonth) {
        return new CompanyPlan(basePlanType, maxUsers, maxSocialAccounts, maxPostsPerMonth);
    }

    /**
     * Example: custom(BASIC, 5, null, null) gives 5 users while accounts stay 3 and posts 50 from
     * BASIC.
     */
    public int getEffectiveMaxUsers() {
        return customMaxUsers != null ? customMaxUsers : planType.getMaxUsers();
    }

    public int getEffectiveMaxSocialAccounts() {
        return customMaxSocialAccounts != null ? customMaxSocialAccounts : planType.getMaxSocialAccounts();
    }

    public int getEffectiveMaxPostsPerMonth() {
        return customMaxPostsPerMonth != null ? customMaxPostsPerMonth : planType.getMaxPostsPerMonth();
    }

    /**
     * The comparison is strict: with a limit of 3, counts 0 to 2 allow another user and 3 refuses.
     * The two checks below work the same way.
     */
    public boolean canAddUser(int currentUserCount) {
        return currentUserCount < getEffectiveMaxUsers();
    }

    public boolean canAddSocialAccount(int currentAccountCount) {
        return currentAccountCount < getEffectiveMaxSocialAccounts();
    }

    public boolean canCreatePost(int currentMonthPosts) {
        return currentMonthPosts < getEffectiveMaxPostsPerMonth();
    }

    /**
     * True if any single override is set, even when the other two fall back to defaults.
     */
    public boolean isCustom() {
        return customMaxUsers != null || customMaxSocialAccounts != null || customMaxPostsPerMonth != null;
    }

    /**
     * Moving to the same tier also throws, since equal ordinals fail this check; a null target
     * throws NullPointerException at ordinal().
     */
    public CompanyPlan upgradeTo(PlanType newPlanType) {
        if (newPlanType.ordinal() <= this.planType.ordinal()) {
            throw new IllegalArgumentException("Cannot downgrade plan");
        }

        // If currently custom, preserve custom limits if they're higher than the new plan
        if (isCustom()) {
            Integer newMaxUsers = (customMaxUsers != null && customMaxUsers > newPlanType.getMaxUsers())
                ? customMaxUsers : null;
            Integer newMaxSocialAccounts = (customMaxSocialAccounts != null && customMaxSocialAccounts > newPlanType.getMaxSocialAccounts())
                ? customMaxSocialAccounts : null;
            Integer newMaxPostsPerMonth = (customMaxPostsPerMonth != null && customMaxPostsPerMonth > newPlanType.getMaxPostsPerMonth())
                ? customMaxPostsPerMonth : null;

            // If every override is dropped, all three are null, so the result reports isCustom
            // false and equals of(newPlanType).
            return new CompanyPlan(newPlanType, newMaxUsers, newMaxSocialAccounts, newMaxPostsPerMonth);
        }

        return new CompanyPlan(newPlanType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        CompanyPlan that = (CompanyPlan) obj;
        return planType == that.planType &&
               Objects.equals(customMaxUsers, that.customMaxUsers) &&
               Objects.equals(customMaxSocialAccounts, that.customMaxSocialAccounts) &&
               Objects.equals(customMaxPostsPerMonth, that.customMaxPostsPerMonth);
    }

    @Override
    public int hashCode() {
        return Objects.hash(planType, customMaxUsers, customMaxSocialAccounts, customMaxPostsPerMonth);
    }

    @Override
    public String toString() {
        // Prints effective limits, so overrides and tier defaults appear together, e.g. "Basic
        // (Custom: 5 users, 3 accounts, 50 posts/month)".
        if (isCustom()) {
            return String.format("%s (Custom: %d users, %d accounts, %d posts/month)",
                    planType.getDisplayName(), getEffectiveMaxUsers(),
                    getEffectiveMaxSocialAccounts(), getEffectiveMaxPostsPerMonth());
        }
        return planType.getDisplayName();
    }

}
