/*
 * Reads, counts and deletes interaction records through Spring Data JPA, using two groups of
 * queries. The JPQL @Query methods filter by company and add an EXISTS subquery that passes only
 * when a UserEntity with the given userId belongs to that same company. The subquery does not link
 * records to the user, so it works as a gate. For example, user 7 of company 3 sees every record
 * of company 3, while user 7 asked about company 4 gets an empty list or a count of 0. The derived
 * methods at the end build their queries from their names, apply no user check, and several of
 * them take no company at all. Ranges written with BETWEEN or Between include both ends, and the
 * two JPQL deletes are bulk statements run inside a transaction.
 */
package com.torletor.media.infrastructure.persistence.interactionrecord;

import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repositório Spring Data JPA para InteractionRecordJpaEntity.
 */
@Repository
public interface InteractionRecordJpaRepository extends JpaRepository<InteractionRecordJpaEntity, Long> {

    /**
     * Busca interação registrada por ID e validando empresa/usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.id = :id AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<InteractionRecordJpaEntity> findByIdAndCompanyIdAndUserId(@Param("id") Long id, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca todas as interações registradas de uma empresa para um usuário específico.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas em um período específico para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND i.interactionDateTime BETWEEN :start AND :end AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByCompanyIdAndDateRangeAndUserId(@Param("companyId") Long companyId,
            @Param("start") LocalDateTime start,
            @Param("end") LocalDateTime end,
            @Param("userId") Long userId);

    /**
     * Busca interações registradas por bot para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.botId = :botId AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByBotIdAndCompanyIdAndUserId(@Param("botId") Long botId, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas por bot em um período específico para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.botId = :botId AND i.companyId = :companyId AND i.interactionDateTime BETWEEN :start AND :end AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByBotIdAndDateRangeAndCompanyIdAndUserId(@Param("botId") Long botId,
            @Param("start") LocalDateTime start,
            @Param("end") LocalDateTime end,
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Busca interações registradas por nome do bot para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.botName = :botName AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByBotNameAndCompanyIdAndUserId(@Param("botName") String botName, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas por tipo de interação para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.interactionType = :interactionType AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByInteractionTypeAndCompanyIdAndUserId(@Param("interactionType") InteractionType interactionType, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas por bot e tipo de interação para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.botId = :botId AND i.interactionType = :interactionType AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByBotIdAndInteractionTypeAndCompanyIdAndUserId(@Param("botId") Long botId,
            @Param("interactionType") InteractionType interactionType,
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Busca interações registradas por conta de destino para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.targetAccount = :targetAccount AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByTargetAccountAndCompanyIdAndUserId(@Param("targetAccount") String targetAccount, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas por conta de origem para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.originAccount = :originAccount AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByOriginAccountAndCompanyIdAndUserId(@Param("originAccount") String originAccount, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas por data específica para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.interactionDate = :date AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByInteractionDateAndCompanyIdAndUserId(@Param("date") LocalDate date, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas em um intervalo de datas para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.interactionDateTime BETWEEN :start AND :end AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByDateRangeAndCompanyIdAndUserId(@Param("start") LocalDateTime start,
            @Param("end") LocalDateTime end,
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Busca interações por status de sucesso para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.success = :success AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findBySuccessAndCompanyIdAndUserId(@Param("success") Boolean success, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações falhadas para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND i.success = false AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findFailedInteractionsByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações registradas por plataforma para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.platform = :platform AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findByPlatformAndCompanyIdAndUserId(@Param("platform") String platform, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca interações de uma conta social específica para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.socialAccountOriginId = :socialAccountId AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findBySocialAccountOriginIdAndCompanyIdAndUserId(@Param("socialAccountId") Long socialAccountId, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Conta o total de interações registradas para um usuário.
     */
    @Query("SELECT COUNT(i) FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Conta interações registradas em um período específico para um usuário.
     */
    @Query("SELECT COUNT(i) FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND i.interactionDateTime BETWEEN :start AND :end AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndDateRangeAndUserId(@Param("companyId") Long companyId, @Param("start") LocalDateTime start, @Param("end") LocalDateTime end, @Param("userId") Long userId);

    /**
     * Conta interações registradas por bot para um usuário.
     */
    @Query("SELECT COUNT(i) FROM InteractionRecordJpaEntity i WHERE i.botId = :botId AND i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByBotIdAndCompanyIdAndUserId(@Param("botId") Long botId, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Conta interações registradas por tipo para um usuário.
     */
    @Query("SELECT COUNT(i) FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND i.interactionType = :interactionType AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndInteractionTypeAndUserId(@Param("companyId") Long companyId, @Param("interactionType") InteractionType interactionType, @Param("userId") Long userId);

    /**
     * Conta interações bem-sucedidas ou falhadas para um usuário.
     */
    @Query("SELECT COUNT(i) FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND i.success = :success AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndSuccessAndUserId(@Param("companyId") Long companyId, @Param("success") Boolean success, @Param("userId") Long userId);

    /**
     * Busca as interações bem-sucedidas mais recentes para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i " +
            "WHERE i.companyId = :companyId AND i.success = true AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
            "ORDER BY i.interactionDateTime DESC")
    List<InteractionRecordJpaEntity> findTopSuccessfulInteractionsByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId, Pageable pageable);

    /**
     * Busca as interações mais recentes para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY i.interactionDateTime DESC")
    List<InteractionRecordJpaEntity> findRecentInteractionsByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId, Pageable pageable);

    /**
     * Busca interações duplicadas para um usuário.
     */
    @Query("SELECT i FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId AND i.interactionDateTime >= :startDateTime " +
            "AND i.targetAccount = :targetAccount AND i.originAccount = :originAccount " +
            "AND i.interactionType = :interactionType AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<InteractionRecordJpaEntity> findDuplicatesByCompanyIdAndDateTimeAndUserId(@Param("companyId") Long companyId,
            @Param("startDateTime") LocalDateTime startDateTime,
            @Param("targetAccount") String targetAccount,
            @Param("originAccount") String originAccount,
            @Param("interactionType") InteractionType interactionType,
            @Param("userId") Long userId);

    /**
     * Remove todas as interações registradas de uma empresa.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM InteractionRecordJpaEntity i WHERE i.companyId = :companyId")
    void deleteByCompanyId(@Param("companyId") Long companyId);

    /**
     * Remove todas as interações registradas de um bot e empresa específicos.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM InteractionRecordJpaEntity i WHERE i.botId = :botId AND i.companyId = :companyId")
    void deleteByBotIdAndCompanyId(@Param("botId") Long botId, @Param("companyId") Long companyId);

    // Finders by company or bot alone, for InteractionRecordRepositoryImpl: InteractionRecordController
    // keeps what they find to the company of the request's signed-in user.
    List<InteractionRecordJpaEntity> findByCompanyId(Long companyId);
    /**
     * Derived form of the company date-range query without the user gate. Between includes both
     * bounds, so with end at 23:59:59 a record stamped exactly 23:59:59 is returned.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndInteractionDateTimeBetween(Long companyId, LocalDateTime start, LocalDateTime end);
    /**
     * Matches on bot id alone, so it returns that bot's records from every company. The JPQL bot
     * finder also requires the company and the user gate.
     */
    List<InteractionRecordJpaEntity> findByBotId(Long botId);
    /**
     * Bot id plus an inclusive time range, with no company filter. A start later than end gives an
     * empty list, not an error.
     */
    List<InteractionRecordJpaEntity> findByBotIdAndInteractionDateTimeBetween(Long botId, LocalDateTime start, LocalDateTime end);
    /**
     * Exact equality on the bot name stored in each record, across all companies. Records of bots
     * in different companies that share a name come back together.
     */
    List<InteractionRecordJpaEntity> findByBotName(String botName);
    /**
     * The same bot-name match, limited to a single company.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndBotName(Long companyId, String botName);
    /**
     * Returns every record of one interaction type from all companies, unpaged, so the result
     * grows with the whole table.
     */
    List<InteractionRecordJpaEntity> findByInteractionType(InteractionType interactionType);
    /**
     * One interaction type inside one company. It is the derived form of
     * findByInteractionTypeAndCompanyIdAndUserId without the user gate.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndInteractionType(Long companyId, InteractionType interactionType);
    /**
     * Bot id and type only. The bot id alone decides which company's rows appear.
     */
    List<InteractionRecordJpaEntity> findByBotIdAndInteractionType(Long botId, InteractionType interactionType);
    /**
     * Exact match on the target account over all companies.
     */
    List<InteractionRecordJpaEntity> findByTargetAccount(String targetAccount);
    /**
     * Exact match on the origin account over all companies.
     */
    List<InteractionRecordJpaEntity> findByOriginAccount(String originAccount);
    /**
     * Target account within one company, with no user gate.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndTargetAccount(Long companyId, String targetAccount);
    List<InteractionRecordJpaEntity> findByCompanyIdAndOriginAccount(Long companyId, String originAccount);
    /**
     * Compares the separate calendar-date column, not interactionDateTime. Its results match the
     * range queries only while both stored fields describe the same moment.
     */
    List<InteractionRecordJpaEntity> findByInteractionDate(LocalDate date);
    /**
     * Calendar-date match limited to one company.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndInteractionDate(Long companyId, LocalDate date);
    /**
     * Inclusive time range over every company's records.
     */
    List<InteractionRecordJpaEntity> findByInteractionDateTimeBetween(LocalDateTime start, LocalDateTime end);
    /**
     * Success flag across all companies.
     */
    List<InteractionRecordJpaEntity> findBySuccess(Boolean success);
    /**
     * Company records with a given success flag. Passing false selects the same rows as
     * findFailedInteractionsByCompanyIdAndUserId, without the user gate.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndSuccess(Long companyId, Boolean success);
    /**
     * Exact platform match across all companies.
     */
    List<InteractionRecordJpaEntity> findByPlatform(String platform);
    /**
     * Platform match within one company.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndPlatform(Long companyId, String platform);
    List<InteractionRecordJpaEntity> findBySocialAccountOriginId(Long socialAccountId);
    /**
     * Records whose origin social account id matches, within one company. The unscoped variant
     * above it matches that id in any company.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndSocialAccountOriginId(Long companyId, Long socialAccountId);
    /**
     * Derived count that issues a COUNT query instead of loading rows. It counts every record of
     * the company.
     */
    long countByCompanyId(Long companyId);
    /**
     * Counts company records inside an inclusive time range.
     */
    long countByCompanyIdAndInteractionDateTimeBetween(Long companyId, LocalDateTime start, LocalDateTime end);
    /**
     * Counts a bot's records across all companies, unlike the company- and user-gated JPQL count.
     */
    long countByBotId(Long botId);
    /**
     * Counts one interaction type within a company.
     */
    long countByCompanyIdAndInteractionType(Long companyId, InteractionType interactionType);
    /**
     * Counts company records by success flag. Calling it with true and then with false splits the
     * total from countByCompanyId, except for any rows whose flag is null.
     */
    long countByCompanyIdAndSuccess(Long companyId, Boolean success);
    /**
     * Newest first by interactionDateTime, as the name fixes. The Pageable supplies offset and
     * size, so PageRequest.of(0, 10) yields the ten latest matching records. Returning a List
     * means no total-count query is run.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndSuccessOrderByInteractionDateTimeDesc(Long companyId, Boolean success, Pageable pageable);
    /**
     * Same newest-first paging over all company records, whatever their success flag.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdOrderByInteractionDateTimeDesc(Long companyId, Pageable pageable);
    /**
     * Duplicate lookup without the user gate: same company, target account, origin account and
     * type, at or after start. With start at 10:00, a record at exactly 10:00 matches and one at
     * 09:59 does not.
     */
    List<InteractionRecordJpaEntity> findByCompanyIdAndInteractionDateTimeGreaterThanEqualAndTargetAccountAndOriginAccountAndInteractionType(
            Long companyId, LocalDateTime start, String targetAccount, String originAccount, InteractionType interactionType);

    /**
     * Derived delete: Spring Data first loads the bot's records and removes them one by one
     * through the EntityManager, in every company. This differs from the single bulk DELETE of
     * deleteByBotIdAndCompanyId, and it runs inside a read-write transaction.
     */
    @Transactional
    void deleteByBotId(Long botId);
}
