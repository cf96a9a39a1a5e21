/*
 * Lists scheduled posts for a company as one page of DTOs. It loads the full list from the
 * repository and slices it in memory.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.application.content.query.GetScheduledPostsQuery;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GetScheduledPostsQueryHandler {
    
    private final PostRepository postRepository;
    
    public GetScheduledPostsQueryHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public List<PostResponseDto> handle(GetScheduledPostsQuery query) {
        List<Post> scheduledPosts;
        
        // A present company id is passed as is and an absent one is passed as null, so both
        // branches make the same repository call with the query's value. Which posts a null id
        // returns depends on the repository.
        if (query.companyId() != null) {
            scheduledPosts = postRepository.findScheduledPostsByCompanyId(query.companyId());
        } else {
            scheduledPosts = postRepository.findScheduledPostsByCompanyId(null);
        }
        
        // Apply pagination
        int start = query.page() * query.size();
        // Example: page 1, size 5 and 7 scheduled posts give start 5 and end min(10, 7) = 7, so
        // two posts come back.
        int end = Math.min(start + query.size(), scheduledPosts.size());
        
        // Checked before subList so that a page beyond the data returns an empty list instead of
        // throwing. With no scheduled posts, this returns empty for any page whose start is not
        // negative.
        if (start >= scheduledPosts.size()) {
            return List.of();
        }
        
        List<Post> paginatedPosts = scheduledPosts.subList(start, end);
        
        return paginatedPosts.stream()
            .map(this::mapToDto)
            .toList();
    }
    
    /**
     * Builds the DTO field by field from the aggregate. Category alone may be null, media ids stay
     * an ordered list, and target account ids become a set without duplicates.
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
