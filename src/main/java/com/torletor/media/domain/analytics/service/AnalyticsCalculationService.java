/*
 * Stateless calculator that turns AccountMetrics and PostMetrics snapshots into totals, averages,
 * growth percentages, ratios and labelled insight maps. Map results are EnumMaps keyed by
 * MetricType. MetricValue arithmetic carries the rounding and validation: division keeps four
 * decimal places with HALF_UP, and adding values of different types throws.
 * calculateAverageMetrics builds on aggregateMetrics, and calculateTrends builds on
 * calculateGrowthRate. The plain double ratios work on raw long counts without MetricValue.
 */
package com.torletor.media.domain.analytics.service;

import com.torletor.media.domain.analytics.aggregate.AccountMetrics;
import com.torletor.media.domain.analytics.aggregate.PostMetrics;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.MetricValue;
import com.torletor.media.domain.analytics.valueobject.TimePeriod;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AnalyticsCalculationService {

    /**
     * Sums each metric across all snapshots. A null or empty list yields an empty map, while a
     * non-empty list yields an entry for every MetricType, zero where no snapshot reported it.
     */
    public Map<MetricType, MetricValue> aggregateMetrics(List<AccountMetrics> metricsCollection) {
        Map<MetricType, MetricValue> aggregated = new EnumMap<>(MetricType.class);

        if (metricsCollection == null || metricsCollection.isEmpty()) {
            return aggregated;
        }

        // Seeding zeros first lets the loop below call get without a null check for types that
        // only some snapshots contain.
        for (MetricType type : MetricType.values()) {
            aggregated.put(type, MetricValue.zero(type));
        }

        for (AccountMetrics metrics : metricsCollection) {
            for (Map.Entry<MetricType, MetricValue> entry : metrics.getMetrics().entrySet()) {
                MetricType type = entry.getKey();
                MetricValue value = entry.getValue();

                MetricValue current = aggregated.get(type);
                // add checks that the incoming value's type matches the running total's, so a
                // snapshot whose map stores a value under a different type's key makes this throw.
                aggregated.put(type, current.add(value));
            }
        }

        return aggregated;
    }

    /**
     * Divides each total by the number of snapshots, not by how many of them reported that type,
     * so a metric present in one of three snapshots is still averaged over three; e.g. 10 likes
     * over 3 snapshots gives 3.3333.
     */
    public Map<MetricType, MetricValue> calculateAverageMetrics(List<AccountMetrics> metricsCollection) {
        Map<MetricType, MetricValue> totals = aggregateMetrics(metricsCollection);
        Map<MetricType, MetricValue> averages = new EnumMap<>(MetricType.class);

        if (metricsCollection == null || metricsCollection.isEmpty()) {
            return averages;
        }

        BigDecimal count = BigDecimal.valueOf(metricsCollection.size());

        for (Map.Entry<MetricType, MetricValue> entry : totals.entrySet()) {
            MetricType type = entry.getKey();
            MetricValue total = entry.getValue();

            MetricValue average = total.divide(count);
            averages.put(type, average);
        }

        return averages;
    }

    /**
     * Percentage change from previous to current. A zero baseline would divide by zero, so it maps
     * to 0 when both values are zero and to 100 otherwise. Other cases use growth: for 150 against
     * 120, 30 / 120 = 0.2500, and times 100 that is 25.0000.
     */
    public MetricValue calculateGrowthRate(MetricValue current, MetricValue previous) {
        if (previous.isZero()) {
            return current.isZero() ?
                    MetricValue.zero(MetricType.ENGAGEMENT_RATE) :
                    MetricValue.of(100.0, MetricType.ENGAGEMENT_RATE);
        }

        return current.growth(previous);
    }

    public double calculateEngagementRate(long likes, long comments, long shares, long saves, long views) {
        if (views == 0) {
            return 0.0;
        }

        long totalEngagement = likes + comments + shares + saves;
        // Casting before dividing avoids long integer division; e.g. 40 + 5 + 3 + 2 = 50
        // interactions over 1000 views gives 5.0.
        return (double) totalEngagement / views * 100.0;
    }

    /**
     * Zero followers returns 0.0 instead of dividing. A result above 100 means reach exceeded the
     * follower count, e.g. 1500 over 1000 gives 150.0.
     */
    public double calculateReachEfficiency(long reach, long followers) {
        if (followers == 0) {
            return 0.0;
        }

        return (double) reach / followers * 100.0;
    }

    public boolean isHighPerformingPost(PostMetrics postMetrics) {
        return postMetrics.isHighPerforming();
    }

    public boolean isViralPost(PostMetrics postMetrics) {
        return postMetrics.isViralPost();
    }

    /**
     * Total engagement divided by post count, to four places. The zero-posts guard avoids the
     * exception divide throws. The normal result is typed LIKES but the zero case is typed
     * ENGAGEMENT_RATE, so the two cannot be combined with add or compareTo; e.g. 250 interactions
     * over 4 posts gives 62.5000.
     */
    public MetricValue calculateAverageEngagementPerPost(AccountMetrics accountMetrics) {
        MetricValue totalPosts = accountMetrics.getMetric(MetricType.POSTS);

        if (totalPosts.isZero()) {
            return MetricValue.zero(MetricType.ENGAGEMENT_RATE);
        }

        long totalEngagement = accountMetrics.getTotalEngagement();
        return MetricValue.of(totalEngagement, MetricType.LIKES).divide(totalPosts.asBigDecimal());
    }

    public Map<MetricType, Double> calculateTrends(List<AccountMetrics> historicalMetrics, TimePeriod period) {
        Map<MetricType, Double> trends = new EnumMap<>(MetricType.class);

        if (historicalMetrics.size() < 2) {
            return trends;
        }

        // Sorts the caller's list in place by period start, so the list must be mutable and its
        // order changes. Only the oldest and newest entries are compared after sorting; snapshots
        // in between do not affect the result.
        historicalMetrics.sort((a, b) -> a.getPeriodStart().compareTo(b.getPeriodStart()));

        AccountMetrics oldest = historicalMetrics.get(0);
        AccountMetrics newest = historicalMetrics.get(historicalMetrics.size() - 1);

        for (MetricType type : MetricType.values()) {
            // Percentage types are skipped, so the result holds a key for every count type and
            // none for ENGAGEMENT_RATE or CLICK_THROUGH_RATE.
            if (type.isCountMetric()) {
                MetricValue oldValue = oldest.getMetric(type);
                MetricValue newValue = newest.getMetric(type);

                MetricValue growth = calculateGrowthRate(newValue, oldValue);
                trends.put(type, growth.asDouble());
            }
        }

        return trends;
    }

    /**
     * Mean engagement rate across posts, with each post weighted equally regardless of its views.
     * The empty-list guard avoids dividing by zero.
     */
    public double calculateContentEffectiveness(List<PostMetrics> postMetrics) {
        if (postMetrics.isEmpty()) {
            return 0.0;
        }

        double totalEngagementRate = postMetrics.stream()
                .mapToDouble(PostMetrics::getEngagementRateValue)
                .sum();

        return totalEngagementRate / postMetrics.size();
    }

    /**
     * Map.of gives an immutable map with no fixed iteration order. isGrowingFollowers reports only
     * whether a FOLLOWERS metric is present. The 3.0 threshold matches the lower bound of BOM in
     * getPerformanceCategory.
     */
    public Map<String, Object> generatePerformanceInsights(AccountMetrics metrics) {
        return Map.of(
                "isHighEngagement", metrics.getEngagementRateValue() > 3.0,
                "isGrowingFollowers", metrics.hasMetric(MetricType.FOLLOWERS),
                "totalEngagement", metrics.getTotalEngagement(),
                "engagementRate", metrics.getEngagementRateValue(),
                "followersCount", metrics.getMetric(MetricType.FOLLOWERS).asLong(),
                "postsCount", metrics.getMetric(MetricType.POSTS).asLong()
        );
    }

    /**
     * The bands are half-open: 6 and above, 3 up to 6, 1 up to 3, and below 1. For example, 4.2
     * gives BOM, and NaN fails every comparison and gives BAIXO.
     */
    public String getPerformanceCategory(double engagementRate) {
        if (engagementRate >= 6.0) {
            return "EXCELENTE";
        } else if (engagementRate >= 3.0) {
            return "BOM";
        } else if (engagementRate >= 1.0) {
            return "MEDIO";
        } else {
            return "BAIXO";
        }
    }

    /**
     * Net gain over investment as a percentage, rounded to four places before multiplying. Zero
     * investment returns zero instead of dividing. For example, returns of 250 on 200 give 50 /
     * 200 = 0.2500, times 100 is 25.0000, and a loss gives a negative value.
     */
    public BigDecimal calculateROI(long investment, long returns) {
        if (investment == 0) {
            return BigDecimal.ZERO;
        }

        return BigDecimal.valueOf(returns)
                .subtract(BigDecimal.valueOf(investment))
                .divide(BigDecimal.valueOf(investment), 4, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(100));
    }
}
