/*
 * Names an analytics report by id and carries its new description and data. The values are stored
 * as given, without checks, and the data map is kept as the same reference the caller passed.
 */
package com.torletor.media.application.analytics.command;

import java.util.Map;

/**
 * Command to update the description and data of an analytics report
 */
public class UpdateAnalyticsReportCommand {

    private final String analyticsId;
    private final String description;
    private final Map<String, Object> data;

    public UpdateAnalyticsReportCommand(String analyticsId, String description, Map<String, Object> data) {
        this.analyticsId = analyticsId;
        this.description = description;
        this.data = data;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
