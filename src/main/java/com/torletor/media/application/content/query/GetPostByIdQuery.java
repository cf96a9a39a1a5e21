package com.torletor.media.application.content.query;

import com.torletor.media.domain.content.valueobject.PostId;

import jakarta.validation.constraints.NotNull;

/**
 * Query to get a post by ID.
 */
public record GetPostByIdQuery(@NotNull(message = "Post ID is required") PostId postId) {
}
