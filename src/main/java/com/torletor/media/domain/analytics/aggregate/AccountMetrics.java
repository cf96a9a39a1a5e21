/*
 * Keeps one social account's metric values for a company over a bounded time window, keyed by
 * metric type in an EnumMap. New instances are validated and start with a zero value for every
 * type, while the reconstruction constructor takes stored values without checks. Writes pass
 * through updateMetric(MetricType, MetricValue), which checks that the value's own type matches
 * its key and stamps updatedAt. The numeric overloads, incrementMetric, updateMultipleMetrics and
 * calculateEngagementRate all write through it. Reads return a zero value for absent types, and
 * getMetrics and the category getters hand out fresh maps, so callers cannot change the internal
 * state directly.
 */
package com.torletor.media.domain.analytics.aggregate;

import com.torletor.media.domain.analytics.valueobject.AccountMetricsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.MetricValue;
import com.torletor.media.domain.analytics.valueobject.TimePeriod;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * AccountMetrics Aggregate - Handles social media account performance metrics tracking.
 * Collects and aggregates metrics like followers, likes, engagement rates, etc.
 * 
 * Business Rules:
 * - Cannot create metrics without a valid company and social account
 * - Period must be valid
 */
public class AccountMetrics extends AggregateRoot<AccountMetricsId> {
    
    /**
     * Only the creating constructor checks this for null; belongsToCompany compares against it.
     */
    private CompanyId companyId;
    private SocialAccountId socialAccountId;
    /**
     * Stored beside the explicit start and end, and no code here checks that the period value
     * agrees with those two bounds.
     */
    private TimePeriod period;
    private LocalDateTime periodStart;
    private LocalDateTime periodEnd;
    /**
     * Each stored value's type() equals its key, because updateMetric checks this on every write;
     * reconstructed data is the one path that bypasses that check.
     */
    private Map<MetricType, MetricValue> metrics;
    /**
     * Set at creation and by markAsCollected; isRecentlyCollected treats a null value as not
     * recent, and null can only arrive through reconstruction.
     */
    private LocalDateTime collectedAt;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    /**
     * The order of checks matters: periodStart is validated before periodEnd, so the comparison in
     * validatePeriodEnd never receives a null start. The three timestamps come from separate now()
     * calls and may differ slightly.
     */
    public AccountMetrics(
            CompanyId companyId, 
            SocialAccountId socialAccountId, 
            TimePeriod period,
            LocalDateTime periodStart, 
            LocalDateTime periodEnd) {
        
        super(AccountMetricsId.generate());
        this.companyId = validateCompanyId(companyId);
        this.socialAccountId = validateSocialAccountId(socialAccountId);
        this.period = validatePeriod(period);
        this.periodStart = validatePeriodStart(periodStart);
        this.periodEnd = validatePeriodEnd(periodEnd, periodStart);
        // EnumMap iterates in MetricType declaration order and rejects null keys.
        this.metrics = new EnumMap<>(MetricType.class);
        this.collectedAt = LocalDateTime.now();
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
        
        // Initialize with zero values
        initializeMetrics();
    }

    // Constructor for repository reconstruction
    public AccountMetrics(
            AccountMetricsId id, 
            CompanyId companyId, 
            SocialAccountId socialAccountId, 
            TimePeriod period,
            LocalDateTime periodStart, 
            LocalDateTime periodEnd,
            Map<MetricType, MetricValue> metrics, 
            LocalDateTime collectedAt,
            LocalDateTime createdAt, 
            LocalDateTime updatedAt) {
        
        // Skips every validation and copies the supplied map, so later edits to the caller's map
        // do not reach this aggregate. A null map gives an empty one, and getMetric then reports
        // zero for every type.
        super(id);
        this.companyId = companyId;
        this.socialAccountId = socialAccountId;
        this.period = period;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.metrics = metrics != null ? new EnumMap<>(metrics) : new EnumMap<>(MetricType.class);
        this.collectedAt = collectedAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    // Business Methods
    public void updateMetric(MetricType type, MetricValue value) {
        // Null type, null value, or a value whose type() differs from the key raises
        // BusinessRuleViolationException before anything is stored. For example, a LIKES value
        // passed under COMMENTS is rejected.
        if (type == null) {
            throw new BusinessRuleViolationException("Metric type cannot be null");
        }
        
        if (value == null) {
            throw new BusinessRuleViolationException("Metric value cannot be null");
        }
        
        if (!type.equals(value.type())) {
            throw new BusinessRuleViolationException("Metric type mismatch");
        }
        
        metrics.put(type, value);
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Wraps the raw number with MetricValue.of under the same type and then defers to the checked
     * write path, as the two overloads below also do.
     */
    public void updateMetric(MetricType type, long value) {
        updateMetric(type, MetricValue.of(value, type));
    }

    public void updateMetric(MetricType type, double value) {
        updateMetric(type, MetricValue.of(value, type));
    }

    public void updateMetric(MetricType type, BigDecimal value) {
        updateMetric(type, MetricValue.of(value, type));
    }

    /**
     * A type absent from the map starts from MetricValue.zero. The sum is written through
     * updateMetric, so it is type-checked and updatedAt is stamped.
     */
    public void incrementMetric(MetricType type, long increment) {
        MetricValue current = getMetric(type);
        MetricValue newValue = current.add(MetricValue.of(increment, type));
        updateMetric(type, newValue);
    }

    public void updateMultipleMetrics(Map<MetricType, MetricValue> metricsUpdate) {
        // Null or empty input does nothing and leaves updatedAt unchanged. Entries are applied one
        // at a time in the supplied map's order, so if one fails validation, the entries already
        // written stay and the rest are skipped.
        if (metricsUpdate == null || metricsUpdate.isEmpty()) {
            return;
        }
        
        for (Map.Entry<MetricType, MetricValue> entry : metricsUpdate.entrySet()) {
            updateMetric(entry.getKey(), entry.getValue());
        }
    }

    public void markAsCollected() {
        this.collectedAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * The engagement sum here covers likes, comments and shares only. percentage relates it to
     * followers, and the result replaces ENGAGEMENT_RATE.
     */
    public void calculateEngagementRate() {
        MetricValue followers = getMetric(MetricType.FOLLOWERS);
        MetricValue likes = getMetric(MetricType.LIKES);
        MetricValue comments = getMetric(MetricType.COMMENTS);
        MetricValue shares = getMetric(MetricType.SHARES);
        
        // Returning early on zero followers means percentage is never called with a zero base, and
        // the stored rate becomes 0.0.
        if (followers.isZero()) {
            // Cannot calculate engagement rate without followers
            updateMetric(MetricType.ENGAGEMENT_RATE, 0.0);
            return;
        }
        
        MetricValue totalEngagement = likes.add(comments).add(shares);
        
        // Calculate engagement rate as percentage
        MetricValue engagementRate = totalEngagement.percentage(followers);
        updateMetric(MetricType.ENGAGEMENT_RATE, engagementRate);
    }

    public void calculateGrowthMetrics(AccountMetrics previousPeriod) {
        if (previousPeriod == null) {
            return;
        }
    }

    /**
     * Absent types yield a zero value that is not stored, so reads never add map entries.
     */
    public MetricValue getMetric(MetricType type) {
        return metrics.getOrDefault(type, MetricValue.zero(type));
    }

    /**
     * True only when the type is present and nonzero. After the creating constructor every type is
     * present, so the result reduces to the nonzero test.
     */
    public boolean hasMetric(MetricType type) {
        return metrics.containsKey(type) && !getMetric(type).isZero();
    }

    /**
     * Walks all MetricType constants and keeps those flagged as engagement metrics that hold a
     * nonzero value. A new HashMap is returned on each call, empty when nothing qualifies, and the
     * reach and follower getters below follow the same pattern.
     */
    public Map<MetricType, MetricValue> getEngagementMetrics() {
        Map<MetricType, MetricValue> engagementMetrics = new HashMap<>();
        for (MetricType type : MetricType.values()) {
            if (type.isEngagementMetric() && hasMetric(type)) {
                engagementMetrics.put(type, getMetric(type));
            }
        }
        return engagementMetrics;
    }

    public Map<MetricType, MetricValue> getReachMetrics() {
        Map<MetricType, MetricValue> reachMetrics = new HashMap<>();
        for (MetricType type : MetricType.values()) {
            if (type.isReachMetric() && hasMetric(type)) {
                reachMetrics.put(type, getMetric(type));
            }
        }
        return reachMetrics;
    }

    public Map<MetricType, MetricValue> getFollowerMetrics() {
        Map<MetricType, MetricValue> followerMetrics = new HashMap<>();
        for (MetricType type : MetricType.values()) {
            if (type.isFollowerMetric() && hasMetric(type)) {
                followerMetrics.put(type, getMetric(type));
            }
        }
        return followerMetrics;
    }

    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }

    public boolean belongsToSocialAccount(SocialAccountId socialAccountId) {
        return this.socialAccountId.equals(socialAccountId);
    }

    /**
     * Strictly after periodEnd. At exactly periodEnd, isCurrentPeriod (which includes both bounds)
     * is still true and this is still false.
     */
    public boolean isPeriodComplete() {
        return LocalDateTime.now().isAfter(periodEnd);
    }

    public boolean isCurrentPeriod() {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(periodStart) && !now.isAfter(periodEnd);
    }

    /**
     * Recent means collected after now minus hours. With hours=24, a collection 23 hours ago gives
     * true and one 25 hours ago gives false.
     */
    public boolean isRecentlyCollected(int hours) {
        if (collectedAt == null) {
            return false;
        }
        return collectedAt.isAfter(LocalDateTime.now().minusHours(hours));
    }

    /**
     * Unlike calculateEngagementRate, this total also counts SAVES, adding the four values as
     * plain longs.
     */
    public long getTotalEngagement() {
        MetricValue likes = getMetric(MetricType.LIKES);
        MetricValue comments = getMetric(MetricType.COMMENTS);
        MetricValue shares = getMetric(MetricType.SHARES);
        MetricValue saves = getMetric(MetricType.SAVES);
        
        return likes.asLong() + comments.asLong() + shares.asLong() + saves.asLong();
    }

    public double getEngagementRateValue() {
        return getMetric(MetricType.ENGAGEMENT_RATE).asDouble();
    }

    // Private Helper Methods
    private void initializeMetrics() {
        // Initialize all metrics with zero values
        for (MetricType type : MetricType.values()) {
            // An explicit zero for every type makes the map complete from creation on, which lets
            // hasMetric rely on the nonzero test alone.
            metrics.put(type, MetricValue.zero(type));
        }
    }

    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }

    private SocialAccountId validateSocialAccountId(SocialAccountId socialAccountId) {
        if (socialAccountId == null) {
            throw new BusinessRuleViolationException("Social account ID is required");
        }
        return socialAccountId;
    }

    private TimePeriod validatePeriod(TimePeriod period) {
        if (period == null) {
            throw new BusinessRuleViolationException("Time period is required");
        }
        return period;
    }

    private LocalDateTime validatePeriodStart(LocalDateTime periodStart) {
        if (periodStart == null) {
            throw new BusinessRuleViolationException("Period start is required");
        }
        return periodStart;
    }

    /**
     * End must be strictly after start, so equal instants are rejected as well as reversed ones.
     */
    private LocalDateTime validatePeriodEnd(LocalDateTime periodEnd, LocalDateTime periodStart) {
        if (periodEnd == null) {
            throw new BusinessRuleViolationException("Period end is required");
        }
        if (!periodEnd.isAfter(periodStart)) {
            throw new BusinessRuleViolationException("Period end must be after period start");
        }
        return periodEnd;
    }

    // Getters
    public CompanyId getCompanyId() {
        return companyId;
    }

    public SocialAccountId getSocialAccountId() {
        return socialAccountId;
    }

    public TimePeriod getPeriod() {
        return period;
    }

    public LocalDateTime getPeriodStart() {
        return periodStart;
    }

    public LocalDateTime getPeriodEnd() {
        return periodEnd;
    }

    /**
     * Returns a copy, so any change must go through updateMetric's checks and timestamp.
     */
    public Map<MetricType, MetricValue> getMetrics() {
        return new EnumMap<>(metrics);
    }

    public LocalDateTime getCollectedAt() {
        return collectedAt;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }
}
