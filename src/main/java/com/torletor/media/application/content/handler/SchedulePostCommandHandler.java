/*
 * Sets or changes the scheduled time of an existing post and returns the saved result as a DTO,
 * inside one transaction. The time is handed straight to Post.scheduleFor, so any check on it
 * belongs to the aggregate.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.command.SchedulePostCommand;
import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;

import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SchedulePostCommandHandler {
    
    private final PostRepository postRepository;
    
    public SchedulePostCommandHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public PostResponseDto handle(SchedulePostCommand command) {
        // A missing post throws before the schedule is touched.
        Post post = postRepository.findById(command.postId())
            .orElseThrow(() -> new RuntimeException("Post not found: " + command.postId()));
        
        // The command's value is passed without a null check. The create and update handlers skip
        // a null time, but here a null goes to scheduleFor, just as it does in the cancel handler.
        post.scheduleFor(command.scheduledFor());
        Post scheduledPost = postRepository.save(post);
        // Mapping the returned instance shows the scheduled time and any status change as they
        // were saved.
        return mapToDto(scheduledPost);
    }
    
    /**
     * Same flattening as the other handlers: ids become strings, category may be null, media ids
     * stay a list and target account ids become a set.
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
