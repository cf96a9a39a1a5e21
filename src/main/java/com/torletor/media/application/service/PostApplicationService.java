/*
 * Declares the post operations on PostDto: paged listing, lookup, create, update and delete by
 * String id, plus paged filters by platform and by status, both passed as plain Strings.
 */
package com.torletor.media.application.service;

import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.PostDto;

public interface PostApplicationService {
    PageResponse<PostDto> getAllPosts(int page, int size);
    PostDto getPostById(String id);
    PostDto createPost(PostDto postDto);
    PostDto updatePost(String id, PostDto postDto);
    void deletePost(String id);
    PageResponse<PostDto> getPostsByPlatform(String platform, int page, int size);
    PageResponse<PostDto> getPostsByStatus(String status, int page, int size);
}
