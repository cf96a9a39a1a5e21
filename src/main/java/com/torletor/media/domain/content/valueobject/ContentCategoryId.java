package com.torletor.media.domain.content.valueobject;

import java.util.Objects;

/**
 * Content Category ID value object
 * Immutable and type-safe identifier
 */
public record ContentCategoryId(Long value) {

    /**
     * Rejects null and any value of zero or below, so every instance holds a positive id.
     */
    public ContentCategoryId {
        Objects.requireNonNull(value, "Content Category ID cannot be null");
        if (value <= 0) {
            throw new IllegalArgumentException("Content Category ID must be positive");
        }
    }

    public static ContentCategoryId of(Long value) {
        return new ContentCategoryId(value);
    }

    /**
     * Long.valueOf throws NumberFormatException on non-numeric text; parsed values still face the
     * positivity check.
     */
    public static ContentCategoryId of(String value) {
        return new ContentCategoryId(Long.valueOf(value));
    }

    // ID generation is not implemented; always returns null
    public static ContentCategoryId generate() {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
