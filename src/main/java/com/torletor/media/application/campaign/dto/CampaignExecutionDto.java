/*
 * Carries one campaign execution as an immutable value: its target, the action and its parameters,
 * status and timing, errors and retries, the API response, rate-limit state and an engagement
 * result. Instances are made only through the Lombok builders and read through generated getters.
 */
package com.torletor.media.application.campaign.dto;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class CampaignExecutionDto {
    private final Long id;
    private final String executionCode;
    private final Long campaignId;
    private final Long socialAccountId;
    private final String targetUsername;
    private final String targetPostId;
    private final String targetUserId;
    private final String actionType;
    private final String actionText;
    private final Map<String, Object> actionParameters;
    private final String status;
    private final LocalDateTime executionTime;
    private final LocalDateTime completionTime;
    private final Integer durationSeconds;
    private final String errorMessage;
    private final String errorCode;
    /**
     * Boxed types mean any field the builder leaves unset stays null rather than zero.
     */
    private final Integer retryCount;
    private final Integer maxRetries;
    private final Map<String, Object> responseData;
    private final Integer apiResponseCode;
    private final String apiResponseMessage;
    private final EngagementResultDto engagementResult;
    private final Boolean rateLimitHit;
    private final LocalDateTime rateLimitResetTime;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;

    /**
     * The nested engagement result uses the same builder pattern, and any count left unset is
     * null.
     */
    @Value
    @Builder
    public static class EngagementResultDto {
        private final Integer likes;
        private final Integer comments;
        private final Integer shares;
        private final Integer saves;
        private final Integer views;
    }
}
