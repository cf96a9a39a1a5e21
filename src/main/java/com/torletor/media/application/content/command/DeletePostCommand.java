package com.torletor.media.application.content.command;

import com.torletor.media.domain.content.valueobject.PostId;

import jakarta.validation.constraints.NotNull;

/**
 * Immutable Command for deleting a post.
 * 
 * This command encapsulates all the data needed to delete
 * a post following the DDD pattern for application layer.
 */
public record DeletePostCommand(
    
    /**
     * The unique identifier of the post to delete.
     */
    @NotNull(message = "Post ID is required")
    PostId postId
) {
}
