/*
 * Declares persistence for AnalyticsReport aggregates keyed by AnalyticsId, with company-scoped
 * list queries filtered by report type, metric type, a time range, or all of these at once. Each
 * list query takes page and size, and the findRecent queries take a day count instead of explicit
 * dates.
 */
package com.torletor.media.domain.analytics.repository;

import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.company.valueobject.CompanyId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

public interface AnalyticsReportRepository {
    
    AnalyticsReport save(AnalyticsReport analyticsReport);
    
    Optional<AnalyticsReport> findById(AnalyticsId id);
    
    List<AnalyticsReport> findByCompanyId(CompanyId companyId, int page, int size);
    
    List<AnalyticsReport> findByCompanyIdAndReportType(CompanyId companyId, ReportType reportType, int page, int size);
    
    List<AnalyticsReport> findByCompanyIdAndMetricType(CompanyId companyId, MetricType metricType, int page, int size);
    
    List<AnalyticsReport> findByCompanyIdAndPeriod(CompanyId companyId, LocalDateTime start, LocalDateTime end, int page, int size);
    
    /**
     * Combines the single-filter queries into one call that takes report type, metric type and
     * both dates as parameters.
     */
    List<AnalyticsReport> findByCompanyIdWithFilters(
        CompanyId companyId,
        ReportType reportType,
        MetricType metricType,
        LocalDateTime startDate,
        LocalDateTime endDate,
        int page, int size
    );
    
    List<AnalyticsReport> findRecentReports(int days, int page, int size);
    
    List<AnalyticsReport> findRecentReportsByCompany(CompanyId companyId, int days, int page, int size);
    
    List<AnalyticsReport> findRecentReportsByCompanyAndType(CompanyId companyId, ReportType reportType, int days, int page, int size);
    
    /**
     * Tests whether a report exists without loading it, unlike findById.
     */
    boolean existsById(AnalyticsId id);
    
    void deleteById(AnalyticsId id);
    
    /**
     * Removes all reports for one company in a single call.
     */
    void deleteByCompanyId(CompanyId companyId);
    
    long countByCompanyId(CompanyId companyId);
}
