/*
 * Describes a bot for answers, with all ids and enum values already turned into Strings. Lombok
 * makes every field private and final and adds getters and a builder. The counters and rates are
 * taken as given, not computed here.
 */
package com.torletor.media.application.bot.dto;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Value;

/**
 * A bot as the bot handlers answer it.
 */
@Value
@Builder
public class BotResponseDto {
    String id;
    String companyId;
    String createdBy;
    String name;
    String description;
    String botType;
    String status;
    Map<String, Object> configuration;
    Set<String> targetSocialAccountIds;
    Set<String> targetUserListIds;
    LocalDateTime lastExecutionAt;
    LocalDateTime nextExecutionAt;
    int totalExecutions;
    int successfulExecutions;
    int failedExecutions;
    double successRate;
    double failureRate;
    LocalDateTime createdAt;
    LocalDateTime updatedAt;
}
