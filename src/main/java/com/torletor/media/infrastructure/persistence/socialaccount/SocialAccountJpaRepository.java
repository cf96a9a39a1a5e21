package com.torletor.media.infrastructure.persistence.socialaccount;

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
 * Repository JPA para entidades SocialAccount
 * Fornece operações de banco de dados para contas de redes sociais
 */
@Repository
public interface SocialAccountJpaRepository extends JpaRepository<SocialAccountJpaEntity, Long> {

    /**
     * Busca conta por código de conta único
     */
    Optional<SocialAccountJpaEntity> findByAccountCode(String accountCode);

    /**
     * Busca contas por empresa
     */
    List<SocialAccountJpaEntity> findByCompanyIdAndDeletedFalse(Long companyId);

    /**
     * Busca contas por empresa com paginação
     */
    Page<SocialAccountJpaEntity> findByCompanyIdAndDeletedFalse(Long companyId, Pageable pageable);

    /**
     * Busca contas por usuário responsável
     */
    List<SocialAccountJpaEntity> findByResponsibleUserIdAndDeletedFalse(Long responsibleUserId);

    /**
     * Busca contas por rede social
     */
    List<SocialAccountJpaEntity> findBySocialNetworkIdAndDeletedFalse(Long socialNetworkId);

    /**
     * Busca contas por username e rede social
     */
    Optional<SocialAccountJpaEntity> findByUsernameAndSocialNetworkIdAndDeletedFalse(String username, Long socialNetworkId);

    /**
     * Busca contas por status de conexão
     */
    List<SocialAccountJpaEntity> findByConnectionStatusAndDeletedFalse(SocialAccountJpaEntity.ConnectionStatusEnum connectionStatus);

    /**
     * Busca contas ativas por empresa
     */
    List<SocialAccountJpaEntity> findByCompanyIdAndActiveTrueAndDeletedFalse(Long companyId);

    /**
     * Busca contas ativas por usuário responsável
     */
    List<SocialAccountJpaEntity> findByResponsibleUserIdAndActiveTrueAndDeletedFalse(Long responsibleUserId);

    /**
     * Verifica se existe conta com username e rede social específicos
     */
    boolean existsByUsernameAndSocialNetworkIdAndDeletedFalse(String username, Long socialNetworkId);

    /**
     * Conta total de contas por empresa
     */
    long countByCompanyIdAndDeletedFalse(Long companyId);

    /**
     * Conta contas ativas por empresa
     */
    long countByCompanyIdAndActiveTrueAndDeletedFalse(Long companyId);

    /**
     * Conta contas por usuário responsável
     */
    long countByResponsibleUserIdAndDeletedFalse(Long responsibleUserId);

    /**
     * Busca contas que precisam de sincronização
     */
    @Query("SELECT sa FROM SocialAccountJpaEntity sa WHERE sa.lastSyncDate < :syncThreshold " +
           "AND sa.active = true " +
           "AND sa.deleted = false")
    List<SocialAccountJpaEntity> findAccountsNeedingSync(@Param("syncThreshold") LocalDateTime syncThreshold);

    /**
     * Busca contas com tokens expirados
     */
    @Query("SELECT sa FROM SocialAccountJpaEntity sa WHERE sa.connectionStatus = 'TOKEN_ERROR' " +
           "AND sa.deleted = false")
    List<SocialAccountJpaEntity> findAccountsWithExpiredTokens();

    /**
     * Busca contas por username ou display name (case-insensitive)
     */
    @Query("SELECT sa FROM SocialAccountJpaEntity sa WHERE sa.companyId = :companyId " +
           "AND (LOWER(sa.username) LIKE LOWER(CONCAT('%', :searchTerm, '%')) " +
           "OR LOWER(sa.displayName) LIKE LOWER(CONCAT('%', :searchTerm, '%'))) " +
           "AND sa.deleted = false")
    Page<SocialAccountJpaEntity> searchByUsernameOrDisplayName(@Param("companyId") Long companyId,
                                                              @Param("searchTerm") String searchTerm,
                                                              Pageable pageable);

    /**
     * Busca contas por empresa e rede social específicas
     */
    @Query("SELECT sa FROM SocialAccountJpaEntity sa " +
           "WHERE sa.companyId = :companyId " +
           "AND sa.socialNetworkId = :socialNetworkId " +
           "AND sa.deleted = false")
    List<SocialAccountJpaEntity> findByCompanyAndPlatform(@Param("companyId") Long companyId,
                                                         @Param("socialNetworkId") Long socialNetworkId);

    /**
     * Busca contas por status de conexão e empresa
     */
    @Query("SELECT sa FROM SocialAccountJpaEntity sa " +
           "WHERE sa.companyId = :companyId " +
           "AND sa.connectionStatus = :status " +
           "AND sa.deleted = false")
    List<SocialAccountJpaEntity> findByCompanyAndStatus(@Param("companyId") Long companyId,
                                                       @Param("status") SocialAccountJpaEntity.ConnectionStatusEnum status);

    /**
     * Busca contas por empresa e flag de ativo
     */
    @Query("SELECT sa FROM SocialAccountJpaEntity sa " +
           "WHERE sa.companyId = :companyId " +
           "AND sa.active = :active " +
           "AND sa.deleted = false")
    List<SocialAccountJpaEntity> findByCompanyAndActiveStatus(@Param("companyId") Long companyId,
                                                             @Param("active") Boolean active);

    /**
     * Obtém o uso total de armazenamento por empresa
     */
    @Query(value = "SELECT COALESCE(SUM(CAST(sa.metrics ->> 'storageUsed' AS bigint)), 0) " +
           "FROM core_business.social_accounts sa " +
           "WHERE sa.company_id = :companyId " +
           "AND sa.deleted = false", nativeQuery = true)
    Long getTotalStorageUsageByCompany(@Param("companyId") Long companyId);

    /**
     * Busca contas que tiveram atividade recente
     */
    @Query("SELECT sa FROM SocialAccountJpaEntity sa " +
           "WHERE sa.companyId = :companyId " +
           "AND sa.lastSyncDate >= :since " +
           "AND sa.deleted = false")
    List<SocialAccountJpaEntity> findRecentlyActiveByCompany(@Param("companyId") Long companyId,
                                                            @Param("since") LocalDateTime since);

    /**
     * Soft delete para uma conta social
     */
    @Query("UPDATE SocialAccountJpaEntity sa SET sa.deleted = true, sa.updatedAt = CURRENT_TIMESTAMP WHERE sa.id = :id")
    @Modifying
    @Transactional
    void softDelete(@Param("id") Long id);
}
