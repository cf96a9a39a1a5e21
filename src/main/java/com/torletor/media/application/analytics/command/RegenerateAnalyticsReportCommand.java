/*
 * Names the analytics report to regenerate by its id, with a flag asking for forced regeneration;
 * both are stored as given, without checks.
 */
package com.torletor.media.application.analytics.command;

/**
 * Command to regenerate an analytics report
 */
public class RegenerateAnalyticsReportCommand {

    private final String analyticsId;
    private final boolean forceRegeneration;

    public RegenerateAnalyticsReportCommand(String analyticsId, boolean forceRegeneration) {
        this.analyticsId = analyticsId;
        this.forceRegeneration = forceRegeneration;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public boolean isForceRegeneration() {
        return forceRegeneration;
    }
}
