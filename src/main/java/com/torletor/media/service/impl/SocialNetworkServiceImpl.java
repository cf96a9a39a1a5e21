/*
 * Manages social network records: it creates and edits them, looks them up, toggles flags, stores
 * JSON settings and counts them, all through the repository, and it converts entities to DTOs with
 * SocialNetworkMapper. The class-level @Transactional runs every public method in a read-write
 * transaction, and the query methods override this with readOnly. Each mutating method follows the
 * same sequence: load by id (or throw IllegalArgumentException), change fields, stamp updatedAt,
 * save. Lookups by network code never throw when the code is unknown; they return empty, false or
 * null instead.
 */
package com.torletor.media.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torletor.media.domain.entity.SocialNetwork;
import com.torletor.media.dto.SocialNetworkDto;
import com.torletor.media.repository.SocialNetworkRepository;
import com.torletor.media.service.SocialNetworkService;
import com.torletor.media.util.SocialNetworkMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of SocialNetworkService providing comprehensive social network management.
 * 
 * This service implementation provides:
 * - CRUD operations with validation
 * - Network configuration management
 * - API and rate limit configuration
 * - Feature support management
 * - Connection testing and validation
 * - Error handling and logging
 * 
 */
@Service
@RequiredArgsConstructor
@Slf4j
@Transactional
public class SocialNetworkServiceImpl implements SocialNetworkService {

    private final SocialNetworkRepository repository;

    /**
     * Rejects a duplicate network code before any mapping or saving, so a second create with the
     * same code fails with IllegalArgumentException and nothing is written.
     */
    @Override
    public SocialNetworkDto create(SocialNetworkDto dto) {
        log.info("Creating new social network: {}", dto.getNetworkCode());
        
        // Validate unique network code
        if (repository.existsByNetworkCode(dto.getNetworkCode())) {
            throw new IllegalArgumentException("Social network with code '" + dto.getNetworkCode() + "' already exists");
        }

        SocialNetwork entity = SocialNetworkMapper.toEntity(dto);
        // Both timestamps are set after mapping, so they replace whatever the mapper copied from
        // the DTO; they come from two separate now() calls and can differ very slightly.
        entity.setCreatedAt(LocalDateTime.now());
        entity.setUpdatedAt(LocalDateTime.now());

        SocialNetwork saved = repository.save(entity);
        log.info("Successfully created social network with ID: {}", saved.getId());
        
        // Maps the instance returned by save, the same one whose id is logged above, rather than
        // the pre-save entity.
        return SocialNetworkMapper.toDto(saved);
    }

    @Override
    public SocialNetworkDto update(Long id, SocialNetworkDto dto) {
        log.info("Updating social network with ID: {}", id);
        
        // A missing id throws here, whereas findById below returns an empty Optional for the same
        // case.
        SocialNetwork existing = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));

        // Network code cannot be changed once created
        if (!existing.getNetworkCode().equals(dto.getNetworkCode())) {
            // The comparison is exact and case-sensitive: existing code "fb" with DTO code "FB" is
            // rejected, and a null DTO code also fails because equals(null) is false.
            throw new IllegalArgumentException("Network code cannot be changed after creation");
        }

        // Copies DTO fields onto the loaded entity; updatedAt is set afterwards so it always
        // reflects this call.
        SocialNetworkMapper.updateEntityFromDto(existing, dto);
        existing.setUpdatedAt(LocalDateTime.now());

        SocialNetwork saved = repository.save(existing);
        log.info("Successfully updated social network: {}", saved.getNetworkCode());
        
        return SocialNetworkMapper.toDto(saved);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<SocialNetworkDto> findById(Long id) {
        return repository.findById(id).map(SocialNetworkMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<SocialNetworkDto> findByNetworkCode(String networkCode) {
        return repository.findByNetworkCode(networkCode).map(SocialNetworkMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<SocialNetworkDto> findAll(Pageable pageable) {
        Page<SocialNetwork> entities = repository.findAll(pageable);
        // Page.map converts the content while keeping the total count and page position of the
        // original page.
        return entities.map(SocialNetworkMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findAllActive() {
        return repository.findByIsActiveTrueOrderBySortOrderAscNameAsc()
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public Page<SocialNetworkDto> findAllActive(Pageable pageable) {
        Page<SocialNetwork> entities = repository.findByIsActiveTrueOrderBySortOrderAscNameAsc(pageable);
        return entities.map(SocialNetworkMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findByPlatform(String platform) {
        return repository.findByPlatformOrderBySortOrderAscNameAsc(platform)
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findActiveByPlatform(String platform) {
        return repository.findByPlatformAndIsActiveTrueOrderBySortOrderAscNameAsc(platform)
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    /**
     * Loads every row and calls the entity's own supportsFeature on each in memory, so the cost of
     * each call grows with the table size.
     */
    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findNetworksWithFeature(String feature) {
        // Active or not; findNetworksSupportingFeature is kept for the active ones.
        return repository.findAllNetworksForBulkOperations()
                .stream()
                .filter(network -> network.supportsFeature(feature))
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findActiveNetworksWithFeature(String feature) {
        return repository.findNetworksSupportingFeature(feature)
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findNetworksRequiringApproval() {
        // Pageable.unpaged() makes the paged query return all matches in one page, and getContent
        // unwraps them into a plain list.
        return repository.findByRequiresApprovalTrueOrderBySortOrderAscNameAsc(Pageable.unpaged())
                .getContent()
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findProductionReadyNetworks() {
        return repository.findProductionReadyNetworks()
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> findByBrandColor(String color) {
        return repository.findByBrandColorOrderBySortOrderAscNameAsc(color)
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialNetworkDto> searchByName(String name) {
        // The single search term goes to a query that takes one string for both name and platform,
        // and unpaged() again returns every match.
        return repository.searchByNameOrPlatform(name, Pageable.unpaged())
                .getContent()
                .stream()
                .map(SocialNetworkMapper::toDto)
                .collect(Collectors.toList());
    }

    /**
     * Saves even when the network is already active, so a repeated call still moves updatedAt
     * forward.
     */
    @Override
    public void activate(Long id) {
        log.info("Activating social network with ID: {}", id);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        entity.setIsActive(true);
        entity.setUpdatedAt(LocalDateTime.now());
        // repository.save is called on the loaded entity within the class transaction, and the
        // flag change commits together with the updatedAt stamp.
        repository.save(entity);
        
        log.info("Successfully activated social network: {}", entity.getNetworkCode());
    }

    @Override
    public void deactivate(Long id) {
        log.info("Deactivating social network with ID: {}", id);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        entity.setIsActive(false);
        entity.setUpdatedAt(LocalDateTime.now());
        repository.save(entity);
        
        log.info("Successfully deactivated social network: {}", entity.getNetworkCode());
    }

    @Override
    public void enableApproval(Long id) {
        log.info("Enabling approval requirement for social network with ID: {}", id);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        entity.setRequiresApproval(true);
        entity.setUpdatedAt(LocalDateTime.now());
        repository.save(entity);
        
        log.info("Successfully enabled approval for social network: {}", entity.getNetworkCode());
    }

    @Override
    public void disableApproval(Long id) {
        log.info("Disabling approval requirement for social network with ID: {}", id);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        entity.setRequiresApproval(false);
        entity.setUpdatedAt(LocalDateTime.now());
        repository.save(entity);
        
        log.info("Successfully disabled approval for social network: {}", entity.getNetworkCode());
    }

    @Override
    public void updateSortOrder(Long id, Integer sortOrder) {
        log.info("Updating sort order for social network with ID: {} to {}", id, sortOrder);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        entity.setSortOrder(sortOrder);
        entity.setUpdatedAt(LocalDateTime.now());
        repository.save(entity);
        
        log.info("Successfully updated sort order for social network: {}", entity.getNetworkCode());
    }

    @Override
    public void updateApiConfig(Long id, String apiConfig) {
        log.info("Updating API configuration for social network with ID: {}", id);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        // The entity has already been loaded, but save only runs after a successful parse, so bad
        // input leaves the stored config unchanged.
        try {
            // Parse JSON string to Map
            ObjectMapper mapper = new ObjectMapper();
            // Jackson must read a JSON object to fill a Map: input "[1,2]" is an array and throws,
            // and the catch below turns that into IllegalArgumentException with the parse error
            // kept as its cause.
            Map<String, Object> configMap = mapper.readValue(apiConfig, Map.class);
            entity.setApiConfig(configMap);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid JSON format for API configuration", e);
        }
        
        entity.setUpdatedAt(LocalDateTime.now());
        repository.save(entity);
        
        log.info("Successfully updated API config for social network: {}", entity.getNetworkCode());
    }

    @Override
    public void updateRateLimits(Long id, String rateLimits) {
        log.info("Updating rate limits for social network with ID: {}", id);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        try {
            // Parse JSON string to Map
            ObjectMapper mapper = new ObjectMapper();
            // Same parse-then-save rule as the API config: a non-object or malformed string is
            // rejected before anything is persisted.
            Map<String, Object> limitsMap = mapper.readValue(rateLimits, Map.class);
            entity.setRateLimits(limitsMap);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid JSON format for rate limits", e);
        }
        
        entity.setUpdatedAt(LocalDateTime.now());
        repository.save(entity);
        
        log.info("Successfully updated rate limits for social network: {}", entity.getNetworkCode());
    }

    @Override
    public void updateSupportedFeatures(Long id, String supportedFeatures) {
        log.info("Updating supported features for social network with ID: {}", id);
        
        SocialNetwork entity = repository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social network not found with ID: " + id));
        
        try {
            // Parse JSON string to Map
            ObjectMapper mapper = new ObjectMapper();
            // The parsed map replaces the whole supported-features value rather than merging into
            // it.
            Map<String, Object> featuresMap = mapper.readValue(supportedFeatures, Map.class);
            entity.setSupportedFeatures(featuresMap);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid JSON format for supported features", e);
        }
        
        entity.setUpdatedAt(LocalDateTime.now());
        repository.save(entity);
        
        log.info("Successfully updated supported features for social network: {}", entity.getNetworkCode());
    }

    /**
     * The row is kept and only isActive becomes false, so findById still returns it and
     * getTotalCount still counts it; a missing id throws from deactivate.
     */
    @Override
    public void delete(Long id) {
        log.info("Soft deleting social network with ID: {}", id);
        
        // Soft delete is implemented by deactivating
        deactivate(id);
        
        log.info("Successfully soft deleted social network with ID: {}", id);
    }

    @Override
    @Transactional(readOnly = true)
    public Long getTotalCount() {
        // Counts every row, active or not, including soft-deleted ones.
        return repository.count();
    }

    @Override
    @Transactional(readOnly = true)
    public Long getActiveCount() {
        return repository.countActiveNetworks();
    }

    @Override
    @Transactional(readOnly = true)
    public Long getApprovalRequiredCount() {
        return repository.countNetworksByApprovalRequirement(true);
    }

    @Override
    @Transactional(readOnly = true)
    public Long getProductionReadyCount() {
        // Unlike the other counts, which use count queries, this loads the full production-ready
        // list and returns its size.
        return (long) repository.findProductionReadyNetworks().size();
    }

    @Override
    @Transactional(readOnly = true)
    public boolean existsByNetworkCode(String networkCode) {
        return repository.existsByNetworkCode(networkCode);
    }

    /**
     * Optional.map turns a null isActive into an empty Optional, so both an unknown code and a
     * null flag give false.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isNetworkActive(String networkCode) {
        return repository.findByNetworkCode(networkCode)
                .map(SocialNetwork::getIsActive)
                .orElse(false);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean supportsFeature(String networkCode, String feature) {
        return repository.findByNetworkCode(networkCode)
                .map(network -> network.supportsFeature(feature))
                .orElse(false);
    }

    /**
     * Null is returned both when the code is unknown and when the entity's getRateLimit yields
     * null for that limit type, so callers must check for null.
     */
    @Override
    @Transactional(readOnly = true)
    public Integer getRateLimit(String networkCode, String limitType) {
        return repository.findByNetworkCode(networkCode)
                .map(network -> network.getRateLimit(limitType))
                .orElse(null);
    }

    /**
     * Only checks that the config map exists and has at least one entry; the keys and values are
     * not inspected.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean validateApiConfig(String networkCode) {
        return repository.findByNetworkCode(networkCode)
                .map(network -> network.getApiConfig() != null && !network.getApiConfig().isEmpty())
                .orElse(false);
    }

    /**
     * Makes no outbound call; the result depends only on stored state and is true just when the
     * network exists, is active and has a non-empty API config.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean testConnection(String networkCode) {
        log.info("Testing connection for network: {}", networkCode);
        
        Optional<SocialNetwork> networkOpt = repository.findByNetworkCode(networkCode);
        // An unknown code returns false instead of throwing.
        if (networkOpt.isEmpty()) {
            return false;
        }
        
        SocialNetwork network = networkOpt.get();
        
        // Basic connection test - check if network is active and has API config
        if (!Boolean.TRUE.equals(network.getIsActive())) {
            // Boolean.TRUE.equals treats a null isActive the same as false.
            return false;
        }
        
        // Check if network has required API configuration
        if (network.getApiConfig() == null || network.getApiConfig().isEmpty()) {
            return false;
        }
        
        return true;
    }
}
