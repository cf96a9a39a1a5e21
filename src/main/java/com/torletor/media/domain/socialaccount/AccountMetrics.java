package com.torletor.media.domain.socialaccount;

import com.torletor.media.domain.shared.BaseValueObject;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * AccountMetrics value object representing metrics and analytics data
 * for a social media account. This captures performance metrics, engagement stats,
 * and growth statistics.
 */
public final class AccountMetrics extends BaseValueObject {

    // Core Engagement Metrics
    private final Long followersCount;
    private final Long followingCount;
    private final Long postsCount;
    private final Long likesCount;
    private final Long commentsCount;
    private final Long sharesCount;

    // Performance Metrics
    private final Long impressionsCount;
    private final Long reachCount;
    private final Double engagementRate;
    private final Double growthRate;

    // Additional Metrics
    private final LocalDateTime lastUpdated;
    private final String profileViews;
    private final String websiteClicks;
    private final String emailClicks;
    private final String phoneClicks;
    private final String directionsClicks;

    // Story/Content Specific Metrics
    private final Long storiesViews;
    private final Long reelsViews;
    private final Long videosViews;

    // Constructor
    public AccountMetrics(Long followersCount, Long followingCount, Long postsCount,
                          Long likesCount, Long commentsCount, Long sharesCount,
                          Long impressionsCount, Long reachCount, Double engagementRate,
                          Double growthRate, LocalDateTime lastUpdated, String profileViews,
                          String websiteClicks, String emailClicks, String phoneClicks,
                          String directionsClicks, Long storiesViews, Long reelsViews,
                          Long videosViews) {
        // Counts may be null, meaning unknown; only negative values are rejected.
        this.followersCount = validateCount(followersCount, "followersCount");
        this.followingCount = validateCount(followingCount, "followingCount");
        this.postsCount = validateCount(postsCount, "postsCount");
        this.likesCount = validateCount(likesCount, "likesCount");
        this.commentsCount = validateCount(commentsCount, "commentsCount");
        this.sharesCount = validateCount(sharesCount, "sharesCount");
        this.impressionsCount = validateCount(impressionsCount, "impressionsCount");
        this.reachCount = validateCount(reachCount, "reachCount");
        // engagementRate is bounded to 0 through 100 inclusive; growthRate is stored without any
        // range check.
        this.engagementRate = validateRate(engagementRate, "engagementRate");
        this.growthRate = growthRate; // Can be negative for declining accounts
        // A null timestamp becomes the construction time, so lastUpdated is never null and
        // isRecent can use it directly.
        this.lastUpdated = lastUpdated != null ? lastUpdated : LocalDateTime.now();
        // The click and view strings are stored as given, without validation.
        this.profileViews = profileViews;
        this.websiteClicks = websiteClicks;
        this.emailClicks = emailClicks;
        this.phoneClicks = phoneClicks;
        this.directionsClicks = directionsClicks;
        this.storiesViews = validateCount(storiesViews, "storiesViews");
        this.reelsViews = validateCount(reelsViews, "reelsViews");
        this.videosViews = validateCount(videosViews, "videosViews");

        // This runs after every field is assigned, because the cross-field rule reads reachCount
        // and impressionsCount.
        validate();
    }

    /**
     * Validates count values (should be non-negative)
     */
    private Long validateCount(Long count, String fieldName) {
        if (count != null && count < 0) {
            throw new IllegalArgumentException(fieldName + " cannot be negative");
        }
        return count;
    }

    /**
     * Validates a rate (should be between 0 and 100)
     */
    private Double validateRate(Double rate, String fieldName) {
        if (rate != null && (rate < 0.0 || rate > 100.0)) {
            throw new IllegalArgumentException(fieldName + " must be between 0 and 100");
        }
        return rate;
    }

    @Override
    public void validate() {
        // Business rule: Reach cannot exceed impressions
        if (reachCount != null && impressionsCount != null && reachCount > impressionsCount) {
            // The rule is checked only when both counts are known; a null on either side skips it.
            throw new IllegalArgumentException("Reach count cannot exceed impressions count");
        }

        // Business rule: Business accounts should typically have more followers than following
        // This is just a general rule - individual accounts may vary
        if (followersCount != null && followingCount != null &&
                followersCount > 0 && followingCount > followersCount * 10) {
            // This could trigger a warning in the application layer, but we don't enforce it here
        }

        // Business rule: Engagement rate should make sense with follower count
        if (engagementRate != null && followersCount != null && followersCount > 1000 && engagementRate > 20.0) {
            // Very high engagement rates on large accounts might need validation
        }
    }

    /**
     * Creates empty metrics (all zeros)
     */
    public static AccountMetrics empty() {
        return new AccountMetrics(
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0.0, 0.0,
                LocalDateTime.now(), null, null, null, null, null, 0L, 0L, 0L
        );
    }

    /**
     * Creates metrics with basic counts only
     */
    public static AccountMetrics withBasicData(Long followersCount, Long followingCount, Long postsCount) {
        // Fields other than the three counts and lastUpdated stay null, so the rate checks below
        // return false and the per-post averages fall back to 0.0.
        return new AccountMetrics(followersCount, followingCount, postsCount,
                null, null, null, null, null, null, null,
                LocalDateTime.now(), null, null, null, null, null, null, null, null);
    }

    /**
     * Creates metrics with updated counts
     */
    public AccountMetrics withUpdatedCounts(Long newFollowersCount, Long newFollowingCount, Long newPostsCount) {
        // Calculate growth rate if we had previous follower count
        Double newGrowthRate = calculateGrowthRate(newFollowersCount);

        // Growth compares the new follower count against this instance's count, so it reflects
        // only the change since the previous snapshot; lastUpdated is reset to now.
        return new AccountMetrics(
                newFollowersCount, newFollowingCount, newPostsCount,
                this.likesCount, this.commentsCount, this.sharesCount,
                this.impressionsCount, this.reachCount, this.engagementRate,
                newGrowthRate, LocalDateTime.now(),
                this.profileViews, this.websiteClicks, this.emailClicks,
                this.phoneClicks, this.directionsClicks,
                this.storiesViews, this.reelsViews, this.videosViews
        );
    }

    /**
     * Creates metrics with engagement data
     */
    public AccountMetrics withEngagementData(Long newLikesCount, Long newCommentsCount, Long newSharesCount,
                                             Long newImpressionsCount, Long newReachCount) {
        // The rate divides by the follower count already held here, not a new one. If likes,
        // comments and shares together exceed followers, the rate is capped at 100.
        Double newEngagementRate = calculateEngagementRate(newLikesCount, newCommentsCount, newSharesCount, this.followersCount);

        // The new impressions and reach are checked again, so passing a reach above impressions
        // throws.
        return new AccountMetrics(
                this.followersCount, this.followingCount, this.postsCount,
                newLikesCount, newCommentsCount, newSharesCount,
                newImpressionsCount, newReachCount, newEngagementRate,
                this.growthRate, LocalDateTime.now(),
                this.profileViews, this.websiteClicks, this.emailClicks,
                this.phoneClicks, this.directionsClicks,
                this.storiesViews, this.reelsViews, this.videosViews
        );
    }

    /**
     * Creates metrics with content performance data
     */
    public AccountMetrics withContentMetrics(Long newStoriesViews, Long newReelsViews, Long newVideosViews) {
        return new AccountMetrics(
                this.followersCount, this.followingCount, this.postsCount,
                this.likesCount, this.commentsCount, this.sharesCount,
                this.impressionsCount, this.reachCount, this.engagementRate,
                this.growthRate, LocalDateTime.now(),
                this.profileViews, this.websiteClicks, this.emailClicks,
                this.phoneClicks, this.directionsClicks,
                newStoriesViews, newReelsViews, newVideosViews
        );
    }

    /**
     * Calculates growth rate between current and new follower count
     */
    private Double calculateGrowthRate(Long newFollowersCount) {
        // Without a previous nonzero count, growth is reported as 0.0 rather than null, which
        // isGrowing reads as not growing.
        if (this.followersCount == null || newFollowersCount == null || this.followersCount == 0) {
            return 0.0;
        }

        // Example: 200 followers rising to 250 gives (250 - 200) / 200 * 100 = 25.0; falling to
        // 150 gives -25.0.
        double growth = (double) (newFollowersCount - this.followersCount) / this.followersCount * 100.0;
        // Math.round on the scaled value keeps two decimals, so 33.3333 becomes 33.33.
        return Math.round(growth * 100.0) / 100.0; // Round to 2 decimal places
    }

    /**
     * Calculates engagement rate based on engagement actions and followers
     */
    private Double calculateEngagementRate(Long likes, Long comments, Long shares, Long followers) {
        // Missing parts count as zero once at least one of likes, comments or shares is present.
        if (followers == null || followers == 0 || (likes == null && comments == null && shares == null)) {
            return 0.0;
        }

        long totalEngagement = (likes != null ? likes : 0) +
                (comments != null ? comments : 0) +
                (shares != null ? shares : 0);

        // Example: 30 likes, 10 comments and 5 shares over 1000 followers give 45 / 1000 * 100 =
        // 4.5.
        double rate = Math.min(((double) totalEngagement / followers) * 100.0, 100.0);
        return Math.round(rate * 100.0) / 100.0; // Round to 2 decimal places
    }

    /**
     * Returns the follower to following ratio
     */
    public Double getFollowerToFollowingRatio() {
        // Null here means there is no ratio, unlike the per-post averages below, which fall back
        // to 0.0.
        if (followingCount == null || followingCount == 0) {
            return null; // No ratio without a following count
        }
        if (followersCount == null) {
            return 0.0;
        }
        // Example: 1500 followers over 400 following gives 3.75.
        double ratio = (double) followersCount / followingCount;
        return Math.round(ratio * 100.0) / 100.0; // Round to 2 decimal places
    }

    /**
     * Returns the average likes per post
     */
    public Double getAverageLikesPerPost() {
        // No posts or unknown likes yield 0.0 rather than null. Example: 45 likes over 4 posts
        // gives 11.25.
        if (postsCount == null || postsCount == 0 || likesCount == null) {
            return 0.0;
        }
        double average = (double) likesCount / postsCount;
        return Math.round(average * 100.0) / 100.0; // Round to 2 decimal places
    }

    /**
     * Returns the average comments per post
     */
    public Double getAverageCommentsPerPost() {
        if (postsCount == null || postsCount == 0 || commentsCount == null) {
            return 0.0;
        }
        double average = (double) commentsCount / postsCount;
        return Math.round(average * 100.0) / 100.0; // Round to 2 decimal places
    }

    /**
     * Checks if the metrics are recent (updated within the given number of hours)
     */
    public boolean isRecent(int hours) {
        // The check is strictly after, so metrics stamped exactly at the cutoff count as not
        // recent.
        return lastUpdated.isAfter(LocalDateTime.now().minusHours(hours));
    }

    /**
     * Checks if the account has good engagement rate
     */
    public boolean hasGoodEngagement() {
        if (engagementRate == null) {
            return false;
        }

        // Thresholds vary by follower count
        if (followersCount == null || followersCount < 1000) {
            return engagementRate >= 3.0; // 3%+ is good for small accounts
        } else if (followersCount < 10000) {
            return engagementRate >= 2.0; // 2%+ is good for medium accounts
        } else if (followersCount < 100000) {
            return engagementRate >= 1.5; // 1.5%+ is good for larger accounts
        } else {
            return engagementRate >= 1.0; // 1%+ is good for very large accounts
        }
    }

    /**
     * Checks if the account is growing
     */
    public boolean isGrowing() {
        // A null or zero growth rate counts as not growing.
        return growthRate != null && growthRate > 0;
    }

    /**
     * Returns a summary of account performance
     */
    public String getPerformanceSummary() {
        // Sections are appended only for known values, so the result may be empty, or may start
        // with " | " when followers is null.
        StringBuilder summary = new StringBuilder();

        if (followersCount != null) {
            summary.append(String.format("Followers: %,d", followersCount));
        }

        if (engagementRate != null) {
            summary.append(String.format(" | Engagement: %.2f%%", engagementRate));
        }

        if (growthRate != null) {
            // %+ always prints a sign, as in "+25.00%" or "-3.10%".
            summary.append(String.format(" | Growth: %+.2f%%", growthRate));
        }

        return summary.toString();
    }

    // Getters
    public Long getFollowersCount() { return followersCount; }
    public Long getFollowingCount() { return followingCount; }
    public Long getPostsCount() { return postsCount; }
    public Long getLikesCount() { return likesCount; }
    public Long getCommentsCount() { return commentsCount; }
    public Long getSharesCount() { return sharesCount; }
    public Long getImpressionsCount() { return impressionsCount; }
    public Long getReachCount() { return reachCount; }
    public Double getEngagementRate() { return engagementRate; }
    public Double getGrowthRate() { return growthRate; }
    public LocalDateTime getLastUpdated() { return lastUpdated; }
    public String getProfileViews() { return profileViews; }
    public String getWebsiteClicks() { return websiteClicks; }
    public String getEmailClicks() { return emailClicks; }
    public String getPhoneClicks() { return phoneClicks; }
    public String getDirectionsClicks() { return directionsClicks; }
    public Long getStoriesViews() { return storiesViews; }
    public Long getReelsViews() { return reelsViews; }
    public Long getVideosViews() { return videosViews; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountMetrics that = (AccountMetrics) o;
        // Equality covers every count, both rates and lastUpdated, but not the click and view
        // strings. Since each with* copy stamps a new lastUpdated, copies made at different
        // moments are unequal even with identical counts.
        return Objects.equals(followersCount, that.followersCount) &&
                Objects.equals(followingCount, that.followingCount) &&
                Objects.equals(postsCount, that.postsCount) &&
                Objects.equals(likesCount, that.likesCount) &&
                Objects.equals(commentsCount, that.commentsCount) &&
                Objects.equals(sharesCount, that.sharesCount) &&
                Objects.equals(impressionsCount, that.impressionsCount) &&
                Objects.equals(reachCount, that.reachCount) &&
                Objects.equals(engagementRate, that.engagementRate) &&
                Objects.equals(growthRate, that.growthRate) &&
                Objects.equals(lastUpdated, that.lastUpdated) &&
                Objects.equals(storiesViews, that.storiesViews) &&
                Objects.equals(reelsViews, that.reelsViews) &&
                Objects.equals(videosViews, that.videosViews);
    }

    @Override
    public int hashCode() {
        // This hashes the same fields as equals, so equal instances hash alike.
        return Objects.hash(followersCount, followingCount, postsCount, likesCount,
                commentsCount, sharesCount, impressionsCount, reachCount,
                engagementRate, growthRate, lastUpdated, storiesViews, reelsViews, videosViews);
    }

    @Override
    public String toString() {
        // Only a subset of the fields is printed.
        return "AccountMetrics{" +
                "followersCount=" + followersCount +
                ", followingCount=" + followingCount +
                ", postsCount=" + postsCount +
                ", engagementRate=" + engagementRate +
                ", growthRate=" + growthRate +
                ", lastUpdated=" + lastUpdated +
                '}';
    }
}
