/*
 * Applies a partial update to an existing post. Each field in the command is applied only when
 * present, and absent fields leave the post as it was. Changes are made on the loaded aggregate
 * one by one, then a single save persists them. A RuntimeException from any step discards every
 * change made earlier in the same call.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.command.UpdatePostCommand;
import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;
import com.torletor.media.domain.content.valueobject.MediaId;
import com.torletor.media.domain.content.valueobject.PostContent;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UpdatePostCommandHandler {
    
    private final PostRepository postRepository;
    
    public UpdatePostCommandHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public PostResponseDto handle(UpdatePostCommand command) {
        // The post must exist; otherwise a RuntimeException naming the id ends the update before
        // any field is touched.
        Post post = postRepository.findById(command.postId())
            .orElseThrow(() -> new RuntimeException("Post not found: " + command.postId()));
        
        // Update content if provided
        if (command.content() != null && !command.content().trim().isEmpty()) {
            // Blank content such as "   " is treated as not provided, so content can't be cleared
            // to empty through this path.
            PostContent newContent = PostContent.of(command.content());
            post.updateContent(newContent);
        }
        
        // Update category if provided
        if (command.categoryId() != null) {
            post.updateCategory(command.categoryId());
        }
        
        // Update media if provided
        if (command.mediaIds() != null) {
            // A non-null list replaces the media entirely: every current id is removed, then the
            // new ones are added in order, so an empty list leaves the post with no media.
            post.getMediaIds().forEach(post::removeMedia); // Remove existing media
            command.mediaIds().stream()
                .map(MediaId::of)
                .forEach(post::addMedia);
        }
        
        // Update target social accounts if provided
        if (command.targetSocialAccountIds() != null) {
            // Targets are replaced the same way, by clearing and re-adding, so an empty collection
            // of ids removes all targets.
            post.clearTargetSocialAccounts();
            command.targetSocialAccountIds().stream()
                .map(SocialAccountId::of)
                .forEach(post::addTargetSocialAccount);
        }
        
        // Update scheduling if provided
        if (command.scheduledFor() != null) {
            // Only a non-null time is applied, so this path can set or move a schedule but never
            // clear one.
            post.scheduleFor(command.scheduledFor());
        }
        
        // Update tags if provided
        if (command.tags() != null) {
            // Unlike creation, any non-null tags value is applied here, including an empty or
            // blank string.
            post.updateTags(command.tags());
        }
        
        // Handle pinning
        if (command.isPinned() != null) {
            // Pinning happens only for a published post that is not already pinned, so a request
            // to pin an unpublished post is ignored without error. Unpinning needs only that the
            // post is currently pinned, and a null flag leaves pinning as it is.
            if (command.isPinned() && !post.isPinned() && post.isPublished()) {
                post.pin();
            } else if (!command.isPinned() && post.isPinned()) {
                post.unpin();
            }
        }
        
        Post updatedPost = postRepository.save(post);
        return mapToDto(updatedPost);
    }
    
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
