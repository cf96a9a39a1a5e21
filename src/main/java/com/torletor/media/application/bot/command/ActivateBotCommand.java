/*
 * Carries the ID of the bot to activate; @NotNull rejects a null ID once Bean Validation runs.
 */
package com.torletor.media.application.bot.command;

import com.torletor.media.domain.bot.valueobject.BotId;

import jakarta.validation.constraints.NotNull;

public record ActivateBotCommand(
    @NotNull(message = "Bot ID is required")
    BotId botId
) {
}
