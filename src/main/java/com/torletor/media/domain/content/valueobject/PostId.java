package com.torletor.media.domain.content.valueobject;

import java.util.Objects;

/**
 * Post ID value object
 * Immutable and type-safe identifier
 */
public record PostId(Long value) {

    public PostId {
        Objects.requireNonNull(value, "Post ID cannot be null");
        if (value <= 0) {
            throw new IllegalArgumentException("Post ID must be positive");
        }
    }

    public static PostId of(Long value) {
        return new PostId(value);
    }

    public static PostId of(String value) {
        return new PostId(Long.valueOf(value));
    }

    // ID generation is not implemented; always returns null
    public static PostId generate() {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
