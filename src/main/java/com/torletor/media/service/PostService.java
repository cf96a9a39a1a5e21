/*
 * Declares post management for several companies: CRUD addressed either by Long id or by string
 * post code, paged lists by company, author, status, type, platform or pin state, publish,
 * schedule and pin transitions, search, and counts. Status filters come in both enum and
 * string-code forms.
 */
package com.torletor.media.service;

import com.torletor.media.domain.entity.Post;
import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.PostDto;

import java.time.LocalDateTime;
import java.util.List;

public interface PostService {

    // CRUD Operations
    PageResponse<PostDto> getAllPosts(int page, int size);

    PostDto getPostById(Long id);

    PostDto getPostByPostCode(String postCode);

    PostDto createPost(PostDto postDto);

    PostDto updatePost(Long id, PostDto postDto);

    void deletePost(Long id);

    // Company-specific queries (Multi-tenancy)
    PageResponse<PostDto> getPostsByCompany(Long companyId, int page, int size);

    PageResponse<PostDto> getPostsByAuthor(Long authorUserId, int page, int size);

    PageResponse<PostDto> getPostsByStatus(Post.PostStatus status, int page, int size);

    PageResponse<PostDto> getPostsByType(Post.PostType type, int page, int size);

    PageResponse<PostDto> getPostsByCompanyAndStatus(Long companyId, Post.PostStatus status, int page, int size);

    PageResponse<PostDto> getPinnedPosts(Long companyId, int page, int size);

    // Business Operations
    PostDto publishPost(Long id);

    /**
     * LocalDateTime carries no zone, so the UTC meaning rests only on the parameter name and
     * callers must convert before passing it.
     */
    PostDto schedulePost(Long id, LocalDateTime scheduledForUtc);

    PostDto pinPost(Long id);

    PostDto unpinPost(Long id);

    List<PostDto> getScheduledPostsForExecution();

    // Search and filtering
    PageResponse<PostDto> searchPosts(Long companyId, String searchTerm, int page, int size);

    PageResponse<PostDto> getPopularPosts(Long companyId, int page, int size);

    // Statistics
    Long getTotalEngagement(Long postId);

    Long getPostCount(Long companyId);

    Long getPostCountByStatus(Long companyId, Post.PostStatus status);

    /**
     * Takes the same string post code key as getPostByPostCode and overloads getPostById(Long).
     */
    PostDto getPostById(String postCode);

    PostDto updatePost(String postCode, PostDto postDto);

    void deletePost(String postCode);

    PageResponse<PostDto> getPostsByPlatform(String platformCode, int page, int size);

    /**
     * String-code overload of getPostsByStatus(Post.PostStatus) for callers holding raw status
     * text instead of the enum.
     */
    PageResponse<PostDto> getPostsByStatus(String statusCode, int page, int size);
}
