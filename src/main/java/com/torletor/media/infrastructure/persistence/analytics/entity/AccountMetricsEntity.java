/*
 * JPA entity for analytics.account_metrics whose values live in a child table. The element
 * collection loads eagerly with the row and holds at most one child row per metric type. The
 * string id is assigned by the caller, and companyId and socialAccountId are plain columns, not
 * associations.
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
import jakarta.persistence.MapKeyEnumerated;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Metrics of one social account for one period; each metric value is a row of
 * analytics.account_metric_values, keyed by the metric type name.
 */
@Entity
@Table(name = "account_metrics", schema = "analytics")
@Getter
@Setter
@NoArgsConstructor
public class AccountMetricsEntity {

    /**
     * There is no generator, so the id must be set before persisting and fit in 36 characters.
     */
    @Id
    @Column(name = "id", length = 36)
    private String id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "social_account_id", nullable = false)
    private Long socialAccountId;

    /**
     * Stored by constant name in up to 20 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "period", length = 20)
    private TimePeriodEntity period;

    /**
     * Nothing here checks that periodStart comes before periodEnd.
     */
    @Column(name = "period_start")
    private LocalDateTime periodStart;

    @Column(name = "period_end")
    private LocalDateTime periodEnd;

    /**
     * Eager fetch means every load of an account_metrics row also reads all its values. The map
     * key keeps each metric type to one value per row.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "account_metric_values", schema = "analytics",
            joinColumns = @JoinColumn(name = "account_metrics_id"))
    @MapKeyEnumerated(EnumType.STRING)
    @MapKeyColumn(name = "metric_type", length = 30)
    @Column(name = "metric_value", precision = 19, scale = 4)
    private Map<MetricTypeEntity, BigDecimal> metricValues = new HashMap<>();

    @Column(name = "collected_at")
    private LocalDateTime collectedAt;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;
}
