/*
 * Maps the analytics domain's account-metrics port onto a Spring Data JPA repository and a JPA
 * EntityManager. Most reads and counts first fetch the caller's AuthenticatedUserInfo from
 * AuthenticationService. They pass its user id, and for many methods its company id, into the JPA
 * query, then convert each returned entity to the domain aggregate through the mapper. Time
 * windows are built from LocalDateTime.now(), either by stepping back a number of hours or by
 * snapping to the start of the current hour, day, week, month, quarter or year in
 * calculatePeriodStart. Average engagement and total followers run hand-written JPQL through the
 * EntityManager and fall back to zero when the result is null or the query throws.
 */
package com.torletor.media.infrastructure.persistence.analytics.repository.impl;

import com.torletor.media.application.shared.security.AuthenticatedUserInfo;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.analytics.aggregate.AccountMetrics;
import com.torletor.media.domain.analytics.repository.AccountMetricsRepository;
import com.torletor.media.domain.analytics.valueobject.AccountMetricsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.TimePeriod;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.infrastructure.persistence.analytics.entity.AccountMetricsEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.TimePeriodEntity;
import com.torletor.media.infrastructure.persistence.analytics.mapper.AccountMetricsEntityMapper;
import com.torletor.media.infrastructure.persistence.analytics.repository.AccountMetricsJpaRepository;
import com.torletor.media.infrastructure.persistence.entity.SocialAccountStatusEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * Repository implementation for account metrics persistence operations.
 * Implements the domain port, filtering queries by the authenticated user's company and user id.
 * Uses mapper for proper entity-domain object conversion.
 */
@Repository
public class AccountMetricsRepositoryImpl implements AccountMetricsRepository {

    /**
     * Used only by the two EntityManager queries, which log the exception message and then swallow
     * the failure.
     */
    private static final Logger logger = LoggerFactory.getLogger(AccountMetricsRepositoryImpl.class);

    /**
     * Spring Data repository that carries the scoped lookups, counts and deletes; company and user
     * ids reach it as plain Long values.
     */
    private final AccountMetricsJpaRepository jpaRepository;
    private final AccountMetricsEntityMapper mapper;
    /**
     * Source of the caller's company and user ids; it is asked again on every scoped call rather
     * than cached in a field.
     */
    private final AuthenticationService authenticationService;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The three collaborators arrive through the constructor; the EntityManager is not among them
     * and is set afterwards by field injection.
     */
    public AccountMetricsRepositoryImpl(AccountMetricsJpaRepository jpaRepository,
            AccountMetricsEntityMapper mapper,
            AuthenticationService authenticationService) {
        this.jpaRepository = jpaRepository;
        this.mapper = mapper;
        this.authenticationService = authenticationService;
    }

    // ===== HELPER METHODS =====

    /**
     * Get current authenticated user information with company context
     */
    private AuthenticatedUserInfo getCurrentUser() {
        // Called at the start of each scoped method, so the filter reflects the authentication in
        // effect for that call; save, deleteById and the two EntityManager queries do not call it.
        return authenticationService.getAuthenticatedUserInfo();
    }

    // ===== BASIC PERSISTENCE OPERATIONS =====

    @Override
    public AccountMetrics save(AccountMetrics accountMetrics) {
        // The aggregate becomes an entity, JPA saves it, and the returned instance is mapped back,
        // so the caller sees the state JPA returns rather than the object it passed in.
        AccountMetricsEntity entity = mapper.toEntity(accountMetrics);
        AccountMetricsEntity savedEntity = jpaRepository.save(entity);
        return mapper.toDomain(savedEntity);
    }

    @Override
    public Optional<AccountMetrics> findById(AccountMetricsId id) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Both company and user come from the session, so an id that exists but belongs to another
        // company or user yields an empty Optional rather than an exception.
        return jpaRepository.findByIdAndCompanyIdAndUserId(
                id.value(),
                userInfo.companyIdAsLong(),
                getUserIdAsLong(userInfo))
                .map(mapper::toDomain);
    }

    // ===== BASIC QUERY OPERATIONS =====

    @Override
    public List<AccountMetrics> findByCompanyId(CompanyId companyId) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Here the company is the caller-supplied argument while the user id comes from the
        // session; when nothing matches, the result is an empty list.
        return jpaRepository.findByCompanyIdAndUserIdOrderByCollectedAtDesc(
                companyId.value(),
                getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AccountMetrics> findBySocialAccountId(SocialAccountId socialAccountId) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        Long accountId = socialAccountId.value();
        // Three filters apply together: the account, the session company and the session user;
        // entities are mapped one by one in the order the JPA query returns them.
        return jpaRepository.findBySocialAccountIdAndCompanyIdAndUserIdOrderByCollectedAtDesc(
                accountId,
                userInfo.companyIdAsLong(),
                getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AccountMetrics> findByCompanyIdAndPeriod(CompanyId companyId, TimePeriod period) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // A null period maps to a null entity value, which is then passed straight into the query.
        TimePeriodEntity periodEntity = mapTimePeriod(period);
        return jpaRepository.findByCompanyIdAndPeriodAndUserIdOrderByCollectedAtDesc(
                companyId.value(),
                periodEntity,
                getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AccountMetrics> findBySocialAccountIdAndPeriod(SocialAccountId socialAccountId, TimePeriod period) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        TimePeriodEntity periodEntity = mapTimePeriod(period);
        Long accountId = socialAccountId.value();
        // Same three scoping filters as findBySocialAccountId, plus the converted period value.
        return jpaRepository.findBySocialAccountIdAndPeriodAndCompanyIdAndUserIdOrderByCollectedAtDesc(
                accountId,
                periodEntity,
                userInfo.companyIdAsLong(),
                getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    // ===== TIME-BASED QUERIES =====

    @Override
    public List<AccountMetrics> findByCompanyIdAndPeriodBetween(CompanyId companyId, 
                                                               LocalDateTime start, 
                                                               LocalDateTime end) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // The start and end bounds pass through unchanged, so the JPA query decides whether they
        // are inclusive.
        return jpaRepository.findByCompanyIdAndDateRangeAndUserIdOrderByCollectedAtDesc(
                companyId.value(), start, end, getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * Scoped like findBySocialAccountIdAndPeriod, but bounded by two timestamps instead of a
     * period value.
     */
    @Override
    public List<AccountMetrics> findBySocialAccountIdAndPeriodBetween(SocialAccountId socialAccountId,
                                                                     LocalDateTime start,
                                                                     LocalDateTime end) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        Long accountId = socialAccountId.value();
        return jpaRepository.findBySocialAccountIdAndDateRangeAndCompanyIdAndUserIdOrderByCollectedAtDesc(
                accountId, start, end, userInfo.companyIdAsLong(), getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public Optional<AccountMetrics> findBySocialAccountIdAndPeriodStartAndEnd(SocialAccountId socialAccountId,
                                                                             LocalDateTime periodStart,
                                                                             LocalDateTime periodEnd) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        Long accountId = socialAccountId.value();
        // Reuses the date-range query with the requested bounds. It then keeps only rows whose
        // stored periodStart and periodEnd equal those bounds exactly, with LocalDateTime equality
        // down to nanoseconds. The first match in query order is returned; with no match, the
        // result is an empty Optional.
        return jpaRepository.findBySocialAccountIdAndDateRangeAndCompanyIdAndUserIdOrderByCollectedAtDesc(
                accountId, periodStart, periodEnd, userInfo.companyIdAsLong(), getUserIdAsLong(userInfo))
                .stream()
                .filter(entity -> entity.getPeriodStart().equals(periodStart) && 
                                entity.getPeriodEnd().equals(periodEnd))
                .findFirst()
                .map(mapper::toDomain);
    }

    @Override
    public List<AccountMetrics> findCurrentPeriodMetrics(TimePeriod period) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // The clock is read once, so the window's start and end derive from the same instant.
        LocalDateTime now = LocalDateTime.now();
        // For example, DAILY at 14:35 gives a window from 00:00 of that day up to 14:35.
        LocalDateTime periodStart = calculatePeriodStart(now, period);
        return jpaRepository.findByCollectedAtBetweenAndCompanyIdAndUserIdOrderByCollectedAtDesc(
                periodStart, now, userInfo.companyIdAsLong(), getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AccountMetrics> findByCompanyIdCurrentPeriod(CompanyId companyId, TimePeriod period) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        LocalDateTime now = LocalDateTime.now();
        // Same window as findCurrentPeriodMetrics, but the company comes from the argument and
        // only the user id comes from the session.
        LocalDateTime periodStart = calculatePeriodStart(now, period);
        return jpaRepository.findByCompanyIdAndDateRangeAndUserIdOrderByCollectedAtDesc(
                companyId.value(), periodStart, now, getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AccountMetrics> findRecentlyCollected(int hours) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // The clock is read twice, here and again for the upper bound. With hours = 24 at 10:00,
        // the window runs from 10:00 the previous day to the moment of the second read.
        LocalDateTime since = LocalDateTime.now().minusHours(hours);
        return jpaRepository.findByCollectedAtBetweenAndCompanyIdAndUserIdOrderByCollectedAtDesc(
                since, LocalDateTime.now(), userInfo.companyIdAsLong(), getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AccountMetrics> findByCompanyIdRecentlyCollected(CompanyId companyId, int hours) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Same two-read window as findRecentlyCollected, scoped by the given company and the
        // session user.
        LocalDateTime since = LocalDateTime.now().minusHours(hours);
        return jpaRepository.findByCompanyIdAndDateRangeAndUserIdOrderByCollectedAtDesc(
                companyId.value(), since, LocalDateTime.now(), getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    // ===== PERFORMANCE QUERIES =====

    @Override
    public List<AccountMetrics> findTopPerformingByCompanyId(CompanyId companyId, 
                                                            MetricType metricType, 
                                                            int limit) {
        // The result is the first limit rows of the company and user's metrics in the repository's
        // collectedAt order, and metricType takes no part. A negative limit makes Stream.limit
        // throw IllegalArgumentException, and zero gives an empty list.
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Simplified implementation - use basic find method
        return jpaRepository.findByCompanyIdAndUserIdOrderByCollectedAtDesc(
                companyId.value(), getUserIdAsLong(userInfo))
                .stream()
                .limit(limit)
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AccountMetrics> findByCompanyIdOrderByPeriodStartDesc(CompanyId companyId) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Ordering comes from the same collectedAt query used by findByCompanyId, so both methods
        // return the same list for the same arguments.
        return jpaRepository.findByCompanyIdAndUserIdOrderByCollectedAtDesc(
                companyId.value(), getUserIdAsLong(userInfo))
                .stream()
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    // ===== DELETION OPERATIONS =====

    @Override
    public void delete(AccountMetrics accountMetrics) {
        // The row is deleted only when it belongs to the current company and user.
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // A missing or foreign row is silently skipped with no exception; the entity passed to
        // delete comes from this lookup, not from the aggregate.
        jpaRepository.findByIdAndCompanyIdAndUserId(
                accountMetrics.getId().value(),
                userInfo.companyIdAsLong(),
                getUserIdAsLong(userInfo))
                .ifPresent(entity -> jpaRepository.delete(entity));
    }

    @Override
    public void deleteById(AccountMetricsId id) {
        // Deletes by primary key alone, without any company or user lookup.
        jpaRepository.deleteById(id.value());
    }

    @Override
    public void deleteOlderThan(LocalDateTime dateTime) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Filtered by the session company only; no user id is passed, so rows of every user in
        // that company are affected.
        jpaRepository.deleteByCollectedAtBeforeAndCompanyId(dateTime, userInfo.companyIdAsLong());
    }

    // ===== AGGREGATION OPERATIONS =====

    @Override
    public long countByCompanyId(CompanyId companyId) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Uses the argument company and the session user, so the count matches the rows
        // findByCompanyId returns.
        return jpaRepository.countByCompanyIdAndUserId(companyId.value(), getUserIdAsLong(userInfo));
    }

    @Override
    public long countBySocialAccountId(SocialAccountId socialAccountId) {
        AuthenticatedUserInfo userInfo = getCurrentUser();
        Long accountId = socialAccountId.value();
        // Counts under the same three filters that findBySocialAccountId uses.
        return jpaRepository.countBySocialAccountIdAndCompanyIdAndUserId(
                accountId, userInfo.companyIdAsLong(), getUserIdAsLong(userInfo));
    }

    @Override
    public long countByCompanyIdAndPeriod(CompanyId companyId, TimePeriod period) {
        // The period argument does not reach the query, so this returns the same number as
        // countByCompanyId for the same company.
        AuthenticatedUserInfo userInfo = getCurrentUser();
        // Simplified implementation - count all metrics for company and user
        return jpaRepository.countByCompanyIdAndUserId(companyId.value(), getUserIdAsLong(userInfo));
    }

    // ===== SOCIAL MEDIA SPECIFIC QUERIES =====

    @Override
    public double getAverageEngagementRateByCompanyId(CompanyId companyId) {
        // JPQL with an explicit entity join on the account id. It averages engagement over metrics
        // from the company's ACTIVE social accounts collected since the cutoff. Company scoping
        // goes through the social account rather than the metric row, and no user filter applies.
        String query = """
            SELECT AVG(am.engagement)
            FROM AccountMetricsEntity am
            JOIN SocialAccountEntity sa ON am.socialAccountId = sa.id
            WHERE sa.companyId = :companyId
            AND sa.status = :status
            AND am.collectedAt >= :since
            """;

        try {
            // The cutoff is exactly 30 days before now, time of day included, not midnight.
            LocalDateTime since = LocalDateTime.now().minusDays(30); // Last 30 days

            // AVG over zero rows yields null, which the next step turns into 0.0.
            Double result = entityManager.createQuery(query, Double.class)
                    .setParameter("companyId", companyId.value())
                    .setParameter("status", SocialAccountStatusEntity.ACTIVE)
                    .setParameter("since", since)
                    .getSingleResult();

            return result != null ? result : 0.0;
        } catch (Exception e) {
            // Any exception, including a query that fails to parse or run, is logged with its
            // message only and becomes 0.0, so callers cannot tell a failure from a true average
            // of zero.
            logger.error("Error getting average engagement rate for company {}: {}", companyId.value(), e.getMessage());
            return 0.0;
        }
    }

    @Override
    public long getTotalFollowersByCompanyId(CompanyId companyId) {
        // Sums followersCount of the company's ACTIVE social accounts straight from the account
        // entity, with no metrics rows involved; COALESCE makes an empty set return 0 rather than
        // null.
        String query = """
            SELECT COALESCE(SUM(sa.followersCount), 0)
            FROM SocialAccountEntity sa
            WHERE sa.companyId = :companyId
            AND sa.status = :status
            """;

        try {
            // The query is typed as Long, so the SUM must come back as a Long; a type mismatch or
            // any other error lands in the catch and returns 0.
            Long result = entityManager.createQuery(query, Long.class)
                    .setParameter("companyId", companyId.value())
                    .setParameter("status", SocialAccountStatusEntity.ACTIVE)
                    .getSingleResult();

            return result != null ? result : 0L;
        } catch (Exception e) {
            logger.error("Error getting total followers for company {}: {}", companyId.value(), e.getMessage());
            return 0L;
        }
    }

    // ===== HELPER METHODS =====

    /**
     * Get user ID as Long for repository operations
     */
    private Long getUserIdAsLong(AuthenticatedUserInfo userInfo) {
        // Returns the user id from the user info unchanged, as a boxed Long for the repository
        // parameters.
        return userInfo.getUserIdAsLong();
    }

    /**
     * Map domain TimePeriod to entity TimePeriodEntity
     */
    private TimePeriodEntity mapTimePeriod(TimePeriod timePeriod) {
        // A null period returns null here instead of reaching the switch, which would throw
        // NullPointerException on null.
        if (timePeriod == null) return null;
        
        // Each domain constant maps to the entity constant of the same name. The switch expression
        // has no default branch, so it must list every TimePeriod constant, and any new one has to
        // be added here.
        return switch (timePeriod) {
            case HOURLY -> TimePeriodEntity.HOURLY;
            case DAILY -> TimePeriodEntity.DAILY;
            case WEEKLY -> TimePeriodEntity.WEEKLY;
            case MONTHLY -> TimePeriodEntity.MONTHLY;
            case QUARTERLY -> TimePeriodEntity.QUARTERLY;
            case YEARLY -> TimePeriodEntity.YEARLY;
        };
    }

    /**
     * Calculate the start of the current period based on the time period type.
     */
    private LocalDateTime calculatePeriodStart(LocalDateTime now, TimePeriod period) {
        // period must be non-null, since a switch on a null enum throws NullPointerException;
        // every branch zeroes the time fields down to nanoseconds.
        return switch (period) {
            case HOURLY -> now.withMinute(0).withSecond(0).withNano(0);
            case DAILY -> now.withHour(0).withMinute(0).withSecond(0).withNano(0);
            // getDayOfWeek is ISO-numbered, Monday 1 to Sunday 7, so weeks start on Monday. On a
            // Thursday (4) this steps back 3 days, and on a Monday it stays on the same day.
            case WEEKLY -> now.minusDays(now.getDayOfWeek().getValue() - 1)
                            .withHour(0).withMinute(0).withSecond(0).withNano(0);
            case MONTHLY -> now.withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0).withNano(0);
            case QUARTERLY -> {
                int currentMonth = now.getMonthValue();
                // Integer division buckets months into quarters. For August (8), (8 - 1) / 3 = 2,
                // and 2 * 3 + 1 = 7, so the quarter starts on 1 July; months 1 to 3 all give 1.
                int quarterStartMonth = ((currentMonth - 1) / 3) * 3 + 1;
                yield now.withMonth(quarterStartMonth).withDayOfMonth(1)
                        .withHour(0).withMinute(0).withSecond(0).withNano(0);
            }
            // Day 1 of the year resolves to 1 January of the current year at midnight.
            case YEARLY -> now.withDayOfYear(1).withHour(0).withMinute(0).withSecond(0).withNano(0);
        };
    }
}
