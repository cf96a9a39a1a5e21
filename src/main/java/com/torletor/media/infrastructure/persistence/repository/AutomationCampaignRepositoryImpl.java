/*
 * Implements the domain campaign repository on top of the Spring Data interface, converting
 * between the AutomationCampaign aggregate and AutomationCampaignEntity in both directions. Most
 * reads first resolve the caller's company and user ids from AuthenticationService. They pass them
 * to a query whose EXISTS clause requires that user to belong to that company, then map the
 * returned rows to aggregates. Several methods narrow a broader query in memory. A few, such as
 * save, deleteById and countActiveCampaigns, call the JPA repository without any identity ids.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.campaign.aggregate.AutomationCampaign;
import com.torletor.media.domain.campaign.repository.AutomationCampaignRepository;
import com.torletor.media.domain.campaign.valueobject.AutomationCampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.campaign.valueobject.ScheduleConfiguration;
import com.torletor.media.infrastructure.persistence.entity.AutomationCampaignEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Repository;

/**
 * Implementação do repositório de campanhas usando JPA.
 */
@Repository
@RequiredArgsConstructor
public class AutomationCampaignRepositoryImpl implements AutomationCampaignRepository {
    
    /**
     * Spring Data interface for campaign entities; the Lombok constructor injects both final
     * fields.
     */
    private final AutomationCampaignJpaRepository jpaRepository;
    /**
     * Supplies the authenticated user's ids that scope most queries in this class.
     */
    private final AuthenticationService authenticationService;
    
    // === MÉTODOS AUXILIARES PARA SEGURANÇA ===
    
    /**
     * Obtém o ID do usuário autenticado.
     */
    private Long getCurrentUserId() {
        // Called afresh on each use, so a method that needs both ids asks the authentication
        // service twice.
        return authenticationService.getAuthenticatedUserInfo().getUserIdAsLong();
    }
    
    /**
     * Obtém o company ID do usuário autenticado.
     */
    private Long getCurrentCompanyId() {
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }
    
    @Override
    public AutomationCampaign save(AutomationCampaign campaign) {
        // The entity returned by save, not the one passed in, is mapped back, so an id assigned on
        // insert shows up in the result; a null id on the aggregate makes Spring Data treat the
        // entity as new.
        return mapToDomain(jpaRepository.save(mapToEntity(campaign)));
    }
    
    @Override
    public Optional<AutomationCampaign> findById(AutomationCampaignId campaignId) {
        // Empty both when no row has the id and when the current user is not in the current
        // company, so callers cannot tell the two apart.
        return jpaRepository.findByIdAndCompanyIdAndUserId(campaignId.getValue(), getCurrentCompanyId(), getCurrentUserId())
                .map(this::mapToDomain);
    }
    
    @Override
    public Optional<AutomationCampaign> findByCampaignCode(String campaignCode) {
        return jpaRepository.findByCampaignCodeAndCompanyIdAndUserId(campaignCode, getCurrentCompanyId(), getCurrentUserId())
                .map(this::mapToDomain);
    }
    
    @Override
    public void deleteById(AutomationCampaignId campaignId) {
        jpaRepository.deleteById(campaignId.getValue());
    }
    
    @Override
    public boolean existsById(AutomationCampaignId campaignId) {
        // Checks by raw id alone, so it can return true for an id that findById, which adds
        // company and user conditions, returns empty for.
        return jpaRepository.existsById(campaignId.getValue());
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyId(Long companyId) {
        // The companyId comes from the caller, but the EXISTS clause ties it to the current user:
        // a user of company 7 asking for company 9 gets an empty list.
        return mapToDomain(jpaRepository.findByCompanyIdAndUserId(companyId, getCurrentUserId()));
    }
    
    @Override
    public List<AutomationCampaign> findBySocialAccountId(Long socialAccountId) {
        return mapToDomain(jpaRepository.findBySocialAccountIdAndCompanyIdAndUserId(socialAccountId, getCurrentCompanyId(), getCurrentUserId()));
    }
    
    @Override
    public List<AutomationCampaign> findByStatus(CampaignStatus status) {
        // Uses the authenticated company rather than a parameter, then goes through the same
        // user-checked query as findByCompanyIdAndStatus.
        return findByCompanyIdAndStatus(getCurrentCompanyId(), status);
    }
    
    @Override
    public List<AutomationCampaign> findByType(CampaignType type) {
        return findByCompanyIdAndType(getCurrentCompanyId(), type);
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyIdAndStatus(Long companyId, CampaignStatus status) {
        return mapToDomain(jpaRepository.findByCompanyIdAndStatusAndUserId(companyId, mapToEntityStatus(status), getCurrentUserId()));
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyIdAndType(Long companyId, CampaignType type) {
        // The type is stored as its enum constant name, so the query compares against type.name();
        // a null type throws here.
        return mapToDomain(jpaRepository.findByCompanyIdAndCampaignTypeAndUserId(companyId, type.name(), getCurrentUserId()));
    }
    
    @Override
    public Optional<AutomationCampaign> findByCompanyIdAndName(Long companyId, String name) {
        // Loads every campaign of the company and scans them in memory; the first match in query
        // order wins, and a campaign with a null name throws in equals.
        return findByCompanyId(companyId).stream().filter(campaign -> campaign.getName().equals(name)).findFirst();
    }
    
    @Override
    public boolean existsByCompanyIdAndName(Long companyId, String name) {
        // Answers via COUNT(c) > 0 for the given company; no user id is passed.
        return jpaRepository.existsByCompanyIdAndName(companyId, name);
    }
    
    /**
     * The stream calls campaignCode.equals, so a null argument throws once any row exists; with no
     * rows the result is false.
     */
    @Override
    public boolean existsByCampaignCode(String campaignCode) {
        // Verifica em todas as empresas
        return jpaRepository.findAll().stream()
                .anyMatch(entity -> campaignCode.equals(entity.getCampaignCode()));
    }
    
    @Override
    public List<AutomationCampaign> findActiveCampaigns() {
        // Filters on the isActive flag, not on status, so a PAUSED campaign with the flag set is
        // included.
        return mapToDomain(jpaRepository.findActiveCampaignsByCompanyIdAndUserId(getCurrentCompanyId(), getCurrentUserId()));
    }
    
    /**
     * The query covers plannedStartDate <= to and the filter drops starts before from, so both
     * bounds are inclusive: with from 10:00 and to 12:00, starts at 10:00 and 12:00 are kept and
     * 09:59 is dropped. Rows with a null planned start fail the SQL comparison, so getStartDate()
     * is never null in the filter.
     */
    @Override
    public List<AutomationCampaign> findScheduledCampaigns(LocalDateTime from, LocalDateTime to) {
        // Draft campaigns of the current company whose planned start lies between from and to.
        return mapToDomain(jpaRepository.findScheduledToStartByCompanyIdAndUserId(getCurrentCompanyId(), to,
                AutomationCampaignEntity.CampaignStatusEntity.DRAFT, getCurrentUserId())).stream()
                .filter(campaign -> !campaign.getScheduleConfig().getStartDate().isBefore(from))
                .toList();
    }
    
    /**
     * The query takes only the company id, with no user clause, and the status is fixed to ACTIVE.
     */
    @Override
    public List<AutomationCampaign> findExpiredCampaigns(LocalDateTime before) {
        // Active campaigns of the current company whose planned end is at or before the date.
        return mapToDomain(jpaRepository.findCampaignsToEndByCompanyId(AutomationCampaignEntity.CampaignStatusEntity.ACTIVE,
                before, getCurrentCompanyId()));
    }
    
    @Override
    public List<AutomationCampaign> findCampaignsRequiringExecution() {
        // Returns the ACTIVE campaigns of the authenticated company; planned dates and working
        // hours play no part.
        return findByStatus(CampaignStatus.ACTIVE);
    }
    
    @Override
    public List<AutomationCampaign> findByCompanyIdWithPagination(Long companyId, int page, int size) {
        // PageRequest.of rejects a negative page or a size below one with
        // IllegalArgumentException; only the page content is returned, so the total count is
        // dropped.
        return mapToDomain(jpaRepository.findByCompanyIdAndUserId(companyId, getCurrentUserId(), PageRequest.of(page, size)).getContent());
    }
    
    @Override
    public List<AutomationCampaign> findByStatusWithPagination(CampaignStatus status, int page, int size) {
        // Pages in memory over the full status list; the long cast keeps page * size from
        // overflowing int. For example, page 2 and size 10 skip 20 campaigns and return items 20
        // to 29.
        return findByStatus(status).stream().skip((long) page * size).limit(size).toList();
    }
    
    @Override
    public long countByCompanyId(Long companyId) {
        // Returns 0 when the user is outside that company, because the EXISTS clause then matches
        // no row.
        return jpaRepository.countByCompanyIdAndUserId(companyId, getCurrentUserId());
    }
    
    @Override
    public long countByCompanyIdAndStatus(Long companyId, CampaignStatus status) {
        AutomationCampaignEntity.CampaignStatusEntity entityStatus = mapToEntityStatus(status);
        return jpaRepository.countByCompanyIdAndStatusAndUserId(companyId, entityStatus, getCurrentUserId());
    }
    
    @Override
    public long countActiveCampaigns() {
        // Counts ACTIVE campaigns across all companies.
        return jpaRepository.countByStatus(AutomationCampaignEntity.CampaignStatusEntity.ACTIVE);
    }
    
    @Override
    public List<AutomationCampaign> findCampaignsForExecution(LocalDateTime executionTime) {
        // Draft, enabled campaigns of the current company whose planned start has come.
        Long companyId = getCurrentCompanyId();
        // findCampaignsToStart is not company-scoped, so rows of every company with isActive true
        // are loaded and mapped before the company filter; companyId must be non-null, as equals
        // is called on it.
        return mapToDomain(jpaRepository.findCampaignsToStart(AutomationCampaignEntity.CampaignStatusEntity.DRAFT, executionTime)).stream()
                .filter(campaign -> companyId.equals(campaign.getCompanyId()))
                .toList();
    }
    
    @Override
    public List<AutomationCampaign> findCampaignsByDateRange(LocalDateTime startDate, LocalDateTime endDate) {
        // The query uses BETWEEN, so a createdAt equal to either bound is included.
        return mapToDomain(jpaRepository.findByCompanyIdAndDateRangeAndUserId(getCurrentCompanyId(), startDate, endDate, getCurrentUserId()));
    }
    
    // === MÉTODOS AUXILIARES ===
    
    private List<AutomationCampaign> mapToDomain(List<AutomationCampaignEntity> entities) {
        // Keeps the order of the query result.
        return entities.stream().map(this::mapToDomain).toList();
    }
    
    private AutomationCampaign mapToDomain(AutomationCampaignEntity entity) {
        // Fields copy one to one except the schedule, which is rebuilt from the flat planned-date,
        // working-hour and limit columns. Type and status go through enum valueOf: an unknown
        // stored type name throws IllegalArgumentException, a null type stays null, and a null
        // status throws.
        return AutomationCampaign.builder()
                .id(entity.getId())
                .campaignCode(entity.getCampaignCode())
                .companyId(entity.getCompanyId())
                .socialAccountId(entity.getSocialAccountId())
                .name(entity.getName())
                .description(entity.getDescription())
                .type(entity.getCampaignType() == null ? null : CampaignType.valueOf(entity.getCampaignType()))
                .status(CampaignStatus.valueOf(entity.getStatus().name()))
                .targetConfig(entity.getTargetConfig())
                .actionConfig(entity.getActionConfig())
                .scheduleConfig(ScheduleConfiguration.builder()
                        .startDate(entity.getPlannedStartDate())
                        .endDate(entity.getPlannedEndDate())
                        .workingHoursStart(entity.getWorkingHoursStart())
                        .workingHoursEnd(entity.getWorkingHoursEnd())
                        .dailyLimit(entity.getDailyLimit())
                        .hourlyLimit(entity.getHourlyLimit())
                        .actionsPerHour(entity.getActionsPerHour())
                        .build())
                .totalPlannedActions(entity.getTotalPlannedActions())
                .totalExecutedActions(entity.getTotalExecutedActions())
                .successfulActions(entity.getSuccessfulActions())
                .failedActions(entity.getFailedActions())
                .isActive(entity.getIsActive())
                .autoRestart(entity.getAutoRestart())
                .lastExecutionDate(entity.getLastExecutionDate())
                .createdAt(entity.getCreatedAt())
                .updatedAt(entity.getUpdatedAt())
                .build();
    }
    
    private AutomationCampaignEntity mapToEntity(AutomationCampaign campaign) {
        // The aggregate must carry a schedule, since its getters are read below without a null
        // check.
        ScheduleConfiguration schedule = campaign.getScheduleConfig();
        // Flattens the schedule back into the entity columns that mapToDomain reads, so a field
        // added to one mapper must be added to the other to survive a save and reload.
        return AutomationCampaignEntity.builder()
                .id(campaign.getId())
                .campaignCode(campaign.getCampaignCode())
                .companyId(campaign.getCompanyId())
                .socialAccountId(campaign.getSocialAccountId())
                .name(campaign.getName())
                .description(campaign.getDescription())
                .campaignType(campaign.getType() == null ? null : campaign.getType().name())
                .status(mapToEntityStatus(campaign.getStatus()))
                .targetConfig(campaign.getTargetConfig())
                .actionConfig(campaign.getActionConfig())
                .plannedStartDate(schedule.getStartDate())
                .plannedEndDate(schedule.getEndDate())
                .workingHoursStart(schedule.getWorkingHoursStart())
                .workingHoursEnd(schedule.getWorkingHoursEnd())
                .dailyLimit(schedule.getDailyLimit())
                .hourlyLimit(schedule.getHourlyLimit())
                .actionsPerHour(schedule.getActionsPerHour())
                .totalPlannedActions(campaign.getTotalPlannedActions())
                .totalExecutedActions(campaign.getTotalExecutedActions())
                .successfulActions(campaign.getSuccessfulActions())
                .failedActions(campaign.getFailedActions())
                .isActive(campaign.isActive())
                .autoRestart(campaign.isAutoRestart())
                .lastExecutionDate(campaign.getLastExecutionDate())
                .createdAt(campaign.getCreatedAt())
                .updatedAt(campaign.getUpdatedAt())
                .build();
    }
    
    private AutomationCampaignEntity.CampaignStatusEntity mapToEntityStatus(CampaignStatus domainStatus) {
        // A switch expression over the enum with no default, so adding a domain status without a
        // case here stops compilation; a null status throws NullPointerException.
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
