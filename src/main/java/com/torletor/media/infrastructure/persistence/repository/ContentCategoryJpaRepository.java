/*
 * Spring Data JPA queries over category entities, each scoped to one company. Most of them also
 * carry an EXISTS subquery that needs the given user id to belong to that same company. That
 * subquery does not reference the category row, so it acts as an all-or-nothing gate. When the
 * user is in another company or does not exist, reads return an empty Optional, an empty page or
 * list, and counts return 0, with no error. The name-existence check is the only query here
 * without that gate.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.ContentCategoryEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Spring Data generates the implementation of this interface at runtime. Entities are keyed by a
 * Long id.
 */
@Repository
public interface ContentCategoryJpaRepository extends JpaRepository<ContentCategoryEntity, Long> {

    /**
     * A missing id, a category owned by another company and a user outside the company all give
     * the same empty Optional, so callers cannot tell these cases apart.
     */
    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.id = :id AND c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<ContentCategoryEntity> findByIdAndCompanyIdAndUserId(@Param("id") Long id,
                                                                @Param("companyId") Long companyId,
                                                                @Param("userId") Long userId);

    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<ContentCategoryEntity> findByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                       @Param("userId") Long userId,
                                                       Pageable pageable);

    /**
     * The active flag is bound as a parameter, so one method serves both the active and the
     * inactive listing.
     */
    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.companyId = :companyId AND c.active = :active " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<ContentCategoryEntity> findByCompanyIdAndActiveAndUserId(@Param("companyId") Long companyId,
                                                                @Param("active") boolean active,
                                                                @Param("userId") Long userId,
                                                                Pageable pageable);

    /**
     * Under SQL semantics, comparing with a null parent id is never true, so passing null matches
     * nothing. Top-level categories must be fetched through the IS NULL query below.
     */
    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.companyId = :companyId AND c.parentCategoryId = :parentCategoryId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<ContentCategoryEntity> findByCompanyIdAndParentCategoryIdAndUserId(@Param("companyId") Long companyId,
                                                                          @Param("parentCategoryId") Long parentCategoryId,
                                                                          @Param("userId") Long userId,
                                                                          Pageable pageable);

    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.companyId = :companyId AND c.parentCategoryId IS NULL " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Page<ContentCategoryEntity> findRootCategoriesByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                                      @Param("userId") Long userId,
                                                                      Pageable pageable);

    /**
     * The fixed ORDER BY is on sortOrder alone, so categories with equal sortOrder come back in no
     * defined order.
     */
    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.companyId = :companyId AND c.active = true " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY c.sortOrder ASC")
    Page<ContentCategoryEntity> findActiveByCompanyIdOrderBySortOrderAndUserId(@Param("companyId") Long companyId,
                                                                             @Param("userId") Long userId,
                                                                             Pageable pageable);

    /**
     * This check has no user gate, so it answers for any company id it is given. COUNT(c) > 0
     * turns the match count into a boolean: for example, 2 matches gives true and 0 gives false.
     */
    @Query("SELECT COUNT(c) > 0 FROM ContentCategoryEntity c WHERE c.companyId = :companyId AND c.name = :name")
    boolean existsByCompanyIdAndName(@Param("companyId") Long companyId, @Param("name") String name);

    @Query("SELECT COUNT(c) FROM ContentCategoryEntity c WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndUserId(@Param("companyId") Long companyId, @Param("userId") Long userId);

    /**
     * The caller supplies the active value, and the adapter passes true for its active count.
     */
    @Query("SELECT COUNT(c) FROM ContentCategoryEntity c WHERE c.companyId = :companyId AND c.active = :active " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    long countByCompanyIdAndActiveAndUserId(@Param("companyId") Long companyId, 
                                          @Param("active") boolean active,
                                          @Param("userId") Long userId);

    /**
     * Returns every matching row unpaged, ordered by sortOrder. A null parent id matches nothing,
     * for the same reason as the paged parent query.
     */
    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.parentCategoryId = :parentCategoryId AND c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "ORDER BY c.sortOrder ASC")
    List<ContentCategoryEntity> findSubcategoriesByParentIdAndCompanyIdAndUserId(@Param("parentCategoryId") Long parentCategoryId,
                                                                               @Param("companyId") Long companyId,
                                                                               @Param("userId") Long userId);

    /**
     * The result is an Optional, so if two categories in the company share a name, Spring Data
     * raises an incorrect-result-size exception instead of choosing one.
     */
    @Query("SELECT c FROM ContentCategoryEntity c WHERE c.name = :name AND c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId)")
    Optional<ContentCategoryEntity> findByNameAndCompanyIdAndUserId(@Param("name") String name,
                                                                  @Param("companyId") Long companyId,
                                                                  @Param("userId") Long userId);

    /**
     * Each row is an Object[] with the entity at index 0 and its Long post count at index 1. The
     * LEFT JOIN keeps categories that have no posts. COUNT(p) ignores the null join side, so a
     * category with 3 posts yields [c, 3] and one with none yields [c, 0]. Posts are joined on the
     * categoryId value alone, with no company filter on PostEntity.
     */
    @Query("SELECT c, COUNT(p) as postCount FROM ContentCategoryEntity c " +
           "LEFT JOIN PostEntity p ON c.id = p.categoryId " +
           "WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "GROUP BY c ORDER BY c.name")
    List<Object[]> findCategoriesWithPostCountByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                                 @Param("userId") Long userId);

    /**
     * Only categories with at least one post are kept. A correlated count subquery ranks them by
     * post count, highest first. The Pageable only bounds the list: PageRequest.of(0, 5) gives the
     * top five, and no total is computed because the return type is a List.
     */
    @Query("SELECT c FROM ContentCategoryEntity c " +
           "WHERE c.companyId = :companyId " +
           "AND EXISTS (SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId) " +
           "AND EXISTS (SELECT p FROM PostEntity p WHERE p.categoryId = c.id) " +
           "ORDER BY (SELECT COUNT(p2) FROM PostEntity p2 WHERE p2.categoryId = c.id) DESC")
    List<ContentCategoryEntity> findMostUsedCategoriesByCompanyIdAndUserId(@Param("companyId") Long companyId,
                                                                         @Param("userId") Long userId,
                                                                         Pageable pageable);
}
