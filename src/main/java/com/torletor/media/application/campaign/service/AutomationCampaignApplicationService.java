/*
 * Exposes automation-campaign use cases by loading AutomationCampaign aggregates through the
 * campaign repository, letting the aggregate or the domain service apply the rule, saving, and
 * returning AutomationCampaignDto snapshots built by the private toDto overloads. The start,
 * pause, resume, complete and cancel operations all follow the same path: findCampaign throws
 * BusinessRuleViolationException for an unknown id, the aggregate changes its own status, and the
 * saved result is mapped. Execution records come from a second repository and feed both the
 * execution DTOs and the metric recount in updateCampaignMetrics. Writing methods run in
 * read-write transactions, while queries are marked read-only.
 */
package com.torletor.media.application.campaign.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torletor.media.application.campaign.command.CreateAutomationCampaignCommand;
import com.torletor.media.application.campaign.dto.AutomationCampaignDto;
import com.torletor.media.application.campaign.dto.CampaignExecutionDto;
import com.torletor.media.application.campaign.handler.CreateAutomationCampaignHandler;
import com.torletor.media.domain.campaign.aggregate.AutomationCampaign;
import com.torletor.media.domain.campaign.entity.CampaignExecution;
import com.torletor.media.domain.campaign.repository.AutomationCampaignRepository;
import com.torletor.media.domain.campaign.repository.CampaignExecutionRepository;
import com.torletor.media.domain.campaign.service.AutomationCampaignDomainService;
import com.torletor.media.domain.campaign.valueobject.AutomationCampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.campaign.valueobject.ExecutionStatus;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class AutomationCampaignApplicationService {
    
    /**
     * Creation is handed entirely to this handler, and the service only maps what it returns.
     */
    private final CreateAutomationCampaignHandler createCampaignHandler;
    private final AutomationCampaignDomainService campaignDomainService;
    private final AutomationCampaignRepository campaignRepository;
    private final CampaignExecutionRepository executionRepository;
    /**
     * Parses the JSON text stored on executions into maps for the execution DTOs.
     */
    private final ObjectMapper objectMapper;
    
    @Transactional
    public AutomationCampaignDto createCampaign(CreateAutomationCampaignCommand command) {
        log.info("Creating automation campaign for company: {}", command.getCompanyId());
        
        return toDto(createCampaignHandler.handle(command));
    }
    
    @Transactional
    public AutomationCampaignDto startCampaign(Long campaignId) {
        log.info("Starting campaign: {}", campaignId);
        
        // The aggregate decides whether the current status allows the transition, and the campaign
        // is saved only if start() returns normally; the other lifecycle methods below follow the
        // same pattern.
        AutomationCampaign campaign = findCampaign(campaignId);
        campaign.start();
        return toDto(campaignRepository.save(campaign));
    }
    
    @Transactional
    public AutomationCampaignDto pauseCampaign(Long campaignId) {
        log.info("Pausing campaign: {}", campaignId);
        
        AutomationCampaign campaign = findCampaign(campaignId);
        campaign.pause();
        return toDto(campaignRepository.save(campaign));
    }
    
    @Transactional
    public AutomationCampaignDto completeCampaign(Long campaignId) {
        log.info("Completing campaign: {}", campaignId);
        
        AutomationCampaign campaign = findCampaign(campaignId);
        campaign.complete();
        return toDto(campaignRepository.save(campaign));
    }
    
    @Transactional
    public AutomationCampaignDto cancelCampaign(Long campaignId) {
        log.info("Cancelling campaign: {}", campaignId);
        
        AutomationCampaign campaign = findCampaign(campaignId);
        campaign.cancel();
        return toDto(campaignRepository.save(campaign));
    }
    
    @Transactional(readOnly = true)
    public AutomationCampaignDto getCampaignById(Long campaignId) {
        log.debug("Getting campaign by ID: {}", campaignId);
        
        return toDto(findCampaign(campaignId));
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsByCompany(Long companyId) {
        log.debug("Getting campaigns by company: {}", companyId);
        
        return toDto(campaignRepository.findByCompanyId(companyId));
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsByStatus(String status) {
        log.debug("Getting campaigns by status: {}", status);
        
        // CampaignStatus.valueOf needs the exact constant name, so an unknown or differently cased
        // name raises IllegalArgumentException and a null raises NullPointerException before the
        // repository is queried.
        return toDto(campaignRepository.findByStatus(CampaignStatus.valueOf(status)));
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getActiveCampaigns() {
        log.debug("Getting active campaigns");
        
        return toDto(campaignRepository.findActiveCampaigns());
    }
    
    @Transactional(readOnly = true)
    public List<CampaignExecutionDto> getCampaignExecutions(Long campaignId) {
        log.debug("Getting executions for campaign: {}", campaignId);
        
        return executionRepository.findByCampaignId(AutomationCampaignId.of(campaignId)).stream().map(this::toDto).toList();
    }
    
    @Transactional
    public AutomationCampaignDto updateCampaignMetrics(Long campaignId) {
        log.info("Updating metrics for campaign: {}", campaignId);
        
        AutomationCampaign campaign = findCampaign(campaignId);
        // The figures are recomputed from scratch on each call from the executions this query
        // returns, so calling it twice gives the same result instead of adding up.
        List<CampaignExecution> executions = executionRepository.findExecutionsForMetricsCalculation(AutomationCampaignId.of(campaignId));
        // Only COMPLETED and FAILED are counted here, so executions in any other status add to the
        // planned total but not to the executed one.
        int successful = (int) executions.stream().filter(e -> e.getStatus() == ExecutionStatus.COMPLETED).count();
        int failed = (int) executions.stream().filter(e -> e.getStatus() == ExecutionStatus.FAILED).count();
        // The latest non-null actual execution date wins, and if no execution has one (or the list
        // is empty) the campaign keeps its current last execution date instead of losing it.
        LocalDateTime lastExecution = executions.stream().map(CampaignExecution::getActualExecutionDate)
                .filter(Objects::nonNull).max(LocalDateTime::compareTo).orElse(campaign.getLastExecutionDate());
        // For example, 10 executions with 6 COMPLETED, 2 FAILED and 2 in another status give
        // planned 10, executed 8, successful 6 and failed 2.
        campaign.updateMetrics(executions.size(), successful + failed, successful, failed, lastExecution);
        return toDto(campaignRepository.save(campaign));
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsWithPagination(Long companyId, int page, int size) {
        log.debug("Getting campaigns with pagination - company: {}, page: {}, size: {}", companyId, page, size);
        
        return toDto(campaignRepository.findByCompanyIdWithPagination(companyId, page, size));
    }
    
    @Transactional
    public void deleteCampaign(Long campaignId) {
        log.info("Deleting campaign: {}", campaignId);
        
        // Validar o ID da campanha
        if (campaignId == null || campaignId <= 0) {
            throw new BusinessRuleViolationException("Invalid campaign ID");
        }
        
        // Loading the campaign first makes an unknown id fail with "Campaign not found" rather
        // than passing silently into the deletes.
        AutomationCampaignId id = AutomationCampaignId.of(findCampaign(campaignId).getId());
        // The executions are removed before the campaign they belong to, inside the same
        // transaction.
        executionRepository.deleteAllByCampaignId(id);
        campaignRepository.deleteById(id);
    }
    
    @Transactional(readOnly = true)
    public CampaignStatisticsDto getCampaignStatistics(Long companyId) {
        log.debug("Getting campaign statistics for company: {}", companyId);
        
        // These are four separate count queries, and the total covers every status, so it can
        // exceed the sum of the three listed counts when campaigns are in any other status.
        final long totalCampaigns = campaignRepository.countByCompanyId(companyId);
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
        
        // A missing code is reported with the code itself in the message.
        return toDto(campaignRepository.findByCampaignCode(campaignCode)
                .orElseThrow(() -> new BusinessRuleViolationException("Campaign not found: " + campaignCode)));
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
        
        // Filtering and paging happen in memory over every campaign of the company, and a null
        // filter argument means that filter is skipped.
        List<AutomationCampaignDto> matches = campaignRepository.findByCompanyId(companyId).stream()
                .filter(campaign -> status == null || campaign.getStatus() == status)
                .filter(campaign -> type == null || campaign.getType() == type)
                .filter(campaign -> socialAccountId == null || socialAccountId.equals(campaign.getSocialAccountId()))
                .map(this::toDto)
                .toList();
        // The offset and the end are clamped to the list size: offset 40, page size 20 and 45
        // matches give indices 40 to 45, which is a five-item page with total 45, and offset 60
        // gives start 45 and an empty page instead of an exception.
        int start = (int) Math.min(pageable.getOffset(), matches.size());
        int end = Math.min(start + pageable.getPageSize(), matches.size());
        return new PageImpl<>(matches.subList(start, end), pageable, matches.size());
    }
    
    @Transactional
    public AutomationCampaignDto updateCampaign(Long campaignId, AutomationCampaignDto campaignDto) {
        log.info("Updating campaign: {}", campaignId);
        
        AutomationCampaign campaign = findCampaign(campaignId);
        // The configurations are validated before the aggregate is touched, so a rejected request
        // leaves the loaded campaign unchanged.
        campaignDomainService.validateConfigurations(campaignDto.getTargetConfig(), campaignDto.getActionConfig(),
                campaignDto.getScheduleConfig());
        // The uniqueness check runs only when the name changes, so saving a campaign under its own
        // name does not collide with itself.
        if (!campaign.getName().equals(campaignDto.getName())
                && campaignRepository.existsByCompanyIdAndName(campaign.getCompanyId(), campaignDto.getName())) {
            throw new BusinessRuleViolationException("Campaign name already exists for this company");
        }
        // Name, description, type, social account and the three configurations are taken from the
        // DTO as given; no status, company or metric values are passed.
        campaign.update(campaignDto.getName(), campaignDto.getDescription(), campaignDto.getType(), campaignDto.getSocialAccountId(),
                campaignDto.getTargetConfig(), campaignDto.getActionConfig(), campaignDto.getScheduleConfig());
        return toDto(campaignRepository.save(campaign));
    }
    
    @Transactional
    public AutomationCampaignDto resumeCampaign(Long campaignId) {
        log.info("Resuming campaign: {}", campaignId);
        
        AutomationCampaign campaign = findCampaign(campaignId);
        campaign.resume();
        return toDto(campaignRepository.save(campaign));
    }
    
    @Transactional(readOnly = true)
    public Page<CampaignExecutionDto> getCampaignExecutions(
            Long campaignId, 
            Pageable pageable) {
        
        log.debug("Getting executions for campaign: {} with pagination", campaignId);
        
        AutomationCampaignId id = AutomationCampaignId.of(campaignId);
        // Paging is pushed to the repository as page number and size, while the total comes from a
        // separate count so the Page reports every execution of the campaign.
        List<CampaignExecutionDto> executions = executionRepository
                .findByCampaignIdWithPagination(id, pageable.getPageNumber(), pageable.getPageSize()).stream()
                .map(this::toDto)
                .toList();
        return new PageImpl<>(executions, pageable, executionRepository.countByCampaignId(id));
    }
    
    @Transactional(readOnly = true)
    public Map<String, Object> getCompanyStatistics(Long companyId) {
        log.debug("Getting company statistics for: {}", companyId);
        
        // Reuses getCampaignStatistics and flattens the record into a map; Map.of returns an
        // immutable map with no fixed key order.
        final CampaignStatisticsDto stats = getCampaignStatistics(companyId);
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
        
        // This method and getCampaignsReadyToEnd both use the server clock at call time as their
        // cutoff.
        return toDto(campaignRepository.findCampaignsForExecution(LocalDateTime.now()));
    }
    
    @Transactional(readOnly = true)
    public List<AutomationCampaignDto> getCampaignsReadyToEnd() {
        log.debug("Getting campaigns ready to end");
        
        return toDto(campaignRepository.findExpiredCampaigns(LocalDateTime.now()));
    }
    
    /**
     * This is the shared lookup for every id-based operation: it wraps the raw Long in the domain
     * id and turns an empty result into BusinessRuleViolationException.
     */
    private AutomationCampaign findCampaign(Long campaignId) {
        return campaignRepository.findById(AutomationCampaignId.of(campaignId))
                .orElseThrow(() -> new BusinessRuleViolationException("Campaign not found: " + campaignId));
    }
    
    /**
     * Keeps the repository order, and an empty result gives an empty list.
     */
    private List<AutomationCampaignDto> toDto(List<AutomationCampaign> campaigns) {
        return campaigns.stream().map(this::toDto).toList();
    }
    
    /**
     * Copies each exposed field one to one, so the DTO holds the aggregate's values as they were
     * at mapping time.
     */
    private AutomationCampaignDto toDto(AutomationCampaign campaign) {
        return AutomationCampaignDto.builder()
            .id(campaign.getId())
            .campaignCode(campaign.getCampaignCode())
            .companyId(campaign.getCompanyId())
            .socialAccountId(campaign.getSocialAccountId())
            .name(campaign.getName())
            .description(campaign.getDescription())
            .type(campaign.getType())
            .status(campaign.getStatus())
            .targetConfig(campaign.getTargetConfig())
            .actionConfig(campaign.getActionConfig())
            .scheduleConfig(campaign.getScheduleConfig())
            .totalPlannedActions(campaign.getTotalPlannedActions())
            .totalExecutedActions(campaign.getTotalExecutedActions())
            .successfulActions(campaign.getSuccessfulActions())
            .failedActions(campaign.getFailedActions())
            .active(campaign.isActive())
            .autoRestart(campaign.isAutoRestart())
            .lastExecutionDate(campaign.getLastExecutionDate())
            .createdAt(campaign.getCreatedAt())
            .updatedAt(campaign.getUpdatedAt())
            .build();
    }
    
    /**
     * Enum fields become their constant names, JSON columns become maps through readJson, and the
     * duration is turned from milliseconds into whole seconds by integer division, so 2500 ms
     * becomes 2 and anything under 1000 ms becomes 0; a null duration stays null.
     */
    private CampaignExecutionDto toDto(CampaignExecution execution) {
        return CampaignExecutionDto.builder()
            .id(execution.getId())
            .executionCode(execution.getExecutionCode())
            .campaignId(execution.getCampaignId())
            .targetUserId(execution.getTargetUserId())
            .targetPostId(execution.getTargetPostId())
            .actionType(execution.getActionType().name())
            .actionParameters(readJson(execution.getActionParams()))
            .status(execution.getStatus().name())
            .executionTime(execution.getActualExecutionDate())
            .durationSeconds(execution.getExecutionDurationMs() == null ? null : (int) (execution.getExecutionDurationMs() / 1000))
            .errorMessage(execution.getErrorMessage())
            .retryCount(execution.getRetryCount())
            .maxRetries(execution.getMaxRetries())
            .responseData(readJson(execution.getResultData()))
            .createdAt(execution.getCreatedAt())
            .build();
    }
    
    /**
     * A null value stays null, while stored text that cannot be read as a JSON object is rethrown
     * as IllegalStateException, which fails the whole mapping call rather than producing a partial
     * DTO.
     */
    private Map<String, Object> readJson(String json) {
        try {
            return json == null ? null : objectMapper.readValue(json, new TypeReference<Map<String, Object>>() { });
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Stored JSON cannot be read: " + json, e);
        }
    }
    
    // DTO para estatisticas
    public record CampaignStatisticsDto(
        long totalCampaigns,
        long activeCampaigns,
        long completedCampaigns,
        long draftCampaigns
    ) {
        /**
         * Any count not set on the builder stays 0 in the built record.
         */
        public static CampaignStatisticsDtoBuilder builder() {
            return new CampaignStatisticsDtoBuilder();
        }
        
        /**
         * A mutable holder whose setters return itself for chaining; build() copies the current
         * values into a new record, so one builder can produce several records.
         */
        public static class CampaignStatisticsDtoBuilder {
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
            
            public CampaignStatisticsDto build() {
                return new CampaignStatisticsDto(totalCampaigns, activeCampaigns, completedCampaigns, draftCampaigns);
            }
        }
    }
}
