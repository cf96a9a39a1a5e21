/*
 * Handles the basic interaction campaigns: it builds or loads Campaign aggregates, lets
 * CampaignDomainService check the creation, update, bulk-status and deletion rules, saves through
 * CampaignRepository and maps each result to a CampaignDTO. Raw Long ids from callers are wrapped
 * into CampaignId, UserId, BotId or SocialAccountId before each repository call. Queries return
 * DTO lists, or an Optional for lookup by id, while state changes go through findCampaignById,
 * which throws BusinessRuleViolationException for an unknown id. The class-level @Transactional
 * makes each public method a read-write transaction unless it is marked readOnly.
 */
package com.torletor.media.application.campaign.service;

import com.torletor.media.application.campaign.dto.BulkStatusChangeDTO;
import com.torletor.media.application.campaign.dto.CampaignDTO;
import com.torletor.media.application.campaign.dto.CreateCampaignDTO;
import com.torletor.media.application.campaign.dto.UpdateCampaignDTO;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.campaign.aggregate.Campaign;
import com.torletor.media.domain.campaign.repository.CampaignRepository;
import com.torletor.media.domain.campaign.service.CampaignDomainService;
import com.torletor.media.domain.campaign.valueobject.CampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CampaignApplicationService {

    private final CampaignRepository campaignRepository;
    private final CampaignDomainService campaignDomainService;

    public CampaignApplicationService(CampaignRepository campaignRepository,
                                    CampaignDomainService campaignDomainService) {
        this.campaignRepository = campaignRepository;
        this.campaignDomainService = campaignDomainService;
    }

    public CampaignDTO createCampaign(CreateCampaignDTO dto) {
        // The constructor takes only the identity, owner and type fields; the optional details are
        // applied afterwards, before validation sees the campaign.
        Campaign campaign = new Campaign(
            dto.name(),
            dto.description(),
            UserId.of(dto.userId()),
            SocialAccountId.of(dto.accountNetworkId()),
            BotId.of(dto.botId()),
            dto.typeInteration()
        );

        // Atualizar detalhes de interação se fornecidos
        if (dto.scriptId() != null) {
            // Interaction text and list are applied only when a script id is given, so text or a
            // list sent without a script id is dropped.
            campaign.updateInteractionDetails(dto.textInteration(), dto.scriptId(), dto.listId());
        }

        // Atualizar agendamento se fornecido
        if (dto.dateStart() != null || dto.dateEnd() != null) {
            // The schedule is set when either boundary date is present, and then all six schedule
            // values are passed, including nulls for any part not supplied.
            campaign.updateSchedule(dto.dateInteration(), dto.hourInteration(),
                                  dto.dateStart(), dto.hourStart(), dto.dateEnd(), dto.hourEnd());
        }

        // Validation runs on the fully assembled aggregate before saving, so a rejected campaign
        // is never persisted.
        campaignDomainService.validateCampaignCreation(campaign);

        Campaign savedCampaign = campaignRepository.save(campaign);
        return mapToDTO(savedCampaign);
    }

    public CampaignDTO updateCampaign(Long campaignId, UpdateCampaignDTO dto) {
        // Unlike creation, all three groups of fields are passed to the aggregate unconditionally,
        // nulls included.
        Campaign campaign = findCampaignById(campaignId);

        // The domain service gets the existing campaign together with the new name before anything
        // is changed.
        campaignDomainService.validateCampaignUpdate(campaign, dto.name());

        // Atualizar informações básicas
        campaign.updateBasicInfo(dto.name(), dto.description());

        // Atualizar detalhes de interação
        campaign.updateInteractionDetails(dto.textInteration(), dto.scriptId(), dto.listId());

        // Atualizar agendamento
        campaign.updateSchedule(dto.dateInteration(), dto.hourInteration(),
                              dto.dateStart(), dto.hourStart(), dto.dateEnd(), dto.hourEnd());

        Campaign savedCampaign = campaignRepository.save(campaign);
        return mapToDTO(savedCampaign);
    }

    @Transactional(readOnly = true)
    public Optional<CampaignDTO> getCampaignById(Long campaignId) {
        // An unknown id gives an empty Optional here instead of the exception thrown by the
        // state-changing methods.
        return campaignRepository.findById(CampaignId.of(campaignId))
            .map(this::mapToDTO);
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getCampaignsByUserId(Long userId) {
        return campaignRepository.findByUserId(UserId.of(userId))
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getCampaignsByUserIdAndStatus(Long userId, CampaignInteractionStatus status) {
        return campaignRepository.findByUserIdAndStatus(UserId.of(userId), status)
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getCampaignsByUserIdAndInteractionType(Long userId, CampaignInteractionType interactionType) {
        return campaignRepository.findByUserIdAndInteractionType(UserId.of(userId), interactionType)
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getCampaignsByBotId(Long botId) {
        return campaignRepository.findByBotId(BotId.of(botId))
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getCampaignsByAccountNetworkId(Long accountNetworkId) {
        return campaignRepository.findByAccountNetworkId(SocialAccountId.of(accountNetworkId))
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getActiveCampaigns() {
        return campaignRepository.findActiveCampaigns()
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getCampaignsScheduledForDate(LocalDate date) {
        return campaignRepository.findScheduledForDate(date)
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public List<CampaignDTO> getCampaignsByDateRange(Long userId, LocalDate startDate, LocalDate endDate) {
        return campaignRepository.findByUserIdAndDateRange(UserId.of(userId), startDate, endDate)
            .stream().map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    public CampaignDTO startCampaign(Long campaignId) {
        Campaign campaign = findCampaignById(campaignId);
        // Each lifecycle method leaves the transition check to the aggregate and saves only after
        // that call returns normally.
        campaign.start();
        Campaign savedCampaign = campaignRepository.save(campaign);
        return mapToDTO(savedCampaign);
    }

    public CampaignDTO pauseCampaign(Long campaignId) {
        Campaign campaign = findCampaignById(campaignId);
        campaign.pause();
        Campaign savedCampaign = campaignRepository.save(campaign);
        return mapToDTO(savedCampaign);
    }

    public CampaignDTO resumeCampaign(Long campaignId) {
        Campaign campaign = findCampaignById(campaignId);
        campaign.resume();
        Campaign savedCampaign = campaignRepository.save(campaign);
        return mapToDTO(savedCampaign);
    }

    public CampaignDTO completeCampaign(Long campaignId) {
        Campaign campaign = findCampaignById(campaignId);
        campaign.complete();
        Campaign savedCampaign = campaignRepository.save(campaign);
        return mapToDTO(savedCampaign);
    }

    public CampaignDTO cancelCampaign(Long campaignId) {
        Campaign campaign = findCampaignById(campaignId);
        campaign.cancel();
        Campaign savedCampaign = campaignRepository.save(campaign);
        return mapToDTO(savedCampaign);
    }

    public List<CampaignDTO> bulkStatusChange(BulkStatusChangeDTO dto, Long userId) {
        List<CampaignId> campaignIds = dto.campaignIds().stream()
            .map(CampaignId::of)
            .collect(Collectors.toList());

        // Validation sees the whole id list and the target status before any campaign is loaded or
        // changed.
        campaignDomainService.validateBulkStatusChange(campaignIds, dto.newStatus(), UserId.of(userId));

        // All campaigns are loaded before any status changes, so one missing id stops the batch
        // before any campaign is modified.
        List<Campaign> campaigns = campaignIds.stream()
            .map(id -> campaignRepository.findById(id)
                .orElseThrow(() -> new BusinessRuleViolationException("Campaign not found: " + id)))
            .collect(Collectors.toList());

        // The statuses are applied in memory first, then each campaign is saved one by one, and
        // the returned DTOs follow the order of the ids in the request.
        campaigns.forEach(campaign -> campaign.updateStatus(dto.newStatus()));

        List<Campaign> savedCampaigns = campaigns.stream()
            .map(campaignRepository::save)
            .collect(Collectors.toList());

        return savedCampaigns.stream()
            .map(this::mapToDTO)
            .collect(Collectors.toList());
    }

    public void deleteCampaign(Long campaignId) {
        // The existence check comes first, so an unknown id reports "not found" rather than a
        // deletion-rule failure.
        Campaign campaign = findCampaignById(campaignId);
        campaignDomainService.validateCampaignDeletion(campaign);
        campaignRepository.deleteById(CampaignId.of(campaignId));
    }

    @Transactional(readOnly = true)
    public CampaignDomainService.CampaignStatistics getCampaignStatistics(Long userId) {
        // The statistics are computed by the domain service, and this method only wraps the user
        // id.
        return campaignDomainService.getCampaignStatistics(UserId.of(userId));
    }

    @Transactional(readOnly = true)
    public CampaignInteractionType[] getInteractionTypes() {
        // values() returns a new array on each call, so callers cannot change the enum's own
        // constant list.
        return CampaignInteractionType.values();
    }

    @Transactional(readOnly = true)
    public CampaignInteractionStatus[] getInteractionStatuses() {
        return CampaignInteractionStatus.values();
    }

    /**
     * This is the shared lookup for update, lifecycle and delete operations.
     */
    private Campaign findCampaignById(Long campaignId) {
        return campaignRepository.findById(CampaignId.of(campaignId))
            .orElseThrow(() -> new BusinessRuleViolationException("Campaign not found: " + campaignId));
    }

    /**
     * Unwraps the id value objects into raw values and passes the fields in the order the
     * CampaignDTO constructor expects, version included.
     */
    private CampaignDTO mapToDTO(Campaign campaign) {
        return new CampaignDTO(
            campaign.getId().value(),
            campaign.getName(),
            campaign.getDescription(),
            campaign.getUserId().value(),
            campaign.getAccountNetworkId().value(),
            campaign.getBotId().value(),
            campaign.getScriptId(),
            campaign.getListId(),
            campaign.getTypeInteration(),
            campaign.getStatusInteration(),
            campaign.getDateInteration(),
            campaign.getHourInteration(),
            campaign.getTextInteration(),
            campaign.getDateStart(),
            campaign.getHourStart(),
            campaign.getDateEnd(),
            campaign.getHourEnd(),
            campaign.getCreatedAt(),
            campaign.getUpdatedAt(),
            campaign.getVersion()
        );
    }
}
