package com.torletor.media.domain.content.valueobject;

import java.util.Objects;

/**
 * Media ID value object
 * Immutable and type-safe identifier
 */
public record MediaId(Long value) {

    /**
     * Null, zero and negative values are rejected, so a MediaId is always positive.
     */
    public MediaId {
        Objects.requireNonNull(value, "Media ID cannot be null");
        if (value <= 0) {
            throw new IllegalArgumentException("Media ID must be positive");
        }
    }

    public static MediaId of(Long value) {
        return new MediaId(value);
    }

    /**
     * Non-numeric text throws NumberFormatException before validation runs.
     */
    public static MediaId of(String value) {
        return new MediaId(Long.valueOf(value));
    }

    // ID generation is not implemented; always returns null
    public static MediaId generate() {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
