/*
 * Reads campaign execution rows for a single company, with all scoping done in the JPQL itself
 * rather than in Java. Each query adds two EXISTS checks. The first requires that the execution's
 * campaign belongs to companyId. The second requires that userId belongs to that same company. The
 * user check never refers to the execution row, so it acts as an all-or-nothing gate: a user
 * outside the company gets no rows, zero counts, false or an empty or null value. The caller
 * supplies status values, the current time and paging, so scheduling and retry decisions built on
 * these results depend on the caller's clock and Pageable.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.CampaignExecutionEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repositorio JPA para CampaignExecutionEntity.
 * Todas las operaciones requieren companyId y userId para validación Multi-tenant
 * y Multi-usuario, validados dentro de la propia consulta.
 */
@Repository
public interface CampaignExecutionJpaRepository extends JpaRepository<CampaignExecutionEntity, Long> {

    // === CONSULTAS MULTI-TENANT Y MULTI-USUARIO ===

    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.id = :id " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<CampaignExecutionEntity> findByIdAndCompanyIdAndUserId(@Param("id") Long id,
                                                                    @Param("companyId") Long companyId,
                                                                    @Param("userId") Long userId);

    /**
     * Looks an execution up by its code instead of the primary key, with the same company and user
     * gates. The return type is Optional, so Spring Data expects at most one row. If two
     * executions of campaigns in the same company shared a code, the call would raise an error
     * instead of picking one.
     */
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.executionCode = :executionCode " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<CampaignExecutionEntity> findByExecutionCodeAndCompanyIdAndUserId(@Param("executionCode") String executionCode,
                                                                               @Param("companyId") Long companyId,
                                                                               @Param("userId") Long userId);

    /**
     * The campaign subquery matches on the :campaignId parameter rather than on e.campaignId. The
     * outer filter already forces the two to be equal, so the effect is the same: a campaign owned
     * by another company yields an empty list. No ORDER BY is given, so rows come back in whatever
     * order the database returns.
     */
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<CampaignExecutionEntity> findByCampaignIdAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                                        @Param("companyId") Long companyId,
                                                                        @Param("userId") Long userId);

    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<CampaignExecutionEntity> findByCampaignIdAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                                        @Param("companyId") Long companyId,
                                                                        @Param("userId") Long userId,
                                                                        Pageable pageable);

    /**
     * Returns only those executions of one campaign that are in the given status. Passing null for
     * status matches nothing, because e.status = NULL is never true in SQL.
     */
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId AND e.status = :status " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<CampaignExecutionEntity> findByCampaignIdAndStatusAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                                                 @Param("status") CampaignExecutionEntity.ExecutionStatusEntity status,
                                                                                 @Param("companyId") Long companyId,
                                                                                 @Param("userId") Long userId);

    /**
     * actionType is a plain String compared exactly, so its spelling and casing must match the
     * stored value; no enum constrains it here.
     */
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId AND e.actionType = :actionType " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<CampaignExecutionEntity> findByCampaignIdAndActionTypeAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                                                     @Param("actionType") String actionType,
                                                                                     @Param("companyId") Long companyId,
                                                                                     @Param("userId") Long userId);

    // === CONSULTAS DE ESTADO Y PROGRAMACIÓN ===

    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.status = :status AND e.plannedExecutionDate <= :now " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<CampaignExecutionEntity> findExecutionsDueByCompanyIdAndUserId(@Param("status") CampaignExecutionEntity.ExecutionStatusEntity status,
                                                                        @Param("now") LocalDateTime now,
                                                                        @Param("companyId") Long companyId,
                                                                        @Param("userId") Long userId);

    /**
     * Decides retry eligibility per row by comparing two of the row's own columns, not a limit
     * passed in by the caller. Example: retryCount 2 with maxRetries 3 is returned; 3 with 3 is
     * not. A null in either column makes the comparison unknown, so that row is left out. Unlike
     * the due-executions query above, no date bound applies, so eligible rows are returned
     * whenever they were planned.
     */
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.status = :status AND e.retryCount < e.maxRetries " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<CampaignExecutionEntity> findExecutionsForRetryByCompanyIdAndUserId(@Param("status") CampaignExecutionEntity.ExecutionStatusEntity status,
                                                                             @Param("companyId") Long companyId,
                                                                             @Param("userId") Long userId);


    // === CONSULTAS ESTADÍSTICAS ===

    @Query("SELECT COUNT(e) FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCampaignIdAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                @Param("companyId") Long companyId,
                                                @Param("userId") Long userId);

    /**
     * Returns 0 rather than null when nothing matches. That includes the cases where the campaign
     * belongs to another company or the user is outside it, so from this count alone a caller
     * cannot tell those cases apart from a campaign with no executions in that status.
     */
    @Query("SELECT COUNT(e) FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId AND e.status = :status " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCampaignIdAndStatusAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                         @Param("status") CampaignExecutionEntity.ExecutionStatusEntity status,
                                                         @Param("companyId") Long companyId,
                                                         @Param("userId") Long userId);

    /**
     * Averages executionDurationMs over the campaign's rows whose status is COMPLETED; the status
     * is written as a literal in the query rather than passed as a parameter. AVG skips rows whose
     * duration is null. Example: durations of 100, 200 and 600 ms give 300.0. When no row matches,
     * AVG yields null, so the boxed Double can be null and must be checked before unboxing.
     */
    @Query("SELECT AVG(e.executionDurationMs) FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId AND e.status = 'COMPLETED' " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Double averageExecutionDurationByCampaignIdAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                                     @Param("companyId") Long companyId,
                                                                     @Param("userId") Long userId);

    // === CONSULTAS POR TARGET ===

    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.targetUserId = :targetUserId " +
            "AND e.actionType = :actionType AND e.actualExecutionDate >= :since " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<CampaignExecutionEntity> findRecentActionsByTargetAndCompanyIdAndUserId(@Param("targetUserId") String targetUserId,
                                                                                 @Param("actionType") String actionType,
                                                                                 @Param("since") LocalDateTime since,
                                                                                 @Param("companyId") Long companyId,
                                                                                 @Param("userId") Long userId);

    // === CONSULTAS DE UTILIDAD ===

    @Query("SELECT COUNT(e) > 0 FROM CampaignExecutionEntity e WHERE e.executionCode = :executionCode " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    boolean existsByExecutionCodeAndCompanyIdAndUserId(@Param("executionCode") String executionCode,
                                                       @Param("companyId") Long companyId,
                                                       @Param("userId") Long userId);

    /**
     * MAX over actualExecutionDate gives the latest time the campaign actually ran; rows with a
     * null date are ignored. When no row has a date, the aggregate is null and Spring Data returns
     * an empty Optional instead of failing.
     */
    @Query("SELECT MAX(e.actualExecutionDate) FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<LocalDateTime> findLastExecutionDateByCampaignIdAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                                                   @Param("companyId") Long companyId,
                                                                                   @Param("userId") Long userId);

    // Consultas con paginación para histórico
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.campaignId = :campaignId " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = :campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
            "ORDER BY e.actualExecutionDate DESC")
    Page<CampaignExecutionEntity> findByCampaignIdOrderByExecutionDateDescAndCompanyIdAndUserId(@Param("campaignId") Long campaignId,
                                                                                                @Param("companyId") Long companyId,
                                                                                                @Param("userId") Long userId,
                                                                                                Pageable pageable);

    // === CONSULTAS GENERALES CON PAGINACIÓN ===

    @Query("SELECT e FROM CampaignExecutionEntity e WHERE " +
            "EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<CampaignExecutionEntity> findByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                           @Param("userId") Long userId,
                                                           Pageable pageable);

    /**
     * Filters by status across every campaign of the company, not just one. The query has no ORDER
     * BY, so sorting and page size come entirely from the Pageable.
     */
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.status = :status " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<CampaignExecutionEntity> findByStatusAndCompanyIdAndUserId(@Param("status") CampaignExecutionEntity.ExecutionStatusEntity status,
                                                                    @Param("companyId") Long companyId,
                                                                    @Param("userId") Long userId,
                                                                    Pageable pageable);

    /**
     * BETWEEN includes both ends: with start 10:00 and end 12:00, rows executed at exactly 10:00
     * or exactly 12:00 are included. Rows with a null actualExecutionDate never match, so
     * executions that have not yet run are left out. If start is later than end, the page is
     * empty.
     */
    @Query("SELECT e FROM CampaignExecutionEntity e WHERE e.actualExecutionDate BETWEEN :start AND :end " +
            "AND EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<CampaignExecutionEntity> findByDateRangeAndCompanyIdAndUserId(@Param("start") LocalDateTime start,
                                                                       @Param("end") LocalDateTime end,
                                                                       @Param("companyId") Long companyId,
                                                                       @Param("userId") Long userId,
                                                                       Pageable pageable);

    /**
     * Counts every execution across all of the company's campaigns in one unpaged query. It
     * returns 0 when the user does not belong to the company, the same result as for a company
     * that has no executions.
     */
    @Query("SELECT COUNT(e) FROM CampaignExecutionEntity e WHERE " +
            "EXISTS (SELECT c FROM AutomationCampaignEntity c WHERE c.id = e.campaignId AND c.companyId = :companyId) " +
            "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                   @Param("userId") Long userId);
}
