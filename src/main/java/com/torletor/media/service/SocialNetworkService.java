/*
 * Declares the operations on social network entries, all exchanged as SocialNetworkDto. Entries
 * are created, changed and toggled by numeric id, while the existence, activity, feature,
 * rate-limit, config and connection checks take the network code. API config, rate limits and
 * supported features each travel as one plain string.
 */
package com.torletor.media.service;

import com.torletor.media.dto.SocialNetworkDto;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface SocialNetworkService {

    SocialNetworkDto create(SocialNetworkDto dto);

    SocialNetworkDto update(Long id, SocialNetworkDto dto);

    Optional<SocialNetworkDto> findById(Long id);

    Optional<SocialNetworkDto> findByNetworkCode(String networkCode);

    Page<SocialNetworkDto> findAll(Pageable pageable);

    /**
     * Two forms of the same query: a full list, and a page in the overload below.
     */
    List<SocialNetworkDto> findAllActive();

    Page<SocialNetworkDto> findAllActive(Pageable pageable);

    List<SocialNetworkDto> findByPlatform(String platform);

    List<SocialNetworkDto> findActiveByPlatform(String platform);

    List<SocialNetworkDto> findNetworksWithFeature(String feature);

    List<SocialNetworkDto> findActiveNetworksWithFeature(String feature);

    List<SocialNetworkDto> findNetworksRequiringApproval();

    List<SocialNetworkDto> findProductionReadyNetworks();

    List<SocialNetworkDto> findByBrandColor(String color);

    List<SocialNetworkDto> searchByName(String name);

    void activate(Long id);

    void deactivate(Long id);

    void enableApproval(Long id);

    void disableApproval(Long id);

    void updateSortOrder(Long id, Integer sortOrder);

    /**
     * Each of these three takes the whole value as a single String.
     */
    void updateApiConfig(Long id, String apiConfig);

    void updateRateLimits(Long id, String rateLimits);

    void updateSupportedFeatures(Long id, String supportedFeatures);

    void delete(Long id);

    /**
     * The four counts come back as boxed Long values.
     */
    Long getTotalCount();

    Long getActiveCount();

    Long getApprovalRequiredCount();

    Long getProductionReadyCount();

    boolean existsByNetworkCode(String networkCode);

    boolean isNetworkActive(String networkCode);

    boolean supportsFeature(String networkCode, String feature);

    /**
     * Looks up one limit by its type name for a network code and returns a boxed Integer.
     */
    Integer getRateLimit(String networkCode, String limitType);

    boolean validateApiConfig(String networkCode);

    boolean testConnection(String networkCode);
}
