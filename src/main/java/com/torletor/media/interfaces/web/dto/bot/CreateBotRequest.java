package com.torletor.media.interfaces.web.dto.bot;

import com.torletor.media.domain.bot.valueobject.BotConfiguration;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.Set;

public record CreateBotRequest(
    @NotBlank(message = "Bot name is required")
    @Size(max = 100, message = "Bot name must not exceed 100 characters")
    String name,

    @Size(max = 500, message = "Description must not exceed 500 characters")
    String description,

    String botType,

    BotConfiguration configuration,

    Set<String> targetSocialAccountIds,

    Set<String> targetUserListIds
) {
}
