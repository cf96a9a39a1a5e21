/*
 * Maps one analytics report row of analytics.analytics_reports together with its keyed data
 * entries. The scalar columns live on the entity itself. The data map is read and written through
 * a separate collection table joined on report_id, so saving the entity rewrites those rows as
 * well.
 */
package com.torletor.media.infrastructure.persistence.analytics.entity;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MapKeyColumn;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A stored analytics report; each data entry is a row of analytics.analytics_report_data holding
 * the entry's JSON text.
 */
@Entity
@Table(name = "analytics_reports", schema = "analytics")
@Getter
@Setter
@NoArgsConstructor
public class AnalyticsReportEntity {

    /**
     * No generator is declared, so the caller must set the 36-character id before the first save.
     */
    @Id
    @Column(name = "id", length = 36)
    private String id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Enumerated(EnumType.STRING)
    @Column(name = "report_type", nullable = false, length = 30)
    private ReportTypeEntity reportType;

    /**
     * Nullable, unlike reportType, so a report may have no metric.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "metric_type", length = 30)
    private MetricTypeEntity metricType;

    /**
     * Both period bounds are nullable, so a report may cover an open or unspecified range.
     */
    @Column(name = "period_start")
    private LocalDateTime periodStart;

    @Column(name = "period_end")
    private LocalDateTime periodEnd;

    @Column(name = "title", length = 200)
    private String title;

    @Column(name = "description", columnDefinition = "TEXT")
    private String description;

    /**
     * Loaded eagerly with the report. As a Map, each data_key appears at most once per report, and
     * putting an existing key replaces its JSON text.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "analytics_report_data", schema = "analytics",
            joinColumns = @JoinColumn(name = "report_id"))
    @MapKeyColumn(name = "data_key")
    @Column(name = "data_value", columnDefinition = "TEXT")
    private Map<String, String> data = new HashMap<>();

    @Column(name = "generated_at")
    private LocalDateTime generatedAt;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;
}
