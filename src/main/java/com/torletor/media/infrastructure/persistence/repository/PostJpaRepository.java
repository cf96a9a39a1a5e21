/*
 * Declares Spring Data JPA queries over PostEntity, keyed by Long ids. Most queries filter by
 * company and add an EXISTS subquery on UserEntity that never references the post, so it gates the
 * whole result: if the given user is not in that company nothing comes back, otherwise every
 * matching post of the company does. Author-based lookups instead pass when the user is the author
 * or an ADMIN or SUPER_ADMIN of the company. The two derived queries ignore company and user
 * entirely, while the content-text check and findOwnPosts filter by company without the membership
 * subquery.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.PostEntity;
import com.torletor.media.infrastructure.persistence.entity.PostStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.PostTypeEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PostJpaRepository extends JpaRepository<PostEntity, Long> {


    /**
     * Najde příspěvek podle id v rámci společnosti, pokud je uživatel
     * jeho autorem nebo administrátorem dané společnosti
     */
    @Query("SELECT p FROM PostEntity p WHERE p.id = :id AND p.companyId = :companyId AND " +
            "(p.authorId = :userId OR " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Optional<PostEntity> findByIdAndCompanyIdAndUserId(
            @Param("id") Long id,
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Any member of the company sees all its posts; e.g. user 7 in company 3 gets every post of
     * company 3, while user 7 from company 4 gets an empty page.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Same membership gate as above, with the status bound as an enum parameter rather than
     * written into the query text.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.status = :status AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findByCompanyIdAndStatusAndUserId(
            @Param("companyId") Long companyId,
            @Param("status") PostStatusEntity status,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Rows appear only if the caller is the requested author or an admin; e.g. authorId 5 with
     * userId 5 returns those posts, while a non-admin userId 9 gets an empty page for the same
     * author.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.authorId = :authorId AND " +
            "(p.authorId = :userId OR " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<PostEntity> findByCompanyIdAndAuthorIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("authorId") Long authorId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Category filter with the usual membership gate; the category id is compared as a plain
     * column value.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.categoryId = :categoryId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findByCompanyIdAndCategoryIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("categoryId") Long categoryId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Post type filter with the usual membership gate, bound as the persistence enum.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.postType = :postType AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findByCompanyIdAndPostTypeAndUserId(
            @Param("companyId") Long companyId,
            @Param("postType") PostTypeEntity postType,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Inclusive upper bound: with dateTime at 10:00, a post scheduled exactly at 10:00 is already
     * included. Returns an unpaged list of all due posts of the company.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.scheduledFor <= :dateTime AND p.status = 'SCHEDULED' " +
            "AND p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    List<PostEntity> findScheduledPostsUntilByCompanyIdAndUserId(
            @Param("dateTime") LocalDateTime dateTime,
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Derived from the name, so it runs across all companies with no user check; LessThanEqual
     * makes the time bound inclusive.
     */
    List<PostEntity> findByStatusAndScheduledForLessThanEqual(PostStatusEntity status, LocalDateTime dateTime);

    /**
     * Also spans all companies, returning posts of the given status from the earliest scheduledFor
     * to the latest.
     */
    List<PostEntity> findByStatusOrderByScheduledForAsc(PostStatusEntity status);

    /**
     * The status is fixed in the query text, so there is no status parameter; the same holds for
     * the published, draft and archived variants below.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.status = 'SCHEDULED' AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findScheduledPostsByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.status = 'PUBLISHED' AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findPublishedPostsByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.status = 'DRAFT' AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findDraftPostsByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Two stored statuses count as failed here, so both FAILED and ERROR posts are returned
     * together.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.status IN ('FAILED', 'ERROR') AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findFailedPostsByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.status = 'ARCHIVED' AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findArchivedPostsByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Only posts whose isPinned flag is true are returned; false rows are excluded.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.isPinned = true AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findPinnedPostsByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * BETWEEN is inclusive at both ends, so a post created exactly at start or at end is included.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.createdAt BETWEEN :start AND :end AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findByCompanyIdAndCreatedAtBetweenAndUserId(
            @Param("companyId") Long companyId,
            @Param("start") LocalDateTime start,
            @Param("end") LocalDateTime end,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Posts whose publishedAt is null never satisfy BETWEEN, so unpublished posts never appear
     * here.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.publishedAt BETWEEN :start AND :end AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findByCompanyIdAndPublishedAtBetweenAndUserId(
            @Param("companyId") Long companyId,
            @Param("start") LocalDateTime start,
            @Param("end") LocalDateTime end,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * The join walks the post's collection of target account ids, and a post is returned when one
     * of its elements equals socialAccountId.
     */
    @Query("SELECT p FROM PostEntity p JOIN p.targetSocialAccountIds tsai " +
            "WHERE tsai = :socialAccountId AND p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<PostEntity> findByTargetSocialAccountAndCompanyIdAndUserId(
            @Param("socialAccountId") Long socialAccountId,
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
            "ORDER BY p.createdAt DESC")
    Page<PostEntity> findByCompanyIdOrderByCreatedAtDescAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Rows with a null publishedAt are placed first or last according to the database's null
     * ordering.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
            "ORDER BY p.publishedAt DESC")
    Page<PostEntity> findByCompanyIdOrderByPublishedAtDescAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
            "ORDER BY p.scheduledFor ASC")
    Page<PostEntity> findByCompanyIdOrderByScheduledForAscAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * The query itself has no row limit; the count comes from the Pageable, e.g. PageRequest.of(0,
     * 10) gives ten. Engagement is the sum of the three counters, so 4 likes, 2 shares and 3
     * comments rank as 9.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
            "ORDER BY (p.likeCount + p.shareCount + p.commentCount) DESC")
    List<PostEntity> findTop10MostEngagedByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);

    /**
     * Exact text match within one company, with no user check; COUNT(p) > 0 turns the count into
     * the boolean.
     */
    @Query("SELECT COUNT(p) > 0 FROM PostEntity p WHERE p.contentText = :contentText AND p.companyId = :companyId")
    boolean existsByContentTextAndCompanyId(@Param("contentText") String contentText, @Param("companyId") Long companyId);

    @Query("SELECT COUNT(p) FROM PostEntity p WHERE p.companyId = :companyId AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Counts with the same membership gate, so a non-member always gets 0.
     */
    @Query("SELECT COUNT(p) FROM PostEntity p WHERE p.companyId = :companyId AND p.status = :status AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndStatusAndUserId(
            @Param("companyId") Long companyId,
            @Param("status") PostStatusEntity status,
            @Param("userId") Long userId);

    /**
     * Half-open range: a post published at startOfDay counts, one published exactly at endOfDay
     * does not, so passing 00:00 of one day and 00:00 of the next counts that day once.
     */
    @Query("SELECT COUNT(p) FROM PostEntity p WHERE p.companyId = :companyId AND p.publishedAt >= :startOfDay AND p.publishedAt < :endOfDay AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countPublishedPostsTodayByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("startOfDay") LocalDateTime startOfDay,
            @Param("endOfDay") LocalDateTime endOfDay,
            @Param("userId") Long userId);

    /**
     * Scheduled status is fixed in the query text, mirroring
     * findScheduledPostsByCompanyIdAndUserId but returning only the count.
     */
    @Query("SELECT COUNT(p) FROM PostEntity p WHERE p.companyId = :companyId AND p.status = 'SCHEDULED' AND " +
            "EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countScheduledPostsByCompanyIdAndUserId(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId);

    /**
     * Returns only posts the user authored, with no membership subquery, so even an admin gets
     * just their own posts here.
     */
    @Query("SELECT p FROM PostEntity p WHERE p.companyId = :companyId AND p.authorId = :userId")
    Page<PostEntity> findOwnPosts(
            @Param("companyId") Long companyId,
            @Param("userId") Long userId,
            Pageable pageable);
}
