/*
 * Builds and checks automation campaigns and their executions before they are stored or run.
 * createCampaign first rejects a name already used in the company, then checks the three
 * configurations, then draws an unused code, and only then builds a DRAFT campaign with zeroed
 * counters and saves it. The repository is the only shared state, used for the uniqueness checks
 * and that single save. createExecution builds a PENDING execution without saving it, while
 * canExecuteNow and validateRateLimits only read a campaign's schedule. Every rule failure is
 * thrown as BusinessRuleViolationException.
 */
package com.torletor.media.domain.campaign.service;

import com.torletor.media.domain.campaign.aggregate.AutomationCampaign;
import com.torletor.media.domain.campaign.entity.CampaignExecution;
import com.torletor.media.domain.campaign.repository.AutomationCampaignRepository;
import com.torletor.media.domain.campaign.valueobject.ActionConfiguration;
import com.torletor.media.domain.campaign.valueobject.ActionType;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.campaign.valueobject.ExecutionStatus;
import com.torletor.media.domain.campaign.valueobject.ScheduleConfiguration;
import com.torletor.media.domain.campaign.valueobject.TargetConfiguration;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Domain Service para lógica de negócio de campanhas de automação
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class AutomationCampaignDomainService {

    /**
     * Injected through the Lombok-generated constructor; backs the name and code lookups and the
     * save in createCampaign.
     */
    private final AutomationCampaignRepository campaignRepository;

    /**
     * Cria campanha de automação
     */
    public AutomationCampaign createCampaign(
            Long companyId,
            Long socialAccountId,
            String name,
            String description,
            CampaignType type,
            TargetConfiguration targetConfig,
            ActionConfiguration actionConfig,
            ScheduleConfiguration scheduleConfig) {
        
        // Validar regras de negócio
        validateCampaignName(companyId, name);
        // Runs after the name check, so a duplicate name is reported even when configurations are
        // also missing; nothing is saved if either check throws.
        validateConfigurations(targetConfig, actionConfig, scheduleConfig);
        
        // Gerar código único
        String campaignCode = generateUniqueCampaignCode();
        
        // Criar campanha
        AutomationCampaign campaign = AutomationCampaign.builder()
                .campaignCode(campaignCode)
                .companyId(companyId)
                .socialAccountId(socialAccountId)
                .name(name)
                .description(description)
                .type(type)
                .status(CampaignStatus.DRAFT)
                .targetConfig(targetConfig)
                .actionConfig(actionConfig)
                .scheduleConfig(scheduleConfig)
                .totalPlannedActions(0)
                .totalExecutedActions(0)
                .successfulActions(0)
                .failedActions(0)
                .isActive(true)
                .autoRestart(false)
                .createdAt(LocalDateTime.now())
                .updatedAt(LocalDateTime.now())
                .build();
        
        // Returns what the repository hands back from save, not the builder's object.
        return campaignRepository.save(campaign);
    }

    /**
     * Valida configurações da campanha
     */
    public void validateConfigurations(
            TargetConfiguration targetConfig,
            ActionConfiguration actionConfig,
            ScheduleConfiguration scheduleConfig) {
        
        // Validar configuração de alvos
        if (targetConfig == null) {
            // The three null checks must come first, because the criteria checks below call
            // methods on these objects.
            throw new BusinessRuleViolationException("Target configuration is required");
        }
        
        // Validar configuração de ações
        if (actionConfig == null) {
            throw new BusinessRuleViolationException("Action configuration is required");
        }
        
        // Validar configuração de agendamento
        if (scheduleConfig == null) {
            throw new BusinessRuleViolationException("Schedule configuration is required");
        }
        
        // Validar se há pelo menos um critério de segmentação
        if (!targetConfig.hasTargetUsers() && !targetConfig.hasTargetHashtags() && !targetConfig.hasTargetLocations()) {
            // Passes when any one of users, hashtags or locations is set; a configuration with
            // only hashtags is accepted.
            throw new BusinessRuleViolationException("At least one target criteria must be defined");
        }
        
        // Validar se há pelo menos uma ação permitida
        if (actionConfig.getAllowedActions() == null || actionConfig.getAllowedActions().isEmpty()) {
            // A null list and an empty list are both rejected.
            throw new BusinessRuleViolationException("At least one action must be defined");
        }
        
        // Validar período de agendamento
        if (scheduleConfig.getStartDate() != null && scheduleConfig.getEndDate() != null) {
            // Compared only when both dates are set; equal dates pass because isBefore is false
            // for the same instant.
            if (scheduleConfig.getEndDate().isBefore(scheduleConfig.getStartDate())) {
                throw new BusinessRuleViolationException("End date must be after start date");
            }
        }
    }

    /**
     * Cria execução de campanha
     */
    public CampaignExecution createExecution(
            Long campaignId,
            ActionType actionType,
            String targetUserId,
            String targetPostId) {
        
        // Gerar código único
        String executionCode = generateUniqueExecutionCode();
        
        // Criar execução
        CampaignExecution execution = CampaignExecution.builder()
                .executionCode(executionCode)
                .campaignId(campaignId)
                .actionType(actionType)
                .status(ExecutionStatus.PENDING)
                .targetUserId(targetUserId)
                .targetPostId(targetPostId)
                .plannedExecutionDate(LocalDateTime.now())
                .retryCount(0)
                .maxRetries(3)
                .createdAt(LocalDateTime.now())
                .build();
        
        // Returned unsaved, so the caller must persist it; its code is not checked against stored
        // executions.
        return execution;
    }

    /**
     * Valida se campanha pode ser executada agora
     */
    public boolean canExecuteNow(AutomationCampaign campaign) {
        // Verificar se campanha está ativa
        if (!campaign.isActive()) {
            // An inactive campaign is refused before its schedule is looked at.
            return false;
        }
        
        // Sem agendamento, a campanha pode executar a qualquer momento
        ScheduleConfiguration scheduleConfig = campaign.getScheduleConfig();
        if (scheduleConfig == null) {
            // No schedule means no time restriction at all.
            return true;
        }
        
        // Verificar se está dentro do período ativo
        if (!scheduleConfig.isWithinSchedulePeriod()) {
            // The period and the working hours must both hold; failing either one returns false.
            return false;
        }
        
        // Verificar horário de funcionamento
        if (!scheduleConfig.isWithinWorkingHours()) {
            return false;
        }
        
        return true;
    }

    /**
     * Valida limites de rate limiting
     */
    public boolean validateRateLimits(AutomationCampaign campaign, int plannedActions) {
        ScheduleConfiguration scheduleConfig = campaign.getScheduleConfig();
        if (scheduleConfig == null) {
            // With no schedule there is no limit to enforce.
            return true;
        }
        
        // Verificar limite diário (simplificado)
        if (scheduleConfig.getDailyLimit() != null) {
            // Inclusive comparison of the given count only, ignoring actions already executed:
            // with a limit of 100, 100 planned passes and 101 fails.
            return plannedActions <= scheduleConfig.getDailyLimit();
        }
        
        return true;
    }

    private void validateCampaignName(Long companyId, String name) {
        // Uniqueness is per company, so two companies may use the same name.
        if (campaignRepository.existsByCompanyIdAndName(companyId, name)) {
            throw new BusinessRuleViolationException("Campaign name already exists for this company");
        }
    }

    private String generateUniqueCampaignCode() {
        String code;
        do {
            // Keeps the first 8 characters of the UUID string, uppercased, giving a 12-character
            // code; it loops until the repository reports the code unused, though the check and
            // the later save are separate calls.
            code = "CAM-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        } while (campaignRepository.existsByCampaignCode(code));
        return code;
    }

    private String generateUniqueExecutionCode() {
        // Same shape as the campaign code, but with no repository lookup for an existing match.
        return "EXE-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }
}
