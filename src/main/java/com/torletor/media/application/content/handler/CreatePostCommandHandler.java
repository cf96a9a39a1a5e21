/*
 * Builds a new post aggregate from a create command, attaches its optional media, target accounts,
 * schedule and tags, saves it once and returns it as a response DTO. Every change is made on the
 * in-memory aggregate before the single save call, so one repository write covers the whole
 * creation inside the class-level transaction.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.command.CreatePostCommand;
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
public class CreatePostCommandHandler {
    
    private final PostRepository postRepository;
    
    public CreatePostCommandHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public PostResponseDto handle(CreatePostCommand command) {
        // Content is wrapped in the value object first because the Post constructor takes
        // PostContent rather than raw text, so any check PostContent.of applies runs before the
        // aggregate exists.
        PostContent postContent = PostContent.of(command.content());
        Post post = new Post(
            command.companyId(),
            command.authorId(),
            postContent,
            command.postType(),
            command.categoryId()
        );
        
        // Null and empty lists are skipped alike; otherwise each raw id is wrapped with MediaId.of
        // and added in list order.
        if (command.mediaIds() != null && !command.mediaIds().isEmpty()) {
            command.mediaIds().stream()
                .map(MediaId::of)
                .forEach(post::addMedia);
        }
        
        if (command.targetSocialAccountIds() != null && !command.targetSocialAccountIds().isEmpty()) {
            command.targetSocialAccountIds().stream()
                .map(SocialAccountId::of)
                .forEach(post::addTargetSocialAccount);
        }
        
        if (command.scheduledFor() != null) {
            post.scheduleFor(command.scheduledFor());
        }
        
        // Tags that are null, empty or only whitespace, such as "  ", are left unset.
        if (command.tags() != null && !command.tags().trim().isEmpty()) {
            post.updateTags(command.tags());
        }
        
        Post savedPost = postRepository.save(post);
        // The DTO is built from the instance save returns, so values the save assigns are the ones
        // reported.
        return mapToDto(savedPost);
    }
    
    /**
     * Flattens the aggregate into strings and plain values. Id, company and author are assumed
     * present, and only the category may be null. Media ids keep their order as a list, while
     * target account ids go into a set, so duplicates collapse and order is lost.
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
