/*
 * JPA queries over media entities, each scoped to one company. Most of them share one visibility
 * rule: a row is visible when the user uploaded it, when it is public, or when the user has type
 * ADMIN or SUPER_ADMIN in the same company. A few queries depart from that rule. The
 * stored-file-name check has no user condition. The by-uploader query ignores the public flag.
 * findOwnMedia returns only the caller's uploads. The public-media query needs only company
 * membership.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.MediaEntity;
import com.torletor.media.infrastructure.persistence.entity.MediaTypeEntity;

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
 * Spring Data generates the implementation. Entities are keyed by a Long id.
 */
@Repository
public interface MediaJpaRepository extends JpaRepository<MediaEntity, Long> {

    /**
     * An id that does not exist and an id the user may not see both give an empty Optional.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.id = :id AND m.companyId = :companyId " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Optional<MediaEntity> findByIdAndCompanyIdAndUserId(@Param("id") Long id,
                                                      @Param("companyId") Long companyId,
                                                      @Param("userId") Long userId);

    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<MediaEntity> findByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                             @Param("userId") Long userId,
                                             Pageable pageable);

    /**
     * The public clause is absent here. User 3 asking for uploadedBy 3 gets all of their own rows.
     * User 3 asking for uploadedBy 8 gets rows only if user 3 is an ADMIN or SUPER_ADMIN, even
     * when those rows are public.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId AND m.uploadedBy = :uploadedBy " +
           "AND (m.uploadedBy = :userId OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<MediaEntity> findByCompanyIdAndUploadedByAndUserId(@Param("companyId") Long companyId,
                                                          @Param("uploadedBy") Long uploadedBy,
                                                          @Param("userId") Long userId,
                                                          Pageable pageable);

    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId AND m.mediaType = :mediaType " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<MediaEntity> findByCompanyIdAndMediaTypeAndUserId(@Param("companyId") Long companyId,
                                                         @Param("mediaType") MediaTypeEntity mediaType,
                                                         @Param("userId") Long userId,
                                                         Pageable pageable);

    /**
     * With isPublic true, every public row is visible to any caller. With false, the public branch
     * can never hold, so a non-admin sees only their own private media while an admin sees all of
     * them.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId AND m.isPublic = :isPublic " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<MediaEntity> findByCompanyIdAndIsPublicAndUserId(@Param("companyId") Long companyId,
                                                        @Param("isPublic") boolean isPublic,
                                                        @Param("userId") Long userId,
                                                        Pageable pageable);

    /**
     * The comparison is strict, so media uploaded exactly at uploadedAfter is excluded. The
     * recent-media query below uses >= instead.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId AND m.uploadedAt > :uploadedAfter " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<MediaEntity> findByCompanyIdAndUploadedAtAfterAndUserId(@Param("companyId") Long companyId,
                                                                @Param("uploadedAfter") LocalDateTime uploadedAfter,
                                                                @Param("userId") Long userId,
                                                                Pageable pageable);

    /**
     * BETWEEN includes both ends, so rows stamped exactly at start or at end are returned.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId AND m.uploadedAt BETWEEN :start AND :end " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<MediaEntity> findByCompanyIdAndUploadedAtBetweenAndUserId(@Param("companyId") Long companyId,
                                                                  @Param("start") LocalDateTime start,
                                                                  @Param("end") LocalDateTime end,
                                                                  @Param("userId") Long userId,
                                                                  Pageable pageable);

    /**
     * Ids that do not exist or are not visible are dropped without notice. The list can therefore
     * be shorter than mediaIds, and its order is not tied to the input order.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.id IN :mediaIds AND m.companyId = :companyId " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    List<MediaEntity> findByIdInAndCompanyIdAndUserId(@Param("mediaIds") List<Long> mediaIds,
                                                    @Param("companyId") Long companyId,
                                                    @Param("userId") Long userId);

    /**
     * Only company and stored file name are checked, with no user condition. COUNT > 0 turns the
     * number of matches into a boolean.
     */
    @Query("SELECT COUNT(m) > 0 FROM MediaEntity m WHERE m.storedFileName = :storedFileName AND m.companyId = :companyId")
    boolean existsByStoredFileNameAndCompanyId(@Param("storedFileName") String storedFileName, 
                                              @Param("companyId") Long companyId);

    /**
     * Counts exactly the rows that the paged company listing would return for the same user.
     */
    @Query("SELECT COUNT(m) FROM MediaEntity m WHERE m.companyId = :companyId AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    long countByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * COALESCE returns 0 instead of null when no visible rows exist, so callers get 0 for a
     * company with no media.
     */
    @Query("SELECT COALESCE(SUM(m.fileSize), 0) FROM MediaEntity m WHERE m.companyId = :companyId AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Long getTotalFileSizeByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * Media counts as unused when its id appears in no element of any same-company post's mediaIds
     * collection. The visibility rule is then applied on top of that.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId " +
           "AND m.id NOT IN (SELECT pm FROM PostEntity p JOIN p.mediaIds pm WHERE p.companyId = :companyId) " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN')))")
    Page<MediaEntity> findUnusedMediaByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                        @Param("userId") Long userId,
                                                        Pageable pageable);

    /**
     * Returns only rows uploaded by this user, with no public or admin branch and no check that
     * the user belongs to the company.
     */
    @Query("SELECT m FROM MediaEntity m " +
           "WHERE m.companyId = :companyId " +
           "AND m.uploadedBy = :userId")
    Page<MediaEntity> findOwnMedia(@Param("companyId") Long companyId, 
                                   @Param("userId") Long userId, 
                                   Pageable pageable);

    /**
     * Any user type that belongs to the company qualifies, and only public rows are returned.
     */
    @Query("SELECT m FROM MediaEntity m " +
           "WHERE m.companyId = :companyId " +
           "AND m.isPublic = true " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<MediaEntity> findPublicMediaByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                        @Param("userId") Long userId,
                                                        Pageable pageable);

    /**
     * The cut-off is inclusive, and results are ordered newest first by upload time.
     */
    @Query("SELECT m FROM MediaEntity m WHERE m.companyId = :companyId " +
           "AND m.uploadedAt >= :since " +
           "AND (m.uploadedBy = :userId OR m.isPublic = true OR EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.type IN ('ADMIN', 'SUPER_ADMIN'))) " +
           "ORDER BY m.uploadedAt DESC")
    Page<MediaEntity> findRecentMediaByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                         @Param("since") LocalDateTime since,
                                                         @Param("userId") Long userId,
                                                         Pageable pageable);
}
