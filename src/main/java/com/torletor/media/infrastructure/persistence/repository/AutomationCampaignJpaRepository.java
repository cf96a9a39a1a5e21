package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.AutomationCampaignEntity;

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
 * Repository JPA para AutomationCampaignEntity com métodos customizados para multi-tenancy e
 * análises.
 */
@Repository
public interface AutomationCampaignJpaRepository
        extends JpaRepository<AutomationCampaignEntity, Long> {

    // === MÉTODOS SEGUROS (COM VALIDAÇÃO DE USUÁRIO) ===
    
    /**
     * Busca campanha por ID com validação de usuário e companyId.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.id = :id AND c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<AutomationCampaignEntity> findByIdAndCompanyIdAndUserId(
        @Param("id") Long id,
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    /**
     * Busca campanha por código com validação de usuário e companyId.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.campaignCode = :campaignCode AND c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<AutomationCampaignEntity> findByCampaignCodeAndCompanyIdAndUserId(
        @Param("campaignCode") String campaignCode,
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    /**
     * Busca todas as campanhas por company_id com validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findByCompanyIdAndUserId(
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    /**
     * Busca campanhas por company_id com paginação e validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<AutomationCampaignEntity> findByCompanyIdAndUserId(
        @Param("companyId") Long companyId,
        @Param("userId") Long userId,
        Pageable pageable
    );
    
    /**
     * Busca campanhas por company_id e status com validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.companyId = :companyId AND c.status = :status " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findByCompanyIdAndStatusAndUserId(
        @Param("companyId") Long companyId,
        @Param("status") AutomationCampaignEntity.CampaignStatusEntity status,
        @Param("userId") Long userId
    );
    
    /**
     * Busca campanhas por company_id e tipo com validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.companyId = :companyId AND c.campaignType = :campaignType " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findByCompanyIdAndCampaignTypeAndUserId(
        @Param("companyId") Long companyId,
        @Param("campaignType") String campaignType,
        @Param("userId") Long userId
    );
    
    /**
     * Busca campanhas por social_account_id com validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.socialAccountId = :socialAccountId AND c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findBySocialAccountIdAndCompanyIdAndUserId(
        @Param("socialAccountId") Long socialAccountId,
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    // === MÉTODOS DE ANÁLISE E MONITORAMENTO ===
    
    /**
     * Busca campanhas ativas prontas para iniciar.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.status = :status AND " +
           "c.plannedStartDate <= :now AND c.isActive = true")
    List<AutomationCampaignEntity> findCampaignsToStart(
        @Param("status") AutomationCampaignEntity.CampaignStatusEntity status,
        @Param("now") LocalDateTime now
    );
    
    /**
     * Busca campanhas prontas para finalizar.
     * SEGURANÇA: Filtra apenas campanhas da empresa informada.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.status = :status AND " +
           "c.plannedEndDate <= :now AND c.companyId = :companyId")
    List<AutomationCampaignEntity> findCampaignsToEndByCompanyId(
        @Param("status") AutomationCampaignEntity.CampaignStatusEntity status,
        @Param("now") LocalDateTime now,
        @Param("companyId") Long companyId
    );
    
    /**
     * Conta campanhas por company_id.
     * SEGURANÇA: Valida usuário antes de retornar métricas.
     */
    @Query("SELECT COUNT(c) FROM AutomationCampaignEntity c WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    /**
     * Conta campanhas por status e company_id.
     * SEGURANÇA: Valida usuário antes de retornar métricas.
     */
    @Query("SELECT COUNT(c) FROM AutomationCampaignEntity c WHERE c.companyId = :companyId AND c.status = :status " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndStatusAndUserId(
        @Param("companyId") Long companyId,
        @Param("status") AutomationCampaignEntity.CampaignStatusEntity status,
        @Param("userId") Long userId
    );
    
    /**
     * Conta campanhas por status em todas as empresas.
     */
    @Query("SELECT COUNT(c) FROM AutomationCampaignEntity c WHERE c.status = :status")
    long countByStatus(@Param("status") AutomationCampaignEntity.CampaignStatusEntity status);
    
    /**
     * Busca somatória de ações executadas por company_id.
     * SEGURANÇA: Valida usuário antes de retornar métricas.
     */
    @Query("SELECT SUM(c.totalExecutedActions) FROM AutomationCampaignEntity c WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Long sumExecutedActionsByCompanyIdAndUserId(
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    /**
     * Busca somatória de ações bem-sucedidas por company_id.
     * SEGURANÇA: Valida usuário antes de retornar métricas.
     */
    @Query("SELECT SUM(c.successfulActions) FROM AutomationCampaignEntity c WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Long sumSuccessfulActionsByCompanyIdAndUserId(
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    /**
     * Busca campanhas sem execução desde a data de corte por company_id.
     * SEGURANÇA: Filtra apenas campanhas da empresa do usuário.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.lastExecutionDate < :cutoffDate AND " +
           "c.status = :status AND c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findStalledCampaignsByCompanyIdAndUserId(
        @Param("cutoffDate") LocalDateTime cutoffDate,
        @Param("status") AutomationCampaignEntity.CampaignStatusEntity status,
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    // === MÉTODOS DE VALIDAÇÃO ===
    
    /**
     * Verifica se código de campanha já existe na empresa.
     */
    @Query("SELECT COUNT(c) > 0 FROM AutomationCampaignEntity c WHERE c.campaignCode = :campaignCode AND c.companyId = :companyId")
    boolean existsByCampaignCodeAndCompanyId(@Param("campaignCode") String campaignCode, @Param("companyId") Long companyId);
    
    /**
     * Verifica se nome de campanha já existe na empresa.
     */
    @Query("SELECT COUNT(c) > 0 FROM AutomationCampaignEntity c WHERE c.companyId = :companyId AND c.name = :name")
    boolean existsByCompanyIdAndName(@Param("companyId") Long companyId, @Param("name") String name);
    
    /**
     * Busca campanhas ativas com validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.companyId = :companyId AND c.isActive = true " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findActiveCampaignsByCompanyIdAndUserId(
        @Param("companyId") Long companyId,
        @Param("userId") Long userId
    );
    
    /**
     * Busca campanhas criadas em um período específico com validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.companyId = :companyId AND " +
           "c.createdAt BETWEEN :startDate AND :endDate " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findByCompanyIdAndDateRangeAndUserId(
        @Param("companyId") Long companyId,
        @Param("startDate") LocalDateTime startDate,
        @Param("endDate") LocalDateTime endDate,
        @Param("userId") Long userId
    );
    
    /**
     * Busca campanhas com início planejado até o momento informado, com validação de usuário.
     * SEGURANÇA: Garante que usuário seja da mesma empresa.
     */
    @Query("SELECT c FROM AutomationCampaignEntity c WHERE c.companyId = :companyId AND " +
           "c.plannedStartDate <= :now AND c.status = :status " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<AutomationCampaignEntity> findScheduledToStartByCompanyIdAndUserId(
        @Param("companyId") Long companyId,
        @Param("now") LocalDateTime now,
        @Param("status") AutomationCampaignEntity.CampaignStatusEntity status,
        @Param("userId") Long userId
    );
}
