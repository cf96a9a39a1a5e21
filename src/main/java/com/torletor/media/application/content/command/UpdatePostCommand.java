package com.torletor.media.application.content.command;

import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.content.valueobject.PostId;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

/**
 * Immutable Command for updating an existing Post.
 * 
 * This command encapsulates all the data needed to update an existing Post
 * following the DDD pattern for application layer commands.
 */
public record UpdatePostCommand(
    
    /**
     * The unique identifier of the post to update.
     */
    @NotNull(message = "Post ID is required")
    PostId postId,
    
    /**
     * The new title of the post (optional).
     */
    @Size(max = 200, message = "Title must not exceed 200 characters")
    String title,
    
    /**
     * The new content of the post (optional).
     */
    @Size(max = 2000, message = "Content must not exceed 2000 characters")
    String content,
    
    /**
     * The new category ID for the post (optional).
     */
    ContentCategoryId categoryId,
    
    /**
     * The new media IDs for the post (optional).
     */
    List<String> mediaIds,
    
    /**
     * The new target social account IDs for the post (optional).
     */
    Set<String> targetSocialAccountIds,
    
    /**
     * The new scheduled publication time (optional).
     */
    LocalDateTime scheduledFor,
    
    /**
     * The new tags for the post (optional).
     */
    @Size(max = 500, message = "Tags must not exceed 500 characters")
    String tags,

    
    /**
     * Whether the post should be pinned (optional).
     */
    Boolean isPinned
) {
}
