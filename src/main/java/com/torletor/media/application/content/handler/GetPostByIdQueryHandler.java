/*
 * Answers a read-only lookup of one post by id and returns it flattened into a response DTO. The
 * class-level read-only transaction covers both the load and the mapping, so every getter the
 * mapping calls runs inside the same transaction.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.application.content.query.GetPostByIdQuery;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;

import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GetPostByIdQueryHandler {
    
    private final PostRepository postRepository;
    
    public GetPostByIdQueryHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public PostResponseDto handle(GetPostByIdQuery query) {
        // An absent post becomes a RuntimeException with the id in its message rather than a null
        // result or an empty DTO.
        Post post = postRepository.findById(query.postId())
            .orElseThrow(() -> new RuntimeException("Post not found: " + query.postId()));
        
        return mapToDto(post);
    }
    
    /**
     * Converts each id value object with value().toString(). Only the category is null-checked, so
     * a post lacking id, company or author would fail here with a NullPointerException. Media ids
     * stay an ordered list, while target account ids become a set, dropping duplicates and order.
     * Counters, dates, tags, hashtags and mentions pass through unchanged.
     */
    private PostResponseDto mapToDto(Post post) {
        return PostResponseDto.builder()
                .id(post.getId().value().toString())
                .companyId(post.getCompanyId().value().toString())
                .authorId(post.getAuthorId().value().toString())
                .categoryId(post.getCategoryId() != null ? post.getCategoryId().value().toString() : null)
                .title("") // title is always empty
                .content(post.getContent().text())
                .postType(post.getPostType().name())
                .status(post.getStatus().name())
                .mediaIds(post.getMediaIds().stream().map(id -> id.value().toString()).toList())
                .targetSocialAccountIds(post.getTargetSocialAccounts().stream().map(id -> id.value().toString()).collect(Collectors.toSet()))
                .scheduledFor(post.getScheduledFor())
                .publishedAt(post.getPublishedAt())
                .createdAt(post.getCreatedAt())
                .updatedAt(post.getUpdatedAt())
                .tags(post.getTags())
                .isPinned(post.isPinned())
                .viewCount(post.getViewCount())
                .likeCount(post.getLikeCount())
                .shareCount(post.getShareCount())
                .commentCount(post.getCommentCount())
                .hashtags(post.getHashtags())
                .mentions(post.getMentions())
                .build();
    }
}
