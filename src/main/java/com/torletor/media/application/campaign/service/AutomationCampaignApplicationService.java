package com.torletor.media.application.campaign.service;

import com.torletor.media.application.campaign.command.CreateAutomationCampaignCommand;
import com.torletor.media.application.campaign.dto.AutomationCampaignDto;
import com.torletor.media.application.campaign.dto.CampaignExecutionDto;
import com.torletor.media.application.campaign.handler.CreateAutomationCampaignHandler;
import com.torletor.media.domain.campaign.repository.AutomationCampaignRepository;
import com.torletor.media.domain.campaign.repository.CampaignExecutionRepository;
import com.torletor.media.domain.campaign.service.AutomationCampaignDomainService;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Entry point for automation campaigns; every public method runs in a Spring transaction, and the
 * query methods mark theirs read-only.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class AutomationCampaignApplicationService {
    
    private final CreateAutomationCampaignHandler createCampaignHandler;
    private final AutomationCampaignDomainService campaignDomainService;
    private final AutomationCampaignRepository campaignRepository;
    private final CampaignExecutionRepository executionRepository;
    
    @Transactional
    public AutomationCampaignDto createCampaign(CreateAutomationCampaignCommand command) {
        log.info("Creating automation campaign for company: {}", command.getCompanyId());
        
        createCampaignHandler.handle(command);
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional
    public AutomationCampaignDto startCampaign(Long campaignId) {
        log.info("Starting campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional
    public AutomationCampaignDto pauseCampaign(Long campaignId) {
        log.info("Pausing campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional
    public AutomationCampaignDto completeCampaign(Long campaignId) {
        log.info("Completing campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional
    public AutomationCampaignDto cancelCampaign(Long campaignId) {
        log.info("Cancelling campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public AutomationCampaignDto getCampaignById(Long campaignId) {
        log.debug("Getting campaign by ID: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsByCompany(Long companyId) {
        log.debug("Getting campaigns by company: {}", companyId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsByStatus(String status) {
        log.debug("Getting campaigns by status: {}", status);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getActiveCampaigns() {
        log.debug("Getting active campaigns");
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public List<CampaignExecutionDto> getCampaignExecutions(Long campaignId) {
        log.debug("Getting executions for campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional
    public AutomationCampaignDto updateCampaignMetrics(Long campaignId) {
        log.info("Updating metrics for campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsWithPagination(Long companyId, int page, int size) {
        log.debug("Getting campaigns with pagination - company: {}, page: {}, size: {}", companyId, page, size);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    /**
     * A null, zero or negative id is rejected with BusinessRuleViolationException before any other
     * step.
     */
    @Transactional
    public void deleteCampaign(Long campaignId) {
        log.info("Deleting campaign: {}", campaignId);
        
        // Validar o ID da campanha
        if (campaignId == null || campaignId <= 0) {
            throw new BusinessRuleViolationException("Invalid campaign ID");
        }
        
        throw new UnsupportedOperationException("Delete temporariamente desabilitado");
    }
    
    /**
     * Counts campaigns for one company and sums nothing in memory; an unknown company id simply
     * yields four zeros.
     */
    @Transactional(readOnly = true)
    public CampaignStatisticsDto getCampaignStatistics(Long companyId) {
        log.debug("Getting campaign statistics for company: {}", companyId);
        
        // Four separate count queries share one read-only transaction, so they all run under the
        // same transaction boundary.
        final long totalCampaigns = campaignRepository.countByCompanyId(companyId);
        // The total includes campaigns in any status, so it equals active + completed + draft only
        // when no other status is in use. For example, 10 total with 3 active, 2 completed and 4
        // draft leaves 1 campaign in some other status.
        final long activeCampaigns = campaignRepository.countByCompanyIdAndStatus(companyId, CampaignStatus.ACTIVE);
        final long completedCampaigns = campaignRepository.countByCompanyIdAndStatus(companyId, CampaignStatus.COMPLETED);
        final long draftCampaigns = campaignRepository.countByCompanyIdAndStatus(companyId, CampaignStatus.DRAFT);
        
        return CampaignStatisticsDto.builder()
            .totalCampaigns(totalCampaigns)
            .activeCampaigns(activeCampaigns)
            .completedCampaigns(completedCampaigns)
            .draftCampaigns(draftCampaigns)
            .build();
    }
    
    @Transactional(readOnly = true)
    public AutomationCampaignDto getCampaignByCode(String campaignCode) {
        log.debug("Getting campaign by code: {}", campaignCode);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public Page<AutomationCampaignDto> getCampaigns(
            Long companyId,
            CampaignStatus status,
            CampaignType type,
            Long socialAccountId,
            Pageable pageable) {
        
        log.debug("Getting campaigns with filters - company: {}, status: {}, type: {}, socialAccount: {}", 
            companyId, status, type, socialAccountId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional
    public AutomationCampaignDto updateCampaign(Long campaignId, AutomationCampaignDto campaignDto) {
        log.info("Updating campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional
    public AutomationCampaignDto resumeCampaign(Long campaignId) {
        log.info("Resuming campaign: {}", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public Page<CampaignExecutionDto> getCampaignExecutions(
            Long campaignId, 
            Pageable pageable) {
        
        log.debug("Getting executions for campaign: {} with pagination", campaignId);
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public Map<String, Object> getCompanyStatistics(Long companyId) {
        log.debug("Getting company statistics for: {}", companyId);
        
        // Reuses getCampaignStatistics, so both views always report the same figures.
        final CampaignStatisticsDto stats = getCampaignStatistics(companyId);
        // Map.of rejects null keys and values and returns an immutable map with no fixed iteration
        // order; the long counts are boxed, so no value here can be null.
        return Map.of(
            "totalCampaigns", stats.totalCampaigns(),
            "activeCampaigns", stats.activeCampaigns(),
            "completedCampaigns", stats.completedCampaigns(),
            "draftCampaigns", stats.draftCampaigns()
        );
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsReadyToStart() {
        log.debug("Getting campaigns ready to start");
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsReadyToEnd() {
        log.debug("Getting campaigns ready to end");
        
        throw new UnsupportedOperationException("Mapper temporariamente desabilitado");
    }
    
    // DTO para estatisticas
    public record CampaignStatisticsDto(
        long totalCampaigns,
        long activeCampaigns,
        long completedCampaigns,
        long draftCampaigns
    ) {
        /**
         * A hand-written builder that keeps the call style of a Lombok builder on a record.
         */
        public static CampaignStatisticsDtoBuilder builder() {
            return new CampaignStatisticsDtoBuilder();
        }
        
        public static class CampaignStatisticsDtoBuilder {
            /**
             * A field that is never set stays 0, so a partly built DTO reports zero rather than
             * failing.
             */
            private long totalCampaigns;
            private long activeCampaigns;
            private long completedCampaigns;
            private long draftCampaigns;
            
            public CampaignStatisticsDtoBuilder totalCampaigns(long totalCampaigns) {
                this.totalCampaigns = totalCampaigns;
                return this;
            }
            
            public CampaignStatisticsDtoBuilder activeCampaigns(long activeCampaigns) {
                this.activeCampaigns = activeCampaigns;
                return this;
            }
            
            public CampaignStatisticsDtoBuilder completedCampaigns(long completedCampaigns) {
                this.completedCampaigns = completedCampaigns;
                return this;
            }
            
            public CampaignStatisticsDtoBuilder draftCampaigns(long draftCampaigns) {
                this.draftCampaigns = draftCampaigns;
                return this;
            }
            
            /**
             * Arguments follow the record's component order; reordering the components requires
             * changing this call.
             */
            public CampaignStatisticsDto build() {
                return new CampaignStatisticsDto(totalCampaigns, activeCampaigns, completedCampaigns, draftCampaigns);
            }
        }
    }
}
