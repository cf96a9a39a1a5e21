/*
 * Wraps a bot's numeric identifier and keeps it strictly positive. The String factory parses with
 * Long.valueOf, which throws NumberFormatException for text that is not a number.
 */
package com.torletor.media.domain.bot.valueobject;

import java.util.Objects;

public record BotId(Long value) {

    public BotId {
        Objects.requireNonNull(value, "Bot ID cannot be null");
        if (value <= 0) {
            throw new IllegalArgumentException("Bot ID must be positive");
        }
    }

    public static BotId of(Long value) {
        return new BotId(value);
    }

    public static BotId of(String value) {
        return new BotId(Long.valueOf(value));
    }

    public static BotId generate() {
        // No ID is generated here
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
