/*
 * Post creation body: only content is required, at most 2000 characters. Title and tags are
 * length-limited, with tags held as a single string. The remaining fields, including scheduledFor
 * and isPinned, may be null, and no check here requires scheduledFor to lie in the future.
 */
package com.torletor.media.interfaces.web.dto.content;

import com.torletor.media.domain.content.valueobject.PostType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

public record CreateContentRequest(
    @Size(max = 200, message = "Title must not exceed 200 characters")
    String title,

    @NotBlank(message = "Content is required")
    @Size(max = 2000, message = "Content must not exceed 2000 characters")
    String content,

    PostType postType,

    Long categoryId,

    List<String> mediaIds,

    Set<String> targetSocialAccountIds,

    LocalDateTime scheduledFor,

    @Size(max = 500, message = "Tags must not exceed 500 characters")
    String tags,

    Boolean isPinned
) {
}
