/*
 * Adapts the domain bot repository to a Spring Data JPA repository. Each method unwraps the
 * value-object ids into their raw values and converts status and type enums by constant name. It
 * hands the call to BotJpaRepository and maps the returned entities back to Bot through
 * BotEntityMapper. The company-scoped reads, exists and counts also pass the id of the signed-in
 * user, which is read from Spring Security's context on every call. Those methods therefore need
 * an authenticated request on the current thread.
 */
package com.torletor.media.infrastructure.persistence.bot.repository;

import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.repository.BotRepository;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.bot.valueobject.BotStatus;
import com.torletor.media.domain.bot.valueobject.BotType;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.bot.entity.BotEntity;
import com.torletor.media.infrastructure.persistence.bot.entity.BotStatusEntity;
import com.torletor.media.infrastructure.persistence.bot.entity.BotTypeEntity;
import com.torletor.media.infrastructure.persistence.bot.mapper.BotEntityMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Repository;

/**
 * BotRepository on BotJpaRepository and BotEntityMapper. The company queries pass the user whose
 * membership of the company they check: the signed-in user of the request. Methods that no
 * handler calls and that BotJpaRepository has no query for throw UnsupportedOperationException.
 */
@Repository
public class BotRepositoryImpl implements BotRepository {

    private final BotJpaRepository botJpaRepository;
    private final BotEntityMapper botEntityMapper;

    public BotRepositoryImpl(BotJpaRepository botJpaRepository, BotEntityMapper botEntityMapper) {
        this.botJpaRepository = botJpaRepository;
        this.botEntityMapper = botEntityMapper;
    }

    /**
     * Parses the authentication's name as a numeric user id. A name that is not a whole number
     * throws NumberFormatException. With no authentication in the context, getAuthentication()
     * returns null and the call throws, so every method that uses this needs a signed-in request.
     */
    private Long getCurrentUserId() {
        return Long.valueOf(SecurityContextHolder.getContext().getAuthentication().getName());
    }

    /**
     * Maps each entity in order and returns an unmodifiable list. No rows give an empty list, not
     * null.
     */
    private List<Bot> toDomain(List<BotEntity> entities) {
        return entities.stream().map(botEntityMapper::toDomain).toList();
    }

    /**
     * Matches by constant name, so RUNNING becomes BotStatusEntity.RUNNING. A domain status with
     * no same-named entity constant makes valueOf throw IllegalArgumentException.
     */
    private static BotStatusEntity toEntityStatus(BotStatus status) {
        return BotStatusEntity.valueOf(status.name());
    }

    @Override
    public Bot save(Bot bot) {
        // Maps the entity that save returned back to the domain, not the argument, so anything the
        // persistence layer set while saving shows in the result.
        return botEntityMapper.toDomain(botJpaRepository.save(botEntityMapper.toEntity(bot)));
    }

    @Override
    public Optional<Bot> findById(BotId id) {
        // Looks up by the raw id alone, so the signed-in user takes no part in this query.
        return botJpaRepository.findById(id.value()).map(botEntityMapper::toDomain);
    }

    @Override
    public List<Bot> findByCompanyId(CompanyId companyId) {
        return toDomain(botJpaRepository.findByCompanyIdAndUserId(companyId.value(), getCurrentUserId()));
    }

    @Override
    public List<Bot> findByCompanyIdAndStatus(CompanyId companyId, BotStatus status) {
        return toDomain(botJpaRepository.findByCompanyIdAndStatusAndUserId(companyId.value(), toEntityStatus(status), getCurrentUserId()));
    }

    @Override
    public List<Bot> findByCompanyIdAndBotType(CompanyId companyId, BotType botType) {
        // Converts the bot type by constant name, like toEntityStatus, with the same
        // IllegalArgumentException when no constant matches.
        return toDomain(botJpaRepository.findByCompanyIdAndBotTypeAndUserId(companyId.value(),
                BotTypeEntity.valueOf(botType.name()), getCurrentUserId()));
    }

    @Override
    public List<Bot> findByCompanyIdAndCreatedBy(CompanyId companyId, UserId createdBy) {
        // The JPA method takes the creator first and the company second, the reverse of this
        // method's parameters.
        return toDomain(botJpaRepository.findByCreatedByAndCompanyIdAndUserId(createdBy.value(), companyId.value(), getCurrentUserId()));
    }

    @Override
    public List<Bot> findActiveByCompanyId(CompanyId companyId) {
        return toDomain(botJpaRepository.findActiveBotsByCompanyIdAndUserId(companyId.value(), getCurrentUserId()));
    }

    @Override
    public List<Bot> findRunningBots() {
        throw new UnsupportedOperationException("findRunningBots");
    }

    @Override
    public List<Bot> findBotsScheduledForExecution() {
        throw new UnsupportedOperationException("findBotsScheduledForExecution");
    }

    @Override
    public List<Bot> findBotsByTargetSocialAccount(SocialAccountId socialAccountId) {
        throw new UnsupportedOperationException("findBotsByTargetSocialAccount");
    }

    @Override
    public List<Bot> findByCompanyIdAndNextExecutionBefore(CompanyId companyId, LocalDateTime cutoffTime) {
        throw new UnsupportedOperationException("findByCompanyIdAndNextExecutionBefore");
    }

    @Override
    public List<Bot> findByCompanyIdAndLastExecutionAfter(CompanyId companyId, LocalDateTime afterTime) {
        // Passes the cutoff through unchanged; what counts as "after" is decided by the JPA query.
        return toDomain(botJpaRepository.findBotsWithRecentExecutionsByCompanyIdAndUserId(companyId.value(), afterTime, getCurrentUserId()));
    }

    @Override
    public boolean existsByNameAndCompanyId(String name, CompanyId companyId) {
        return botJpaRepository.existsByNameAndCompanyIdAndUserId(name, companyId.value(), getCurrentUserId());
    }

    @Override
    public boolean existsByNameAndCompanyIdAndIdNot(String name, CompanyId companyId, BotId excludeId) {
        throw new UnsupportedOperationException("existsByNameAndCompanyIdAndIdNot");
    }

    @Override
    public void delete(Bot bot) {
        // Deletes by the bot's id, so the rest of the aggregate's state plays no part.
        deleteById(bot.getId());
    }

    @Override
    public void deleteById(BotId id) {
        botJpaRepository.deleteById(id.value());
    }

    @Override
    public long countByCompanyId(CompanyId companyId) {
        return botJpaRepository.countByCompanyIdAndUserId(companyId.value(), getCurrentUserId());
    }

    @Override
    public long countByCompanyIdAndStatus(CompanyId companyId, BotStatus status) {
        return botJpaRepository.countByCompanyIdAndStatusAndUserId(companyId.value(), toEntityStatus(status), getCurrentUserId());
    }

    @Override
    public long countActiveByCompanyId(CompanyId companyId) {
        // Loads the full active list and takes its size instead of running a count query, so its
        // cost grows with the number of active bots.
        return findActiveByCompanyId(companyId).size();
    }

    @Override
    public long countRunningByCompanyId(CompanyId companyId) {
        // Delegates with RUNNING, so this count is also limited to companies the signed-in user
        // belongs to.
        return countByCompanyIdAndStatus(companyId, BotStatus.RUNNING);
    }
}
