/*
 * Loads a post, calls its publish transition, saves it and returns the saved state as a DTO, all
 * in one transaction. The rules for which posts may be published live in Post.publish. A
 * RuntimeException from the lookup or from publish rolls the transaction back under Spring's
 * default rules.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.command.PublishPostCommand;
import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;

import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PublishPostCommandHandler {
    
    private final PostRepository postRepository;
    
    public PublishPostCommandHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public PostResponseDto handle(PublishPostCommand command) {
        // The lookup must succeed before publish is called; a missing id ends the request with a
        // RuntimeException naming it.
        Post post = postRepository.findById(command.postId())
            .orElseThrow(() -> new RuntimeException("Post not found: " + command.postId()));
        
        post.publish();
        Post publishedPost = postRepository.save(post);
        // The DTO is mapped from the saved instance, so whatever publish and save changed shows in
        // the response.
        return mapToDto(publishedPost);
    }
    
    /**
     * Only the category is null-checked among the ids. Media ids keep list order, while target
     * account ids are collected into a set, so duplicates and order are dropped.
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
