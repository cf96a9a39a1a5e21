/*
 * Declares the storage contract for AccountMetrics aggregates: saving, lookup by AccountMetricsId,
 * and queries scoped by company or social account, optionally narrowed by a TimePeriod value or by
 * a start and end range. Queries that can match several records return lists, while the id lookup
 * and the exact-period lookup return Optional. It also declares deletes, including a bulk delete
 * by cutoff time, plus company-level counts and totals.
 */
package com.torletor.media.domain.analytics.repository;

import com.torletor.media.domain.analytics.aggregate.AccountMetrics;
import com.torletor.media.domain.analytics.valueobject.AccountMetricsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.TimePeriod;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

public interface AccountMetricsRepository {
    
    AccountMetrics save(AccountMetrics accountMetrics);
    
    Optional<AccountMetrics> findById(AccountMetricsId id);
    
    List<AccountMetrics> findByCompanyId(CompanyId companyId);
    
    List<AccountMetrics> findBySocialAccountId(SocialAccountId socialAccountId);
    
    List<AccountMetrics> findByCompanyIdAndPeriod(CompanyId companyId, TimePeriod period);
    
    List<AccountMetrics> findBySocialAccountIdAndPeriod(SocialAccountId socialAccountId, TimePeriod period);
    
    /**
     * start and end bound the period by time, whereas findByCompanyIdAndPeriod filters by a
     * TimePeriod value.
     */
    List<AccountMetrics> findByCompanyIdAndPeriodBetween(CompanyId companyId, LocalDateTime start, LocalDateTime end);
    
    List<AccountMetrics> findBySocialAccountIdAndPeriodBetween(SocialAccountId socialAccountId, LocalDateTime start, LocalDateTime end);
    
    /**
     * Returns Optional, so the contract expects at most one record per social account for an exact
     * period start and end.
     */
    Optional<AccountMetrics> findBySocialAccountIdAndPeriodStartAndEnd(SocialAccountId socialAccountId, LocalDateTime periodStart, LocalDateTime periodEnd);
    
    List<AccountMetrics> findCurrentPeriodMetrics(TimePeriod period);
    
    List<AccountMetrics> findByCompanyIdCurrentPeriod(CompanyId companyId, TimePeriod period);
    
    List<AccountMetrics> findRecentlyCollected(int limit);
    
    List<AccountMetrics> findByCompanyIdRecentlyCollected(CompanyId companyId, int limit);
    
    List<AccountMetrics> findTopPerformingByCompanyId(CompanyId companyId, MetricType metricType, int limit);
    
    List<AccountMetrics> findByCompanyIdOrderByPeriodStartDesc(CompanyId companyId);
    
    void delete(AccountMetrics accountMetrics);
    
    void deleteById(AccountMetricsId id);
    
    /**
     * Bulk removal by a single time cutoff, not limited to one company or account.
     */
    void deleteOlderThan(LocalDateTime cutoff);
    
    long countByCompanyId(CompanyId companyId);
    
    long countBySocialAccountId(SocialAccountId socialAccountId);
    
    long countByCompanyIdAndPeriod(CompanyId companyId, TimePeriod period);
    
    /**
     * Returns primitive double and long, so a company with no records still yields a number rather
     * than an absent value.
     */
    double getAverageEngagementRateByCompanyId(CompanyId companyId);
    
    long getTotalFollowersByCompanyId(CompanyId companyId);
}
