/*
 * Tracks one post's metrics on one social account for a company, as an aggregate root holding a
 * map from MetricType to MetricValue. New instances start with eight post metrics at zero, while
 * the rebuild constructor loads stored values as given. Writes go through updateMetric,
 * incrementMetric or updateMetricsSnapshot, which reject or drop types outside the post-relevant
 * set and refresh lastCollectedAt and updatedAt. calculateEngagementRate derives ENGAGEMENT_RATE
 * from the counters and stores it, and isHighPerforming reads that stored value, so it must be
 * recalculated after the counters change.
 */
package com.torletor.media.domain.analytics.aggregate;

import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.MetricValue;
import com.torletor.media.domain.analytics.valueobject.PostMetricsId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class PostMetrics extends AggregateRoot<PostMetricsId> {
    
    private CompanyId companyId;
    private PostId postId;
    private SocialAccountId socialAccountId;
    /**
     * An EnumMap, so iteration follows MetricType declaration order and null keys are not allowed;
     * types missing from the map read as zero through getMetric.
     */
    private Map<MetricType, MetricValue> metrics;
    /**
     * Set when the object is built, before any collection, and no method changes it afterward.
     */
    private LocalDateTime firstCollectedAt;
    private LocalDateTime lastCollectedAt;
    /**
     * Counts only accepted snapshots; updateMetric and incrementMetric leave it unchanged.
     */
    private int collectionCount;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    
    public PostMetrics(CompanyId companyId, PostId postId, SocialAccountId socialAccountId) {
        super(PostMetricsId.generate());
        this.companyId = validateCompanyId(companyId);
        this.postId = validatePostId(postId);
        this.socialAccountId = validateSocialAccountId(socialAccountId);
        // Must exist before initializePostMetrics runs at the end of this constructor, because
        // that method fills it.
        this.metrics = new EnumMap<>(MetricType.class);
        this.firstCollectedAt = LocalDateTime.now();
        this.lastCollectedAt = LocalDateTime.now();
        this.collectionCount = 0;
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
        
        // Seeds zeros so getAllMetrics lists the common post metrics from the start; hasMetric
        // still reports them absent because it ignores zero values.
        initializePostMetrics();
    }
    
    // Constructor para reconstrução
    public PostMetrics(PostMetricsId id, CompanyId companyId, PostId postId, SocialAccountId socialAccountId,
                     Map<MetricType, MetricValue> metrics, LocalDateTime firstCollectedAt,
                     LocalDateTime lastCollectedAt, int collectionCount, LocalDateTime createdAt,
                     LocalDateTime updatedAt) {
        // Rebuilds a stored aggregate with no validation and no zero seeding, so the map holds
        // only what the caller passes and a null map becomes empty; the map is copied, so later
        // changes to the argument do not reach this aggregate.
        super(id);
        this.companyId = companyId;
        this.postId = postId;
        this.socialAccountId = socialAccountId;
        this.metrics = new EnumMap<>(MetricType.class);
        if (metrics != null) {
            this.metrics.putAll(metrics);
        }
        this.firstCollectedAt = firstCollectedAt;
        this.lastCollectedAt = lastCollectedAt;
        this.collectionCount = collectionCount;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
    
    // ===== POST METRICS OPERATIONS =====
    
    public void updateMetric(MetricType type, MetricValue value) {
        // Checks run in this order: null type, null value, type match, post relevance; for
        // example, a LIKES-typed value passed as COMMENTS fails with "Metric type mismatch" before
        // relevance is checked.
        if (type == null) {
            throw new BusinessRuleViolationException("Metric type cannot be null");
        }
        
        if (value == null) {
            throw new BusinessRuleViolationException("Metric value cannot be null");
        }
        
        if (!type.equals(value.type())) {
            throw new BusinessRuleViolationException("Metric type mismatch");
        }
        
        if (!isPostRelevantMetric(type)) {
            throw new BusinessRuleViolationException("Metric type not applicable to posts: " + type);
        }
        
        metrics.put(type, value);
        this.lastCollectedAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * The number and BigDecimal overloads wrap the value with MetricValue.of using the same type,
     * then run the full checks of the MetricValue overload.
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
     * A null type fails the relevance test and throws here too. The increment is added to the
     * current value, which is zero for a missing type, so adding 3 to REEL_PLAYS on a new instance
     * gives 3; collectionCount is not touched.
     */
    public void incrementMetric(MetricType type, long increment) {
        if (!isPostRelevantMetric(type)) {
            throw new BusinessRuleViolationException("Metric type not applicable to posts: " + type);
        }
        
        MetricValue current = getMetric(type);
        MetricValue newValue = current.add(MetricValue.of(increment, type));
        metrics.put(type, newValue);
        this.lastCollectedAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    public void updateMetricsSnapshot(Map<MetricType, MetricValue> metricsSnapshot) {
        // A null or empty snapshot returns early and leaves collectionCount and the timestamps
        // alone.
        if (metricsSnapshot == null || metricsSnapshot.isEmpty()) {
            return;
        }
        
        // Types that are not relevant are skipped without an error, and kept values are stored
        // without updateMetric's null and type-match checks.
        for (Map.Entry<MetricType, MetricValue> entry : metricsSnapshot.entrySet()) {
            if (isPostRelevantMetric(entry.getKey())) {
                metrics.put(entry.getKey(), entry.getValue());
            }
        }
        
        // Rises once per non-empty call, even when every entry was skipped.
        this.collectionCount++;
        this.lastCollectedAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Counters missing from the map read as zero. The result overwrites ENGAGEMENT_RATE through
     * updateMetric, so the value returned by percentage must have type ENGAGEMENT_RATE, or
     * updateMetric throws "Metric type mismatch".
     */
    public void calculateEngagementRate() {
        MetricValue views = getMetric(MetricType.VIEWS);
        MetricValue likes = getMetric(MetricType.LIKES);
        MetricValue comments = getMetric(MetricType.COMMENTS);
        MetricValue shares = getMetric(MetricType.SHARES);
        MetricValue saves = getMetric(MetricType.SAVES);
        
        // Zero views stores 0.0 instead of dividing; with the formula below, 30 likes, 10
        // comments, 5 shares and 5 saves over 1000 views give 5.
        if (views.isZero()) {
            updateMetric(MetricType.ENGAGEMENT_RATE, 0.0);
            return;
        }
        
        // Engagement rate = (likes + comments + shares + saves) / views * 100
        MetricValue totalEngagement = likes.add(comments).add(shares).add(saves);
        MetricValue engagementRate = totalEngagement.percentage(views);
        
        updateMetric(MetricType.ENGAGEMENT_RATE, engagementRate);
    }
    
    public void calculateReachRate() {
        MetricValue reach = getMetric(MetricType.REACH);
        
        if (reach.isZero()) {
            return;
        }
    }
    
    public MetricValue getMetric(MetricType type) {
        // A missing type reads as a new zero value of that type, so callers can do arithmetic
        // without checking presence first.
        return metrics.getOrDefault(type, MetricValue.zero(type));
    }
    
    public boolean hasMetric(MetricType type) {
        // A stored zero counts as absent, so seeded metrics report false until a non-zero value is
        // written.
        return metrics.containsKey(type) && !getMetric(type).isZero();
    }
    
    public Map<MetricType, MetricValue> getAllMetrics() {
        // Returns a copy; changes to it do not reach the aggregate.
        return new EnumMap<>(metrics);
    }
    
    public Map<MetricType, MetricValue> getEngagementMetrics() {
        // A HashMap, so unlike getAllMetrics the result has no enum order; it holds only types
        // flagged by isEngagementMetric that have a non-zero value.
        Map<MetricType, MetricValue> engagementMetrics = new HashMap<>();
        
        for (MetricType type : MetricType.values()) {
            if (type.isEngagementMetric() && hasMetric(type)) {
                engagementMetrics.put(type, getMetric(type));
            }
        }
        
        return engagementMetrics;
    }
    
    // ===== ANALYSIS METHODS =====
    
    public boolean belongsToCompany(CompanyId companyId) {
        // Compares against the stored id; instances from the rebuild constructor carry whatever id
        // was passed in, null included.
        return this.companyId.equals(companyId);
    }
    
    public boolean belongsToPost(PostId postId) {
        return this.postId.equals(postId);
    }
    
    public boolean belongsToSocialAccount(SocialAccountId socialAccountId) {
        return this.socialAccountId.equals(socialAccountId);
    }
    
    public boolean isRecentlyUpdated(int hours) {
        // A null lastCollectedAt can come only from the rebuild constructor and reads as not
        // recent. With hours 24, the last collection must be strictly after now minus 24 hours.
        if (lastCollectedAt == null) {
            return false;
        }
        return lastCollectedAt.isAfter(LocalDateTime.now().minusHours(hours));
    }
    
    public boolean hasSignificantEngagement() {
        // Uses the raw counters rather than the stored ENGAGEMENT_RATE, so it needs no
        // recalculation first.
        long totalEngagement = getTotalEngagement();
        long views = getMetric(MetricType.VIEWS).asLong();
        
        // With zero views, any engagement at all counts; otherwise 50 engagements over 1000 views
        // give 0.05, above 0.02, while 20 over 1000 give exactly 0.02 and return false.
        if (views == 0) {
            return totalEngagement > 0;
        }
        
        // Consider significant if engagement rate > 2%
        double engagementRate = (double) totalEngagement / views;
        return engagementRate > 0.02;
    }
    
    public long getTotalEngagement() {
        MetricValue likes = getMetric(MetricType.LIKES);
        MetricValue comments = getMetric(MetricType.COMMENTS);
        MetricValue shares = getMetric(MetricType.SHARES);
        MetricValue saves = getMetric(MetricType.SAVES);
        
        // Summed as long; types missing from the map add zero.
        return likes.asLong() + comments.asLong() + shares.asLong() + saves.asLong();
    }
    
    public double getEngagementRateValue() {
        return getMetric(MetricType.ENGAGEMENT_RATE).asDouble();
    }
    
    public boolean isViralPost() {
        // Consider viral if shares > 5% of views and views > 10k
        MetricValue shares = getMetric(MetricType.SHARES);
        MetricValue views = getMetric(MetricType.VIEWS);
        
        // Two view limits apply: fewer than 1000 views return false here, and the final check also
        // needs more than 10000. For example, 12000 views with 700 shares give about 0.058, above
        // 0.05, so the result is true; 9000 views with 900 shares pass this check but fail the
        // final one.
        if (views.asLong() < 1000) {
            return false;
        }
        
        double shareRate = shares.asLong() > 0 ? (double) shares.asLong() / views.asLong() : 0;
        return shareRate > 0.05 && views.asLong() > 10000;
    }
    
    public boolean isHighPerforming() {
        // Reads the stored ENGAGEMENT_RATE, so the result reflects the last
        // calculateEngagementRate call, not later counter changes; a rate of 3.5 with 600 views
        // returns true, and the same rate with 500 views returns false.
        double engagementRate = getEngagementRateValue();
        long views = getMetric(MetricType.VIEWS).asLong();
        
        return engagementRate > 3.0 && views > 500;
    }
    
    private void initializePostMetrics() {
        // Initialize common post metrics
        MetricType[] postMetrics = {
            MetricType.LIKES,
            MetricType.COMMENTS,
            MetricType.SHARES,
            MetricType.VIEWS,
            MetricType.REACH,
            MetricType.SAVES,
            MetricType.ENGAGEMENT_RATE,
            MetricType.CLICK_THROUGH_RATE
        };
        
        // REEL_PLAYS is accepted by isPostRelevantMetric but not seeded here, so it appears in the
        // map only once it is written.
        for (MetricType type : postMetrics) {
            metrics.put(type, MetricValue.zero(type));
        }
    }
    
    private boolean isPostRelevantMetric(MetricType type) {
        // The one check used by every write path: updateMetric and incrementMetric throw when it
        // returns false, and updateMetricsSnapshot skips the entry. A null type returns false.
        return type == MetricType.LIKES ||
               type == MetricType.COMMENTS ||
               type == MetricType.SHARES ||
               type == MetricType.VIEWS ||
               type == MetricType.REACH ||
               type == MetricType.SAVES ||
               type == MetricType.ENGAGEMENT_RATE ||
               type == MetricType.CLICK_THROUGH_RATE ||
               type == MetricType.REEL_PLAYS;
    }
    
    // ===== VALIDATION METHODS =====
    
    private CompanyId validateCompanyId(CompanyId companyId) {
        // Only the first constructor calls these checks; each returns its argument unchanged, so
        // the check and the field assignment fit in one expression.
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    private PostId validatePostId(PostId postId) {
        if (postId == null) {
            throw new BusinessRuleViolationException("Post ID is required");
        }
        return postId;
    }
    
    private SocialAccountId validateSocialAccountId(SocialAccountId socialAccountId) {
        if (socialAccountId == null) {
            throw new BusinessRuleViolationException("Social account ID is required");
        }
        return socialAccountId;
    }
    
    // Getters
    public CompanyId getCompanyId() {
        return companyId;
    }
    
    public PostId getPostId() {
        return postId;
    }
    
    public SocialAccountId getSocialAccountId() {
        return socialAccountId;
    }
    
    public Map<MetricType, MetricValue> getMetrics() {
        // Returns the same kind of copy as getAllMetrics.
        return new EnumMap<>(metrics);
    }
    
    public LocalDateTime getFirstCollectedAt() {
        return firstCollectedAt;
    }
    
    public LocalDateTime getLastCollectedAt() {
        return lastCollectedAt;
    }
    
    public int getCollectionCount() {
        return collectionCount;
    }
    
    public LocalDateTime getCreatedAt() {
        return createdAt;
    }
    
    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }
}
