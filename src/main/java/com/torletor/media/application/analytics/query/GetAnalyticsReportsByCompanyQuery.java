/*
 * Immutable carrier for a company-scoped, filtered and paged report lookup, built by the
 * application service and read by its query handler through getters. The constructor copies each
 * argument as given with no checks, so any validation of ranges or paging falls to the handler or
 * the caller.
 */
package com.torletor.media.application.analytics.query;

import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.company.valueobject.CompanyId;

import java.time.LocalDateTime;

/**
 * Query to retrieve analytics reports by company with filtering
 */
public class GetAnalyticsReportsByCompanyQuery {

    private final CompanyId companyId;

    /**
     * The filter values arrive from the service's caller unchanged; the handler decides whether a
     * null means no filter.
     */
    private final ReportType reportType;
    private final MetricType metricType;
    private final LocalDateTime periodStart;
    private final LocalDateTime periodEnd;
    /**
     * Page and size stay raw ints with no lower bound enforced here, so zero or negative values
     * reach the handler.
     */
    private final int page;
    private final int size;

    public GetAnalyticsReportsByCompanyQuery(CompanyId companyId, 
                                           ReportType reportType, 
                                           MetricType metricType,
                                           LocalDateTime periodStart, 
                                           LocalDateTime periodEnd,
                                           int page, 
                                           int size) {
        this.companyId = companyId;
        this.reportType = reportType;
        this.metricType = metricType;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.page = page;
        this.size = size;
    }

    public CompanyId getCompanyId() {
        return companyId;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public LocalDateTime getPeriodStart() {
        return periodStart;
    }

    public LocalDateTime getPeriodEnd() {
        return periodEnd;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
