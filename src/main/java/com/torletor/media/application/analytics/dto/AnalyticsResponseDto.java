/*
 * Flattens an AnalyticsReport into a record: builder(report) wraps the aggregate, and build()
 * reads each of its getters into the matching component. The id is unwrapped to its String and the
 * company id to its Long. Types, dates, texts and the data map are passed on exactly as the
 * aggregate returns them.
 */
package com.torletor.media.application.analytics.dto;

import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * An analytics report as the handlers answer it.
 */
public record AnalyticsResponseDto(
    String id,
    Long companyId,
    ReportType reportType,
    MetricType metricType,
    LocalDateTime periodStart,
    LocalDateTime periodEnd,
    Map<String, Object> data,
    String title,
    String description,
    LocalDateTime generatedAt,
    LocalDateTime createdAt,
    LocalDateTime updatedAt
) {

    public static Builder builder(AnalyticsReport analyticsReport) {
        return new Builder(analyticsReport);
    }

    public static class Builder {

        private final AnalyticsReport analyticsReport;

        private Builder(AnalyticsReport analyticsReport) {
            this.analyticsReport = analyticsReport;
        }

        /**
         * Reads the report when build() is called, not when the builder is made, so a change to
         * the report in between is reflected. Each call makes a new record.
         */
        public AnalyticsResponseDto build() {
            return new AnalyticsResponseDto(
                analyticsReport.getId().getValue(),
                analyticsReport.getCompanyId().value(),
                analyticsReport.getReportType(),
                analyticsReport.getMetricType(),
                analyticsReport.getPeriodStart(),
                analyticsReport.getPeriodEnd(),
                analyticsReport.getData(),
                analyticsReport.getTitle(),
                analyticsReport.getDescription(),
                analyticsReport.getGeneratedAt(),
                analyticsReport.getCreatedAt(),
                analyticsReport.getUpdatedAt()
            );
        }
    }
}
