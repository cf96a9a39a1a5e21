/*
 * Wraps the social-account JPA repository so callers get SocialAccountResponseDto values instead
 * of entities. Every public method runs inside the class-level Spring transaction. Read methods
 * pass a query to the repository and convert each entity, list or page through the mapper. Counts,
 * existence checks and the storage total come back unconverted. Write methods either save a newly
 * built entity or load one by id, change its fields and save it again; on a missing id, three of
 * them throw IllegalArgumentException and four return without effect.
 */
package com.torletor.media.infrastructure.persistence.socialaccount;

import com.torletor.media.application.socialaccount.dto.SocialAccountResponseDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementação de persistência para contas de redes sociais
 * Adaptador que conecta os services com o repository JPA
 */
@Repository
@Transactional
public class SocialAccountRepositoryAdapter {
    
    /**
     * All store access in this class goes through this repository, and no method returns an
     * entity: every result is converted by the mapper or is a count, flag or total.
     */
    private final SocialAccountJpaRepository jpaRepository;
    private final SocialAccountMapper mapper;
    
    public SocialAccountRepositoryAdapter(SocialAccountJpaRepository jpaRepository,
                                        SocialAccountMapper mapper) {
        this.jpaRepository = jpaRepository;
        this.mapper = mapper;
    }
    
    // ===== SAVE OPERATION =====
    
    public SocialAccountResponseDto save(SocialAccountJpaEntity entity) {
        // The instance returned by save is the one that gets mapped, so values assigned on persist
        // appear in the DTO rather than only those set on the argument.
        SocialAccountJpaEntity savedEntity = jpaRepository.save(entity);
        return mapper.toResponseDto(savedEntity);
    }
    
    // ===== BASIC QUERIES =====
    
    public Optional<SocialAccountResponseDto> findById(Long id) {
        // This method and findByAccountCode call repository methods whose names carry no
        // DeletedFalse condition. That differs from the company, responsible-user, network,
        // username and status lookups that follow.
        return jpaRepository.findById(id)
            .map(mapper::toResponseDto);
    }
    
    public Optional<SocialAccountResponseDto> findByAccountCode(String accountCode) {
        return jpaRepository.findByAccountCode(accountCode)
            .map(mapper::toResponseDto);
    }
    
    public List<SocialAccountResponseDto> findByCompanyId(Long companyId) {
        // An empty query result maps to an empty list. Stream.toList returns an unmodifiable list,
        // so callers cannot add to the result.
        List<SocialAccountJpaEntity> entities = jpaRepository.findByCompanyIdAndDeletedFalse(companyId);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    public Page<SocialAccountResponseDto> findByCompanyId(Long companyId, Pageable pageable) {
        // Page.map converts only the content and keeps the page number, size and total count. A
        // page with 20 entities of 45 total still reports 45 after mapping.
        Page<SocialAccountJpaEntity> entities = jpaRepository.findByCompanyIdAndDeletedFalse(companyId, pageable);
        return entities.map(mapper::toResponseDto);
    }
    
    public List<SocialAccountResponseDto> findByResponsibleUserId(Long responsibleUserId) {
        List<SocialAccountJpaEntity> entities = jpaRepository.findByResponsibleUserIdAndDeletedFalse(responsibleUserId);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    public List<SocialAccountResponseDto> findBySocialNetworkId(Long socialNetworkId) {
        List<SocialAccountJpaEntity> entities = jpaRepository.findBySocialNetworkIdAndDeletedFalse(socialNetworkId);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    /**
     * Only one match is expected per username and network pair, so the result is an Optional
     * rather than a list.
     */
    public Optional<SocialAccountResponseDto> findByUsernameAndSocialNetworkId(String username, Long socialNetworkId) {
        return jpaRepository.findByUsernameAndSocialNetworkIdAndDeletedFalse(username, socialNetworkId)
            .map(mapper::toResponseDto);
    }
    
    public List<SocialAccountResponseDto> findByConnectionStatus(SocialAccountJpaEntity.ConnectionStatusEnum status) {
        List<SocialAccountJpaEntity> entities = jpaRepository.findByConnectionStatusAndDeletedFalse(status);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    public List<SocialAccountResponseDto> findActiveAccountsByCompanyId(Long companyId) {
        // Combines the Active and DeletedFalse conditions in one repository call instead of
        // filtering the company list in memory.
        List<SocialAccountJpaEntity> entities = jpaRepository.findByCompanyIdAndActiveTrueAndDeletedFalse(companyId);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    public List<SocialAccountResponseDto> findActiveAccountsByResponsibleUserId(Long responsibleUserId) {
        List<SocialAccountJpaEntity> entities = jpaRepository.findByResponsibleUserIdAndActiveTrueAndDeletedFalse(responsibleUserId);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    // ===== EXISTENCE CHECKS =====
    
    public boolean existsByUsernameAndSocialNetworkId(String username, Long socialNetworkId) {
        // Returns the repository's boolean directly without loading or mapping an entity, which is
        // cheaper than testing findByUsernameAndSocialNetworkId for presence.
        return jpaRepository.existsByUsernameAndSocialNetworkIdAndDeletedFalse(username, socialNetworkId);
    }
    
    // ===== COUNTING =====
    
    public long countByCompanyId(Long companyId) {
        // All three counts return the repository's primitive long unchanged.
        return jpaRepository.countByCompanyIdAndDeletedFalse(companyId);
    }
    
    public long countActiveByCompanyId(Long companyId) {
        return jpaRepository.countByCompanyIdAndActiveTrueAndDeletedFalse(companyId);
    }
    
    public long countByResponsibleUserId(Long responsibleUserId) {
        return jpaRepository.countByResponsibleUserIdAndDeletedFalse(responsibleUserId);
    }
    
    // ===== SYNC MONITORING =====
    
    public List<SocialAccountResponseDto> findAccountsNeedingSync(LocalDateTime syncThreshold) {
        // The threshold is passed through unchanged; which accounts count as needing sync is
        // decided entirely by the repository query.
        List<SocialAccountJpaEntity> entities = jpaRepository.findAccountsNeedingSync(syncThreshold);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    /**
     * Takes no time argument, so the repository query alone decides what counts as expired.
     */
    public List<SocialAccountResponseDto> findAccountsWithExpiredTokens() {
        List<SocialAccountJpaEntity> entities = jpaRepository.findAccountsWithExpiredTokens();
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    // ===== SEARCH FUNCTIONALITY =====
    
    public Page<SocialAccountResponseDto> searchByUsernameOrDisplayName(Long companyId, String searchTerm, Pageable pageable) {
        // The search term is handed over as given. Any wildcard or case handling belongs to the
        // repository query, not to this method.
        Page<SocialAccountJpaEntity> entities = jpaRepository.searchByUsernameOrDisplayName(companyId, searchTerm, pageable);
        return entities.map(mapper::toResponseDto);
    }
    
    public List<SocialAccountResponseDto> findByCompanyAndPlatform(Long companyId, Long socialNetworkId) {
        List<SocialAccountJpaEntity> entities = jpaRepository.findByCompanyAndPlatform(companyId, socialNetworkId);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    public List<SocialAccountResponseDto> findByCompanyAndStatus(Long companyId, SocialAccountJpaEntity.ConnectionStatusEnum status) {
        List<SocialAccountJpaEntity> entities = jpaRepository.findByCompanyAndStatus(companyId, status);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    public List<SocialAccountResponseDto> findByCompanyAndActiveStatus(Long companyId, Boolean active) {
        // The Boolean is passed as an object, so whatever the repository does with null decides
        // the result for that case.
        List<SocialAccountJpaEntity> entities = jpaRepository.findByCompanyAndActiveStatus(companyId, active);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    // ===== ANALYTICS AND REPORTING =====
    
    public Long getTotalStorageUsageByCompany(Long companyId) {
        // Returned straight from the repository with no mapping or default, unlike the list
        // methods.
        return jpaRepository.getTotalStorageUsageByCompany(companyId);
    }
    
    public List<SocialAccountResponseDto> findRecentlyActiveByCompany(Long companyId, LocalDateTime since) {
        List<SocialAccountJpaEntity> entities = jpaRepository.findRecentlyActiveByCompany(companyId, since);
        return entities.stream()
            .map(mapper::toResponseDto)
            .toList();
    }
    
    // ===== DELETE OPERATIONS =====
    
    public void softDelete(Long id) {
        // Soft deletion is delegated to the repository's own method. deleteById below removes the
        // row through Spring Data instead.
        jpaRepository.softDelete(id);
    }
    
    public void deleteById(Long id) {
        jpaRepository.deleteById(id);
    }
    
    // ===== BUSINESS OPERATIONS WITH DTOS =====
    
    public SocialAccountResponseDto connectSocialAccount(String companyId, Long socialNetworkId, 
                                                        String username, String accessToken, 
                                                        String refreshToken, String tokenType) {
        // The companyId here is a String, while the query methods take Long. It goes to the mapper
        // unchanged, and the built entity is stored through save so the caller gets a DTO.
        SocialAccountJpaEntity entity = mapper.createEntityFromConnectCommand(
            companyId, socialNetworkId, username, accessToken, refreshToken, tokenType);
        return save(entity);
    }
    
    public SocialAccountResponseDto updateSocialAccount(Long id, String displayName, String bio,
                                                       String location, String website, String profilePhotoUrl,
                                                       String contactPhone, String contactEmail, String category,
                                                       Map<String, Object> automationConfig, 
                                                       String responsibleUserId) {
        // IllegalArgumentException is unchecked, so Spring's default rule rolls back the
        // surrounding transaction when it is thrown.
        Optional<SocialAccountJpaEntity> entityOpt = jpaRepository.findById(id);
        if (entityOpt.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        SocialAccountJpaEntity entity = entityOpt.get();
        // The mapper mutates the loaded entity in place; save then persists those changes. How
        // null arguments are treated is up to the mapper.
        mapper.updateEntityFromRequest(entity, displayName, bio, location, website, profilePhotoUrl,
                                      contactPhone, contactEmail, category, automationConfig, responsibleUserId);
        return save(entity);
    }
    
    public void disconnectSocialAccount(Long id) {
        Optional<SocialAccountJpaEntity> entityOpt = jpaRepository.findById(id);
        if (entityOpt.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        SocialAccountJpaEntity entity = entityOpt.get();
        // Disconnecting sets three fields: the status becomes INACTIVE, the active flag becomes
        // false and lastSyncDate is stamped. The entity is saved through the repository directly,
        // so no DTO is built.
        entity.setConnectionStatus(SocialAccountJpaEntity.ConnectionStatusEnum.INACTIVE);
        entity.setActive(false);
        entity.setLastSyncDate(LocalDateTime.now());
        jpaRepository.save(entity);
    }
    
    public SocialAccountResponseDto toggleActiveStatus(Long id) {
        Optional<SocialAccountJpaEntity> entityOpt = jpaRepository.findById(id);
        if (entityOpt.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        SocialAccountJpaEntity entity = entityOpt.get();
        // Flips the stored flag, so true becomes false and false becomes true, then returns the
        // saved state.
        entity.setActive(!entity.getActive());
        return save(entity);
    }
    
    public void updateSyncTimestamp(Long id) {
        Optional<SocialAccountJpaEntity> entityOpt = jpaRepository.findById(id);
        // A missing id is ignored silently here and in the three update methods below, unlike the
        // three methods above, which throw.
        if (entityOpt.isPresent()) {
            SocialAccountJpaEntity entity = entityOpt.get();
            // LocalDateTime.now() reads the JVM's default clock and time zone, so stamps carry no
            // zone information.
            entity.setLastSyncDate(LocalDateTime.now());
            jpaRepository.save(entity);
        }
    }
    
    public void updateConnectionStatus(Long id, SocialAccountJpaEntity.ConnectionStatusEnum status) {
        Optional<SocialAccountJpaEntity> entityOpt = jpaRepository.findById(id);
        if (entityOpt.isPresent()) {
            SocialAccountJpaEntity entity = entityOpt.get();
            // The given status is stored as is, with no check against the current one, and
            // lastSyncDate is stamped as well.
            entity.setConnectionStatus(status);
            entity.setLastSyncDate(LocalDateTime.now());
            jpaRepository.save(entity);
        }
    }
    
    public void updateMetrics(Long id, Map<String, Object> metrics) {
        Optional<SocialAccountJpaEntity> entityOpt = jpaRepository.findById(id);
        if (entityOpt.isPresent()) {
            SocialAccountJpaEntity entity = entityOpt.get();
            // The whole metrics map is replaced by the argument, not merged, so keys missing from
            // the new map are dropped.
            entity.setMetrics(metrics);
            entity.setLastSyncDate(LocalDateTime.now());
            jpaRepository.save(entity);
        }
    }
    
    public void updateTokens(Long id, Map<String, Object> tokens) {
        Optional<SocialAccountJpaEntity> entityOpt = jpaRepository.findById(id);
        if (entityOpt.isPresent()) {
            SocialAccountJpaEntity entity = entityOpt.get();
            entity.setTokens(tokens);
            // A token update always sets the status to ACTIVE but leaves the active flag alone. An
            // account disconnected above becomes ACTIVE again here while active stays false.
            entity.setConnectionStatus(SocialAccountJpaEntity.ConnectionStatusEnum.ACTIVE);
            entity.setLastSyncDate(LocalDateTime.now());
            jpaRepository.save(entity);
        }
    }
}
