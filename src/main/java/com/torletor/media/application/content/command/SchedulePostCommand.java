package com.torletor.media.application.content.command;

import com.torletor.media.domain.content.valueobject.PostId;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;

/**
 * Immutable Command for scheduling a post for future publication.
 * 
 * This command encapsulates all the data needed to schedule
 * a post for future publication following the DDD pattern for application layer.
 */
public record SchedulePostCommand(
    
    /**
     * The unique identifier of the post to schedule.
     */
    @NotNull(message = "Post ID is required")
    PostId postId,
    
    /**
     * The date and time when the post should be published.
     */
    @NotNull(message = "Scheduled time is required")
    LocalDateTime scheduledFor
) {
}
