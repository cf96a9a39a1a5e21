/*
 * Lists the three subscription tiers with a display label and derives feature flags and limits
 * from the constant; ENTERPRISE reports Integer.MAX_VALUE where its limit is unlimited.
 */
package com.torletor.media.domain.company.valueobject;

public enum CompanyPlan {
    BASICO("Básico"),
    PREMIUM("Premium"),
    ENTERPRISE("Enterprise");

    private final String description;

    CompanyPlan(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasAdvancedFeatures() {
        return this == PREMIUM || this == ENTERPRISE;
    }

    public boolean hasUnlimitedAccounts() {
        return this == ENTERPRISE;
    }

    public int getAccountLimit() {
        // The switch has no default, so adding a constant fails to compile until it gets a case
        // here.
        return switch (this) {
            case BASICO -> 3;
            case PREMIUM -> 10;
            case ENTERPRISE -> Integer.MAX_VALUE;
        };
    }

    public int getMonthlyPostLimit() {
        return switch (this) {
            case BASICO -> 100;
            case PREMIUM -> 500;
            case ENTERPRISE -> Integer.MAX_VALUE;
        };
    }
}
