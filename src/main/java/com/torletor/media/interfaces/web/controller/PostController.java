/*
 * Serves read-only post endpoints by querying PostJpaRepository directly and returning JPA
 * entities as response bodies. Each handler resolves the caller's user id from the Authentication
 * name and the company id from AuthenticationService. It then passes both into a repository query,
 * so results are scoped to that company and user. The exception is the content check, which is
 * scoped by company only. Status path values are turned into PostStatusEntity constants by
 * upper-casing them.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.PostEntity;
import com.torletor.media.infrastructure.persistence.entity.PostStatusEntity;
import com.torletor.media.infrastructure.persistence.repository.PostJpaRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for post operations.
 * 帖子REST API控制器
 */
@RestController
@RequestMapping("/api/v1/posts")
public class PostController {
    
    /**
     * The repository is used straight from the controller with no application service in between.
     * Every filter on company and user is carried in the query method arguments.
     */
    private final PostJpaRepository postJpaRepository;
    /**
     * Used only to obtain the caller's company id.
     */
    private final AuthenticationService authenticationService;
    
    public PostController(PostJpaRepository postJpaRepository, AuthenticationService authenticationService) {
        this.postJpaRepository = postJpaRepository;
        this.authenticationService = authenticationService;
    }

    /**
     * 根据ID获取帖子
     */
    @GetMapping("/{id}")
    public ResponseEntity<PostEntity> getPostById(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Matches on id, company and user together. A post that exists but belongs to another user
        // or company looks the same as a missing one.
        Optional<PostEntity> post = postJpaRepository.findByIdAndCompanyIdAndUserId(
                id, authInfo.companyId(), authInfo.userId().value());
        
        if (post.isPresent()) {
            return ResponseEntity.ok(post.get());
        } else {
            // Both the not-found case and the access-denied case end in this same
            // RuntimeException. No 404 response is built here.
            throw new RuntimeException("Post not found or access denied");
        }
    }

    /**
     * 分页获取帖子列表
     */
    @GetMapping
    public ResponseEntity<Page<PostEntity>> getAllPosts(Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Spring fills Pageable from the page, size and sort query parameters. Without them it
        // uses its default page settings.
        Page<PostEntity> posts = postJpaRepository.findByCompanyIdAndUserId(
                authInfo.companyId(), authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 根据状态获取帖子列表
     */
    @GetMapping("/status/{status}")
    public ResponseEntity<Page<PostEntity>> getPostsByStatus(@PathVariable String status, Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Case-insensitive lookup, so "abc" and "Abc" both become the constant ABC. A name with no
        // matching constant throws IllegalArgumentException from valueOf.
        PostStatusEntity statusEntity = convertToPostStatusEntity(status);
        
        Page<PostEntity> posts = postJpaRepository.findByCompanyIdAndStatusAndUserId(
                authInfo.companyId(), statusEntity, authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 根据作者获取帖子列表
     */
    @GetMapping("/author/{authorId}")
    public ResponseEntity<Page<PostEntity>> getPostsByAuthor(@PathVariable Long authorId, Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // authorId narrows the results further, but the caller's own user id is still part of the
        // query.
        Page<PostEntity> posts = postJpaRepository.findByCompanyIdAndAuthorIdAndUserId(
                authInfo.companyId(), authorId, authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 根据分类获取帖子列表
     */
    @GetMapping("/category/{categoryId}")
    public ResponseEntity<Page<PostEntity>> getPostsByCategory(@PathVariable Long categoryId, Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        Page<PostEntity> posts = postJpaRepository.findByCompanyIdAndCategoryIdAndUserId(
                authInfo.companyId(), categoryId, authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 获取定时发布的帖子
     */
    @GetMapping("/scheduled")
    public ResponseEntity<Page<PostEntity>> getScheduledPosts(Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        Page<PostEntity> posts = postJpaRepository.findScheduledPostsByCompanyIdAndUserId(
                authInfo.companyId(), authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 获取已发布的帖子
     */
    @GetMapping("/published")
    public ResponseEntity<Page<PostEntity>> getPublishedPosts(Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        Page<PostEntity> posts = postJpaRepository.findPublishedPostsByCompanyIdAndUserId(
                authInfo.companyId(), authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 获取草稿帖子
     */
    @GetMapping("/drafts")
    public ResponseEntity<Page<PostEntity>> getDraftPosts(Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        Page<PostEntity> posts = postJpaRepository.findDraftPostsByCompanyIdAndUserId(
                authInfo.companyId(), authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 获取当前用户的帖子
     */
    @GetMapping("/my-posts")
    public ResponseEntity<Page<PostEntity>> getMyPosts(Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Takes the same company and user arguments as the unfiltered list. Which rows count as
        // own posts is decided by the repository query.
        Page<PostEntity> posts = postJpaRepository.findOwnPosts(
                authInfo.companyId(), authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 获取置顶帖子
     */
    @GetMapping("/pinned")
    public ResponseEntity<Page<PostEntity>> getPinnedPosts(Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        Page<PostEntity> posts = postJpaRepository.findPinnedPostsByCompanyIdAndUserId(
                authInfo.companyId(), authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 根据日期范围获取帖子
     */
    @GetMapping("/date-range")
    public ResponseEntity<Page<PostEntity>> getPostsByDateRange(
            @RequestParam LocalDateTime start,
            @RequestParam LocalDateTime end,
            Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // start and end are bound from query strings without a declared format and are passed
        // through unchecked.
        Page<PostEntity> posts = postJpaRepository.findByCompanyIdAndCreatedAtBetweenAndUserId(
                authInfo.companyId(), start, end, authInfo.userId().value(), pageable);
        return ResponseEntity.ok(posts);
    }

    /**
     * 获取热门帖子（按参与度排序）
     */
    @GetMapping("/most-engaged")
    public ResponseEntity<List<PostEntity>> getMostEngagedPosts() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // PageRequest.of(0, 10) asks for the first page of ten. The result is returned as a plain
        // List, not a Page.
        List<PostEntity> posts = postJpaRepository.findTop10MostEngagedByCompanyIdAndUserId(
                authInfo.companyId(), authInfo.userId().value(), PageRequest.of(0, 10));
        return ResponseEntity.ok(posts);
    }

    /**
     * 获取帖子数量
     */
    @GetMapping("/count")
    public ResponseEntity<Long> getPostCount() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Counts posts for this company and user only, not the whole company.
        long count = postJpaRepository.countByCompanyIdAndUserId(authInfo.companyId(), authInfo.userId().value());
        return ResponseEntity.ok(count);
    }

    /**
     * 获取特定状态的帖子数量
     */
    @GetMapping("/count/status/{status}")
    public ResponseEntity<Long> getPostCountByStatus(@PathVariable String status) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Uses the same conversion as the status listing, so an unknown status fails the same way.
        PostStatusEntity statusEntity = convertToPostStatusEntity(status);
        long count = postJpaRepository.countByCompanyIdAndStatusAndUserId(
                authInfo.companyId(), statusEntity, authInfo.userId().value());
        return ResponseEntity.ok(count);
    }

    /**
     * 获取今日发布的帖子数量
     */
    @GetMapping("/count/today")
    public ResponseEntity<Long> getTodayPostCount() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Uses the server's default time zone. For example, a call at 14:30 gives a window from
        // midnight today up to midnight tomorrow.
        LocalDateTime startOfDay = LocalDateTime.now().toLocalDate().atStartOfDay();
        // The end bound is the next midnight, so the whole current day is covered.
        LocalDateTime endOfDay = startOfDay.plusDays(1);
        long count = postJpaRepository.countPublishedPostsTodayByCompanyIdAndUserId(
                authInfo.companyId(), startOfDay, endOfDay, authInfo.userId().value());
        return ResponseEntity.ok(count);
    }

    /**
     * 检查帖子内容是否已存在
     */
    @GetMapping("/check-content")
    public ResponseEntity<Boolean> checkContentExists(@RequestParam String contentText) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Scoped by company only, so it finds exact-text matches in any user's posts within the
        // caller's company.
        boolean exists = postJpaRepository.existsByContentTextAndCompanyId(contentText, authInfo.companyId());
        return ResponseEntity.ok(exists);
    }

    // ==================== 辅助方法 ====================

    /**
     * 获取认证用户信息
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A null or unauthenticated Authentication leads to the RuntimeException below, the same
        // path as in the interaction record controller.
        if (authentication != null && authentication.isAuthenticated()) {
            // 从认证信息中提取用户ID和公司ID（这里需要根据实际认证体系调整）
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            return new AuthenticatedUserInfo(UserId.of(userId), companyId);
        }
        throw new RuntimeException("User not authenticated");
    }

    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // The principal name must parse as a Long. For example "7" gives 7L, and anything
        // non-numeric throws NumberFormatException.
        return Long.valueOf(authentication.getName());
    }

    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        // The Authentication argument is ignored. The company id comes from AuthenticationService.
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    private PostStatusEntity convertToPostStatusEntity(String status) {
        return PostStatusEntity.valueOf(status.toUpperCase());
    }

    /**
     * 认证用户信息记录类
     */
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
