/*
 * Declares Spring Data JPA queries over bot rows keyed by Long ids. Each declared query filters by
 * company and adds an EXISTS subquery that passes only when the given user id belongs to that
 * company. A mismatched or unknown user therefore yields an empty list or Optional, zero or false
 * instead of an error, and only the bulk delete filters by company alone. Filters cover status,
 * type, execution times, targeted accounts or user lists, a successful-over-total success rate and
 * case-insensitive name text. The platform lookup returns the lowest-id bot targeting an account
 * on a network of that type.
 */
package com.torletor.media.infrastructure.persistence.bot.repository;

import com.torletor.media.infrastructure.persistence.bot.entity.BotEntity;
import com.torletor.media.infrastructure.persistence.bot.entity.BotStatusEntity;
import com.torletor.media.infrastructure.persistence.bot.entity.BotTypeEntity;
import com.torletor.media.infrastructure.persistence.entity.SocialNetworkTypeEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * BotJpaRepository - Spring Data JPA Repository
 * Infrastructure Layer - Repository for BotEntity
 * 
 * Queries check through UserEntity that the given user belongs to the given company.
 */
@Repository
public interface BotJpaRepository extends JpaRepository<BotEntity, Long> {

    // =============== FIND QUERIES ===============

    @Query("SELECT b FROM BotEntity b WHERE b.id = :id AND b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<BotEntity> findByIdAndCompanyIdAndUserId(@Param("id") Long id, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * The EXISTS subquery never refers to b, so it gates the whole result instead of filtering row
     * by row. With user 7 in company 3, asking for company 3 returns all of its bots, while asking
     * for company 4 returns an empty list. The bots returned are not limited to those user 7
     * created; findByCreatedByAndCompanyIdAndUserId adds that filter.
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Paged overload of the same query. Spring Data derives the page's count query from this JPQL
     * and applies the Pageable's sort and page size to it. The list and page forms repeat the same
     * text, so a filter change must be made in both for them to return the same rows.
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<BotEntity> findByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Exact status match within the company, under the same user gate; the active-bots queries
     * cover the ACTIVE and RUNNING pair in one call.
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.status = :status AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findByCompanyIdAndStatusAndUserId(@Param("companyId") Long companyId, @Param("status") BotStatusEntity status, @Param("userId") Long userId);

    /**
     * Same shape with bot type in place of status; countByCompanyIdAndBotTypeAndUserId returns the
     * matching count without loading rows.
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.botType = :botType AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findByCompanyIdAndBotTypeAndUserId(@Param("companyId") Long companyId, @Param("botType") BotTypeEntity botType, @Param("userId") Long userId);

    /**
     * Both type and status must match. For example, type LIKER with status PAUSED returns only the
     * company's paused liker bots, and an empty list if the user gate fails.
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.botType = :botType AND b.status = :status AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findByCompanyIdAndBotTypeAndStatusAndUserId(@Param("companyId") Long companyId,
            @Param("botType") BotTypeEntity botType, @Param("status") BotStatusEntity status, @Param("userId") Long userId);

    /**
     * Paged form of the combined filter; Spring Data builds its count query from this JPQL, so the
     * page total reflects the same type, status and user conditions.
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.botType = :botType AND b.status = :status AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<BotEntity> findByCompanyIdAndBotTypeAndStatusAndUserId(
            @Param("companyId") Long companyId,
            @Param("botType") BotTypeEntity botType,
            @Param("status") BotStatusEntity status,
            @Param("userId") Long userId,
            Pageable pageable);

    // =============== ACTIVE BOTS QUERIES ===============

    /**
     * Busca bots activos por empresa
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.status IN ('ACTIVE', 'RUNNING') AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findActiveBotsByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Busca bots activos por empresa con paginación
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.status IN ('ACTIVE', 'RUNNING') AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<BotEntity> findActiveBotsByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Busca bots programados para ejecución
     */
    @Query("SELECT b FROM BotEntity b WHERE b.nextExecutionAt <= :currentTime AND b.status = 'ACTIVE' AND b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findBotsScheduledForExecutionByCompanyIdAndUserId(
            @Param("currentTime") LocalDateTime currentTime, 
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    // =============== USER QUERIES ===============

    /**
     * Busca bots creados por un usuario específico
     */
    @Query("SELECT b FROM BotEntity b WHERE b.createdBy = :createdBy AND b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findByCreatedByAndCompanyIdAndUserId(@Param("createdBy") Long createdBy,
            @Param("companyId") Long companyId, @Param("userId") Long userId);

    // =============== COUNT QUERIES ===============

    /**
     * Cuenta bots por empresa
     */
    @Query("SELECT COUNT(b) FROM BotEntity b WHERE b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Cuenta bots por empresa y status
     */
    @Query("SELECT COUNT(b) FROM BotEntity b WHERE b.companyId = :companyId AND b.status = :status AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndStatusAndUserId(@Param("companyId") Long companyId, @Param("status") BotStatusEntity status, @Param("userId") Long userId);

    /**
     * Cuenta bots por empresa y tipo
     */
    @Query("SELECT COUNT(b) FROM BotEntity b WHERE b.companyId = :companyId AND b.botType = :botType AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndBotTypeAndUserId(@Param("companyId") Long companyId, @Param("botType") BotTypeEntity botType, @Param("userId") Long userId);

    // =============== EXECUTION STATISTICS QUERIES ===============

    /**
     * Busca bots con ejecuciones recientes
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.lastExecutionAt >= :sinceDate AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findBotsWithRecentExecutionsByCompanyIdAndUserId(
            @Param("companyId") Long companyId, 
            @Param("sinceDate") LocalDateTime sinceDate,
            @Param("userId") Long userId);

    /**
     * Busca bots que apuntan a una cuenta social
     */
    @Query("SELECT b FROM BotEntity b JOIN b.targetSocialAccountIds sa WHERE b.companyId = :companyId AND sa = :socialAccountId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findBotsByTargetSocialAccountAndCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("socialAccountId") Long socialAccountId,
            @Param("userId") Long userId);

    /**
     * Busca bots que apuntan a una lista de usuarios
     */
    @Query("SELECT b FROM BotEntity b JOIN b.targetUserListIds ul WHERE b.companyId = :companyId AND ul = :userListId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findBotsByTargetUserListAndCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userListId") Long userListId,
            @Param("userId") Long userId);

    /**
     * Busca bots por rango de fecha de creación
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.createdAt BETWEEN :startDate AND :endDate AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findByCompanyIdAndCreatedAtBetweenAndUserId(
            @Param("companyId") Long companyId,
            @Param("startDate") LocalDateTime startDate,
            @Param("endDate") LocalDateTime endDate,
            @Param("userId") Long userId);

    /**
     * Busca bots con alta tasa de éxito
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND b.totalExecutions > 0 AND (CAST(b.successfulExecutions AS double) / CAST(b.totalExecutions AS double)) >= :minSuccessRate AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findBotsWithHighSuccessRateAndCompanyIdAndUserId(
            @Param("companyId") Long companyId, 
            @Param("minSuccessRate") double minSuccessRate,
            @Param("userId") Long userId);

    // =============== SEARCH QUERIES ===============

    /**
     * Busca bots cuyo nombre contiene el texto dado, sin distinguir mayúsculas
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND LOWER(b.name) LIKE LOWER(CONCAT('%', :namePattern, '%')) AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    java.util.List<BotEntity> findByCompanyIdAndNameContainingIgnoreCaseAndUserId(
            @Param("companyId") Long companyId,
            @Param("namePattern") String namePattern,
            @Param("userId") Long userId);

    // =============== VALIDATION QUERIES ===============

    /**
     * Verifica si existe un bot con nombre específico en la empresa
     */
    @Query("SELECT COUNT(b) > 0 FROM BotEntity b WHERE b.name = :name AND b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    boolean existsByNameAndCompanyIdAndUserId(@Param("name") String name, @Param("companyId") Long companyId, @Param("userId") Long userId);

    // =============== BULK OPERATIONS ===============

    /**
     * Elimina todos los bots de una empresa
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM BotEntity b WHERE b.companyId = :companyId")
    void deleteByCompanyId(@Param("companyId") Long companyId);

    // =============== BOT DDD QUERIES ===============

    /**
     * Busca bot por plataforma y empresa
     */
    @Query("SELECT DISTINCT b FROM BotEntity b " +
           "JOIN b.targetSocialAccountIds targetId " +
           "JOIN SocialAccountEntity sa ON sa.id = targetId " +
           "JOIN SocialNetworkEntity sn ON sn.id = sa.socialNetworkId " +
           "WHERE b.companyId = :companyId AND sn.type = :platform " +
           "AND b.id = (SELECT MIN(b2.id) FROM BotEntity b2 " +
           "JOIN b2.targetSocialAccountIds targetId2 " +
           "JOIN SocialAccountEntity sa2 ON sa2.id = targetId2 " +
           "JOIN SocialNetworkEntity sn2 ON sn2.id = sa2.socialNetworkId " +
           "WHERE b2.companyId = :companyId AND sn2.type = :platform) " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<BotEntity> findByPlatformAndCompanyIdAndUserId(@Param("platform") SocialNetworkTypeEntity platform, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Obtiene bots más activos (por número de ejecuciones) filtrados por company
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY b.totalExecutions DESC")
    java.util.List<BotEntity> findMostActiveBotsByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Obtiene bots creados recientemente filtrados por company
     */
    @Query("SELECT b FROM BotEntity b WHERE b.companyId = :companyId AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) ORDER BY b.createdAt DESC")
    java.util.List<BotEntity> findRecentlyCreatedBotsByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId,
            Pageable pageable);
}
