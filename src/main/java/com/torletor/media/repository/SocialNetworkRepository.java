/*
 * Declares the Spring Data JPA lookups for the social network catalogue. Most list results are
 * ordered by sortOrder and then name. Derived and JPQL queries cover lookups by code, platform or
 * name, active and approval flags, blank URL or branding fields, and creation or update times.
 * Native PostgreSQL queries read keys from the supported_features, api_config and rate_limits JSON
 * columns. Unlike accounts, networks have no deleted flag, and only some queries filter on
 * isActive.
 */
package com.torletor.media.repository;

import com.torletor.media.domain.entity.SocialNetwork;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SocialNetworkRepository extends JpaRepository<SocialNetwork, Long> {

    Optional<SocialNetwork> findByNetworkCode(String networkCode);

    /**
     * Expects at most one network per platform; Spring Data raises an error if several rows match.
     */
    Optional<SocialNetwork> findByPlatform(String platform);

    Optional<SocialNetwork> findByNameIgnoreCase(String name);

    /**
     * Returns the same rows and order as the derived method at the end of this interface.
     */
    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.isActive = true ORDER BY sn.sortOrder ASC, sn.name ASC")
    List<SocialNetwork> findAllActiveNetworks();

    Page<SocialNetwork> findByIsActiveTrueOrderBySortOrderAscNameAsc(Pageable pageable);

    Page<SocialNetwork> findByIsActiveFalseOrderByNameAsc(Pageable pageable);

    /**
     * Searches name and platform case-insensitively, and inactive networks are included because
     * there is no isActive condition.
     */
    @Query("SELECT sn FROM SocialNetwork sn WHERE LOWER(sn.name) LIKE LOWER(CONCAT('%', :searchTerm, '%')) OR " +
           "LOWER(sn.platform) LIKE LOWER(CONCAT('%', :searchTerm, '%')) ORDER BY sn.sortOrder ASC, sn.name ASC")
    Page<SocialNetwork> searchByNameOrPlatform(@Param("searchTerm") String searchTerm, Pageable pageable);

    Page<SocialNetwork> findByRequiresApprovalTrueOrderBySortOrderAscNameAsc(Pageable pageable);

    Page<SocialNetwork> findByRequiresApprovalFalseOrderBySortOrderAscNameAsc(Pageable pageable);

    /**
     * The feature name is bound as a JSON key, and the extracted text must equal 'true'. A JSON
     * true and the string "true" both extract as that text.
     */
    @Query(value = "SELECT * FROM core_business.social_networks sn WHERE sn.supported_features->>:featureName = 'true' AND sn.is_active = true ORDER BY sn.sort_order ASC, sn.name ASC", nativeQuery = true)
    List<SocialNetwork> findNetworksSupportingFeature(@Param("featureName") String featureName);

    /**
     * Compares the key's text form, so a numeric config value must be passed as its digits, for
     * example "60".
     */
    @Query(value = "SELECT * FROM core_business.social_networks sn WHERE sn.api_config->>:configKey = :configValue ORDER BY sn.sort_order ASC", nativeQuery = true)
    List<SocialNetwork> findNetworksByApiConfig(@Param("configKey") String configKey, @Param("configValue") String configValue);

    /**
     * Networks without a perHour key give NULL, fail the comparison and are left out.
     */
    @Query(value = "SELECT * FROM core_business.social_networks sn WHERE CAST(sn.rate_limits->>'perHour' AS INTEGER) >= :minRateLimit AND sn.is_active = true ORDER BY CAST(sn.rate_limits->>'perHour' AS INTEGER) DESC", nativeQuery = true)
    List<SocialNetwork> findNetworksWithHighRateLimit(@Param("minRateLimit") Integer minRateLimit);

    /**
     * TRIM treats a whitespace-only URL as empty. Among active networks this and the next query
     * split the set, so each active network appears in exactly one of them.
     */
    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.isActive = true AND sn.apiBaseUrl IS NOT NULL AND TRIM(sn.apiBaseUrl) != '' " +
           "AND sn.oauthUrl IS NOT NULL AND TRIM(sn.oauthUrl) != '' ORDER BY sn.sortOrder ASC")
    List<SocialNetwork> findProductionReadyNetworks();

    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.isActive = true AND (sn.apiBaseUrl IS NULL OR TRIM(sn.apiBaseUrl) = '' " +
           "OR sn.oauthUrl IS NULL OR TRIM(sn.oauthUrl) = '') ORDER BY sn.name ASC")
    List<SocialNetwork> findIncompleteNetworks();

    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.sortOrder BETWEEN :minOrder AND :maxOrder ORDER BY sn.sortOrder ASC, sn.name ASC")
    List<SocialNetwork> findNetworksBySortOrderRange(@Param("minOrder") Integer minOrder, @Param("maxOrder") Integer maxOrder);

    /**
     * COALESCE returns 0 on an empty table, so max plus one then gives 1.
     */
    @Query("SELECT COALESCE(MAX(sn.sortOrder), 0) FROM SocialNetwork sn")
    Integer getMaxSortOrder();

    boolean existsByPlatform(String platform);

    boolean existsByNetworkCode(String networkCode);

    boolean existsByNameIgnoreCase(String name);

    @Query("SELECT COUNT(sn) FROM SocialNetwork sn WHERE sn.isActive = true")
    Long countActiveNetworks();

    @Query("SELECT COUNT(sn) FROM SocialNetwork sn WHERE sn.requiresApproval = :requiresApproval")
    Long countNetworksByApprovalRequirement(@Param("requiresApproval") Boolean requiresApproval);

    /**
     * Each row is [isActive value, count], one per distinct isActive value.
     */
    @Query("SELECT sn.isActive, COUNT(sn) FROM SocialNetwork sn GROUP BY sn.isActive")
    List<Object[]> getNetworksSummary();

    /**
     * Needs both a non-blank logoUrl and a non-blank brandColor, and the next query returns every
     * network that fails either one, active or not.
     */
    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.logoUrl IS NOT NULL AND TRIM(sn.logoUrl) != '' " +
           "AND sn.brandColor IS NOT NULL AND TRIM(sn.brandColor) != '' ORDER BY sn.sortOrder ASC")
    List<SocialNetwork> findNetworksWithBranding();

    @Query("SELECT sn FROM SocialNetwork sn WHERE (sn.logoUrl IS NULL OR TRIM(sn.logoUrl) = '') OR " +
           "(sn.brandColor IS NULL OR TRIM(sn.brandColor) = '') ORDER BY sn.name ASC")
    List<SocialNetwork> findNetworksWithoutBranding();

    Page<SocialNetwork> findByCreatedByOrderByCreatedAtDesc(Long createdBy, Pageable pageable);

    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.createdAt >= :since ORDER BY sn.createdAt DESC")
    List<SocialNetwork> findRecentlyCreatedNetworks(@Param("since") LocalDateTime since);

    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.updatedAt >= :since ORDER BY sn.updatedAt DESC")
    List<SocialNetwork> findRecentlyUpdatedNetworks(@Param("since") LocalDateTime since);

    @Query("SELECT sn FROM SocialNetwork sn ORDER BY sn.sortOrder ASC, sn.name ASC")
    List<SocialNetwork> findAllNetworksForBulkOperations();

    /**
     * Each network matching an id appears once, even if that id is listed twice.
     */
    @Query("SELECT sn FROM SocialNetwork sn WHERE sn.id IN :ids ORDER BY sn.sortOrder ASC")
    List<SocialNetwork> findNetworksByIds(@Param("ids") List<Long> ids);

    List<SocialNetwork> findByBrandColorOrderBySortOrderAscNameAsc(String brandColor);

    List<SocialNetwork> findByPlatformOrderBySortOrderAscNameAsc(String platform);

    List<SocialNetwork> findByPlatformAndIsActiveTrueOrderBySortOrderAscNameAsc(String platform);

    List<SocialNetwork> findByIsActiveTrueOrderBySortOrderAscNameAsc();
}
