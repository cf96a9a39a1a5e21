package com.torletor.media.application.interactionrecord.dto;

import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * DTO для записи взаимодействия в ответах.
 */
public record InteractionRecordDTO(
    Long id,
    Long companyId,
    Long botId,
    Long socialAccountOriginId,
    LocalDate interactionDate,
    LocalTime interactionTime,
    LocalDateTime interactionDateTime,
    String targetAccount,
    InteractionType interactionType,
    String originAccount,
    String botName,
    String platform,
    String postId,
    String commentText,
    String hashtags,
    String mediaUrl,
    Boolean success,
    String errorMessage,
    BigDecimal engagementScore,
    Integer reachCount,
    Integer impressionCount,
    LocalDateTime createdAt,
    LocalDateTime updatedAt,
    Long version
) {
}
