package com.torletor.media.infrastructure.persistence.interactionrecord;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.interactionrecord.aggregate.InteractionRecord;
import com.torletor.media.domain.interactionrecord.repository.InteractionRecordRepository;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionRecordId;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Repository;

/**
 * InteractionRecordRepository on InteractionRecordJpaRepository and InteractionRecordMapper.
 * Date ranges include both bounds.
 */
@Repository
@RequiredArgsConstructor
public class InteractionRecordRepositoryImpl implements InteractionRecordRepository {

    private final InteractionRecordJpaRepository jpaRepository;
    private final InteractionRecordMapper mapper;

    @Override
    public InteractionRecord save(InteractionRecord interactionRecord) {
        // The saved entity, not the argument, is mapped back, so callers should keep the returned
        // aggregate. Since the id is always set, Spring Data merges rather than persists, and the
        // result comes from the merged instance.
        return mapper.toDomainEntity(jpaRepository.save(mapper.toJpaEntity(interactionRecord)));
    }

    @Override
    public Optional<InteractionRecord> findById(InteractionRecordId interactionRecordId) {
        return jpaRepository.findById(interactionRecordId.value()).map(mapper::toDomainEntity);
    }

    @Override
    public List<InteractionRecord> findAll() {
        return toDomain(jpaRepository.findAll());
    }

    @Override
    public void delete(InteractionRecord interactionRecord) {
        // Deletes by the aggregate's id alone, so the aggregate must carry an id; its other fields
        // play no part.
        jpaRepository.deleteById(interactionRecord.getId().value());
    }

    @Override
    public void deleteById(InteractionRecordId interactionRecordId) {
        jpaRepository.deleteById(interactionRecordId.value());
    }

    @Override
    public boolean existsById(InteractionRecordId interactionRecordId) {
        return jpaRepository.existsById(interactionRecordId.value());
    }

    @Override
    public List<InteractionRecord> findByCompanyId(CompanyId companyId) {
        return toDomain(jpaRepository.findByCompanyId(companyId.value()));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndDateRange(CompanyId companyId, LocalDateTime startDateTime, LocalDateTime endDateTime) {
        // A record whose interaction_date_time is null never falls in a range, even when its
        // interaction_date is set.
        return toDomain(jpaRepository.findByCompanyIdAndInteractionDateTimeBetween(companyId.value(), startDateTime, endDateTime));
    }

    @Override
    public List<InteractionRecord> findByBotId(BotId botId) {
        return toDomain(jpaRepository.findByBotId(botId.value()));
    }

    @Override
    public List<InteractionRecord> findByBotIdAndDateRange(BotId botId, LocalDateTime startDateTime, LocalDateTime endDateTime) {
        return toDomain(jpaRepository.findByBotIdAndInteractionDateTimeBetween(botId.value(), startDateTime, endDateTime));
    }

    @Override
    public List<InteractionRecord> findByBotName(String botName) {
        // Exact match on bot_name across all companies, with no company filter.
        return toDomain(jpaRepository.findByBotName(botName));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndBotName(CompanyId companyId, String botName) {
        return toDomain(jpaRepository.findByCompanyIdAndBotName(companyId.value(), botName));
    }

    @Override
    public List<InteractionRecord> findByInteractionType(InteractionType interactionType) {
        return toDomain(jpaRepository.findByInteractionType(interactionType));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndInteractionType(CompanyId companyId, InteractionType interactionType) {
        return toDomain(jpaRepository.findByCompanyIdAndInteractionType(companyId.value(), interactionType));
    }

    @Override
    public List<InteractionRecord> findByBotIdAndInteractionType(BotId botId, InteractionType interactionType) {
        return toDomain(jpaRepository.findByBotIdAndInteractionType(botId.value(), interactionType));
    }

    @Override
    public List<InteractionRecord> findByTargetAccount(String targetAccount) {
        return toDomain(jpaRepository.findByTargetAccount(targetAccount));
    }

    @Override
    public List<InteractionRecord> findByOriginAccount(String originAccount) {
        return toDomain(jpaRepository.findByOriginAccount(originAccount));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndTargetAccount(CompanyId companyId, String targetAccount) {
        return toDomain(jpaRepository.findByCompanyIdAndTargetAccount(companyId.value(), targetAccount));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndOriginAccount(CompanyId companyId, String originAccount) {
        return toDomain(jpaRepository.findByCompanyIdAndOriginAccount(companyId.value(), originAccount));
    }

    @Override
    public List<InteractionRecord> findByInteractionDate(LocalDate interactionDate) {
        // Matches on interaction_date, not the date-time. A record dated that day is found even if
        // its date-time is null or falls on another day.
        return toDomain(jpaRepository.findByInteractionDate(interactionDate));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndInteractionDate(CompanyId companyId, LocalDate interactionDate) {
        return toDomain(jpaRepository.findByCompanyIdAndInteractionDate(companyId.value(), interactionDate));
    }

    @Override
    public List<InteractionRecord> findByDateRange(LocalDateTime startDateTime, LocalDateTime endDateTime) {
        return toDomain(jpaRepository.findByInteractionDateTimeBetween(startDateTime, endDateTime));
    }

    @Override
    public List<InteractionRecord> findBySuccess(boolean success) {
        // A record with a null success matches neither true nor false, since SQL equality with
        // null is unknown.
        return toDomain(jpaRepository.findBySuccess(success));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndSuccess(CompanyId companyId, boolean success) {
        return toDomain(jpaRepository.findByCompanyIdAndSuccess(companyId.value(), success));
    }

    @Override
    public List<InteractionRecord> findFailedInteractions(CompanyId companyId) {
        // Same query as findByCompanyIdAndSuccess with false, so records with a null success
        // aren't counted as failed.
        return toDomain(jpaRepository.findByCompanyIdAndSuccess(companyId.value(), false));
    }

    @Override
    public List<InteractionRecord> findByPlatform(String platform) {
        return toDomain(jpaRepository.findByPlatform(platform));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndPlatform(CompanyId companyId, String platform) {
        return toDomain(jpaRepository.findByCompanyIdAndPlatform(companyId.value(), platform));
    }

    @Override
    public List<InteractionRecord> findBySocialAccountOriginId(SocialAccountId socialAccountOriginId) {
        return toDomain(jpaRepository.findBySocialAccountOriginId(socialAccountOriginId.value()));
    }

    @Override
    public List<InteractionRecord> findByCompanyIdAndSocialAccountOriginId(CompanyId companyId, SocialAccountId socialAccountOriginId) {
        return toDomain(jpaRepository.findByCompanyIdAndSocialAccountOriginId(companyId.value(), socialAccountOriginId.value()));
    }

    @Override
    public long countByCompanyId(CompanyId companyId) {
        // Counts run as SQL counts and load no entities.
        return jpaRepository.countByCompanyId(companyId.value());
    }

    @Override
    public long countByCompanyIdAndDateRange(CompanyId companyId, LocalDateTime startDateTime, LocalDateTime endDateTime) {
        return jpaRepository.countByCompanyIdAndInteractionDateTimeBetween(companyId.value(), startDateTime, endDateTime);
    }

    @Override
    public long countByBotId(BotId botId) {
        return jpaRepository.countByBotId(botId.value());
    }

    @Override
    public long countByCompanyIdAndInteractionType(CompanyId companyId, InteractionType interactionType) {
        return jpaRepository.countByCompanyIdAndInteractionType(companyId.value(), interactionType);
    }

    @Override
    public long countByCompanyIdAndSuccess(CompanyId companyId, boolean success) {
        return jpaRepository.countByCompanyIdAndSuccess(companyId.value(), success);
    }

    @Override
    public List<InteractionRecord> saveAll(List<InteractionRecord> interactionRecords) {
        // Saves one record at a time in list order through save, so each is mapped, stored and
        // mapped back separately. Without a transaction from the caller, each save commits on its
        // own, and a failure part-way leaves the earlier records stored.
        return interactionRecords.stream().map(this::save).toList();
    }

    @Override
    public void deleteByCompanyId(CompanyId companyId) {
        // A derived delete loads the matching entities and removes each one, so its cost grows
        // with the number of rows for the company.
        jpaRepository.deleteByCompanyId(companyId.value());
    }

    @Override
    public void deleteByBotId(BotId botId) {
        jpaRepository.deleteByBotId(botId.value());
    }

    @Override
    public List<InteractionRecord> findTopSuccessfulInteractionsByCompanyId(CompanyId companyId, int limit) {
        // "Top" here means newest: successful records ordered by interaction_date_time descending,
        // taking the first page of size limit. For example, limit 5 gives the five latest
        // successful ones; a limit below 1 makes PageRequest.of throw.
        return toDomain(jpaRepository.findByCompanyIdAndSuccessOrderByInteractionDateTimeDesc(companyId.value(), true, PageRequest.of(0, limit)));
    }

    @Override
    public List<InteractionRecord> findRecentInteractionsByCompanyId(CompanyId companyId, int limit) {
        // Same paging as above, without the success filter.
        return toDomain(jpaRepository.findByCompanyIdOrderByInteractionDateTimeDesc(companyId.value(), PageRequest.of(0, limit)));
    }

    @Override
    public List<InteractionRecord> findDuplicatesByCompanyIdAndDateTime(CompanyId companyId, LocalDateTime interactionDateTime, String originAccount, String targetAccount, InteractionType interactionType) {
        // The derived query takes target before origin, so the arguments are passed in that order,
        // not the interface's. GreaterThanEqual means any matching record at or after the time
        // counts. For 10:00, a record at 10:00 and one at 15:30 with the same accounts and type
        // are both returned.
        return toDomain(jpaRepository
                .findByCompanyIdAndInteractionDateTimeGreaterThanEqualAndTargetAccountAndOriginAccountAndInteractionType(
                        companyId.value(), interactionDateTime, targetAccount, originAccount, interactionType));
    }

    private List<InteractionRecord> toDomain(List<InteractionRecordJpaEntity> entities) {
        // Keeps the query's order and returns an unmodifiable list, which is empty when no rows
        // match.
        return entities.stream().map(mapper::toDomainEntity).toList();
    }
}
