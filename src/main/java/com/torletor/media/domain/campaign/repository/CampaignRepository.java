package com.torletor.media.domain.campaign.repository;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.campaign.aggregate.Campaign;
import com.torletor.media.domain.campaign.valueobject.CampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Persistence contract for Campaign aggregates, each owned by a user. Date-only finders take
 * LocalDate for calendar-day queries, while execution, start and stop finders take a LocalDateTime
 * instant. CampaignDomainService depends on existsByUserIdAndName and countByUserIdAndStatus for
 * its creation and update rules, and passes the current time to findCampaignsToStart and
 * findCampaignsToStop. Implementations should keep those lookups consistent with save, or
 * duplicate-name and limit checks may pass wrongly.
 */
public interface CampaignRepository {

    /**
     * Salva uma campanha
     */
    Campaign save(Campaign campaign);

    /**
     * Busca uma campanha por ID
     */
    Optional<Campaign> findById(CampaignId id);

    /**
     * Busca campanhas por usuário
     */
    List<Campaign> findByUserId(UserId userId);

    /**
     * Busca campanhas por usuário e status
     */
    List<Campaign> findByUserIdAndStatus(UserId userId, CampaignInteractionStatus status);

    /**
     * Busca campanhas por usuário e tipo
     */
    List<Campaign> findByUserIdAndInteractionType(UserId userId, CampaignInteractionType interactionType);

    /**
     * Busca campanhas por bot
     */
    List<Campaign> findByBotId(BotId botId);

    /**
     * Busca campanhas por conta de rede social
     */
    List<Campaign> findByAccountNetworkId(SocialAccountId accountNetworkId);

    /**
     * Busca campanhas ativas
     */
    List<Campaign> findActiveCampaigns();

    /**
     * Busca campanhas programadas para uma data específica
     */
    List<Campaign> findScheduledForDate(LocalDate date);

    /**
     * Busca campanhas em período de execução
     */
    List<Campaign> findInExecutionPeriod(LocalDateTime dateTime);

    /**
     * Busca campanhas por período de datas
     */
    List<Campaign> findByDateRange(LocalDate startDate, LocalDate endDate);

    /**
     * Busca campanhas por usuário em um período
     */
    List<Campaign> findByUserIdAndDateRange(UserId userId, LocalDate startDate, LocalDate endDate);

    /**
     * Busca campanhas que devem iniciar automaticamente
     */
    List<Campaign> findCampaignsToStart(LocalDateTime dateTime);

    /**
     * Busca campanhas que devem parar automaticamente
     */
    List<Campaign> findCampaignsToStop(LocalDateTime dateTime);

    /**
     * Verifica se campanha com nome já existe para o usuário
     */
    boolean existsByUserIdAndName(UserId userId, String name);

    /**
     * Conta campanhas por usuário
     */
    long countByUserId(UserId userId);

    /**
     * Conta campanhas por usuário e status
     */
    long countByUserIdAndStatus(UserId userId, CampaignInteractionStatus status);

    /**
     * Remove uma campanha
     */
    void deleteById(CampaignId id);

    /**
     * Verifica se campanha existe
     */
    boolean existsById(CampaignId id);
}
