/*
 * Models one analytics report for a company: who requested it, the period and filters it covers,
 * and the metric totals and free-form detail maps filled in when it runs. It also holds the output
 * file, failure and retry data, and a recurring setup. The public constructor, which every factory
 * uses, checks the inputs and starts the report in SCHEDULED with empty detail maps and a retry
 * count of zero. The normal run goes from SCHEDULED through startGeneration to GENERATING, then
 * through completeGeneration to COMPLETED. markAsFailed, cancel and schedule change the status
 * from other points, and the boolean checks read it to decide readiness and retries.
 */
package com.torletor.media.domain.analytics;

import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.SocialPlatform;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Analytics Report aggregate root representing performance reports
 * 
 * This aggregate manages analytics report data, filters,
 * and metrics.
 */
public class AnalyticsReport extends BaseEntity {

    // Company and user references
    private UUID companyId;         // FK to Company aggregate
    private UUID userId;            // User who requested the report

    // Report metadata
    private String reportName;
    private ReportType reportType;
    /**
     * On the normal path this moves SCHEDULED, then GENERATING, then COMPLETED. FAILED and
     * CANCELLED are set by other methods, and schedule can set SCHEDULED again.
     */
    private ReportStatus status;

    // Report filters and criteria
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private SocialPlatform platform; // Optional: filter by platform
    private String campaignId;      // Optional: filter by campaign
    private String competitorId;    // Optional: for competitor analysis

    // Key metrics
    private Long totalFollowers;
    private Long totalFollowing;
    private Long totalPosts;
    private Long totalLikes;
    private Long totalComments;
    private Long totalShares;
    private Long totalViews;
    private Long totalImpressions;
    private Long totalReach;
    /**
     * Read by getEngagementCategory to pick a band, and stays null until completeGeneration sets
     * it.
     */
    private Double averageEngagementRate;
    private Double followerGrowthRate;

    // Content metrics
    private Integer postsPublished;
    private Integer storiesPublished;
    private Integer reelsPublished;

    // Platform-specific data (JSON-like structure)
    private Map<String, Object> platformMetrics;

    // Audience demographics
    private Map<String, Object> demographicData;

    // Top performing content
    private Map<String, Object> contentPerformance;

    // Trend data
    private Map<String, Object> engagementTrends;

    // Audience insights
    private Map<String, Object> audienceInsights;

    // Report generation
    private LocalDateTime generatedAt;
    private LocalDateTime scheduledAt;
    private String generatedBy;     // System or user identifier

    // Report file
    private String reportUrl;       // URL to generated report file
    private String reportFormat;    // PDF, CSV, JSON, etc.
    private Long reportSize;        // File size

    // Error handling
    private String errorMessage;
    /**
     * Counts calls to markAsFailed, and shouldRetry allows retries only while it is below 3.
     */
    private Integer retryCount;
    private LocalDateTime lastRetryAt;

    // Recurring report configuration
    private boolean isRecurring;
    /**
     * Set together with isRecurring and nextGenerationAt by setupRecurring, and cleared together
     * with them by removeRecurring.
     */
    private String recurringSchedule; // CRON expression
    private LocalDateTime nextGenerationAt;

    // Enums
    public enum ReportType {
        /**
         * Each constant carries a readable name and a description. The factories produce DAILY,
         * WEEKLY, MONTHLY and CUSTOM; the other types are reachable only through the public
         * constructor.
         */
        DAILY("Daily Report", "Daily analytics summary"),
        WEEKLY("Weekly Report", "Weekly analytics summary"),
        MONTHLY("Monthly Report", "Monthly analytics summary"),
        QUARTERLY("Quarterly Report", "Quarterly analytics summary"),
        YEARLY("Yearly Report", "Yearly analytics summary"),
        CUSTOM("Custom Report", "Custom date range report"),
        CAMPAIGN("Campaign Report", "Campaign-specific analytics"),
        PLATFORM("Platform Report", "Platform-specific analytics"),
        COMPETITOR("Competitor Report", "Competitor analysis report");

        private final String displayName;
        private final String description;

        ReportType(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Same shape as ReportType: a display name and a description per constant, read through the
     * two getters.
     */
    public enum ReportStatus {
        GENERATING("Generating", "Report is being generated"),
        COMPLETED("Completed", "Report generation completed"),
        FAILED("Failed", "Report generation failed"),
        CANCELLED("Cancelled", "Report generation was cancelled"),
        SCHEDULED("Scheduled", "Report is scheduled for generation");

        private final String displayName;
        private final String description;

        ReportStatus(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDescription() {
            return description;
        }
    }

    // Protected no-arg constructor
    protected AnalyticsReport() {
        // Leaves every field unset, so the detail maps, status and retryCount are null here.
        // markAsFailed and shouldRetry both cope with a null retryCount.
        super();
    }

    // Business constructor
    public AnalyticsReport(UUID companyId, UUID userId, String reportName,
                          ReportType reportType, LocalDateTime startDate,
                          LocalDateTime endDate) {
        super();
        this.companyId = validateCompanyId(companyId);
        this.userId = validateUserId(userId);
        this.reportName = validateReportName(reportName);
        this.reportType = validateReportType(reportType);
        // The start date must be checked before the end date, because validateEndDate compares
        // against startDate. A null start would otherwise fail there with a NullPointerException
        // instead of the clearer message.
        this.startDate = validateStartDate(startDate);
        this.endDate = validateEndDate(endDate, startDate);
        // A new report begins SCHEDULED with no scheduledAt, so isReadyForGeneration is true
        // straight away.
        this.status = ReportStatus.SCHEDULED;
        this.platformMetrics = new HashMap<>();
        this.demographicData = new HashMap<>();
        this.contentPerformance = new HashMap<>();
        this.engagementTrends = new HashMap<>();
        this.audienceInsights = new HashMap<>();
        this.isRecurring = false;
        this.retryCount = 0;
        // Only the format gets a default; reportUrl and reportSize stay null until updateReportUrl
        // sets them.
        this.reportFormat = "JSON"; // Default format
    }

    // Validation methods
    private UUID validateCompanyId(UUID companyId) {
        if (companyId == null) {
            throw new IllegalArgumentException("Company ID cannot be null");
        }
        return companyId;
    }

    private UUID validateUserId(UUID userId) {
        if (userId == null) {
            throw new IllegalArgumentException("User ID cannot be null");
        }
        return userId;
    }

    private String validateReportName(String reportName) {
        // A null, empty or whitespace-only name is rejected before the length check runs.
        if (reportName == null || reportName.trim().isEmpty()) {
            throw new IllegalArgumentException("Report name cannot be null or empty");
        }
        // The 200-character limit counts the untrimmed input, while the trimmed value is what gets
        // stored.
        if (reportName.length() > 200) {
            throw new IllegalArgumentException("Report name cannot exceed 200 characters");
        }
        return reportName.trim();
    }

    private ReportType validateReportType(ReportType reportType) {
        if (reportType == null) {
            throw new IllegalArgumentException("Report type cannot be null");
        }
        return reportType;
    }

    private LocalDateTime validateStartDate(LocalDateTime startDate) {
        if (startDate == null) {
            throw new IllegalArgumentException("Start date cannot be null");
        }
        // Together with the end-date check this keeps the whole range at or before the current
        // moment, so a report can only cover the past.
        if (startDate.isAfter(LocalDateTime.now())) {
            throw new IllegalArgumentException("Start date cannot be in the future");
        }
        return startDate;
    }

    private LocalDateTime validateEndDate(LocalDateTime endDate, LocalDateTime startDate) {
        if (endDate == null) {
            throw new IllegalArgumentException("End date cannot be null");
        }
        // An end equal to the start passes; only a strictly earlier end is rejected.
        if (endDate.isBefore(startDate)) {
            throw new IllegalArgumentException("End date cannot be before start date");
        }
        if (endDate.isAfter(LocalDateTime.now())) {
            throw new IllegalArgumentException("End date cannot be in the future");
        }
        return endDate;
    }

    // Factory methods
    public static AnalyticsReport createDailyReport(UUID companyId, UUID userId) {
        // Covers the previous calendar day: called on day D, the start is D-1 at 00:00:00 and the
        // end is D-1 at 23:59:59. getDurationInDays then gives 0 + 1 = 1.
        LocalDateTime yesterday = LocalDateTime.now().minusDays(1)
                .withHour(0).withMinute(0).withSecond(0);
        LocalDateTime endOfYesterday = yesterday.withHour(23).withMinute(59).withSecond(59);

        return new AnalyticsReport(companyId, userId,
                "Daily Report - " + yesterday.toLocalDate(),
                ReportType.DAILY, yesterday, endOfYesterday);
    }

    public static AnalyticsReport createWeeklyReport(UUID companyId, UUID userId) {
        // Starts seven days back at midnight and ends six days later at 23:59:59. Called on day D,
        // the range is D-7 00:00:00 to D-1 23:59:59, and getDurationInDays gives 6 + 1 = 7.
        LocalDateTime lastWeekStart = LocalDateTime.now().minusWeeks(1)
                .withHour(0).withMinute(0).withSecond(0);
        LocalDateTime lastWeekEnd = lastWeekStart.plusDays(6)
                .withHour(23).withMinute(59).withSecond(59);

        return new AnalyticsReport(companyId, userId,
                "Weekly Report - Week of " + lastWeekStart.toLocalDate(),
                ReportType.WEEKLY, lastWeekStart, lastWeekEnd);
    }

    public static AnalyticsReport createMonthlyReport(UUID companyId, UUID userId) {
        // Steps back one month and snaps to day 1, then adds a month and subtracts a day to reach
        // that month's last day. A 30-day month thus yields day 1 at 00:00:00 to day 30 at
        // 23:59:59. The name uses the upper-case Month constant followed by the year.
        LocalDateTime lastMonthStart = LocalDateTime.now().minusMonths(1)
                .withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0);
        LocalDateTime lastMonthEnd = lastMonthStart.plusMonths(1).minusDays(1)
                .withHour(23).withMinute(59).withSecond(59);

        return new AnalyticsReport(companyId, userId,
                "Monthly Report - " + lastMonthStart.getMonth() + " " + lastMonthStart.getYear(),
                ReportType.MONTHLY, lastMonthStart, lastMonthEnd);
    }

    public static AnalyticsReport createCustomReport(UUID companyId, UUID userId,
                                                    String reportName, LocalDateTime startDate,
                                                    LocalDateTime endDate) {
        // The caller's dates go straight to the constructor, so the same non-null, past and
        // ordering checks apply.
        return new AnalyticsReport(companyId, userId, reportName,
                ReportType.CUSTOM, startDate, endDate);
    }

    // Business methods

    /**
     * Start report generation
     */
    public void startGeneration() {
        // Only a SCHEDULED report may start. generatedAt records when the run began, not when it
        // ended, and isRecent reads that value.
        if (this.status != ReportStatus.SCHEDULED) {
            throw new IllegalStateException("Only scheduled reports can be started");
        }
        this.status = ReportStatus.GENERATING;
        this.generatedAt = LocalDateTime.now();
        markAsModified();
    }

    /**
     * Complete report generation
     */
    public void completeGeneration(Long totalFollowers, Long totalPosts, Long totalLikes,
                                  Long totalComments, Double averageEngagementRate) {
        // Only the five given totals are written and the other metric fields keep their values.
        // Any earlier failure message is cleared.
        if (this.status != ReportStatus.GENERATING) {
            throw new IllegalStateException("Only generating reports can be completed");
        }

        this.status = ReportStatus.COMPLETED;
        this.totalFollowers = totalFollowers;
        this.totalPosts = totalPosts;
        this.totalLikes = totalLikes;
        this.totalComments = totalComments;
        this.averageEngagementRate = averageEngagementRate;
        this.errorMessage = null;
        markAsModified();
    }

    /**
     * Mark report as failed
     */
    public void markAsFailed(String errorMessage) {
        // Accepts any current status, COMPLETED and CANCELLED included. A null retryCount counts
        // as 0, so the first failure stores 1.
        this.status = ReportStatus.FAILED;
        this.errorMessage = errorMessage;
        this.retryCount = (this.retryCount != null ? this.retryCount : 0) + 1;
        this.lastRetryAt = LocalDateTime.now();
        markAsModified();
    }

    /**
     * Cancel report generation
     */
    public void cancel() {
        // Any status other than COMPLETED can be cancelled, including FAILED and an already
        // CANCELLED report.
        if (this.status == ReportStatus.COMPLETED) {
            throw new IllegalStateException("Cannot cancel completed reports");
        }
        this.status = ReportStatus.CANCELLED;
        markAsModified();
    }

    /**
     * Schedule report for later generation
     */
    public void schedule(LocalDateTime scheduledAt) {
        // A time equal to now passes the check. The status becomes SCHEDULED whatever it was
        // before.
        if (scheduledAt == null || scheduledAt.isBefore(LocalDateTime.now())) {
            throw new IllegalArgumentException("Scheduled time must be in the future");
        }
        this.status = ReportStatus.SCHEDULED;
        this.scheduledAt = scheduledAt;
        markAsModified();
    }

    /**
     * Update platform metrics
     */
    public void updatePlatformMetrics(Map<String, Object> metrics) {
        // A null map is ignored and does not mark the report modified. Otherwise the contents are
        // replaced, not merged, so keys absent from the new map are dropped.
        if (metrics != null) {
            this.platformMetrics.clear();
            this.platformMetrics.putAll(metrics);
            markAsModified();
        }
    }

    /**
     * Update demographic data
     */
    public void updateDemographicData(Map<String, Object> demographics) {
        // Same replace-not-merge rule and null handling as updatePlatformMetrics.
        if (demographics != null) {
            this.demographicData.clear();
            this.demographicData.putAll(demographics);
            markAsModified();
        }
    }

    /**
     * Update content performance data
     */
    public void updateContentPerformance(Map<String, Object> performance) {
        // Same replace-not-merge rule and null handling as updatePlatformMetrics.
        if (performance != null) {
            this.contentPerformance.clear();
            this.contentPerformance.putAll(performance);
            markAsModified();
        }
    }

    /**
     * Setup recurring report
     */
    public void setupRecurring(String cronSchedule) {
        // Null or blank schedules are rejected and the trimmed text is stored. nextGenerationAt
        // becomes one day after this call.
        if (cronSchedule == null || cronSchedule.trim().isEmpty()) {
            throw new IllegalArgumentException("CRON schedule cannot be null or empty");
        }
        this.isRecurring = true;
        this.recurringSchedule = cronSchedule.trim();
        this.nextGenerationAt = calculateNextGeneration(cronSchedule);
        markAsModified();
    }

    /**
     * Remove recurring configuration
     */
    public void removeRecurring() {
        // Clears all three recurring fields together, so no stale schedule or next time remains.
        this.isRecurring = false;
        this.recurringSchedule = null;
        this.nextGenerationAt = null;
        markAsModified();
    }

    /**
     * Update report file information
     */
    public void updateReportUrl(String reportUrl, String format, Long size) {
        // There are no checks, so each argument, null included, overwrites the stored value; a
        // null format replaces the JSON default.
        this.reportUrl = reportUrl;
        this.reportFormat = format;
        this.reportSize = size;
        markAsModified();
    }

    /**
     * Set platform filter for the report
     */
    public void setPlatformFilter(SocialPlatform platform) {
        // Stored without any check, so null is accepted.
        this.platform = platform;
        markAsModified();
    }

    /**
     * Set campaign filter for the report
     */
    public void setCampaignFilter(String campaignId) {
        // Stored without any check, so null is accepted.
        this.campaignId = campaignId;
        markAsModified();
    }

    /**
     * Calculate next generation time based on CRON schedule
     * This is a simplified implementation that ignores the schedule
     */
    private LocalDateTime calculateNextGeneration(String cronSchedule) {
        // Simplified: assume daily for now
        return LocalDateTime.now().plusDays(1);
    }

    /**
     * Check if report is ready for generation
     */
    public boolean isReadyForGeneration() {
        // Ready when the report is SCHEDULED and either no time was set or that time has strictly
        // passed. A scheduledAt equal to the current instant is not yet ready.
        return status == ReportStatus.SCHEDULED &&
               (scheduledAt == null || scheduledAt.isBefore(LocalDateTime.now()));
    }

    /**
     * Check if report is completed
     */
    public boolean isCompleted() {
        return status == ReportStatus.COMPLETED;
    }

    /**
     * Check if report has failed
     */
    public boolean isFailed() {
        return status == ReportStatus.FAILED;
    }

    /**
     * Check if report should be retried
     */
    public boolean shouldRetry() {
        // The count starts at 0 and rises by one per failure. Retries are therefore allowed after
        // the first and second failures (counts 1 and 2) and stop after the third (count 3).
        return status == ReportStatus.FAILED && retryCount != null && retryCount < 3;
    }

    /**
     * Get report duration in days
     */
    public long getDurationInDays() {
        // Adds one to the whole days between start and end so that the end day is included. toDays
        // truncates partial days, so 6 days 23:59:59 gives 6, which is returned as 7.
        return Duration.between(startDate, endDate).toDays() + 1;
    }

    /**
     * Check if report is recent
     */
    public boolean isRecent(int days) {
        // False when generation never started. With days = 7, a report started eight days ago is
        // not recent and one started six days ago is.
        return generatedAt != null &&
               generatedAt.isAfter(LocalDateTime.now().minusDays(days));
    }

    /**
     * Get engagement rate category
     */
    public String getEngagementCategory() {
        // Each band includes its lower edge: 6.0 is EXCELLENT, 4.5 is GOOD, 1.0 is AVERAGE and 0.8
        // is POOR.
        if (averageEngagementRate == null) return "UNKNOWN";
        if (averageEngagementRate >= 6.0) return "EXCELLENT";
        if (averageEngagementRate >= 3.0) return "GOOD";
        if (averageEngagementRate >= 1.0) return "AVERAGE";
        return "POOR";
    }

    // Getters
    public UUID getCompanyId() { return companyId; }
    public UUID getUserId() { return userId; }
    public String getReportName() { return reportName; }
    public ReportType getReportType() { return reportType; }
    public ReportStatus getStatus() { return status; }
    public LocalDateTime getStartDate() { return startDate; }
    public LocalDateTime getEndDate() { return endDate; }
    public SocialPlatform getPlatform() { return platform; }
    public String getCampaignId() { return campaignId; }
    public String getCompetitorId() { return competitorId; }
    public Long getTotalFollowers() { return totalFollowers; }
    public Long getTotalFollowing() { return totalFollowing; }
    public Long getTotalPosts() { return totalPosts; }
    public Long getTotalLikes() { return totalLikes; }
    public Long getTotalComments() { return totalComments; }
    public Long getTotalShares() { return totalShares; }
    public Long getTotalViews() { return totalViews; }
    public Long getTotalImpressions() { return totalImpressions; }
    public Long getTotalReach() { return totalReach; }
    public Double getAverageEngagementRate() { return averageEngagementRate; }
    public Double getFollowerGrowthRate() { return followerGrowthRate; }
    public Integer getPostsPublished() { return postsPublished; }
    public Integer getStoriesPublished() { return storiesPublished; }
    public Integer getReelsPublished() { return reelsPublished; }
    /**
     * Each map getter returns a new HashMap copy, so callers can change the result without
     * touching the report. The copy is shallow, so nested values are still shared.
     */
    public Map<String, Object> getPlatformMetrics() { return new HashMap<>(platformMetrics); }
    public Map<String, Object> getDemographicData() { return new HashMap<>(demographicData); }
    public Map<String, Object> getContentPerformance() { return new HashMap<>(contentPerformance); }
    public Map<String, Object> getEngagementTrends() { return new HashMap<>(engagementTrends); }
    public Map<String, Object> getAudienceInsights() { return new HashMap<>(audienceInsights); }
    public LocalDateTime getGeneratedAt() { return generatedAt; }
    public LocalDateTime getScheduledAt() { return scheduledAt; }
    public String getGeneratedBy() { return generatedBy; }
    public String getReportUrl() { return reportUrl; }
    public String getReportFormat() { return reportFormat; }
    public Long getReportSize() { return reportSize; }
    public String getErrorMessage() { return errorMessage; }
    public Integer getRetryCount() { return retryCount; }
    public LocalDateTime getLastRetryAt() { return lastRetryAt; }
    public boolean isRecurring() { return isRecurring; }
    public String getRecurringSchedule() { return recurringSchedule; }
    public LocalDateTime getNextGenerationAt() { return nextGenerationAt; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Both objects must first be equal as base entities. After that only company, name and
        // date range are compared; status, metrics and file data are ignored.
        if (!super.equals(o)) return false;
        AnalyticsReport that = (AnalyticsReport) o;
        return Objects.equals(companyId, that.companyId) &&
               Objects.equals(reportName, that.reportName) &&
               Objects.equals(startDate, that.startDate) &&
               Objects.equals(endDate, that.endDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(super.hashCode(), companyId, reportName, startDate, endDate);
    }

    @Override
    public String toString() {
        // Prints identity, type, status and dates only, leaving out metrics, maps and file data.
        return "AnalyticsReport{" +
                "id=" + getId() +
                ", companyId=" + companyId +
                ", reportName='" + reportName + '\'' +
                ", reportType=" + reportType +
                ", status=" + status +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", generatedAt=" + generatedAt +
                '}';
    }
}
