/*
 * Spring Data JPA repository for analytics report rows keyed by a String id and scoped to one
 * company at a time. Every query except the bulk delete filters on companyId and adds an EXISTS
 * subquery requiring that the passed userId names a user of that same company. When that check
 * fails, callers get an empty list, an empty Optional, zero or false rather than an exception.
 * Most row-returning queries sort newest first by generatedAt. The delete skips the user check,
 * and because it is a @Modifying JPQL delete, JPA runs it only inside an active transaction the
 * caller must provide.
 */
package com.torletor.media.infrastructure.persistence.analytics.repository;

import com.torletor.media.infrastructure.persistence.analytics.entity.AnalyticsReportEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.ReportTypeEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The EXISTS subquery never references the report row r, so it does not tie a report to the user
 * who made it. It is a yes-or-no membership test applied to the whole result. For example, if user
 * 7 belongs to company 3, user 7 gets every company-3 report, while user 7 asking for company 4
 * gets nothing. A null userId or companyId makes the equality false in SQL, so those calls also
 * match nothing.
 */
@Repository
public interface AnalyticsReportJpaRepository extends JpaRepository<AnalyticsReportEntity, String> {

    // Métodos protegidos con validación de userId
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.id = :id AND r.companyId = :companyId AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<AnalyticsReportEntity> findByIdAndCompanyIdAndUserId(
            @Param("id") String id, 
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);
    
    /**
     * Returns every report of the company with no paging, so the result grows with the company's
     * report count. The filter and ordering are identical to findByCompanyIdAndUserId at the end
     * of the interface.
     */
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);
    
    /**
     * This and the lookups below it differ only in their extra predicates. The date-range query
     * requires the report period to lie fully inside the range: with bounds 1 to 31, a report
     * covering 5 to 10 matches, but one covering 25 to 35 does not, because its end exceeds 31.
     * Both bounds are inclusive. The generatedAt window is inclusive at both ends. The title
     * search lower-cases both sides and wraps titleText in '%', so any % or _ typed by the caller
     * also acts as a wildcard. The latest-report query uses LIMIT 1 after the descending sort, so
     * its Optional holds at most the newest match. The exact-period and full-parameter queries
     * need equal LocalDateTime values, down to the stored precision.
     */
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND r.reportType = :reportType AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndReportTypeAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId, 
            @Param("reportType") ReportTypeEntity reportType,
            @Param("userId") Long userId);
    
    // Reports by metric type
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND r.metricType = :metricType AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndMetricTypeAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId, 
            @Param("metricType") MetricTypeEntity metricType,
            @Param("userId") Long userId);
    
    // Reports by date range
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId " +
           "AND r.periodStart >= :startDate AND r.periodEnd <= :endDate AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndDateRangeAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId,
            @Param("startDate") LocalDateTime startDate,
            @Param("endDate") LocalDateTime endDate,
            @Param("userId") Long userId);
    
    // Reports generated within time range
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId " +
           "AND r.generatedAt >= :startTime AND r.generatedAt <= :endTime AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndGeneratedAtBetweenAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId,
            @Param("startTime") LocalDateTime startTime,
            @Param("endTime") LocalDateTime endTime,
            @Param("userId") Long userId);
    
    // Latest report of a given type
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND r.reportType = :reportType AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC LIMIT 1")
    Optional<AnalyticsReportEntity> findMostRecentByCompanyIdAndReportTypeAndUserId(
            @Param("companyId") Long companyId, 
            @Param("reportType") ReportTypeEntity reportType,
            @Param("userId") Long userId);
    
    // Reports with specific title pattern
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND " +
           "LOWER(r.title) LIKE LOWER(CONCAT('%', :titleText, '%')) AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndTitleContainingIgnoreCaseAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId, 
            @Param("titleText") String titleText,
            @Param("userId") Long userId);
    
    // Reports for the same period
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId " +
           "AND r.periodStart = :periodStart AND r.periodEnd = :periodEnd AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndPeriodStartAndPeriodEndAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId, 
            @Param("periodStart") LocalDateTime periodStart,
            @Param("periodEnd") LocalDateTime periodEnd,
            @Param("userId") Long userId);
    
    // Reports with specific parameters
    @Query("""
        SELECT r FROM AnalyticsReportEntity r
        WHERE r.companyId = :companyId
        AND r.reportType = :reportType
        AND r.metricType = :metricType
        AND r.periodStart = :periodStart
        AND r.periodEnd = :periodEnd
        AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)
        ORDER BY r.generatedAt DESC
    """)
    List<AnalyticsReportEntity> findByCompanyIdAndReportTypeAndMetricTypeAndPeriodAndUserId(
            @Param("companyId") Long companyId,
            @Param("reportType") ReportTypeEntity reportType,
            @Param("metricType") MetricTypeEntity metricType,
            @Param("periodStart") LocalDateTime periodStart,
            @Param("periodEnd") LocalDateTime periodEnd,
            @Param("userId") Long userId);

    // Check if report exists for same parameters
    @Query("""
        SELECT COUNT(r) > 0 FROM AnalyticsReportEntity r
        WHERE r.companyId = :companyId
        AND r.reportType = :reportType
        AND r.periodStart = :periodStart
        AND r.periodEnd = :periodEnd
        AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)
    """)
    boolean existsByCompanyIdAndReportTypeAndPeriodAndUserId(
            @Param("companyId") Long companyId,
            @Param("reportType") ReportTypeEntity reportType,
            @Param("periodStart") LocalDateTime periodStart,
            @Param("periodEnd") LocalDateTime periodEnd,
            @Param("userId") Long userId);
    
    // Delete reports older than specific date
    @Modifying
    @Query("DELETE FROM AnalyticsReportEntity r WHERE r.generatedAt < :beforeDate AND r.companyId = :companyId")
    void deleteByGeneratedAtBeforeAndCompanyId(
            @Param("beforeDate") LocalDateTime beforeDate,
            @Param("companyId") Long companyId);
    
    // Count reports by company with user validation
    @Query("SELECT COUNT(r) FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);
    
    // Count reports by company and type with user validation
    @Query("SELECT COUNT(r) FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND r.reportType = :reportType AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndReportTypeAndUserId(
            @Param("companyId") Long companyId, 
            @Param("reportType") ReportTypeEntity reportType,
            @Param("userId") Long userId);

    /**
     * Lists each report type the company has used, once. No ORDER BY is given, so list order
     * depends on the database. Unlike the metric-type query below, null is not filtered out here,
     * so a stored null reportType could appear as a null element.
     */
    @Query("SELECT DISTINCT r.reportType FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<ReportTypeEntity> findDistinctReportTypesByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * metricType can be null on a report, and IS NOT NULL keeps that absent value out of the
     * returned list. Each non-null type appears once, in database-dependent order.
     */
    @Query("SELECT DISTINCT r.metricType FROM AnalyticsReportEntity r WHERE r.companyId = :companyId " +
           "AND r.metricType IS NOT NULL AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<MetricTypeEntity> findDistinctMetricTypesByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * sinceDate is an inclusive lower bound with no upper bound, so any generatedAt later than
     * sinceDate is returned, newest first. For example, passing the current time minus seven days
     * yields the last week's reports.
     */
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND r.generatedAt >= :sinceDate AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findRecentByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("sinceDate") LocalDateTime sinceDate,
            @Param("userId") Long userId);

    // Reports by multiple types
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND r.reportType IN :reportTypes AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndReportTypeInAndUserIdOrderByGeneratedAtDesc(
            @Param("companyId") Long companyId,
            @Param("reportTypes") List<ReportTypeEntity> reportTypes,
            @Param("userId") Long userId);

    /**
     * One row per report type, each an Object[] of {ReportTypeEntity, Long count, LocalDateTime
     * latest generatedAt}, since JPQL COUNT yields Long and MAX keeps the attribute type. Groups
     * are sorted by their latest generation time, not by count. Example: type A with 3 reports,
     * last at t5, and type B with 1 report at t9 come back as [B, 1, t9] then [A, 3, t5]. Callers
     * must cast each element by position.
     */
    @Query("SELECT r.reportType, COUNT(r), MAX(r.generatedAt) as lastGenerated " +
           "FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "GROUP BY r.reportType " +
           "ORDER BY lastGenerated DESC")
    List<Object[]> findReportsSummaryByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Unbounded newest-first list of all company reports. The user check works as in the other
     * queries, so a user outside the company receives an empty list rather than an error.
     */
    @Query("SELECT r FROM AnalyticsReportEntity r WHERE r.companyId = :companyId AND " +
           "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY r.generatedAt DESC")
    List<AnalyticsReportEntity> findByCompanyIdAndUserId(
            @Param("companyId") Long companyId, 
            @Param("userId") Long userId);
}
