/*
 * Carries the identifier of one analytics report from the application service to its by-ID query
 * handler, holding it unchanged in a final field.
 */
package com.torletor.media.application.analytics.query;

import com.torletor.media.domain.analytics.valueobject.AnalyticsId;

/**
 * Query to retrieve analytics report by ID
 */
public class GetAnalyticsReportByIdQuery {
    
    private final AnalyticsId analyticsId;

    public GetAnalyticsReportByIdQuery(AnalyticsId analyticsId) {
        this.analyticsId = analyticsId;
    }

    public AnalyticsId getAnalyticsId() {
        return analyticsId;
    }
}
