/*
 * Implements the domain post repository on top of a Spring Data JPA repository, converting each
 * domain Post to and from PostEntity through the mapper. Most read and count methods limit their
 * query to the given company and to the current user, whose numeric id is parsed from the Spring
 * Security authentication name. Most list queries ask for page 0 with a page size of
 * Integer.MAX_VALUE and map every returned entity back to a domain Post. Lookups and removals by
 * id, the text-existence check, the due-scheduled query and the null-company branches pass no user
 * id and never read the security context here. Status and type filters are first translated from
 * domain enums to their entity counterparts.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.content.valueobject.PostStatus;
import com.torletor.media.domain.content.valueobject.PostType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.PostEntity;
import com.torletor.media.infrastructure.persistence.entity.PostStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.PostTypeEntity;
import com.torletor.media.infrastructure.persistence.mapper.PostEntityMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Repository;

/**
 * Registers the class as a Spring bean and makes it eligible for Spring's translation of
 * persistence exceptions into its DataAccessException hierarchy.
 */
@Repository
public class PostRepositoryImpl implements PostRepository {

    private final PostJpaRepository postJpaRepository;
    private final PostEntityMapper postEntityMapper;
    /**
     * Only findByTargetSocialAccount reads this service, to get the authenticated user's company
     * id; every other user filter comes from getCurrentUserId.
     */
    private final AuthenticationService authenticationService;

    public PostRepositoryImpl(PostJpaRepository postJpaRepository,
                            PostEntityMapper postEntityMapper,
                            AuthenticationService authenticationService) {
        this.postJpaRepository = postJpaRepository;
        this.postEntityMapper = postEntityMapper;
        this.authenticationService = authenticationService;
    }

    /**
     * Método auxiliar que fornece o userId usado nas consultas: o usuário autenticado da requisição
     */
    private Long getCurrentUserId() {
        // Assumes the authentication name is the user's numeric id. A name that is not a decimal
        // long makes Long.valueOf throw NumberFormatException, and a context with no
        // authentication fails with a NullPointerException on getName.
        return Long.valueOf(SecurityContextHolder.getContext().getAuthentication().getName());
    }

    @Override
    public Post save(Post post) {
        // The domain post is turned into an entity before saving, and the entity JPA returns is
        // mapped back. Callers should therefore use the returned Post rather than the argument,
        // because the saved entity may carry values set during persistence, such as a generated
        // id.
        PostEntity entity = postEntityMapper.toEntity(post);
        PostEntity savedEntity = postJpaRepository.save(entity);
        return postEntityMapper.toDomain(savedEntity);
    }

    @Override
    public Optional<Post> findById(PostId id) {
        // Looks up by the raw id value alone, with no company or user filter; when no row exists
        // the Optional is empty and the mapper is not called.
        return postJpaRepository.findById(id.value())
                .map(postEntityMapper::toDomain);
    }

    @Override
    public List<Post> findByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // Page 0 with a size of Integer.MAX_VALUE lets the paged JPA query return every matching
        // row in a single page. The page is then streamed and each entity is mapped into a domain
        // post.
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdAndStatus(CompanyId companyId, PostStatus status) {
        // The status is translated before the security context is read, so a null status throws a
        // NullPointerException from the switch before any user lookup happens.
        var entityStatus = mapToEntityStatus(status);
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByCompanyIdAndStatusAndUserId(companyId.value(), entityStatus, userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdAndAuthorId(CompanyId companyId, UserId authorId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        // The author filter and the caller's user id are separate arguments. Asking for another
        // author's posts therefore still passes the current user's id as the user filter.
        return postJpaRepository.findByCompanyIdAndAuthorIdAndUserId(companyId.value(), authorId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdAndCategoryId(CompanyId companyId, ContentCategoryId categoryId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByCompanyIdAndCategoryIdAndUserId(companyId.value(), categoryId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdAndPostType(CompanyId companyId, PostType postType) {
        // Like the status filter, a null post type fails in the switch expression before the query
        // runs.
        var entityType = mapToEntityPostType(postType);
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByCompanyIdAndPostTypeAndUserId(companyId.value(), entityType, userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * No company, user or Pageable is passed, so every matching row from every company comes back
     * at once.
     */
    @Override
    public List<Post> findScheduledPostsUntil(LocalDateTime dateTime) {
        // Every company's posts: the scheduler that publishes them acts for no one user
        return postJpaRepository.findByStatusAndScheduledForLessThanEqual(PostStatusEntity.SCHEDULED, dateTime).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findScheduledPostsByCompanyId(CompanyId companyId) {
        if (companyId == null) { // no company: every scheduled post, earliest first
            // This branch skips getCurrentUserId, so it runs without an authenticated user and is
            // not limited to the caller, unlike the company branch below.
            return postJpaRepository.findByStatusOrderByScheduledForAsc(PostStatusEntity.SCHEDULED).stream()
                    .map(postEntityMapper::toDomain)
                    .collect(Collectors.toList());
        }
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findScheduledPostsByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * Follows the same pattern as findByCompanyId. The published-status condition lives in the JPA
     * query itself rather than in a PostStatus argument, and the same holds for the draft, failed,
     * archived and pinned variants below.
     */
    @Override
    public List<Post> findPublishedPostsByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findPublishedPostsByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findDraftPostsByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findDraftPostsByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findFailedPostsByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findFailedPostsByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findArchivedPostsByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findArchivedPostsByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findPinnedPostsByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findPinnedPostsByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdAndCreatedBetween(CompanyId companyId, LocalDateTime start, LocalDateTime end) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        // start and end are not checked for null or order here; they are handed to the query
        // exactly as given.
        return postJpaRepository.findByCompanyIdAndCreatedAtBetweenAndUserId(companyId.value(), start, end, userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdAndPublishedBetween(CompanyId companyId, LocalDateTime start, LocalDateTime end) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByCompanyIdAndPublishedAtBetweenAndUserId(companyId.value(), start, end, userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByTargetSocialAccount(SocialAccountId socialAccountId) {
        Long userId = getCurrentUserId();
        // The company comes from the authenticated user's info rather than from a parameter, so
        // the search is always confined to the caller's own company.
        Long companyId = authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByTargetSocialAccountAndCompanyIdAndUserId(socialAccountId.value(), companyId, userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdOrderByCreatedAtDesc(CompanyId companyId) {
        if (companyId == null) { // no company: every post, newest first
            // The sort key is a property name string and must match a field of PostEntity. This
            // branch also applies no paging and no user filter.
            return postJpaRepository.findAll(Sort.by(Sort.Direction.DESC, "createdAt")).stream()
                    .map(postEntityMapper::toDomain)
                    .collect(Collectors.toList());
        }
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        // The descending creation-time order is carried by the JPA query, not by the Pageable,
        // which has no Sort.
        return postJpaRepository.findByCompanyIdOrderByCreatedAtDescAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdOrderByPublishedAtDesc(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByCompanyIdOrderByPublishedAtDescAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findByCompanyIdOrderByScheduledForAsc(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return postJpaRepository.findByCompanyIdOrderByScheduledForAscAndUserId(companyId.value(), userId, pageable).stream()
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Post> findTop10MostEngagedByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // A page size of 10 caps how many rows the database returns, and the stream limit below
        // keeps that cap on the mapped list.
        Pageable pageable = PageRequest.of(0, 10); // Limita a 10
        return postJpaRepository.findTop10MostEngagedByCompanyIdAndUserId(companyId.value(), userId, pageable).stream()
                .limit(10) // Garante máximo de 10
                .map(postEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public boolean existsByContentTextAndCompanyId(String contentText, CompanyId companyId) {
        // No user id is passed, so the check covers every post of the company, not only the
        // caller's.
        return postJpaRepository.existsByContentTextAndCompanyId(contentText, companyId.value());
    }

    @Override
    public void delete(Post post) {
        // Only the post's id is used. A post whose getId() returns null fails with a
        // NullPointerException before reaching JPA.
        postJpaRepository.deleteById(post.getId().value());
    }

    @Override
    public void deleteById(PostId id) {
        // Removes the row by id alone, without reading the current user.
        postJpaRepository.deleteById(id.value());
    }

    @Override
    public long countByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // Counts are returned straight from the query as a long, with no paging and no mapping
        // step.
        return postJpaRepository.countByCompanyIdAndUserId(companyId.value(), userId);
    }

    @Override
    public long countByCompanyIdAndStatus(CompanyId companyId, PostStatus status) {
        Long userId = getCurrentUserId();
        var entityStatus = mapToEntityStatus(status);
        // Here the user id is read before the status is translated, so with a null status the
        // security context is still consulted first.
        return postJpaRepository.countByCompanyIdAndStatusAndUserId(companyId.value(), entityStatus, userId);
    }

    @Override
    public long countPublishedPostsToday(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // The day is taken from the system clock and the JVM's default time zone. For example, at
        // 15:30 the window runs from 00:00 today to 00:00 tomorrow.
        LocalDateTime startOfDay = LocalDateTime.now().toLocalDate().atStartOfDay();
        // The end bound is the next midnight rather than 23:59:59, so the whole last second of the
        // day falls inside the window if the query treats the end as exclusive.
        LocalDateTime endOfDay = startOfDay.plusDays(1);

        return postJpaRepository.countPublishedPostsTodayByCompanyIdAndUserId(
                companyId.value(), startOfDay, endOfDay, userId);
    }

    @Override
    public long countScheduledPosts(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // Counts scheduled posts for the company and current user; the scheduled condition is
        // built into the query, so no PostStatus is mapped here.
        return postJpaRepository.countScheduledPostsByCompanyIdAndUserId(companyId.value(), userId);
    }

    /**
     * Mapeia domínio PostStatus para entidade PostStatusEntity
     */
    private PostStatusEntity mapToEntityStatus(PostStatus status) {
        // The switch expression has no default branch, so adding a PostStatus constant without a
        // matching case stops compilation. Each domain constant maps to the entity constant with
        // the same name.
        return switch (status) {
            case DRAFT -> PostStatusEntity.DRAFT;
            case SCHEDULED -> PostStatusEntity.SCHEDULED;
            case PUBLISHING -> PostStatusEntity.PUBLISHING;
            case PUBLISHED -> PostStatusEntity.PUBLISHED;
            case ERROR -> PostStatusEntity.ERROR;
            case FAILED -> PostStatusEntity.FAILED;
            case ARCHIVED -> PostStatusEntity.ARCHIVED;
            case CANCELLED -> PostStatusEntity.CANCELLED;
        };
    }

    /**
     * Mapeia domínio PostType para entidade PostTypeEntity
     */
    private PostTypeEntity mapToEntityPostType(PostType postType) {
        // This switch is exhaustive over PostType in the same way; a new type needs its own case
        // here before the class compiles.
        return switch (postType) {
            case FEED -> PostTypeEntity.FEED;
            case STORY -> PostTypeEntity.STORY;
            case REEL -> PostTypeEntity.REEL;
            case VIDEO -> PostTypeEntity.VIDEO;
            case CAROUSEL -> PostTypeEntity.CAROUSEL;
            case LIVE -> PostTypeEntity.LIVE;
        };
    }
}
