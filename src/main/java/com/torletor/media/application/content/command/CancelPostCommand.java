package com.torletor.media.application.content.command;

import com.torletor.media.domain.content.valueobject.PostId;

import jakarta.validation.constraints.NotNull;

/**
 * Immutable Command for canceling a scheduled post.
 * 
 * This command encapsulates all the data needed to cancel
 * a scheduled post following the DDD pattern for application layer.
 */
public record CancelPostCommand(
    
    /**
     * The unique identifier of the post to cancel.
     */
    @NotNull(message = "Post ID is required")
    PostId postId
) {
}
