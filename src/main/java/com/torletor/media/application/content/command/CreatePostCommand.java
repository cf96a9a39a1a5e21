package com.torletor.media.application.content.command;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.content.valueobject.PostType;
import com.torletor.media.domain.user.valueobject.UserId;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

/**
 * Immutable Command for creating a new Post.
 */
public record CreatePostCommand(

    @NotBlank(message = "Content is required")
    @Size(max = 2000, message = "Content must not exceed 2000 characters")
    String content,

    @NotNull(message = "Company ID is required")
    CompanyId companyId,

    @NotNull(message = "Author ID is required")
    UserId authorId,

    @NotNull(message = "Post type is required")
    PostType postType,

    ContentCategoryId categoryId,

    List<String> mediaIds,

    Set<String> targetSocialAccountIds,

    LocalDateTime scheduledFor,

    @Size(max = 500, message = "Tags must not exceed 500 characters")
    String tags
) {
}
