package com.torletor.media.application.interactionrecord.dto;

import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;

/**
 * DTO для создания записи о взаимодействии.
 */
public record CreateInteractionRecordDTO(
    @NotNull(message = "Company ID is required")
    Long companyId,
    
    Long botId,
    
    Long socialAccountOriginId,
    
    @NotBlank(message = "Target account is required")
    @Size(max = 100, message = "Target account must not exceed 100 characters")
    String targetAccount,
    
    @NotNull(message = "Interaction type is required")
    InteractionType interactionType,
    
    @NotBlank(message = "Origin account is required")
    @Size(max = 100, message = "Origin account must not exceed 100 characters")
    String originAccount,
    
    @NotBlank(message = "Bot name is required")
    @Size(max = 100, message = "Bot name must not exceed 100 characters")
    String botName,
    
    @Size(max = 50, message = "Platform must not exceed 50 characters")
    String platform,
    
    @Size(max = 100, message = "Post ID must not exceed 100 characters")
    String postId,
    
    String commentText,
    
    @Size(max = 500, message = "Hashtags must not exceed 500 characters")
    String hashtags,
    
    @Size(max = 500, message = "Media URL must not exceed 500 characters")
    String mediaUrl,
    
    BigDecimal engagementScore,
    
    Integer reachCount,
    
    Integer impressionCount
) {
}
