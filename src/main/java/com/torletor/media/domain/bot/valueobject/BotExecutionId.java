/*
 * Wraps the identifier of one bot run as a non-blank string. generate() makes a random UUID, and
 * the of factories take either text or a number, which is turned into its decimal string.
 */
package com.torletor.media.domain.bot.valueobject;

import java.util.Objects;
import java.util.UUID;

public record BotExecutionId(String value) {

    public BotExecutionId {
        Objects.requireNonNull(value, "Bot Execution ID cannot be null");
        // Trimming here means whitespace-only values are rejected too.
        if (value.trim().isEmpty()) {
            throw new IllegalArgumentException("Bot Execution ID cannot be empty");
        }
    }

    public static BotExecutionId generate() {
        return new BotExecutionId(UUID.randomUUID().toString());
    }

    public static BotExecutionId of(String value) {
        return new BotExecutionId(value);
    }

    public static BotExecutionId of(Long id) {
        return new BotExecutionId(String.valueOf(id));
    }

    @Override
    public String toString() {
        return value;
    }
}
