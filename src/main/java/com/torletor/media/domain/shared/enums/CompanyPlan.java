/*
 * Enumerates subscription tiers, each carrying a display name, description, monthly price and four
 * usage limits: social accounts, monthly posts, users and bots. Feature checks are derived from
 * the tier, mostly by switch expressions over the constants and, for automation, from the bot
 * limit. Upgrade rules come from a fixed list of targets per tier that canUpgradeTo searches.
 * Annual pricing multiplies the monthly price by twelve and subtracts a percentage discount.
 */
package com.torletor.media.domain.shared.enums;

import java.math.BigDecimal;

public enum CompanyPlan {
    BASIC("Basic", "Basic plan for small businesses", new BigDecimal("29.90"), 5, 100, 5, 1),
    PROFESSIONAL("Professional", "Professional plan for growing businesses", new BigDecimal("79.90"), 15, 500, 15, 5),
    ENTERPRISE("Enterprise", "Enterprise plan for large organizations", new BigDecimal("199.90"), 50, 2000, 50, 20),
    /**
     * CUSTOM puts Integer.MAX_VALUE in every limit, so any int count compared with <= against it
     * passes. Its price of zero means pricing is negotiated, not free.
     */
    CUSTOM("Custom", "Custom plan with negotiated terms", BigDecimal.ZERO, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

    private final String displayName;
    private final String description;
    private final BigDecimal monthlyPrice;
    private final int socialAccountsLimit;
    private final int monthlyPostsLimit;
    private final int usersLimit;
    private final int botsLimit;

    CompanyPlan(String displayName, String description, BigDecimal monthlyPrice, 
                int socialAccountsLimit, int monthlyPostsLimit, int usersLimit, int botsLimit) {
        this.displayName = displayName;
        this.description = description;
        this.monthlyPrice = monthlyPrice;
        this.socialAccountsLimit = socialAccountsLimit;
        this.monthlyPostsLimit = monthlyPostsLimit;
        this.usersLimit = usersLimit;
        this.botsLimit = botsLimit;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getMonthlyPrice() {
        return monthlyPrice;
    }

    public int getSocialAccountsLimit() {
        return socialAccountsLimit;
    }

    public int getMonthlyPostsLimit() {
        return monthlyPostsLimit;
    }

    public int getUsersLimit() {
        return usersLimit;
    }

    public int getBotsLimit() {
        return botsLimit;
    }

    /**
     * Checks if plan supports advanced analytics
     */
    public boolean supportsAdvancedAnalytics() {
        // The switch has no default branch, so adding a plan constant stops this from compiling
        // until the new plan is placed in a case.
        return switch (this) {
            case BASIC -> false;
            case PROFESSIONAL, ENTERPRISE, CUSTOM -> true;
        };
    }

    /**
     * Checks if plan supports automation bots
     */
    public boolean supportsAutomation() {
        // Every current tier has a bot limit of at least 1, so this returns true for all four; it
        // turns false only if a tier is given zero bots.
        return botsLimit > 0;
    }

    /**
     * Checks if plan supports API access
     */
    public boolean supportsApiAccess() {
        return switch (this) {
            case BASIC, PROFESSIONAL -> false;
            case ENTERPRISE, CUSTOM -> true;
        };
    }

    /**
     * Checks if plan supports white-label
     */
    public boolean supportsWhiteLabel() {
        return this == CUSTOM;
    }

    /**
     * Checks if plan supports priority support
     */
    public boolean supportsPrioritySupport() {
        return switch (this) {
            case BASIC, PROFESSIONAL -> false;
            case ENTERPRISE, CUSTOM -> true;
        };
    }

    /**
     * Gets the higher plans available for upgrades
     */
    public CompanyPlan[] getUpgradePaths() {
        // The targets are listed explicitly rather than derived from ordinal order. A new array is
        // built on each call, so callers may modify it without affecting later calls.
        return switch (this) {
            case BASIC -> new CompanyPlan[]{PROFESSIONAL, ENTERPRISE, CUSTOM};
            case PROFESSIONAL -> new CompanyPlan[]{ENTERPRISE, CUSTOM};
            case ENTERPRISE -> new CompanyPlan[]{CUSTOM};
            case CUSTOM -> new CompanyPlan[]{};
        };
    }

    /**
     * Checks if upgrade to target plan is valid
     */
    public boolean canUpgradeTo(CompanyPlan targetPlan) {
        // Null and same-plan targets are rejected before the search. Downgrades fail because lower
        // tiers never appear in the lists; for example, ENTERPRISE.canUpgradeTo(BASIC) scans only
        // {CUSTOM} and returns false.
        if (targetPlan == null || targetPlan == this) {
            return false;
        }
        
        CompanyPlan[] validPaths = getUpgradePaths();
        for (CompanyPlan path : validPaths) {
            if (path == targetPlan) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets annual price (with discount)
     */
    public BigDecimal getAnnualPrice(int annualDiscountPercent) {
        // The discount argument is ignored for CUSTOM.
        if (this == CUSTOM) {
            return BigDecimal.ZERO; // Custom pricing
        }
        
        // For example, PROFESSIONAL at 10 percent gives 79.90 × 12 = 958.80, a discount of 9588.00
        // / 100 = 95.88, and a result of 862.92. Dividing by 100 always terminates, so the divide
        // without a rounding mode cannot throw.
        BigDecimal yearlyPrice = monthlyPrice.multiply(BigDecimal.valueOf(12));
        BigDecimal discount = yearlyPrice.multiply(BigDecimal.valueOf(annualDiscountPercent))
                .divide(BigDecimal.valueOf(100));
        return yearlyPrice.subtract(discount);
    }
}
