/*
 * Returns one page of an author's posts, optionally restricted to one status. It asks the
 * repository for posts by passing null as the company id, filters that result in memory by author
 * and status, then slices out the requested page and maps each post to a DTO.
 */
package com.torletor.media.application.content.handler;

import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.application.content.query.GetPostsByAuthorQuery;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.repository.PostRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GetPostsByAuthorQueryHandler {
    
    private final PostRepository postRepository;
    
    public GetPostsByAuthorQueryHandler(PostRepository postRepository) {
        this.postRepository = postRepository;
    }
    
    public List<PostResponseDto> handle(GetPostsByAuthorQuery query) {
        // Filter by author and optional status
        List<Post> allPosts = postRepository.findByCompanyIdOrderByCreatedAtDesc(null);
        
        // Author is compared with equals on the id values, and a null status in the query lets
        // every status pass. The order coming back from the repository is kept.
        List<Post> authorPosts = allPosts.stream()
            .filter(post -> post.getAuthorId().equals(query.authorId()))
            .filter(post -> query.status() == null || post.getStatus().equals(query.status()))
            .toList();
        
        // Apply pagination
        int start = query.page() * query.size();
        // start is page times size. With page 2, size 10 and 25 matching posts, start is 20 and
        // end is min(30, 25) = 25, giving 5 posts.
        int end = Math.min(start + query.size(), authorPosts.size());
        
        // This check must come before subList. With page 3 in the same example, start is 30 while
        // end is clamped to 25, and subList(30, 25) would throw.
        if (start >= authorPosts.size()) {
            return List.of();
        }
        
        List<Post> paginatedPosts = authorPosts.subList(start, end);
        
        return paginatedPosts.stream()
            .map(this::mapToDto)
            .toList();
    }
    
    /**
     * Same flattening as the other handlers' mapToDto: category is the only null-checked id, and
     * target account ids are collected into a set.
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
