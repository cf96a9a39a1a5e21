/*
 * Declares persistence for PostMetrics aggregates: saving, lookups by PostMetricsId or PostId, and
 * lists scoped by company, social account or a set of post ids. Further queries rank or filter
 * posts by metrics, order results by engagement, views or creation time, and compute counts,
 * averages and totals across a company or account. Deletes cover one aggregate, one id, one post,
 * or everything older than a cutoff.
 */
package com.torletor.media.domain.analytics.repository;

import com.torletor.media.domain.analytics.aggregate.PostMetrics;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.PostMetricsId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

public interface PostMetricsRepository {
    
    PostMetrics save(PostMetrics postMetrics);
    
    Optional<PostMetrics> findById(PostMetricsId id);
    
    /**
     * Returns Optional, matching one PostMetrics per post, since each aggregate holds a single
     * PostId.
     */
    Optional<PostMetrics> findByPostId(PostId postId);
    
    List<PostMetrics> findByCompanyId(CompanyId companyId);
    
    List<PostMetrics> findBySocialAccountId(SocialAccountId socialAccountId);
    
    List<PostMetrics> findByCompanyIdAndSocialAccountId(CompanyId companyId, SocialAccountId socialAccountId);
    
    List<PostMetrics> findByPostIds(List<PostId> postIds);
    
    /**
     * Filters on creation time; recent collection is queried through the RecentlyUpdated methods,
     * which take a result limit instead.
     */
    List<PostMetrics> findByCompanyIdAndCreatedBetween(CompanyId companyId, LocalDateTime start, LocalDateTime end);
    
    List<PostMetrics> findBySocialAccountIdAndCreatedBetween(SocialAccountId socialAccountId, LocalDateTime start, LocalDateTime end);
    
    List<PostMetrics> findRecentlyUpdated(int limit);
    
    List<PostMetrics> findByCompanyIdRecentlyUpdated(CompanyId companyId, int limit);
    
    List<PostMetrics> findTopPerformingByCompanyId(CompanyId companyId, MetricType metricType, int limit);
    
    List<PostMetrics> findTopPerformingBySocialAccountId(SocialAccountId socialAccountId, MetricType metricType, int limit);
    
    /**
     * The caller supplies the threshold, unlike the fixed cutoffs inside
     * PostMetrics.hasSignificantEngagement and isHighPerforming; this contract does not tie the
     * viral or high-performance queries to those in-memory rules.
     */
    List<PostMetrics> findHighEngagementPostsByCompanyId(CompanyId companyId, double engagementThreshold);
    
    List<PostMetrics> findViralPostsByCompanyId(CompanyId companyId);
    
    List<PostMetrics> findByCompanyIdOrderByEngagementDesc(CompanyId companyId);
    
    List<PostMetrics> findByCompanyIdOrderByViewsDesc(CompanyId companyId);
    
    List<PostMetrics> findByCompanyIdOrderByCreatedAtDesc(CompanyId companyId);
    
    void delete(PostMetrics postMetrics);
    
    void deleteById(PostMetricsId id);
    
    /**
     * Removes metrics by PostId, for callers that know only the post.
     */
    void deleteByPostId(PostId postId);
    
    void deleteOlderThan(LocalDateTime cutoff);
    
    long countByCompanyId(CompanyId companyId);
    
    long countBySocialAccountId(SocialAccountId socialAccountId);
    
    long countHighPerformingByCompanyId(CompanyId companyId);
    
    long countViralPostsByCompanyId(CompanyId companyId);
    
    double getAverageEngagementRateByCompanyId(CompanyId companyId);
    
    double getAverageEngagementRateBySocialAccountId(SocialAccountId socialAccountId);
    
    /**
     * Totals are long and averages are double, the same types as getTotalEngagement and
     * getEngagementRateValue on the aggregate.
     */
    long getTotalEngagementByCompanyId(CompanyId companyId);
    
    long getTotalViewsByCompanyId(CompanyId companyId);
}
