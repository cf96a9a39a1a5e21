/*
 * Identifier value object for post metrics, holding a non-blank string. Null fails with
 * NullPointerException and whitespace-only text with IllegalArgumentException, since all factories
 * use the compact constructor. Numeric ids become their decimal text, and toString returns the
 * bare value.
 */
package com.torletor.media.domain.analytics.valueobject;

import java.util.Objects;
import java.util.UUID;

public record PostMetricsId(String value) {

    public PostMetricsId {
        Objects.requireNonNull(value, "Post Metrics ID cannot be null");
        if (value.trim().isEmpty()) {
            throw new IllegalArgumentException("Post Metrics ID cannot be empty");
        }
    }

    public static PostMetricsId generate() {
        return new PostMetricsId(UUID.randomUUID().toString());
    }

    public static PostMetricsId of(String value) {
        return new PostMetricsId(value);
    }

    public static PostMetricsId of(Long id) {
        return new PostMetricsId(String.valueOf(id));
    }

    @Override
    public String toString() {
        return value;
    }
}
