/*
 * Application-layer entry point for interaction records: it turns raw Long ids and DTO fields into
 * domain value objects and hands creation, validation, statistics and bulk bot association to
 * InteractionRecordDomainService. It calls InteractionRecordRepository directly for saving,
 * lookups and deletion. Every returned record passes through mapToDTO, so callers never receive
 * the aggregate itself. The class-level @Transactional makes the writing methods transactional,
 * while each query method overrides it with a read-only transaction.
 */
package com.torletor.media.application.interactionrecord.service;

import com.torletor.media.application.interactionrecord.dto.CreateInteractionRecordDTO;
import com.torletor.media.application.interactionrecord.dto.InteractionRecordDTO;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.interactionrecord.aggregate.InteractionRecord;
import com.torletor.media.domain.interactionrecord.repository.InteractionRecordRepository;
import com.torletor.media.domain.interactionrecord.service.InteractionRecordDomainService;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionRecordId;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serviço de aplicação para o agregado InteractionRecord.
 * Responsável por orquestrar a criação e consulta de registros de interação.
 */
@Service
@Transactional
public class InteractionRecordApplicationService {

    /**
     * Persistence port used for saving, every lookup and deletion; statistics and bulk bot
     * association go through the domain service instead.
     */
    private final InteractionRecordRepository interactionRecordRepository;
    /**
     * Owns creation of the aggregate, its business-rule validation, statistics calculation and
     * bulk association of interactions with a bot.
     */
    private final InteractionRecordDomainService domainService;

    public InteractionRecordApplicationService(
            InteractionRecordRepository interactionRecordRepository,
            InteractionRecordDomainService domainService) {
        this.interactionRecordRepository = interactionRecordRepository;
        this.domainService = domainService;
    }

    /**
     * Criar um novo registro de interação
     */
    public InteractionRecordDTO createInteractionRecord(CreateInteractionRecordDTO dto) {
        // Criar o registro de interação
        CompanyId companyId = CompanyId.of(dto.companyId());
        
        // The domain service builds the aggregate from the company and four required DTO fields;
        // everything after this point is optional enrichment of that same instance before it is
        // validated and saved.
        InteractionRecord interactionRecord = domainService.createInteraction(
                companyId,
                dto.targetAccount(),
                dto.interactionType(),
                dto.originAccount(),
                dto.botName()
        );

        // Configurar metadados se fornecidos
        if (hasMetadata(dto)) {
            // Called when at least one of the five metadata fields is present, and all five are
            // passed as given: a DTO with only hashtags set reaches updateMetadata with platform,
            // postId, commentText and mediaUrl as null.
            interactionRecord.updateMetadata(
                    dto.platform(),
                    dto.postId(),
                    dto.commentText(),
                    dto.hashtags(),
                    dto.mediaUrl()
            );
        }

        // Associar com bot se fornecido
        if (dto.botId() != null) {
            // The bot and social-account links are independent, so either, both or neither may be
            // set depending on which ids the DTO carries.
            interactionRecord.associateWithBot(BotId.of(dto.botId()));
        }

        // Associar com conta social se fornecida
        if (dto.socialAccountOriginId() != null) {
            interactionRecord.associateWithSocialAccount(SocialAccountId.of(dto.socialAccountOriginId()));
        }

        // Configurar métricas de analytics se fornecidas
        if (hasAnalytics(dto)) {
            // Same pattern as metadata: one non-null value among engagementScore, reachCount and
            // impressionCount is enough, and the other two go in as null.
            interactionRecord.updateAnalytics(
                    dto.engagementScore(),
                    dto.reachCount(),
                    dto.impressionCount()
            );
        }

        // Validar regras de negócio
        domainService.validateInteractionRules(interactionRecord);

        // Persistir
        InteractionRecord savedRecord = interactionRecordRepository.save(interactionRecord);
        // Validation runs after every optional update, so the rules see the fully enriched record,
        // and a rejected record never reaches save; the DTO is built from the instance that save
        // returns rather than from the local one.
        return mapToDTO(savedRecord);
    }

    /**
     * Buscar registro de interação por ID
     */
    @Transactional(readOnly = true)
    public Optional<InteractionRecordDTO> getById(Long id) {
        InteractionRecordId recordId = InteractionRecordId.of(id);
        // Yields an empty Optional when the repository has no record for the id, instead of
        // throwing.
        return interactionRecordRepository.findById(recordId)
                .map(this::mapToDTO);
    }

    /**
     * Buscar registros de interação por empresa
     */
    @Transactional(readOnly = true)
    public List<InteractionRecordDTO> getByCompanyId(Long companyId) {
        CompanyId companyIdVO = CompanyId.of(companyId);
        // Each list query follows the same shape: wrap the raw id in its value object, query the
        // repository, and map every aggregate through mapToDTO; no matches give an empty list.
        return interactionRecordRepository.findByCompanyId(companyIdVO).stream()
                .map(this::mapToDTO)
                .collect(Collectors.toList());
    }

    /**
     * Buscar registros de interação por empresa e período
     */
    @Transactional(readOnly = true)
    public List<InteractionRecordDTO> getByCompanyIdAndDateRange(Long companyId, LocalDateTime startDate, LocalDateTime endDate) {
        CompanyId companyIdVO = CompanyId.of(companyId);
        // Start and end dates are passed to the repository unchanged, so whether the bounds are
        // inclusive is decided there.
        return interactionRecordRepository.findByCompanyIdAndDateRange(companyIdVO, startDate, endDate).stream()
                .map(this::mapToDTO)
                .collect(Collectors.toList());
    }

    /**
     * Buscar registros de interação por bot
     */
    @Transactional(readOnly = true)
    public List<InteractionRecordDTO> getByBotId(Long botId) {
        BotId botIdVO = BotId.of(botId);
        return interactionRecordRepository.findByBotId(botIdVO).stream()
                .map(this::mapToDTO)
                .collect(Collectors.toList());
    }

    /**
     * Buscar registros de interação por tipo
     */
    @Transactional(readOnly = true)
    public List<InteractionRecordDTO> getByInteractionType(Long companyId, InteractionType interactionType) {
        CompanyId companyIdVO = CompanyId.of(companyId);
        // The type filter is always scoped to one company; this service offers no cross-company
        // lookup by type.
        return interactionRecordRepository.findByCompanyIdAndInteractionType(companyIdVO, interactionType).stream()
                .map(this::mapToDTO)
                .collect(Collectors.toList());
    }

    /**
     * Obter estatísticas de interação
     */
    @Transactional(readOnly = true)
    public InteractionRecordDomainService.InteractionStatistics getStatistics(
            Long companyId, LocalDateTime startDate, LocalDateTime endDate) {
        
        CompanyId companyIdVO = CompanyId.of(companyId);
        // Statistics come from the domain service rather than the repository, and are returned as
        // its nested InteractionStatistics type without conversion to a DTO.
        return domainService.calculateStatistics(companyIdVO, startDate, endDate);
    }

    /**
     * Buscar interações recentes
     */
    @Transactional(readOnly = true)
    public List<InteractionRecordDTO> getRecentInteractions(Long companyId, int limit) {
        CompanyId companyIdVO = CompanyId.of(companyId);
        // The limit is handed to the repository untouched; this method does not check it for zero
        // or negative values.
        return interactionRecordRepository.findRecentInteractionsByCompanyId(companyIdVO, limit).stream()
                .map(this::mapToDTO)
                .collect(Collectors.toList());
    }

    /**
     * Associar interações com bot
     */
    public void associateWithBot(Long companyId, String botName, Long botId) {
        CompanyId companyIdVO = CompanyId.of(companyId);
        BotId botIdVO = BotId.of(botId);
        // Bulk operation delegated entirely to the domain service, which receives the company, the
        // bot name and the bot id; it runs in the class-level write transaction.
        domainService.associateInteractionsWithBot(companyIdVO, botName, botIdVO);
    }

    /**
     * Excluir registro de interação
     */
    public void deleteById(Long id) {
        InteractionRecordId recordId = InteractionRecordId.of(id);
        // Runs in the write transaction; what happens for an id with no record depends on the
        // repository implementation.
        interactionRecordRepository.deleteById(recordId);
    }

    // Métodos auxiliares
    
    private boolean hasMetadata(CreateInteractionRecordDTO dto) {
        // True as soon as any single metadata field is non-null; when all five are null,
        // updateMetadata is skipped and the aggregate keeps what createInteraction gave it.
        return dto.platform() != null || dto.postId() != null || 
               dto.commentText() != null || dto.hashtags() != null || 
               dto.mediaUrl() != null;
    }

    private boolean hasAnalytics(CreateInteractionRecordDTO dto) {
        return dto.engagementScore() != null || dto.reachCount() != null || 
               dto.impressionCount() != null;
    }

    private InteractionRecordDTO mapToDTO(InteractionRecord record) {
        // Constructor arguments are positional and must follow the InteractionRecordDTO component
        // order; botId and socialAccountOriginId are null-checked because those associations are
        // optional and unwrap to null when absent, while id and companyId are unwrapped directly.
        return new InteractionRecordDTO(
                record.getId().value(),
                record.getCompanyId().value(),
                record.getBotId() != null ? record.getBotId().value() : null,
                record.getSocialAccountOriginId() != null ? record.getSocialAccountOriginId().value() : null,
                record.getInteractionDate(),
                record.getInteractionTime(),
                record.getInteractionDateTime(),
                record.getTargetAccount(),
                record.getInteractionType(),
                record.getOriginAccount(),
                record.getBotName(),
                record.getPlatform(),
                record.getPostId(),
                record.getCommentText(),
                record.getHashtags(),
                record.getMediaUrl(),
                record.isSuccess(),
                record.getErrorMessage(),
                record.getEngagementScore(),
                record.getReachCount(),
                record.getImpressionCount(),
                record.getCreatedAt(),
                record.getUpdatedAt(),
                record.getVersion()
        );
    }
}
