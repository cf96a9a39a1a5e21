package com.torletor.media.application.content.command;

import com.torletor.media.domain.content.valueobject.PostId;

import jakarta.validation.constraints.NotNull;

/**
 * Immutable Command for publishing a post immediately.
 * 
 * This command encapsulates all the data needed to publish
 * a post immediately following the DDD pattern for application layer.
 */
public record PublishPostCommand(
    
    /**
     * The unique identifier of the post to publish.
     */
    @NotNull(message = "Post ID is required")
    PostId postId
) {
}
