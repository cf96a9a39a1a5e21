package com.torletor.media.application.content.query;

import com.torletor.media.domain.content.valueobject.PostStatus;
import com.torletor.media.domain.user.valueobject.UserId;

import jakarta.validation.constraints.NotNull;

/**
 * Query to get posts by author ID.
 */
public record GetPostsByAuthorQuery(
        @NotNull(message = "Author ID is required") UserId authorId,
        PostStatus status,
        int page,
        int size) {
}
