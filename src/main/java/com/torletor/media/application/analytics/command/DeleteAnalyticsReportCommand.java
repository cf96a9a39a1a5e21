/*
 * Names the analytics report to delete by its id, a text stored as given without checks.
 */
package com.torletor.media.application.analytics.command;

/**
 * Command to delete an analytics report
 */
public class DeleteAnalyticsReportCommand {

    private final String analyticsId;

    public DeleteAnalyticsReportCommand(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }
}
