/*
 * Declares the Spring Data JPA queries for stored account metrics rows, each scoped to one
 * company. Spring builds each method from the JPQL in its annotation and binds arguments by their
 * @Param names. Every query except the bulk delete also uses an EXISTS subquery to require that
 * the given user belongs to that company. When the user does not, the result is empty lists, empty
 * Optionals, zero counts or false, with no error raised. Most list queries return the newest
 * collectedAt first, but the period-and-range query returns the oldest periodStart first.
 */
package com.torletor.media.infrastructure.persistence.analytics.repository;

import com.torletor.media.infrastructure.persistence.analytics.entity.AccountMetricsEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.TimePeriodEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AccountMetricsJpaRepository extends JpaRepository<AccountMetricsEntity, String> {

    /**
     * Returns a row only if it also belongs to the company and the user is a member of that
     * company. Otherwise the Optional is empty, even when a row with that id exists.
     */
    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.id = :id AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<AccountMetricsEntity> findByIdAndCompanyIdAndUserId(@Param("id") String id, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Returns every row of the company in one list, newest first, with no paging or limit.
     */
    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findByCompanyIdAndUserIdOrderByCollectedAtDesc(@Param("companyId") Long companyId, @Param("userId") Long userId);

    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.socialAccountId = :socialAccountId AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findBySocialAccountIdAndCompanyIdAndUserIdOrderByCollectedAtDesc(
        @Param("socialAccountId") Long socialAccountId, @Param("companyId") Long companyId, @Param("userId") Long userId);

    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.companyId = :companyId AND a.period = :period AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findByCompanyIdAndPeriodAndUserIdOrderByCollectedAtDesc(
        @Param("companyId") Long companyId, @Param("period") TimePeriodEntity period, @Param("userId") Long userId);

    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.socialAccountId = :socialAccountId AND a.period = :period AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findBySocialAccountIdAndPeriodAndCompanyIdAndUserIdOrderByCollectedAtDesc(
        @Param("socialAccountId") Long socialAccountId, @Param("period") TimePeriodEntity period, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Keeps only rows whose whole period lies inside the range. For example, with a range of Jan 1
     * to Jan 31, a row spanning Jan 25 to Feb 1 is left out because its periodEnd is after
     * endDate.
     */
    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.companyId = :companyId AND a.periodStart >= :startDate AND a.periodEnd <= :endDate AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findByCompanyIdAndDateRangeAndUserIdOrderByCollectedAtDesc(
        @Param("companyId") Long companyId, @Param("startDate") LocalDateTime startDate, @Param("endDate") LocalDateTime endDate, @Param("userId") Long userId);

    /**
     * Applies the same containment rule as the company-wide range query, narrowed to one social
     * account.
     */
    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.socialAccountId = :socialAccountId AND a.companyId = :companyId AND a.periodStart >= :startDate AND a.periodEnd <= :endDate AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findBySocialAccountIdAndDateRangeAndCompanyIdAndUserIdOrderByCollectedAtDesc(
        @Param("socialAccountId") Long socialAccountId, @Param("startDate") LocalDateTime startDate, @Param("endDate") LocalDateTime endDate, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * LIMIT 1 combined with the descending order returns the row with the latest collectedAt. If
     * two rows share that time, the database decides which one comes back.
     */
    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.socialAccountId = :socialAccountId AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC LIMIT 1")
    Optional<AccountMetricsEntity> findMostRecentBySocialAccountIdAndCompanyIdAndUserId(
        @Param("socialAccountId") Long socialAccountId, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * For each outer row, the correlated subquery finds the latest collectedAt of that row's
     * social account within the company, and only rows matching it are kept. The result has one
     * row per account, or more than one where rows share the latest time, sorted by account id.
     */
    @Query("""
        SELECT a FROM AccountMetricsEntity a
        WHERE a.companyId = :companyId
        AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)
        AND a.collectedAt = (
            SELECT MAX(a2.collectedAt)
            FROM AccountMetricsEntity a2
            WHERE a2.socialAccountId = a.socialAccountId AND a2.companyId = :companyId
        )
        ORDER BY a.socialAccountId
    """)
    List<AccountMetricsEntity> findMostRecentByCompanyIdAndUserId(
        @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Matches any of the given account ids through IN. Rows from all of those accounts come back
     * in one list sorted by collectedAt, not grouped by account.
     */
    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.socialAccountId IN :socialAccountIds AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findBySocialAccountIdsAndCompanyIdAndUserIdOrderByCollectedAtDesc(
        @Param("socialAccountIds") List<Long> socialAccountIds, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * All filters must hold at once: the period must match, and both periodStart and periodEnd
     * must fall inside the range.
     */
    @Query("""
        SELECT a FROM AccountMetricsEntity a
        WHERE a.socialAccountId = :socialAccountId
        AND a.companyId = :companyId
        AND a.period = :period
        AND a.periodStart >= :startDate
        AND a.periodEnd <= :endDate
        AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)
        ORDER BY a.periodStart ASC
    """)
    List<AccountMetricsEntity> findBySocialAccountIdAndPeriodAndDateRangeAndCompanyIdAndUserId(
        @Param("socialAccountId") Long socialAccountId, @Param("period") TimePeriodEntity period,
        @Param("startDate") LocalDateTime startDate, @Param("endDate") LocalDateTime endDate,
        @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * COUNT(a) > 0 turns the count into the method's boolean result. A row only counts on an exact
     * periodStart match, so 00:00 and 00:01 on the same day are treated as different periods.
     */
    @Query("SELECT COUNT(a) > 0 FROM AccountMetricsEntity a WHERE a.socialAccountId = :socialAccountId AND a.period = :period AND a.periodStart = :periodStart AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    boolean existsBySocialAccountIdAndPeriodAndPeriodStartAndCompanyIdAndUserId(
        @Param("socialAccountId") Long socialAccountId, @Param("period") TimePeriodEntity period,
        @Param("periodStart") LocalDateTime periodStart, @Param("companyId") Long companyId, @Param("userId") Long userId);

    @Modifying
    @Query("DELETE FROM AccountMetricsEntity a WHERE a.collectedAt < :beforeDate AND a.companyId = :companyId")
    void deleteByCollectedAtBeforeAndCompanyId(@Param("beforeDate") LocalDateTime beforeDate, @Param("companyId") Long companyId);

    @Query("SELECT COUNT(a) FROM AccountMetricsEntity a WHERE a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    @Query("SELECT COUNT(a) FROM AccountMetricsEntity a WHERE a.socialAccountId = :socialAccountId AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countBySocialAccountIdAndCompanyIdAndUserId(@Param("socialAccountId") Long socialAccountId, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Both bounds are inclusive. This query filters on collectedAt, unlike the date range queries,
     * which filter on periodStart and periodEnd.
     */
    @Query("SELECT a FROM AccountMetricsEntity a WHERE a.collectedAt >= :startTime AND a.collectedAt <= :endTime AND a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY a.collectedAt DESC")
    List<AccountMetricsEntity> findByCollectedAtBetweenAndCompanyIdAndUserIdOrderByCollectedAtDesc(
        @Param("startTime") LocalDateTime startTime, @Param("endTime") LocalDateTime endTime, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Each Object[] holds a social account id, that account's row count as a Long and its latest
     * collectedAt. There is one array per account, with the most recently collected first; for
     * example, three rows for account 7 give [7, 3, latest time].
     */
    @Query("SELECT a.socialAccountId, COUNT(a), MAX(a.collectedAt) as lastCollected FROM AccountMetricsEntity a WHERE a.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) GROUP BY a.socialAccountId ORDER BY lastCollected DESC")
    List<Object[]> findMetricsSummaryByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * The CASE yields the value only for the matching key and null otherwise. AVG skips nulls, so
     * each column averages one metric type across all joined entries. Without a GROUP BY the list
     * holds a single row of three averages, and a column is null when no entry of that type
     * matches.
     */
    @Query("""
        SELECT
            AVG(CASE WHEN KEY(mv) = com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity.ENGAGEMENT_RATE THEN VALUE(mv) END),
            AVG(CASE WHEN KEY(mv) = com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity.FOLLOWERS THEN VALUE(mv) END),
            AVG(CASE WHEN KEY(mv) = com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity.FOLLOWING THEN VALUE(mv) END)
        FROM AccountMetricsEntity a JOIN a.metricValues mv
        WHERE a.companyId = :companyId AND a.period = :period AND
        EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)
    """)
    List<Object[]> findAverageMetricsByCompanyIdAndPeriodAndUserId(@Param("companyId") Long companyId, @Param("period") TimePeriodEntity period, @Param("userId") Long userId);

    /**
     * The EXISTS clause keeps only accounts that have an engagement rate entry, and the scalar
     * subquery sorts them by that value, highest first. The Pageable sets how many come back; for
     * example, PageRequest.of(0, 5) gives the top five.
     */
    @Query("""
        SELECT DISTINCT a FROM AccountMetricsEntity a
        WHERE a.companyId = :companyId AND
        EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) AND
        EXISTS (SELECT mv FROM a.metricValues mv WHERE KEY(mv) = com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity.ENGAGEMENT_RATE)
        ORDER BY (
            SELECT VALUE(mv) FROM a.metricValues mv WHERE KEY(mv) = com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity.ENGAGEMENT_RATE
        ) DESC
    """)
    List<AccountMetricsEntity> findTopAccountsByEngagementAndCompanyIdAndUserId(
        @Param("companyId") Long companyId, @Param("userId") Long userId, Pageable pageable);
}
