package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.campaign.aggregate.Campaign;
import com.torletor.media.domain.campaign.repository.CampaignRepository;
import com.torletor.media.domain.campaign.valueobject.CampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.CampaignEntity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

/**
 * Implementação do repositório de campanhas usando JPA.
 */
@Repository
@RequiredArgsConstructor
public class CampaignRepositoryImpl implements CampaignRepository {

    private final CampaignJpaRepository jpaRepository;

    @Override
    public Campaign save(Campaign campaign) {
        // The saved entity, not the argument, is mapped back, so the returned Campaign carries
        // whatever id and version persistence assigned during save.
        return toDomain(jpaRepository.save(toEntity(campaign)));
    }

    @Override
    public Optional<Campaign> findById(CampaignId id) {
        // An unknown id gives an empty Optional; id.value() is called directly, so a null
        // CampaignId throws NullPointerException.
        return jpaRepository.findById(id.value()).map(this::toDomain);
    }

    @Override
    public List<Campaign> findByUserId(UserId userId) {
        return toDomain(jpaRepository.findByUserId(userId.value()));
    }

    @Override
    public List<Campaign> findByUserIdAndStatus(UserId userId, CampaignInteractionStatus status) {
        return toDomain(jpaRepository.findByUserIdAndStatusInteration(userId.value(), status));
    }

    @Override
    public List<Campaign> findByUserIdAndInteractionType(UserId userId, CampaignInteractionType interactionType) {
        return toDomain(jpaRepository.findByUserIdAndTypeInteration(userId.value(), interactionType));
    }

    @Override
    public List<Campaign> findByBotId(BotId botId) {
        return toDomain(jpaRepository.findByBotId(botId.value()));
    }

    @Override
    public List<Campaign> findByAccountNetworkId(SocialAccountId accountNetworkId) {
        return toDomain(jpaRepository.findByAccountNetworkId(accountNetworkId.value()));
    }

    @Override
    public List<Campaign> findActiveCampaigns() {
        // Active means status RUNNING only; campaigns in WAIT or any other status are left out.
        return toDomain(jpaRepository.findByStatusInteration(CampaignInteractionStatus.RUNNING));
    }

    @Override
    public List<Campaign> findScheduledForDate(LocalDate date) {
        // Matches dateInteration exactly, so only campaigns whose single interaction date equals
        // the given day come back, whatever their start-end period.
        return toDomain(jpaRepository.findByDateInteration(date));
    }

    @Override
    public List<Campaign> findInExecutionPeriod(LocalDateTime dateTime) {
        // The database pass works in whole days: the same day D is passed as both bounds, giving
        // dateStart <= D and dateEnd >= D. isInExecutionPeriod then decides with the full
        // date-time and drops campaigns outside their window on that day.
        LocalDate date = dateTime.toLocalDate();
        return toDomain(jpaRepository.findByDateStartLessThanEqualAndDateEndGreaterThanEqual(date, date)).stream()
            .filter(campaign -> campaign.isInExecutionPeriod(dateTime))
            .toList();
    }

    @Override
    public List<Campaign> findByDateRange(LocalDate startDate, LocalDate endDate) {
        // endDate is passed first because it bounds dateStart, and startDate bounds dateEnd. Any
        // campaign overlapping [startDate, endDate] is returned, including one that starts before
        // startDate and ends inside the range.
        return toDomain(jpaRepository.findByDateStartLessThanEqualAndDateEndGreaterThanEqual(endDate, startDate));
    }

    @Override
    public List<Campaign> findByUserIdAndDateRange(UserId userId, LocalDate startDate, LocalDate endDate) {
        // Same reversed argument order as findByDateRange, with the user filter applied in the
        // query.
        return toDomain(jpaRepository.findByUserIdAndDateStartLessThanEqualAndDateEndGreaterThanEqual(
            userId.value(), endDate, startDate));
    }

    /** Waiting campaigns whose execution period holds the given moment. */
    @Override
    public List<Campaign> findCampaignsToStart(LocalDateTime dateTime) {
        // Status is filtered in the database, but the period check runs in memory over every WAIT
        // campaign. Its cost therefore grows with the number of waiting campaigns, not with the
        // number that are due.
        return toDomain(jpaRepository.findByStatusInteration(CampaignInteractionStatus.WAIT)).stream()
            .filter(campaign -> campaign.isInExecutionPeriod(dateTime))
            .toList();
    }

    /** Running campaigns whose end (dateEnd at hourEnd, or the end of that day) is before the given moment. */
    @Override
    public List<Campaign> findCampaignsToStop(LocalDateTime dateTime) {
        // A campaign with no dateEnd never qualifies. With dateEnd D and no hourEnd, the end is
        // LocalTime.MAX on D, so only a moment on D+1 or later qualifies. With hourEnd 18:00, a
        // moment of 18:00:01 on D qualifies, while 18:00 exactly does not because isBefore is
        // strict.
        return toDomain(jpaRepository.findByStatusInteration(CampaignInteractionStatus.RUNNING)).stream()
            .filter(campaign -> campaign.getDateEnd() != null && LocalDateTime.of(campaign.getDateEnd(),
                campaign.getHourEnd() != null ? campaign.getHourEnd() : LocalTime.MAX).isBefore(dateTime))
            .toList();
    }

    @Override
    public boolean existsByUserIdAndName(UserId userId, String name) {
        // The name is passed as given, with no trimming or case change here.
        return jpaRepository.existsByUserIdAndName(userId.value(), name);
    }

    @Override
    public long countByUserId(UserId userId) {
        return jpaRepository.countByUserId(userId.value());
    }

    @Override
    public long countByUserIdAndStatus(UserId userId, CampaignInteractionStatus status) {
        return jpaRepository.countByUserIdAndStatusInteration(userId.value(), status);
    }

    @Override
    public void deleteById(CampaignId id) {
        jpaRepository.deleteById(id.value());
    }

    @Override
    public boolean existsById(CampaignId id) {
        return jpaRepository.existsById(id.value());
    }

    /**
     * Keeps the order of the query results; Stream.toList returns an unmodifiable list, so callers
     * cannot add to it.
     */
    private List<Campaign> toDomain(List<CampaignEntity> entities) {
        return entities.stream().map(this::toDomain).toList();
    }

    /**
     * Arguments are positional and must match the Campaign constructor one for one. Several
     * neighbours share a type (the date and hour pairs, script and list ids), so a swap would
     * still compile while loading values into the wrong fields.
     */
    private Campaign toDomain(CampaignEntity entity) {
        return new Campaign(
            CampaignId.of(entity.getId()),
            entity.getName(),
            entity.getDescription(),
            UserId.of(entity.getUserId()),
            SocialAccountId.of(entity.getAccountNetworkId()),
            BotId.of(entity.getBotId()),
            entity.getScriptId(),
            entity.getListId(),
            entity.getTypeInteration(),
            entity.getStatusInteration(),
            entity.getDateInteration(),
            entity.getHourInteration(),
            entity.getTextInteration(),
            entity.getDateStart(),
            entity.getHourStart(),
            entity.getDateEnd(),
            entity.getHourEnd(),
            entity.getCreatedAt(),
            entity.getUpdatedAt(),
            entity.getVersion()
        );
    }

    /**
     * Builds a new entity object with every column set, including id and version, so each save
     * writes all of the aggregate's values rather than patching a loaded row.
     */
    private CampaignEntity toEntity(Campaign campaign) {
        CampaignEntity entity = new CampaignEntity();
        // getId().value() is called unconditionally, so the aggregate must already hold a
        // CampaignId object; the user, account network and bot ids below are dereferenced the same
        // way.
        entity.setId(campaign.getId().value());
        entity.setName(campaign.getName());
        entity.setDescription(campaign.getDescription());
        entity.setUserId(campaign.getUserId().value());
        entity.setAccountNetworkId(campaign.getAccountNetworkId().value());
        entity.setBotId(campaign.getBotId().value());
        entity.setScriptId(campaign.getScriptId());
        entity.setListId(campaign.getListId());
        entity.setTypeInteration(campaign.getTypeInteration());
        entity.setStatusInteration(campaign.getStatusInteration());
        entity.setDateInteration(campaign.getDateInteration());
        entity.setHourInteration(campaign.getHourInteration());
        entity.setTextInteration(campaign.getTextInteration());
        entity.setDateStart(campaign.getDateStart());
        entity.setHourStart(campaign.getHourStart());
        entity.setDateEnd(campaign.getDateEnd());
        entity.setHourEnd(campaign.getHourEnd());
        entity.setCreatedAt(campaign.getCreatedAt());
        entity.setUpdatedAt(campaign.getUpdatedAt());
        entity.setVersion(campaign.getVersion());
        return entity;
    }
}
