/*
 * Immutable carrier for a lookup of recent reports, filled by the application service and read by
 * its handler; each value is stored without checks.
 */
package com.torletor.media.application.analytics.query;

import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.company.valueobject.CompanyId;

/**
 * Query to retrieve recent analytics reports
 */
public class GetRecentAnalyticsReportsQuery {

    /**
     * Can be null: the service puts null here when the caller gives no company ID, instead of
     * parsing it.
     */
    private final CompanyId companyId;
    private final ReportType reportType;
    /**
     * Stored as given; the handler decides how the window of hours is applied and what zero or a
     * negative value does.
     */
    private final int hoursThreshold;
    private final int page;
    private final int size;

    public GetRecentAnalyticsReportsQuery(CompanyId companyId, 
                                        ReportType reportType, 
                                        int hoursThreshold,
                                        int page, 
                                        int size) {
        this.companyId = companyId;
        this.reportType = reportType;
        this.hoursThreshold = hoursThreshold;
        this.page = page;
        this.size = size;
    }

    public CompanyId getCompanyId() {
        return companyId;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public int getHoursThreshold() {
        return hoursThreshold;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
