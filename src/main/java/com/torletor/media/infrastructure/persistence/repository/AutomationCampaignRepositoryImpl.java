package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.campaign.aggregate.AutomationCampaign;
import com.torletor.media.domain.campaign.repository.AutomationCampaignRepository;
import com.torletor.media.domain.campaign.valueobject.AutomationCampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.infrastructure.persistence.entity.AutomationCampaignEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

/**
 * Implementação do repositório de campanhas usando JPA.
 */
@Repository
@RequiredArgsConstructor
public class AutomationCampaignRepositoryImpl implements AutomationCampaignRepository {
    
    private final AutomationCampaignJpaRepository jpaRepository;
    private final AuthenticationService authenticationService;
    
    // === MÉTODOS AUXILIARES PARA SEGURANÇA ===
    
    /**
     * Obtém o ID do usuário autenticado.
     */
    private Long getCurrentUserId() {
        // This reads the authenticated user on every call. The scoped queries use this id only to
        // check that the user belongs to the requested company.
        return authenticationService.getAuthenticatedUserInfo().getUserIdAsLong();
    }
    
    /**
     * Obtém o company ID do usuário autenticado.
     */
    private Long getCurrentCompanyId() {
        // This returns the company of the authenticated user, which can differ from a companyId
        // passed by a caller.
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }
    
    @Override
    public AutomationCampaign save(AutomationCampaign campaign) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public Optional<AutomationCampaign> findById(AutomationCampaignId campaignId) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public void deleteById(AutomationCampaignId campaignId) {
        // This deletes by raw id, with no company or user filter.
        jpaRepository.deleteById(campaignId.getValue());
    }
    
    @Override
    public boolean existsById(AutomationCampaignId campaignId) {
        // This checks the raw id across all companies, with no user filter.
        return jpaRepository.existsById(campaignId.getValue());
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyId(Long companyId) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findBySocialAccountId(Long socialAccountId) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findByStatus(CampaignStatus status) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findByType(CampaignType type) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyIdAndStatus(Long companyId, CampaignStatus status) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyIdAndType(Long companyId, CampaignType type) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public Optional<AutomationCampaign> findByCompanyIdAndName(Long companyId, String name) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public boolean existsByCompanyIdAndName(Long companyId, String name) {
        // This is not scoped to the authenticated user. The name must match exactly within the
        // given company.
        return jpaRepository.existsByCompanyIdAndName(companyId, name);
    }
    
    /**
     * A null campaignCode throws NullPointerException once at least one campaign exists. With no
     * campaigns it returns false without touching the argument. Every campaign of every company is
     * loaded before matching.
     */
    @Override
    public boolean existsByCampaignCode(String campaignCode) {
        // Verifica em todas as empresas
        return jpaRepository.findAll().stream()
                .anyMatch(entity -> campaignCode.equals(entity.getCampaignCode()));
    }
    
    @Override
    public List<AutomationCampaign> findActiveCampaigns() {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findScheduledCampaigns(LocalDateTime from, LocalDateTime to) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findExpiredCampaigns(LocalDateTime before) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findCampaignsRequiringExecution() {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyIdWithPagination(Long companyId, int page, int size) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findByStatusWithPagination(CampaignStatus status, int page, int size) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public long countByCompanyId(Long companyId) {
        // The EXISTS check in the query yields 0 when the authenticated user is not in companyId,
        // so a foreign company id gives a zero count rather than an error.
        return jpaRepository.countByCompanyIdAndUserId(companyId, getCurrentUserId());
    }
    
    @Override
    public long countByCompanyIdAndStatus(Long companyId, CampaignStatus status) {
        AutomationCampaignEntity.CampaignStatusEntity entityStatus = mapToEntityStatus(status);
        // The domain status is mapped first because the query compares against the entity enum. A
        // user outside companyId gets 0, as in countByCompanyId.
        return jpaRepository.countByCompanyIdAndStatusAndUserId(companyId, entityStatus, getCurrentUserId());
    }
    
    @Override
    public long countActiveCampaigns() {
        // This counts ACTIVE campaigns across every company, with no user or company filter.
        return jpaRepository.countByStatus(AutomationCampaignEntity.CampaignStatusEntity.ACTIVE);
    }
    
    @Override
    public List<AutomationCampaign> findCampaignsForExecution(LocalDateTime executionTime) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Override
    public List<AutomationCampaign> findCampaignsByDateRange(LocalDateTime startDate, LocalDateTime endDate) {
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    // === MÉTODOS AUXILIARES ===
    
    private AutomationCampaignEntity.CampaignStatusEntity mapToEntityStatus(CampaignStatus domainStatus) {
        // This switch expression has no default, so a new CampaignStatus constant stops this from
        // compiling until it is mapped here. A null status throws NullPointerException.
        return switch (domainStatus) {
            case DRAFT -> AutomationCampaignEntity.CampaignStatusEntity.DRAFT;
            case ACTIVE -> AutomationCampaignEntity.CampaignStatusEntity.ACTIVE;
            case PAUSED -> AutomationCampaignEntity.CampaignStatusEntity.PAUSED;
            case COMPLETED -> AutomationCampaignEntity.CampaignStatusEntity.COMPLETED;
            case CANCELLED -> AutomationCampaignEntity.CampaignStatusEntity.CANCELLED;
            case FAILED -> AutomationCampaignEntity.CampaignStatusEntity.FAILED;
        };
    }
}
