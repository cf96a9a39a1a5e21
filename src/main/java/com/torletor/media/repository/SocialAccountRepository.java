/*
 * Declares the Spring Data JPA queries for social accounts. Most of them hide soft-deleted rows by
 * requiring deleted to be false. Derived method names cover lookups by company, network, status
 * and flags, and JPQL handles substring searches and time-based checks. Native PostgreSQL queries
 * read numbers out of the metrics JSON column, either to filter, rank or add them up per company.
 * Every method runs on its own, with no shared state and no required call order.
 */
package com.torletor.media.repository;

import com.torletor.media.domain.entity.SocialAccount;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Each method yields a query built from its name or its query annotation, and none of them change
 * data.
 */
@Repository
public interface SocialAccountRepository extends JpaRepository<SocialAccount, Long> {

    /**
     * The paged base listing; every method below that ends in DeletedFalse narrows this same
     * non-deleted set.
     */
    Page<SocialAccount> findByDeletedFalse(Pageable pageable);

    Optional<SocialAccount> findByIdAndDeletedFalse(Long id);

    /**
     * Unlike most lookups here, this has no deleted condition, so it also finds a soft-deleted
     * account, just as existsByAccountCode does.
     */
    Optional<SocialAccount> findByAccountCode(String accountCode);

    Page<SocialAccount> findByCompanyIdAndDeletedFalse(Long companyId, Pageable pageable);

    /**
     * The active flag is matched as given: passing true or false picks that group.
     */
    Page<SocialAccount> findByCompanyIdAndActiveAndDeletedFalse(Long companyId, Boolean active, Pageable pageable);

    Page<SocialAccount> findByCompanyIdAndActiveTrueAndDeletedFalse(Long companyId, Pageable pageable);

    Page<SocialAccount> findBySocialNetworkIdAndDeletedFalse(Long socialNetworkId, Pageable pageable);

    Page<SocialAccount> findByCompanyIdAndSocialNetworkIdAndDeletedFalse(Long companyId, Long socialNetworkId, Pageable pageable);

    Page<SocialAccount> findByConnectionStatusAndDeletedFalse(SocialAccount.ConnectionStatus connectionStatus, Pageable pageable);

    Page<SocialAccount> findByCompanyIdAndConnectionStatusAndDeletedFalse(Long companyId, SocialAccount.ConnectionStatus connectionStatus, Pageable pageable);

    Page<SocialAccount> findByResponsibleUserIdAndDeletedFalse(Long responsibleUserId, Pageable pageable);

    /**
     * Returns an Optional, so if two non-deleted accounts share a username on one network, Spring
     * Data raises an error instead of picking one.
     */
    Optional<SocialAccount> findByUsernameAndSocialNetworkIdAndDeletedFalse(String username, Long socialNetworkId);

    /**
     * Both sides are lower-cased, so a search for "Shop" matches "myshop". Percent and underscore
     * in the input still act as LIKE wildcards.
     */
    @Query("SELECT sa FROM SocialAccount sa WHERE LOWER(sa.username) LIKE LOWER(CONCAT('%', :username, '%')) AND sa.deleted = false")
    Page<SocialAccount> findByUsernameContainingIgnoreCase(@Param("username") String username, Pageable pageable);

    /**
     * An account whose nextSyncDate is null never satisfies the date comparison, so it is never
     * returned for syncing.
     */
    @Query("SELECT sa FROM SocialAccount sa WHERE sa.nextSyncDate <= :now AND sa.active = true AND sa.connectionStatus = 'CONNECTED' AND sa.deleted = false")
    List<SocialAccount> findAccountsNeedingSync(@Param("now") LocalDateTime now);

    /**
     * The ->> operator reads the engagement key as text before the cast. Rows without the key give
     * NULL and drop out, and BETWEEN includes both bounds, so 0.02 to 0.10 keeps an account at
     * exactly 0.10.
     */
    @Query(value = "SELECT * FROM core_business.social_accounts sa " +
           "WHERE CAST(sa.metrics->>'engagement' AS DOUBLE PRECISION) BETWEEN :minEngagement AND :maxEngagement " +
           "AND sa.active = true AND sa.deleted = false", nativeQuery = true)
    Page<SocialAccount> findByEngagementRateBetween(@Param("minEngagement") Double minEngagement,
                                                   @Param("maxEngagement") Double maxEngagement,
                                                   Pageable pageable);

    /**
     * Same pattern as the engagement range, applied to the followers key cast to INTEGER: 1000 to
     * 5000 matches 1000 and 5000 themselves.
     */
    @Query(value = "SELECT * FROM core_business.social_accounts sa " +
           "WHERE CAST(sa.metrics->>'followers' AS INTEGER) BETWEEN :minFollowers AND :maxFollowers " +
           "AND sa.active = true AND sa.deleted = false", nativeQuery = true)
    Page<SocialAccount> findByFollowersCountBetween(@Param("minFollowers") Integer minFollowers,
                                                   @Param("maxFollowers") Integer maxFollowers,
                                                   Pageable pageable);

    /**
     * In PostgreSQL, DESC puts NULLs first by default. NULLS LAST therefore places accounts without
     * a followers key after those with one.
     */
    @Query(value = "SELECT * FROM core_business.social_accounts sa " +
           "WHERE sa.company_id = :companyId AND sa.active = true AND sa.deleted = false " +
           "ORDER BY CAST(sa.metrics->>'followers' AS INTEGER) DESC NULLS LAST", nativeQuery = true)
    Page<SocialAccount> findTopAccountsByFollowers(@Param("companyId") Long companyId, Pageable pageable);

    /**
     * Ranks by the engagement key using the same NULLS LAST rule as the follower ranking above,
     * and the Pageable limits how many top rows come back.
     */
    @Query(value = "SELECT * FROM core_business.social_accounts sa " +
           "WHERE sa.company_id = :companyId AND sa.active = true AND sa.deleted = false " +
           "ORDER BY CAST(sa.metrics->>'engagement' AS DOUBLE PRECISION) DESC NULLS LAST", nativeQuery = true)
    Page<SocialAccount> findTopAccountsByEngagement(@Param("companyId") Long companyId, Pageable pageable);

    /**
     * The parentheses group the two LIKE tests, so the company and deleted conditions hold
     * whichever field matched.
     */
    @Query("SELECT sa FROM SocialAccount sa WHERE sa.companyId = :companyId AND " +
           "(LOWER(sa.displayName) LIKE LOWER(CONCAT('%', :searchTerm, '%')) OR " +
           "LOWER(sa.username) LIKE LOWER(CONCAT('%', :searchTerm, '%'))) AND sa.deleted = false")
    Page<SocialAccount> searchAccountsByNameOrUsername(@Param("companyId") Long companyId,
                                                      @Param("searchTerm") String searchTerm,
                                                      Pageable pageable);

    Page<SocialAccount> findByVerifiedAndDeletedFalse(Boolean verified, Pageable pageable);

    Page<SocialAccount> findByIsPrivateAndDeletedFalse(Boolean isPrivate, Pageable pageable);

    Page<SocialAccount> findByAccountTypeAndDeletedFalse(String accountType, Pageable pageable);

    Page<SocialAccount> findByBusinessCategoryAndDeletedFalse(String businessCategory, Pageable pageable);

    /**
     * Accounts whose lastMetricsUpdate is null are not compared as older than the cutoff, so they
     * are left out.
     */
    @Query("SELECT sa FROM SocialAccount sa WHERE sa.lastMetricsUpdate < :cutoffDate AND sa.active = true AND sa.deleted = false")
    List<SocialAccount> findAccountsWithStaleMetrics(@Param("cutoffDate") LocalDateTime cutoffDate);

    Page<SocialAccount> findByLastSyncErrorIsNotNullAndDeletedFalse(Pageable pageable);

    /**
     * Matches any of the listed statuses, for example CONNECTED and ERROR together, within one
     * company.
     */
    @Query("SELECT sa FROM SocialAccount sa WHERE sa.companyId = :companyId AND sa.connectionStatus IN :statuses AND sa.deleted = false")
    Page<SocialAccount> findByCompanyAndConnectionStatuses(@Param("companyId") Long companyId,
                                                           @Param("statuses") List<SocialAccount.ConnectionStatus> statuses,
                                                           Pageable pageable);

    /**
     * Counts every non-deleted account of the company, both active and inactive.
     */
    @Query("SELECT COUNT(sa) FROM SocialAccount sa WHERE sa.companyId = :companyId AND sa.deleted = false")
    Long countAccountsByCompany(@Param("companyId") Long companyId);

    @Query("SELECT COUNT(sa) FROM SocialAccount sa WHERE sa.companyId = :companyId AND sa.active = true AND sa.deleted = false")
    Long countActiveAccountsByCompany(@Param("companyId") Long companyId);

    @Query("SELECT COUNT(sa) FROM SocialAccount sa WHERE sa.companyId = :companyId AND sa.connectionStatus = 'CONNECTED' AND sa.deleted = false")
    Long countConnectedAccountsByCompany(@Param("companyId") Long companyId);

    @Query("SELECT COUNT(sa) FROM SocialAccount sa WHERE sa.socialNetworkId = :socialNetworkId AND sa.deleted = false")
    Long countAccountsBySocialNetwork(@Param("socialNetworkId") Long socialNetworkId);

    /**
     * SUM skips rows without a followers key, and COALESCE turns the all-missing or no-row case
     * into 0. Followers of 1200 and 800 plus one row with no key give 2000.
     */
    @Query(value = "SELECT COALESCE(SUM(CAST(sa.metrics->>'followers' AS INTEGER)), 0) " +
           "FROM core_business.social_accounts sa " +
           "WHERE sa.company_id = :companyId AND sa.active = true AND sa.deleted = false", nativeQuery = true)
    Long getTotalFollowersByCompany(@Param("companyId") Long companyId);

    /**
     * AVG ignores missing values, so engagement values of 0.04, 0.06 and one missing average to
     * 0.05. A company with no values gets 0.0 instead of null.
     */
    @Query(value = "SELECT COALESCE(AVG(CAST(sa.metrics->>'engagement' AS DOUBLE PRECISION)), 0.0) " +
           "FROM core_business.social_accounts sa " +
           "WHERE sa.company_id = :companyId AND sa.active = true AND sa.deleted = false", nativeQuery = true)
    Double getAverageEngagementByCompany(@Param("companyId") Long companyId);

    /**
     * Compares each account to its own target: 1200 followers against a target of 1000 matches.
     * Accounts without a target are skipped.
     */
    @Query(value = "SELECT * FROM core_business.social_accounts sa " +
           "WHERE sa.follower_target IS NOT NULL " +
           "AND CAST(sa.metrics->>'followers' AS INTEGER) >= sa.follower_target " +
           "AND sa.active = true AND sa.deleted = false", nativeQuery = true)
    List<SocialAccount> findAccountsReachingFollowerTargets();

    /**
     * Works the same as the follower check, using the engagement value against engagement_target.
     */
    @Query(value = "SELECT * FROM core_business.social_accounts sa " +
           "WHERE sa.engagement_target IS NOT NULL " +
           "AND CAST(sa.metrics->>'engagement' AS DOUBLE PRECISION) >= sa.engagement_target " +
           "AND sa.active = true AND sa.deleted = false", nativeQuery = true)
    List<SocialAccount> findAccountsReachingEngagementTargets();

    boolean existsByAccountCode(String accountCode);

    /**
     * Used to detect a duplicate username within one company and network, with soft-deleted rows
     * excluded.
     */
    boolean existsByCompanyIdAndSocialNetworkIdAndUsernameAndDeletedFalse(Long companyId, Long socialNetworkId, String username);

    boolean existsByIdAndDeletedFalse(Long id);

    /**
     * BETWEEN is inclusive, so accounts registered exactly at startDate or endDate are included.
     */
    @Query("SELECT sa FROM SocialAccount sa WHERE sa.registrationDate BETWEEN :startDate AND :endDate AND sa.deleted = false")
    Page<SocialAccount> findAccountsRegisteredBetween(@Param("startDate") LocalDateTime startDate,
                                                     @Param("endDate") LocalDateTime endDate,
                                                     Pageable pageable);

    @Query("SELECT sa FROM SocialAccount sa WHERE LOWER(sa.location) LIKE LOWER(CONCAT('%', :location, '%')) AND sa.deleted = false")
    Page<SocialAccount> findByLocationContainingIgnoreCase(@Param("location") String location, Pageable pageable);

    Page<SocialAccount> findByCompanyIdAndVerifiedTrueAndDeletedFalse(Long companyId, Pageable pageable);

    /**
     * Only these three account type strings count, and a null accountType matches none of them.
     */
    @Query("SELECT sa FROM SocialAccount sa WHERE sa.companyId = :companyId AND " +
           "sa.accountType IN ('BUSINESS', 'CREATOR', 'BRAND') AND sa.deleted = false")
    Page<SocialAccount> findBusinessAccountsByCompany(@Param("companyId") Long companyId, Pageable pageable);

    /**
     * Either condition is enough: engagement 0.01 with reach 5000 is returned. If both keys are
     * missing, both tests are NULL and the row is skipped.
     */
    @Query(value = "SELECT * FROM core_business.social_accounts sa " +
           "WHERE (CAST(sa.metrics->>'engagement' AS DOUBLE PRECISION) < 0.02 " +
           "OR CAST(sa.metrics->>'reach' AS INTEGER) < 100) " +
           "AND sa.active = true AND sa.deleted = false", nativeQuery = true)
    List<SocialAccount> findLowPerformingAccounts();

    /**
     * One row per network, each an Object[] of network id, account count and follower sum. Only
     * connected, active, non-deleted accounts of the company count.
     */
    @Query(value = "SELECT sa.social_network_id, COUNT(*) as account_count, " +
           "COALESCE(SUM(CAST(sa.metrics->>'followers' AS INTEGER)), 0) as total_followers " +
           "FROM core_business.social_accounts sa " +
           "WHERE sa.company_id = :companyId AND sa.connection_status = 'CONNECTED' " +
           "AND sa.active = true AND sa.deleted = false " +
           "GROUP BY sa.social_network_id", nativeQuery = true)
    List<Object[]> getConnectedAccountsSummaryByCompany(@Param("companyId") Long companyId);
}
