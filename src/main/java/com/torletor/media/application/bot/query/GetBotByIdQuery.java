/*
 * Asks for a single bot by its id.
 */
package com.torletor.media.application.bot.query;

import com.torletor.media.domain.bot.valueobject.BotId;

public record GetBotByIdQuery(BotId botId) {
}
