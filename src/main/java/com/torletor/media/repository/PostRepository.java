package com.torletor.media.repository;

import com.torletor.media.domain.entity.Post;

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
 * Post Repository Interface
 * Repository principal para posts do social media service
 *
 * Funcionalidades:
 * - CRUD completo de posts
 * - Consultas por company, autor e status
 * - Consultas de feed social
 * - Consultas por período temporal
 * - Consultas de posts programados
 * - Filtros específicos para multi-tenancy
 * - Soft delete support
 */
@Repository
public interface PostRepository extends JpaRepository<Post, Long> {

    // ===== CONSULTAS BÁSICAS COM MULTI-TENANCY =====

    /**
     * Encontra post por código único
     */
    Optional<Post> findByPostCode(String postCode);

    /**
     * Encontra posts de uma company específica
     */
    Page<Post> findByCompanyIdAndDeletedAtIsNull(Long companyId, Pageable pageable);

    /**
     * Encontra posts de um autor específico
     */
    Page<Post> findByAuthorIdAndDeletedAtIsNull(Long authorId, Pageable pageable);

    /**
     * Encontra posts por status específico
     */
    Page<Post> findByStatusAndDeletedAtIsNull(Post.PostStatus status, Pageable pageable);

    /**
     * Encontra posts por tipo específico
     */
    Page<Post> findByPostTypeAndDeletedAtIsNull(Post.PostType postType, Pageable pageable);

    // ===== CONSULTAS PARA SOCIAL FEED =====

    /**
     * Posts de uma company com status específico
     */
    Page<Post> findByCompanyIdAndStatusAndDeletedAtIsNull(Long companyId, Post.PostStatus status, Pageable pageable);

    /**
     * Posts fixados no topo
     */
    Page<Post> findByCompanyIdAndIsPinnedTrueAndDeletedAtIsNull(Long companyId, Pageable pageable);

    /**
     * Posts programados para publicação
     */
    Page<Post> findByStatusAndScheduledForBeforeAndDeletedAtIsNull(
            Post.PostStatus status,
            LocalDateTime scheduledFor,
            Pageable pageable
    );

    /**
     * Posts agendados prontos para execução
     */
    @Query("SELECT p FROM Post p WHERE p.status = 'SCHEDULED' AND p.scheduledFor <= :now AND p.deletedAt IS NULL")
    List<Post> findScheduledPostsForExecution(@Param("now") LocalDateTime now);

    /**
     * Posts mais recentes de uma company, por ordem de criação
     */
    @Query("SELECT p FROM Post p WHERE p.companyId = :companyId AND p.deletedAt IS NULL ORDER BY p.createdAt DESC")
    Page<Post> findRecentPostsByCompany(@Param("companyId") Long companyId, Pageable pageable);

    /**
     * Posts mais populares por engagement total
     */
    @Query("SELECT p FROM Post p WHERE p.companyId = :companyId AND p.status = 'PUBLISHED' AND p.deletedAt IS NULL " +
           "ORDER BY (p.likeCount + p.shareCount + p.commentCount) DESC")
    Page<Post> findPopularPostsByCompany(@Param("companyId") Long companyId, Pageable pageable);

    // ===== CONSULTAS POR BUSCA DE CONTEÚDO =====

    /**
     * Busca texto no conteúdo dos posts
     */
    @Query("SELECT p FROM Post p WHERE p.companyId = :companyId " +
           "AND (LOWER(p.contentText) LIKE LOWER(CONCAT('%', :searchTerm, '%')) " +
           "OR LOWER(p.tags) LIKE LOWER(CONCAT('%', :searchTerm, '%'))) " +
           "AND p.deletedAt IS NULL")
    Page<Post> searchPostsByContent(
            @Param("companyId") Long companyId,
            @Param("searchTerm") String searchTerm,
            Pageable pageable
    );

    /**
     * Posts por período temporal
     */
    @Query("SELECT p FROM Post p WHERE p.companyId = :companyId " +
           "AND p.createdAt BETWEEN :startDate AND :endDate " +
           "AND p.deletedAt IS NULL")
    Page<Post> findPostsByDateRange(
            @Param("companyId") Long companyId,
            @Param("startDate") LocalDateTime startDate,
            @Param("endDate") LocalDateTime endDate,
            Pageable pageable
    );

    /**
     * Posts por categoria
     */
    Page<Post> findByCategoryIdAndDeletedAtIsNull(Long categoryId, Pageable pageable);

    // ===== CONSULTAS PARA MÉTRICAS E RELATÓRIOS =====

    /**
     * Conta posts por status
     */
    @Query("SELECT COUNT(p) FROM Post p WHERE p.companyId = :companyId AND p.status = :status AND p.deletedAt IS NULL")
    Long countPostsByCompanyAndStatus(@Param("companyId") Long companyId, @Param("status") Post.PostStatus status);

    /**
     * Conta posts totais da company
     */
    @Query("SELECT COUNT(p) FROM Post p WHERE p.companyId = :companyId AND p.deletedAt IS NULL")
    Long countPostsByCompany(@Param("companyId") Long companyId);

    /**
     * Posts publicados em período específico
     */
    @Query("SELECT p FROM Post p WHERE p.companyId = :companyId " +
           "AND p.status = 'PUBLISHED' " +
           "AND p.publishedAt BETWEEN :startDate AND :endDate " +
           "AND p.deletedAt IS NULL")
    List<Post> findPublishedPostsInDateRange(
            @Param("companyId") Long companyId,
            @Param("startDate") LocalDateTime startDate,
            @Param("endDate") LocalDateTime endDate
    );

    /**
     * Total de engagement (likes + shares + comments) por company
     */
    @Query("SELECT SUM(p.likeCount + p.shareCount + p.commentCount) FROM Post p " +
           "WHERE p.companyId = :companyId AND p.status = 'PUBLISHED' AND p.deletedAt IS NULL")
    Long getTotalEngagementByCompany(@Param("companyId") Long companyId);

    /**
     * Posts com mais visualizações
     */
    @Query("SELECT p FROM Post p WHERE p.companyId = :companyId AND p.status = 'PUBLISHED' AND p.deletedAt IS NULL " +
           "ORDER BY p.viewCount DESC")
    Page<Post> findTopViewedPostsByCompany(@Param("companyId") Long companyId, Pageable pageable);

    // ===== CONSULTAS PARA WORKFLOW =====

    /**
     * Posts prontos para publicação
     */
    @Query("SELECT p FROM Post p WHERE p.status = 'SCHEDULED' AND p.scheduledFor <= :now AND p.deletedAt IS NULL")
    List<Post> findPostsReadyForPublication(@Param("now") LocalDateTime now);

    // ===== UTILITIES =====

    /**
     * Verifica se post existe por código
     */
    boolean existsByPostCode(String postCode);

    /**
     * Verifica se post existe e não foi deletado
     */
    boolean existsByIdAndDeletedAtIsNull(Long id);

    /**
     * Posts com múltiplos status (para dashboards)
     */
    @Query("SELECT p FROM Post p WHERE p.companyId = :companyId " +
           "AND p.status IN :statuses " +
           "AND p.deletedAt IS NULL")
    Page<Post> findByCompanyAndStatuses(
            @Param("companyId") Long companyId,
            @Param("statuses") List<Post.PostStatus> statuses,
            Pageable pageable
    );

}
