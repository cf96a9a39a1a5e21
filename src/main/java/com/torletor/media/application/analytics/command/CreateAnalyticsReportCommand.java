/*
 * Carries the input for creating one analytics report: the owning company, the report and metric
 * types, the covered period, a title, a description and the starting data. The constructor copies
 * each argument into a final field without any checks. Nulls, and a start that falls after the
 * end, therefore pass through unchanged. The getters return the stored values.
 */
package com.torletor.media.application.analytics.command;

import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * Command to create an analytics report
 */
public class CreateAnalyticsReportCommand {

    /**
     * Kept as a String here, while AnalyticsResponseDto exposes the company id as a Long.
     */
    private final String companyId;
    private final ReportType reportType;
    private final MetricType metricType;
    private final LocalDateTime periodStart;
    private final LocalDateTime periodEnd;
    private final String title;
    private final String description;
    /**
     * The map is stored and returned as the same reference, so later changes made through the
     * caller's map show through getInitialData.
     */
    private final Map<String, Object> initialData;

    public CreateAnalyticsReportCommand(String companyId,
                                        ReportType reportType,
                                        MetricType metricType,
                                        LocalDateTime periodStart,
                                        LocalDateTime periodEnd,
                                        String title,
                                        String description,
                                        Map<String, Object> initialData) {
        this.companyId = companyId;
        this.reportType = reportType;
        this.metricType = metricType;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.title = title;
        this.description = description;
        this.initialData = initialData;
    }

    public String getCompanyId() {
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

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Object> getInitialData() {
        return initialData;
    }
}
