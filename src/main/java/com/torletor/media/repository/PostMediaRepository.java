package com.torletor.media.repository;

import com.torletor.media.domain.entity.PostMedia;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * PostMedia Repository Interface
 * Repository para relacionamentos post-mídia do social media service
 *
 * Funcionalidades:
 * - Gerenciamento de relacionamentos post-mídia
 * - Consultas por post e mídia específicos
 * - Consultas por posição de exibição
 * - Gerenciamento de mídia primária vs secundária
 * - Relacionamentos many-to-many simplificados
 * - Ordenação e organização de mídia por posts
 */
@Repository
public interface PostMediaRepository extends JpaRepository<PostMedia, Long>, JpaSpecificationExecutor<PostMedia> {

    // ===== CONSULTAS POR POST ESPECÍFICO =====

    /**
     * Encontra todos os relacionamentos de mídia para um post específico ordenados por display_order
     * @param postId ID do post
     * @return Lista de PostMedia ordenada por display_order
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId ORDER BY pm.displayOrder ASC")
    List<PostMedia> findByPostIdOrderByDisplayOrder(@Param("postId") Long postId);

    /**
     * Encontra todos os relacionamentos de mídia para um post específico com paginação
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId ORDER BY pm.displayOrder ASC")
    Page<PostMedia> findByPostIdOrderByDisplayOrder(@Param("postId") Long postId, Pageable pageable);

    /**
     * Encontra mídia primária de um post específico
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId AND pm.isPrimary = true")
    Optional<PostMedia> findPrimaryByPostId(@Param("postId") Long postId);

    /**
     * Encontra mídia secundária de um post específico
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId AND pm.isPrimary = false ORDER BY pm.displayOrder ASC")
    List<PostMedia> findSecondaryByPostId(@Param("postId") Long postId);

    /**
     * Conta quantas mídias um post específico possui
     */
    @Query("SELECT COUNT(pm) FROM PostMedia pm WHERE pm.postId = :postId")
    Long countByPostId(@Param("postId") Long postId);

    // ===== CONSULTAS POR MÍDIA ESPECÍFICA =====

    /**
     * Encontra todos os posts que usam uma mídia específica
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.mediaId = :mediaId ORDER BY pm.createdAt DESC")
    List<PostMedia> findByMediaId(@Param("mediaId") Long mediaId);

    /**
     * Encontra posts onde uma mídia específica é primária
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.mediaId = :mediaId AND pm.isPrimary = true")
    List<PostMedia> findPostsWherePrimary(@Param("mediaId") Long mediaId);

    /**
     * Conta quantos posts usam uma mídia específica
     */
    @Query("SELECT COUNT(pm) FROM PostMedia pm WHERE pm.mediaId = :mediaId")
    Long countByMediaId(@Param("mediaId") Long mediaId);

    /**
     * Verifica se existe relacionamento entre um post e uma mídia específicos
     */
    @Query("SELECT COUNT(pm) > 0 FROM PostMedia pm WHERE pm.postId = :postId AND pm.mediaId = :mediaId")
    boolean existsByPostIdAndMediaId(@Param("postId") Long postId, @Param("mediaId") Long mediaId);

    /**
     * Encontra relacionamento específico entre post e mídia
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId AND pm.mediaId = :mediaId")
    Optional<PostMedia> findByPostIdAndMediaId(@Param("postId") Long postId, @Param("mediaId") Long mediaId);

    // ===== CONSULTAS POR POSIÇÃO DE EXIBIÇÃO =====

    /**
     * Encontra mídia por posição específica em um post
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId AND pm.displayOrder = :order")
    Optional<PostMedia> findByPostIdAndDisplayOrder(@Param("postId") Long postId, @Param("order") Integer order);

    /**
     * Encontra a próxima posição disponível para um post
     */
    @Query("SELECT COALESCE(MAX(pm.displayOrder), 0) + 1 FROM PostMedia pm WHERE pm.postId = :postId")
    Integer getNextDisplayOrder(@Param("postId") Long postId);

    /**
     * Encontra a maior posição usada em um post
     */
    @Query("SELECT COALESCE(MAX(pm.displayOrder), 0) FROM PostMedia pm WHERE pm.postId = :postId")
    Integer getMaxDisplayOrder(@Param("postId") Long postId);

    /**
     * Encontra mídia em posições maiores que um valor específico (para reordenação)
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId AND pm.displayOrder > :order ORDER BY pm.displayOrder ASC")
    List<PostMedia> findByPostIdAndDisplayOrderGreaterThan(@Param("postId") Long postId, @Param("order") Integer order);

    /**
     * Encontra mídia em um range de posições
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId = :postId AND pm.displayOrder BETWEEN :startOrder AND :endOrder ORDER BY pm.displayOrder ASC")
    List<PostMedia> findByPostIdAndDisplayOrderBetween(@Param("postId") Long postId,
                                                       @Param("startOrder") Integer startOrder,
                                                       @Param("endOrder") Integer endOrder);

    // ===== GERENCIAMENTO DE MÍDIA PRIMÁRIA =====

    /**
     * Remove status de primária de todas as mídias de um post
     */
    @Modifying
    @Query("UPDATE PostMedia pm SET pm.isPrimary = false WHERE pm.postId = :postId")
    void removePrimaryStatusFromPost(@Param("postId") Long postId);

    /**
     * Define uma mídia específica como primária
     */
    @Modifying
    @Query("UPDATE PostMedia pm SET pm.isPrimary = true WHERE pm.id = :id")
    void setPrimaryById(@Param("id") Long id);

    /**
     * Verifica se um post tem uma mídia primária definida
     */
    @Query("SELECT COUNT(pm) > 0 FROM PostMedia pm WHERE pm.postId = :postId AND pm.isPrimary = true")
    boolean hasPrimaryMedia(@Param("postId") Long postId);

    // ===== OPERAÇÕES DE MANUTENÇÃO =====

    /**
     * Remove todos os relacionamentos de mídia de um post específico
     */
    @Modifying
    @Query("DELETE FROM PostMedia pm WHERE pm.postId = :postId")
    void deleteByPostId(@Param("postId") Long postId);

    /**
     * Remove todos os relacionamentos de uma mídia específica
     */
    @Modifying
    @Query("DELETE FROM PostMedia pm WHERE pm.mediaId = :mediaId")
    void deleteByMediaId(@Param("mediaId") Long mediaId);

    /**
     * Atualiza a ordem de exibição para mídia em um post (incrementar posições para inserir)
     */
    @Modifying
    @Query("UPDATE PostMedia pm SET pm.displayOrder = pm.displayOrder + :increment WHERE pm.postId = :postId AND pm.displayOrder >= :startOrder")
    void incrementDisplayOrdersFrom(@Param("postId") Long postId,
                                   @Param("startOrder") Integer startOrder,
                                   @Param("increment") Integer increment);

    /**
     * Atualiza a ordem de exibição para mídia em um post (decrementar posições após remoção)
     */
    @Modifying
    @Query("UPDATE PostMedia pm SET pm.displayOrder = pm.displayOrder - 1 WHERE pm.postId = :postId AND pm.displayOrder > :removedOrder")
    void decrementDisplayOrdersAfter(@Param("postId") Long postId, @Param("removedOrder") Integer removedOrder);

    // ===== ESTATÍSTICAS E MÉTRICAS =====

    /**
     * Encontra posts com mais mídias anexadas
     */
    @Query("SELECT pm.postId, COUNT(pm) as mediaCount FROM PostMedia pm GROUP BY pm.postId ORDER BY mediaCount DESC")
    List<Object[]> getPostsWithMostMedia(Pageable pageable);

    /**
     * Encontra mídias mais utilizadas em posts
     */
    @Query("SELECT pm.mediaId, COUNT(pm) as usageCount FROM PostMedia pm GROUP BY pm.mediaId ORDER BY usageCount DESC")
    List<Object[]> getMostUsedMedia(Pageable pageable);

    /**
     * Estatísticas gerais de uso de mídia em posts
     */
    @Query("SELECT COUNT(DISTINCT pm.postId) as totalPosts, COUNT(DISTINCT pm.mediaId) as totalMediaUsed, " +
           "COUNT(pm) as totalRelationships, AVG(CAST(pm.displayOrder as double)) as avgDisplayOrder " +
           "FROM PostMedia pm")
    Object[] getMediaUsageStatistics();

    /**
     * Encontra posts com múltiplas mídias
     */
    @Query("SELECT pm.postId FROM PostMedia pm GROUP BY pm.postId HAVING COUNT(pm) > 1")
    List<Long> getPostsWithMultipleMedia();

    /**
     * Encontra posts sem mídia primária definida
     */
    @Query("SELECT DISTINCT pm.postId FROM PostMedia pm WHERE pm.postId NOT IN " +
           "(SELECT pm2.postId FROM PostMedia pm2 WHERE pm2.isPrimary = true)")
    List<Long> getPostsWithoutPrimaryMedia();

    // ===== CONSULTAS TEMPORAIS =====

    /**
     * Encontra relacionamentos criados em período específico
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.createdAt BETWEEN :startDate AND :endDate ORDER BY pm.createdAt DESC")
    List<PostMedia> findByCreatedAtBetween(@Param("startDate") LocalDateTime startDate,
                                          @Param("endDate") LocalDateTime endDate);

    /**
     * Encontra relacionamentos recentes (últimos N relacionamentos)
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.createdAt >= :since ORDER BY pm.createdAt DESC")
    List<PostMedia> findRecentRelationships(@Param("since") LocalDateTime since, Pageable pageable);

    /**
     * Conta relacionamentos criados hoje
     */
    @Query("SELECT COUNT(pm) FROM PostMedia pm WHERE pm.createdAt >= :startOfDay AND pm.createdAt < :endOfDay")
    Long countTodayRelationships(@Param("startOfDay") LocalDateTime startOfDay,
                                @Param("endOfDay") LocalDateTime endOfDay);

    // ===== VALIDAÇÕES E CONSISTÊNCIA =====

    /**
     * Encontra display_order duplicados para um mesmo post
     */
    @Query("SELECT pm.displayOrder FROM PostMedia pm WHERE pm.postId = :postId " +
           "GROUP BY pm.displayOrder HAVING COUNT(pm) > 1")
    List<Integer> findDuplicateDisplayOrders(@Param("postId") Long postId);

    /**
     * Encontra posts com um número exato de mídias
     */
    @Query("SELECT pm.postId FROM PostMedia pm GROUP BY pm.postId " +
           "HAVING COUNT(pm) = :count")
    List<Long> getPostsWithMediaCount(@Param("count") Long count);

    /**
     * Encontra mídias que aparecem em múltiplos posts (casos especiais)
     */
    @Query("SELECT pm.mediaId FROM PostMedia pm GROUP BY pm.mediaId " +
           "HAVING COUNT(DISTINCT pm.postId) > 1")
    List<Long> getMediaUsedInMultiplePosts();

    /**
     * Valida integridade referencial - encontra relacionamentos órfãos
     */
    @Query("SELECT pm FROM PostMedia pm WHERE pm.postId NOT IN " +
           "(SELECT p.id FROM Post p) " +
           "OR pm.mediaId NOT IN " +
           "(SELECT m.id FROM Media m)")
    List<PostMedia> findOrphanedRelationships();

    // ===== CONSULTAS ESPECIALIZADAS =====

    /**
     * Encontra distribuição de mídias por posição em todos os posts
     */
    @Query("SELECT pm.displayOrder, COUNT(pm) as count FROM PostMedia pm " +
           "GROUP BY pm.displayOrder ORDER BY pm.displayOrder")
    List<Object[]> getMediaDistributionByDisplayOrder();

    /**
     * Encontra uso de mídia como primária vs secundária
     */
    @Query("SELECT pm.mediaId, " +
           "SUM(CASE WHEN pm.isPrimary = true THEN 1 ELSE 0 END) as primaryUsage, " +
           "SUM(CASE WHEN pm.isPrimary = false THEN 1 ELSE 0 END) as secondaryUsage " +
           "FROM PostMedia pm GROUP BY pm.mediaId")
    List<Object[]> getMediaUsageByPrimaryStatus();

    // ===== QUERIES PARA LIMPEZA E OTIMIZAÇÃO =====

    /**
     * Normaliza a ordenação de display_order para um post específico
     */
    @Modifying
    @Query(value = "UPDATE core_business.post_media pm\n" +
                   "SET display_order = subq.new_order\n" +
                   "FROM (\n" +
                   "    SELECT id, ROW_NUMBER() OVER (ORDER BY display_order, id) as new_order\n" +
                   "    FROM core_business.post_media\n" +
                   "    WHERE post_id = :postId\n" +
                   ") subq\n" +
                   "WHERE pm.id = subq.id\n", nativeQuery = true)
    void normalizeDisplayOrders(@Param("postId") Long postId);

    /**
     * Remove relacionamentos com display_order inválidos (negativos ou zero)
     */
    @Modifying
    @Query("DELETE FROM PostMedia pm WHERE pm.displayOrder <= 0")
    int deleteInvalidDisplayOrders();

    // ===== MÉTRICAS DE SAÚDE =====

    /**
     * Informações gerais de saúde dos relacionamentos post-mídia
     */
    @Query("SELECT COUNT(pm) as totalRelationships, " +
           "COUNT(DISTINCT pm.postId) as uniquePosts, " +
           "COUNT(DISTINCT pm.mediaId) as uniqueMedia, " +
           "COUNT(CASE WHEN pm.isPrimary = true THEN 1 END) as primaryCount, " +
           "MIN(pm.createdAt) as oldestRelationship, " +
           "MAX(pm.createdAt) as newestRelationship " +
           "FROM PostMedia pm")
    Object[] getHealthCheckInfo();
}
