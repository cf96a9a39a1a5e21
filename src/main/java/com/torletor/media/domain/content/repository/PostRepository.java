package com.torletor.media.domain.content.repository;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.content.valueobject.PostStatus;
import com.torletor.media.domain.content.valueobject.PostType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Repository interface for Post aggregate
 * Following DDD repository pattern
 */
public interface PostRepository {

    /**
     * Save post
     */
    Post save(Post post);

    /**
     * Find post by ID
     */
    Optional<Post> findById(PostId postId);

    /**
     * Find posts by company ID
     */
    List<Post> findByCompanyId(CompanyId companyId);

    /**
     * Find posts by company ID and status
     */
    List<Post> findByCompanyIdAndStatus(CompanyId companyId, PostStatus status);

    /**
     * Find posts by company ID and author
     */
    List<Post> findByCompanyIdAndAuthorId(CompanyId companyId, UserId authorId);

    /**
     * Find posts by company ID and category
     */
    List<Post> findByCompanyIdAndCategoryId(CompanyId companyId, ContentCategoryId categoryId);

    /**
     * Find posts by type
     */
    List<Post> findByCompanyIdAndPostType(CompanyId companyId, PostType postType);

    /**
     * Find scheduled posts ready for publication
     */
    List<Post> findScheduledPostsUntil(LocalDateTime now);

    /**
     * Find scheduled posts by company
     */
    List<Post> findScheduledPostsByCompanyId(CompanyId companyId);

    /**
     * Find published posts by company
     */
    List<Post> findPublishedPostsByCompanyId(CompanyId companyId);

    /**
     * Find draft posts by company
     */
    List<Post> findDraftPostsByCompanyId(CompanyId companyId);

    /**
     * Find failed posts by company
     */
    List<Post> findFailedPostsByCompanyId(CompanyId companyId);

    /**
     * Find archived posts by company
     */
    List<Post> findArchivedPostsByCompanyId(CompanyId companyId);

    /**
     * Find pinned posts by company
     */
    List<Post> findPinnedPostsByCompanyId(CompanyId companyId);

    /**
     * Find posts created in date range
     */
    List<Post> findByCompanyIdAndCreatedBetween(CompanyId companyId, LocalDateTime startDate, LocalDateTime endDate);

    /**
     * Find posts published in date range
     */
    List<Post> findByCompanyIdAndPublishedBetween(CompanyId companyId, LocalDateTime startDate, LocalDateTime endDate);

    /**
     * Find posts targeted for specific social account
     */
    List<Post> findByTargetSocialAccount(SocialAccountId socialAccountId);

    /**
     * Find posts by company ID ordered by creation date (newest first)
     */
    List<Post> findByCompanyIdOrderByCreatedAtDesc(CompanyId companyId);

    /**
     * Find posts by company ID ordered by published date (newest first)
     */
    List<Post> findByCompanyIdOrderByPublishedAtDesc(CompanyId companyId);

    /**
     * Find posts by company ID ordered by scheduled date
     */
    List<Post> findByCompanyIdOrderByScheduledForAsc(CompanyId companyId);

    /**
     * Find posts with highest engagement for company
     */
    List<Post> findTop10MostEngagedByCompanyId(CompanyId companyId);

    /**
     * Check if post with specific content exists for company
     */
    boolean existsByContentTextAndCompanyId(String contentText, CompanyId companyId);

    /**
     * Delete post
     */
    void delete(Post post);

    /**
     * Delete by ID
     */
    void deleteById(PostId postId);

    /**
     * Count posts by company ID
     */
    long countByCompanyId(CompanyId companyId);

    /**
     * Count posts by company and status
     */
    long countByCompanyIdAndStatus(CompanyId companyId, PostStatus status);

    /**
     * Count published posts today
     */
    long countPublishedPostsToday(CompanyId companyId);

    /**
     * Count scheduled posts
     */
    long countScheduledPosts(CompanyId companyId);
}
