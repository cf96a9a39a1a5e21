/*
 * Outbound persistence contract for Post entities, covering status, approval, publication,
 * scheduling and campaign queries alongside per-company counts. Posts are addressed by a Long id
 * or a string UUID. The two default methods are built on findByUuid and
 * countPublishedThisMonthByCompanyId, so implementers supply only the abstract queries.
 */
package com.torletor.media.application.ports.out;

import com.torletor.media.domain.post.entities.Post;
import com.torletor.media.domain.post.valueobjects.PostId;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

/**
 * Repository Port para Post seguindo Clean Architecture
 * Define contratos específicos para posts e agendamento
 */
public interface PostRepositoryPort {
    
    Post save(Post post);
    
    Optional<Post> findById(Long id);
    
    Optional<Post> findByUuid(String uuid);
    
    /**
     * Unwraps PostId to its string value and delegates to findByUuid.
     */
    default Optional<Post> findByPostId(PostId postId) {
        return findByUuid(postId.getStringValue());
    }
    
    List<Post> findByCompanyId(Long companyId);
    
    List<Post> findActiveByCompanyId(Long companyId);
    
    List<Post> findByStatus(Post.PostStatus status);
    
    List<Post> findByCompanyIdAndStatus(Long companyId, Post.PostStatus status);
    
    List<Post> findByPostType(Post.PostType postType);
    
    List<Post> findByCreatedByUserId(Long userId);
    
    /**
     * Takes no time argument, so the cutoff that makes a scheduled post ready is chosen by the
     * implementation.
     */
    List<Post> findScheduledPostsReadyToPublish();
    
    /**
     * Both bounds are Instant values; whether they are inclusive is left to the implementation.
     */
    List<Post> findScheduledBetween(Instant startTime, Instant endTime);
    
    List<Post> findPendingApproval();
    
    List<Post> findPendingApprovalByCompanyId(Long companyId);
    
    List<Post> findPublishedPosts();
    
    List<Post> findPublishedPostsByCompanyId(Long companyId);
    
    List<Post> findFailedPosts();
    
    List<Post> findFailedPostsByCompanyId(Long companyId);
    
    List<Post> findByCampaignId(Long campaignId);
    
    List<Post> findPublishedBetween(Instant startTime, Instant endTime);
    
    List<Post> findPublishedBetweenByCompanyId(Long companyId, Instant startTime, Instant endTime);
    
    List<Post> findRecentByCompanyId(Long companyId);
    
    List<Post> findAllActive();
    
    long countByCompanyId(Long companyId);
    
    long countActiveByCompanyId(Long companyId);
    
    long countByStatus(Post.PostStatus status);
    
    long countByCompanyIdAndStatus(Long companyId, Post.PostStatus status);
    
    long countPublishedThisMonthByCompanyId(Long companyId);
    
    long countScheduledByCompanyId(Long companyId);
    
    long countPendingApprovalByCompanyId(Long companyId);
    
    long count();
    
    long countActive();
    
    void deleteById(Long id);
    
    boolean existsByUuid(String uuid);
    
    /**
     * Uses >=, so reaching the limit exactly already counts: 30 posts this month with a max of 30
     * returns true, 29 returns false. Only the count from countPublishedThisMonthByCompanyId is
     * compared; the other counters are not consulted.
     */
    default boolean hasCompanyReachedMonthlyPostLimit(Long companyId, int maxPostsPerMonth) {
        return countPublishedThisMonthByCompanyId(companyId) >= maxPostsPerMonth;
    }
}
