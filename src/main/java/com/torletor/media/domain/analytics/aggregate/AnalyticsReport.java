/*
 * Holds one company's report over a validated time window: a report type, an optional metric type,
 * a trimmed title, a nullable description and a free-form string-keyed data map. The creating
 * constructor validates its inputs and starts with empty data, while the reconstruction
 * constructor copies stored values without checks. Data changes go through updateData,
 * addDataEntry and removeDataEntry, each of which stamps updatedAt. getData returns a copy, so the
 * internal map changes only through those methods. The query methods compare ownership, type,
 * period and age against the stored fields.
 */
package com.torletor.media.domain.analytics.aggregate;

import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * AnalyticsReport Aggregate - Handles report generation and data analysis.
 * Aggregates and analyzes social media metrics and performance data.
 * 
 * Business Rules:
 * - Report must have valid company and type
 * - Period must be valid
 */
public class AnalyticsReport extends AggregateRoot<AnalyticsId> {
    
    private CompanyId companyId;
    private ReportType reportType;
    /**
     * Optional; null means the report is not tied to a single metric, which is what
     * isMetricSpecific reports.
     */
    private MetricType metricType;
    private LocalDateTime periodStart;
    private LocalDateTime periodEnd;
    /**
     * Values may be null; keys are checked only for blankness, and only in addDataEntry.
     */
    private Map<String, Object> data;
    private String title;
    private String description;
    private LocalDateTime generatedAt;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    /**
     * metricType and description are taken as given and may be null; every other argument is
     * required and checked.
     */
    public AnalyticsReport(
            CompanyId companyId, 
            ReportType reportType, 
            MetricType metricType,
            LocalDateTime periodStart, 
            LocalDateTime periodEnd, 
            String title, 
            String description) {
        
        super(AnalyticsId.generate());
        this.companyId = validateCompanyId(companyId);
        this.reportType = validateReportType(reportType);
        this.metricType = metricType;
        this.periodStart = validatePeriodStart(periodStart);
        this.periodEnd = validatePeriodEnd(periodEnd, periodStart);
        this.title = validateTitle(title);
        this.description = description;
        this.data = new HashMap<>();
        this.generatedAt = LocalDateTime.now();
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }

    // Constructor for repository reconstruction
    public AnalyticsReport(
            AnalyticsId id, 
            CompanyId companyId, 
            ReportType reportType, 
            MetricType metricType,
            LocalDateTime periodStart, 
            LocalDateTime periodEnd,
            Map<String, Object> data,
            String title, 
            String description, 
            LocalDateTime generatedAt,
            LocalDateTime createdAt, 
            LocalDateTime updatedAt) {
        
        // Skips validation, including the title trim and the length limit. It copies the data map
        // so the caller's map stays separate.
        super(id);
        this.companyId = companyId;
        this.reportType = reportType;
        this.metricType = metricType;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
        this.title = title;
        this.description = description;
        this.generatedAt = generatedAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    // Business Methods
    public void updateData(Map<String, Object> newData) {
        // Replaces the whole map instead of merging, so an empty argument clears every entry. The
        // entries are copied in, so later changes to the argument do not affect the report.
        if (newData == null) {
            throw new BusinessRuleViolationException("Report data cannot be null");
        }
        
        this.data.clear();
        this.data.putAll(newData);
        this.updatedAt = LocalDateTime.now();
    }

    public void addDataEntry(String key, Object value) {
        // Blank keys such as "   " are rejected, but accepted keys are stored untrimmed, so " a"
        // and "a" are different entries. A null value is allowed, which makes hasDataEntry true
        // while getDataEntry returns null.
        if (key == null || key.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Data key cannot be null or empty");
        }
        
        this.data.put(key, value);
        this.updatedAt = LocalDateTime.now();
    }

    public void removeDataEntry(String key) {
        // A null key is ignored without touching updatedAt. Any other key stamps updatedAt even
        // when nothing was removed.
        if (key != null) {
            this.data.remove(key);
            this.updatedAt = LocalDateTime.now();
        }
    }

    public void updateDescription(String newDescription) {
        this.description = newDescription;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Only refreshes the timestamps; the data map is left as it is.
     */
    public void markAsRegenerated() {
        this.generatedAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }

    public Object getDataEntry(String key) {
        return data.get(key);
    }

    public boolean hasDataEntry(String key) {
        return data.containsKey(key);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public int getDataSize() {
        return data.size();
    }

    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }

    /**
     * generatedAt must fall after now minus hours. For example, hours=6 with generation 5 hours
     * ago gives true.
     */
    public boolean isRecentlyGenerated(int hours) {
        return generatedAt.isAfter(LocalDateTime.now().minusHours(hours));
    }

    /**
     * Requires exact equality on both bounds, so an overlapping or enclosing window returns false.
     */
    public boolean isForPeriod(LocalDateTime start, LocalDateTime end) {
        return periodStart.equals(start) && periodEnd.equals(end);
    }

    public boolean isOfType(ReportType type) {
        return this.reportType.equals(type);
    }

    public boolean isMetricSpecific() {
        return this.metricType != null;
    }

    /**
     * Duration.toDays counts whole 24-hour days and drops the remainder, so a 47-hour period gives
     * 1.
     */
    public long getPeriodDurationInDays() {
        return Duration.between(periodStart, periodEnd).toDays();
    }

    // Private Helper Methods
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }

    private ReportType validateReportType(ReportType reportType) {
        if (reportType == null) {
            throw new BusinessRuleViolationException("Report type is required");
        }
        return reportType;
    }

    private LocalDateTime validatePeriodStart(LocalDateTime periodStart) {
        if (periodStart == null) {
            throw new BusinessRuleViolationException("Period start is required");
        }
        return periodStart;
    }

    private LocalDateTime validatePeriodEnd(LocalDateTime periodEnd, LocalDateTime periodStart) {
        if (periodEnd == null) {
            throw new BusinessRuleViolationException("Period end is required");
        }
        if (!periodEnd.isAfter(periodStart)) {
            throw new BusinessRuleViolationException("Period end must be after period start");
        }
        return periodEnd;
    }

    /**
     * Checks and stores the trimmed title, so the 200-character limit applies after trimming. For
     * example, "  Q1  " is stored as "Q1", and a 205-character title with 10 padding spaces
     * passes.
     */
    private String validateTitle(String title) {
        if (title == null || title.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Report title is required");
        }
        if (title.trim().length() > 200) {
            throw new BusinessRuleViolationException("Report title cannot exceed 200 characters");
        }
        return title.trim();
    }

    // Getters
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

    /**
     * A shallow copy: the map itself cannot be changed through it, but the value objects are
     * shared with the report.
     */
    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public LocalDateTime getGeneratedAt() {
        return generatedAt;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }
}
