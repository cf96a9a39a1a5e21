package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.SocialNetworkEntity;
import com.torletor.media.infrastructure.persistence.entity.SocialNetworkStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.SocialNetworkTypeEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repositório JPA para gerenciamento de entidades de rede social.
 * <p>
 * Esta interface define métodos para acessar e manipular dados de redes sociais armazenados no banco de dados.
 * Suporta paginação, filtragem por status/tipo e busca por nome.
 */
@Repository
public interface SocialNetworkJpaRepository extends JpaRepository<SocialNetworkEntity, Long> {

    /**
     * Busca uma rede social por ID com verificação de autorização
     *
     * @param id O ID da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @return Optional contendo a rede social se encontrada
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.id = :id " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<SocialNetworkEntity> findByIdAndUserId(@Param("id") Long id, @Param("userId") Long userId, @Param("companyId") Long companyId);

    /**
     * Busca uma rede social pelo nome com verificação de autorização
     *
     * @param name O nome da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @return Optional contendo a rede social se encontrada
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.name = :name " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<SocialNetworkEntity> findByNameAndUserId(@Param("name") String name, @Param("userId") Long userId, @Param("companyId") Long companyId);

    /**
     * Busca redes sociais com paginação e verificação de autorização
     *
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @param pageable Informações de paginação
     * @return Página de resultados
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<SocialNetworkEntity> findAllByUserId(@Param("userId") Long userId, @Param("companyId") Long companyId, Pageable pageable);

    /**
     * Busca redes sociais por tipo com verificação de autorização
     *
     * @param type O tipo da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @param pageable Informações de paginação
     * @return Página de resultados com redes sociais do tipo especificado
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.type = :type " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<SocialNetworkEntity> findByTypeAndUserId(@Param("type") SocialNetworkTypeEntity type, @Param("userId") Long userId, @Param("companyId") Long companyId, Pageable pageable);

    /**
     * Busca redes sociais por status com verificação de autorização
     *
     * @param status O status da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @param pageable Informações de paginação
     * @return Página de resultados com redes sociais no status especificado
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.status = :status " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<SocialNetworkEntity> findByStatusAndUserId(@Param("status") SocialNetworkStatusEntity status, @Param("userId") Long userId, @Param("companyId") Long companyId, Pageable pageable);

    /**
     * Busca redes sociais por capacidade de agendamento
     *
     * @param supportsScheduling Se é necessário suportar agendamento
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @param pageable Informações de paginação
     * @return Página de resultados com redes sociais que suportam ou não agendamento
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.supportsScheduling = :supportsScheduling " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<SocialNetworkEntity> findBySupportsSchedulingAndUserId(@Param("supportsScheduling") Boolean supportsScheduling, @Param("userId") Long userId, @Param("companyId") Long companyId, Pageable pageable);

    /**
     * Busca redes sociais por capacidade de análise
     *
     * @param supportsAnalytics Se é necessário suportar análise
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @param pageable Informações de paginação
     * @return Página de resultados com redes sociais que suportam ou não análise
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.supportsAnalytics = :supportsAnalytics " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<SocialNetworkEntity> findBySupportsAnalyticsAndUserId(@Param("supportsAnalytics") Boolean supportsAnalytics, @Param("userId") Long userId, @Param("companyId") Long companyId, Pageable pageable);

    /**
     * Busca redes sociais por status ordenadas por nome
     *
     * @param status O status da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @return Lista de redes sociais no status especificado, ordenadas por nome
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.status = :status " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY s.name")
    List<SocialNetworkEntity> findByStatusOrderByNameAndUserId(@Param("status") SocialNetworkStatusEntity status, @Param("userId") Long userId, @Param("companyId") Long companyId);

    /**
     * Busca redes sociais por tipo e status com verificação de autorização
     *
     * @param type O tipo da rede social
     * @param status O status da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @param pageable Informações de paginação
     * @return Página de resultados com redes sociais do tipo e status especificados
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.type = :type AND s.status = :status " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<SocialNetworkEntity> findByTypeAndStatusAndUserId(@Param("type") SocialNetworkTypeEntity type, @Param("status") SocialNetworkStatusEntity status, @Param("userId") Long userId, @Param("companyId") Long companyId, Pageable pageable);

    /**
     * Verifica se existe uma rede social com o nome especificado
     *
     * @param name O nome da rede social
     * @return true se existe uma rede social com o nome
     */
    boolean existsByName(String name);

    /**
     * Conta redes sociais por status com verificação de autorização
     *
     * @param status O status da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @return Quantidade de redes sociais no status especificado
     */
    @Query("SELECT COUNT(s) FROM SocialNetworkEntity s " +
           "WHERE s.status = :status " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByStatusAndUserId(@Param("status") SocialNetworkStatusEntity status, @Param("userId") Long userId, @Param("companyId") Long companyId);

    /**
     * Conta redes sociais por tipo com verificação de autorização
     *
     * @param type O tipo da rede social
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @return Quantidade de redes sociais do tipo especificado
     */
    @Query("SELECT COUNT(s) FROM SocialNetworkEntity s " +
           "WHERE s.type = :type " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByTypeAndUserId(@Param("type") SocialNetworkTypeEntity type, @Param("userId") Long userId, @Param("companyId") Long companyId);

    /**
     * Busca todas as redes sociais ativas
     *
     * @return Lista de redes sociais ativas
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.status = 'ACTIVE'")
    List<SocialNetworkEntity> findActiveNetworks();

    /**
     * Busca redes sociais ativas disponíveis
     *
     * @param pageable Informações de paginação
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @return Página de resultados com redes sociais ativas
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.status = 'ACTIVE' " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<SocialNetworkEntity> findAvailableNetworksByUserId(@Param("userId") Long userId, @Param("companyId") Long companyId, Pageable pageable);

    /**
     * Busca redes sociais com contagem de contas associadas
     *
     * @param userId ID do usuário autenticado
     * @param companyId ID da empresa autenticada
     * @return Lista de redes sociais com contagem de contas
     */
    @Query("SELECT s, COUNT(sa) as accountCount FROM SocialNetworkEntity s " +
           "LEFT JOIN SocialAccountEntity sa ON s.id = sa.socialNetworkId AND sa.companyId = :companyId " +
           "WHERE EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "GROUP BY s ORDER BY s.name")
    List<Object[]> findNetworksWithAccountCountByUserId(@Param("userId") Long userId, @Param("companyId") Long companyId);

    /**
     * Busca uma rede social por nome com verificação de companyId e userId
     *
     * @param name O nome da rede social
     * @param companyId ID da empresa autenticada
     * @param userId ID do usuário autenticado
     * @return Optional contendo a rede social se encontrada
     */
    @Query("SELECT s FROM SocialNetworkEntity s " +
           "WHERE s.name = :name " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<SocialNetworkEntity> findByNameAndCompanyIdAndUserId(@Param("name") String name, @Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Verifica se existe uma rede social com o tipo especificado com verificação de companyId e userId
     *
     * @param type O tipo da rede social
     * @param companyId ID da empresa autenticada
     * @param userId ID do usuário autenticado
     * @return true se existe uma rede social com o tipo especificado
     */
    @Query("SELECT COUNT(s) > 0 FROM SocialNetworkEntity s " +
           "WHERE s.type = :type " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    boolean existsByTypeAndCompanyIdAndUserId(@Param("type") SocialNetworkTypeEntity type, @Param("companyId") Long companyId, @Param("userId") Long userId);
}
