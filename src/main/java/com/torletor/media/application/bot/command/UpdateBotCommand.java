/*
 * Carries a bot ID plus the fields to change. Only the ID must be non-null; because @Size accepts
 * null, the name and description may be left out, but when given they are limited to 100 and 500
 * characters.
 */
package com.torletor.media.application.bot.command;

import com.torletor.media.domain.bot.valueobject.BotConfiguration;
import com.torletor.media.domain.bot.valueobject.BotId;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Set;

public record UpdateBotCommand(
    @NotNull(message = "Bot ID is required")
    BotId botId,
    
    @Size(max = 100, message = "Bot name must not exceed 100 characters")
    String name,
    
    @Size(max = 500, message = "Description must not exceed 500 characters")
    String description,
    
    BotConfiguration configuration,
    
    Set<String> targetSocialAccountIds,
    
    Set<String> targetUserListIds
) {
}
