package com.torletor.media.interfaces.web.dto.bot;

import com.torletor.media.domain.bot.valueobject.BotConfiguration;
import com.torletor.media.domain.bot.valueobject.BotStatus;
import com.torletor.media.domain.bot.valueobject.BotType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.Set;

/**
 * Body of POST and PUT /api/v1/bots. PUT does not change botType or status. On POST, status
 * ACTIVE activates the new bot (a bot is made INACTIVE, and only an active one can be started).
 */
public record CreateBotRequest(
    @NotBlank(message = "Bot name is required")
    @Size(max = 100, message = "Bot name must not exceed 100 characters")
    String name,

    @Size(max = 500, message = "Description must not exceed 500 characters")
    String description,

    BotType botType,

    BotConfiguration configuration,

    Set<String> targetSocialAccountIds,

    Set<String> targetUserListIds,

    BotStatus status
) {
}
