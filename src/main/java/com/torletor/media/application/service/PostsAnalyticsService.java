/*
 * Runs native SQL analytics over posts and social accounts through a JPA EntityManager and maps
 * the raw Object[] rows into response records by column position. The per-account methods match
 * posts whose target_social_accounts array contains the given id, or lists whose name marks them
 * as "seguindo". They log and rethrow failures wrapped in RuntimeException. The per-company
 * methods reach posts through the same array membership joined to the company's accounts, and on
 * any failure they log it and return 0 instead of throwing. Every mapper relies on the SELECT
 * column order matching the array indexes.
 */
package com.torletor.media.application.service;

import com.torletor.media.interfaces.web.dto.analytics.LikesByPostResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalFollowersResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalLikesResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalPostsResponse;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Query;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PostsAnalyticsService {
    
    private static final Logger logger = LoggerFactory.getLogger(PostsAnalyticsService.class);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Injected by the container; all queries here are read-only native queries, so no entity state
     * is managed through it.
     */
    @PersistenceContext
    private EntityManager entityManager;
    
    /**
     * Despite the method name, this reads the "seguindo" lists, which contain that word and not
     * "seguidores", and the account's following metric, giving one record per matching list.
     * Counts are narrowed to int and a NULL becomes 0. The last processed time becomes a
     * Timestamp.toString value or stays null.
     */
    public List<TotalFollowersResponse> getTotalFollowers(String socialAccountId) {
        try {
            String sql = """
                SELECT 
                    sa.username as conta,
                    sa.display_name as nome_conta,
                    ul.name as lista,
                    ul.total_users as total_seguindo_lista,
                    sa.metrics->>'following' as total_seguindo_real,
                    array_length(ul.usernames, 1) as seguindo_armazenados,
                    ul.last_processed_at as ultima_atualizacao
                FROM core_business.social_accounts sa
                JOIN automation.user_lists ul ON ul.company_id = sa.company_id
                WHERE sa.id = :socialAccountId
                AND ul.name ILIKE '%seguindo%'
                AND ul.name NOT ILIKE '%seguidores%'
                """;
            
            Query query = entityManager.createNativeQuery(sql);
            query.setParameter("socialAccountId", socialAccountId);
            
            List<Object[]> results = query.getResultList();
            List<TotalFollowersResponse> followers = new ArrayList<>();
            
            // Indexes follow the SELECT order exactly; adding or reordering a column shifts every
            // later cast.
            for (Object[] row : results) {
                followers.add(new TotalFollowersResponse(
                    (String) row[0], // conta
                    (String) row[1], // nome_conta
                    (String) row[2], // lista
                    row[3] != null ? ((Number) row[3]).intValue() : 0, // total_seguindo_lista
                    (String) row[4], // total_seguindo_real
                    row[5] != null ? ((Number) row[5]).intValue() : 0, // seguindo_armazenados
                    row[6] != null ? ((Timestamp) row[6]).toString() : null // ultima_atualizacao
                ));
            }
            
            logger.info("Retrieved {} followers records for social account: {}", followers.size(), socialAccountId);
            return followers;
            
        } catch (Exception e) {
            logger.error("Error getting total followers for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Failed to get total followers", e);
        }
    }
    
    /**
     * An aggregate query with no GROUP BY always returns exactly one row, so getSingleResult does
     * not fail on an account with no posts. In that case every COUNT and the coalesced SUMs are 0
     * and MIN/MAX of published_at are NULL. Each status counter works because the CASE yields NULL
     * for other statuses, and COUNT skips NULLs.
     */
    public TotalPostsResponse getTotalPosts(String socialAccountId) {
        try {
            String sql = """
                SELECT 
                    COUNT(*) as total_posts,
                    COUNT(CASE WHEN status = 'PUBLISHED' THEN 1 END) as posts_publicados,
                    COUNT(CASE WHEN status = 'SCHEDULED' THEN 1 END) as posts_agendados,
                    COUNT(CASE WHEN status = 'DRAFT' THEN 1 END) as rascunhos,
                    COALESCE(SUM(like_count), 0) as total_likes,
                    COALESCE(SUM(comment_count), 0) as total_comentarios,
                    COALESCE(SUM(share_count), 0) as total_compartilhamentos,
                    COALESCE(SUM(view_count), 0) as total_visualizacoes,
                    COALESCE(AVG(like_count + comment_count + share_count), 0) as media_engajamento,
                    MIN(published_at) as primeiro_post,
                    MAX(published_at) as ultimo_post
                FROM core_business.posts p
                WHERE :socialAccountId = ANY(p.target_social_accounts)
                """;
            
            Query query = entityManager.createNativeQuery(sql);
            query.setParameter("socialAccountId", socialAccountId);
            
            // COUNT comes back as Long and SUM/AVG of the bigint counters as BigDecimal. If an
            // expression changes type, the cast throws ClassCastException, which is wrapped below.
            Object[] result = (Object[]) query.getSingleResult();
            
            // media_engajamento is the mean of like+comment+share per post. For posts with counts
            // (10,2,1) and (4,0,0) it is (13+4)/2 = 8.5. A post with any of the three counters
            // NULL has a NULL sum and is left out of that average.
            return new TotalPostsResponse(
                result[0] != null ? ((Number) result[0]).longValue() : 0L,
                result[1] != null ? ((Number) result[1]).longValue() : 0L,
                result[2] != null ? ((Number) result[2]).longValue() : 0L,
                result[3] != null ? ((Number) result[3]).longValue() : 0L,
                result[4] != null ? ((BigDecimal) result[4]).longValue() : 0L,
                result[5] != null ? ((BigDecimal) result[5]).longValue() : 0L,
                result[6] != null ? ((BigDecimal) result[6]).longValue() : 0L,
                result[7] != null ? ((BigDecimal) result[7]).longValue() : 0L,
                result[8] != null ? ((BigDecimal) result[8]).doubleValue() : 0.0,
                result[9] != null ? ((Timestamp) result[9]).toString() : null,
                result[10] != null ? ((Timestamp) result[10]).toString() : null
            );
            
        } catch (Exception e) {
            logger.error("Error getting total posts for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Failed to get total posts", e);
        }
    }
    
    /**
     * Same single-row aggregate shape, restricted to PUBLISHED posts. The three threshold counters
     * are cumulative: a post with 120 likes is counted in the 10, 50 and 100 buckets.
     * PERCENTILE_CONT interpolates, so likes 3, 7, 20 and 40 give a median of 13.5. It is NULL
     * when there are no posts, and that NULL maps to 0.0.
     */
    public TotalLikesResponse getTotalLikes(String socialAccountId) {
        try {
            String sql = """
                SELECT 
                    COUNT(*) as total_posts_publicados,
                    COUNT(CASE WHEN p.like_count > 0 THEN 1 END) as posts_com_curtidas,
                    COUNT(CASE WHEN p.like_count = 0 THEN 1 END) as posts_sem_curtidas,
                    COALESCE(SUM(p.like_count), 0) as total_curtidas_geral,
                    COALESCE(AVG(p.like_count), 0) as media_curtidas_por_post,
                    COALESCE(MAX(p.like_count), 0) as max_curtidas_post,
                    COALESCE(MIN(p.like_count), 0) as min_curtidas_post,
                    PERCENTILE_CONT(0.5) WITHIN GROUP (ORDER BY p.like_count) as mediana_curtidas,
                    COUNT(CASE WHEN p.like_count >= 10 THEN 1 END) as posts_acima_10_curtidas,
                    COUNT(CASE WHEN p.like_count >= 50 THEN 1 END) as posts_acima_50_curtidas,
                    COUNT(CASE WHEN p.like_count >= 100 THEN 1 END) as posts_acima_100_curtidas,
                    COALESCE(ROUND(AVG(CASE WHEN p.view_count > 0 THEN (p.like_count * 100.0 / p.view_count) ELSE 0 END), 2), 0) as taxa_curtidas_media_pct
                FROM core_business.posts p
                WHERE :socialAccountId = ANY(p.target_social_accounts)
                AND p.status = 'PUBLISHED'
                """;
            
            Query query = entityManager.createNativeQuery(sql);
            query.setParameter("socialAccountId", socialAccountId);
            
            Object[] result = (Object[]) query.getSingleResult();
            
            // The like rate averages a per-post percentage in which posts with zero views
            // contribute 0 and still count. For example, 5 likes on 200 views (2.5) plus 3 likes
            // on 0 views (0) averages to 1.25, then is rounded to two decimals.
            return new TotalLikesResponse(
                result[0] != null ? ((Number) result[0]).longValue() : 0L,
                result[1] != null ? ((Number) result[1]).longValue() : 0L,
                result[2] != null ? ((Number) result[2]).longValue() : 0L,
                result[3] != null ? ((BigDecimal) result[3]).longValue() : 0L,
                result[4] != null ? ((BigDecimal) result[4]).doubleValue() : 0.0,
                result[5] != null ? ((Number) result[5]).longValue() : 0L,
                result[6] != null ? ((Number) result[6]).longValue() : 0L,
                result[7] != null ? ((Number) result[7]).doubleValue() : 0.0,
                result[8] != null ? ((Number) result[8]).longValue() : 0L,
                result[9] != null ? ((Number) result[9]).longValue() : 0L,
                result[10] != null ? ((Number) result[10]).longValue() : 0L,
                result[11] != null ? ((BigDecimal) result[11]).doubleValue() : 0.0
            );
            
        } catch (Exception e) {
            logger.error("Error getting total likes for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Failed to get total likes", e);
        }
    }
    
    /**
     * Lists published posts for the account, most-liked first, with content cut to its first 150
     * characters. The LEFT JOIN matches every account in the post's target array, so a post aimed
     * at three accounts appears three times, once with each account's username.
     */
    public List<LikesByPostResponse> getLikesByPost(String socialAccountId) {
        try {
            String sql = """
                SELECT 
                    p.id as post_id,
                    p.post_code,
                    LEFT(p.content_text, 150) as conteudo,
                    p.like_count as curtidas,
                    p.comment_count as comentarios,
                    p.share_count as compartilhamentos,
                    p.view_count as visualizacoes,
                    (p.like_count + p.comment_count + p.share_count) as engajamento_total,
                    p.published_at,
                    sa.username as conta_instagram
                FROM core_business.posts p
                LEFT JOIN core_business.social_accounts sa ON sa.id = ANY(p.target_social_accounts)
                WHERE :socialAccountId = ANY(p.target_social_accounts)
                AND p.status = 'PUBLISHED'
                ORDER BY p.like_count DESC
                """;
            
            Query query = entityManager.createNativeQuery(sql);
            query.setParameter("socialAccountId", socialAccountId);
            
            List<Object[]> results = query.getResultList();
            List<LikesByPostResponse> likesByPost = new ArrayList<>();
            
            // The post id is turned into text with toString, whatever type the driver returns for
            // it. A NULL counter or engagement sum becomes 0.
            for (Object[] row : results) {
                likesByPost.add(new LikesByPostResponse(
                    row[0] != null ? row[0].toString() : null, // post_id
                    (String) row[1], // post_code
                    (String) row[2], // conteudo
                    row[3] != null ? ((Number) row[3]).longValue() : 0L, // curtidas
                    row[4] != null ? ((Number) row[4]).longValue() : 0L, // comentarios
                    row[5] != null ? ((Number) row[5]).longValue() : 0L, // compartilhamentos
                    row[6] != null ? ((Number) row[6]).longValue() : 0L, // visualizacoes
                    row[7] != null ? ((Number) row[7]).longValue() : 0L, // engajamento_total
                    row[8] != null ? ((Timestamp) row[8]).toString() : null, // published_at
                    (String) row[9] // conta_instagram
                ));
            }
            
            logger.info("Retrieved {} likes by post records for social account: {}", likesByPost.size(), socialAccountId);
            return likesByPost;
            
        } catch (Exception e) {
            logger.error("Error getting likes by post for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Failed to get likes by post", e);
        }
    }
    
    /**
     * Sums the followers metric over all of the company's accounts that have one. The text is cast
     * to INTEGER, so a non-numeric value fails the query, and that failure, like any other,
     * returns 0 rather than an exception. A company with no such accounts also yields 0 through
     * COALESCE.
     */
    public Long getTotalFollowersByCompanyId(Long companyId) {
        try {
            String sql = """
                SELECT COALESCE(SUM(CAST(sa.metrics->>'followers' AS INTEGER)), 0) as total_followers
                FROM core_business.social_accounts sa
                WHERE sa.company_id = :companyId
                AND sa.metrics->>'followers' IS NOT NULL
                """;
            
            Query query = entityManager.createNativeQuery(sql);
            query.setParameter("companyId", companyId);
            
            Object result = query.getSingleResult();
            return result != null ? ((Number) result).longValue() : 0L;
            
        } catch (Exception e) {
            logger.error("Error getting total followers for company {}: {}", companyId, e.getMessage(), e);
            return 0L;
        }
    }
    
    /**
     * Counts posts through the account join without DISTINCT, so a post targeting two accounts of
     * the same company counts twice. For example, one post aimed at accounts A and B gives 2.
     */
    public Long getTotalPostsByCompanyId(Long companyId) {
        try {
            String sql = """
                SELECT COUNT(p.id) as total_posts
                FROM core_business.posts p
                JOIN core_business.social_accounts sa ON sa.id = ANY(p.target_social_accounts)
                WHERE sa.company_id = :companyId
                """;
            
            Query query = entityManager.createNativeQuery(sql);
            query.setParameter("companyId", companyId);
            
            Object result = query.getSingleResult();
            return result != null ? ((Number) result).longValue() : 0L;
            
        } catch (Exception e) {
            logger.error("Error getting total posts for company {}: {}", companyId, e.getMessage(), e);
            return 0L;
        }
    }
    
    /**
     * Sums likes of published posts through the same join, so likes are repeated for each matched
     * company account a post targets. Any error, including a result type other than BigDecimal, is
     * logged and yields 0.
     */
    public Long getTotalLikesByCompanyId(Long companyId) {
        try {
            String sql = """
                SELECT COALESCE(SUM(p.like_count), 0) as total_likes
                FROM core_business.posts p
                JOIN core_business.social_accounts sa ON sa.id = ANY(p.target_social_accounts)
                WHERE sa.company_id = :companyId
                AND p.status = 'PUBLISHED'
                """;
            
            Query query = entityManager.createNativeQuery(sql);
            query.setParameter("companyId", companyId);
            
            Object result = query.getSingleResult();
            return result != null ? ((BigDecimal) result).longValue() : 0L;
            
        } catch (Exception e) {
            logger.error("Error getting total likes for company {}: {}", companyId, e.getMessage(), e);
            return 0L;
        }
    }
}
