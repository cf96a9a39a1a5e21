/*
 * Returns one page of a company's posts as DTOs. It chooses the repository query by whether a
 * status filter is given, then slices the list in memory.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.application.content.query.GetPostsByCompanyQuery;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GetPostsByCompanyQueryHandler {
    
    private final PostRepository postRepository;
    
    public GetPostsByCompanyQueryHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public List<PostResponseDto> handle(GetPostsByCompanyQuery query) {
        List<Post> posts;
        // With a status, the repository's status query is used. Without one, the query named for
        // creation-time ordering is used. Only that branch names an ordering, so pages in the
        // status branch follow whatever order the status query returns.
        if (query.status() != null) {
            posts = postRepository.findByCompanyIdAndStatus(query.companyId(), query.status());
        } else {
            posts = postRepository.findByCompanyIdOrderByCreatedAtDesc(query.companyId());
        }
        
        // Apply pagination
        int start = query.page() * query.size();
        // Pages are zero-based: page 0 with size 20 covers indexes 0 to 19. end is clamped to the
        // list size so that a short last page works.
        int end = Math.min(start + query.size(), posts.size());
        
        // An offset at or past the end yields an empty list. Returning here also keeps subList
        // from being called with start greater than end.
        if (start >= posts.size()) {
            return List.of();
        }
        
        List<Post> paginatedPosts = posts.subList(start, end);
        
        return paginatedPosts.stream()
            .map(this::mapToDto)
            .toList();
    }
    
    /**
     * Category is the only id checked for null, and target account ids are gathered into a set, so
     * their order is not kept.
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
