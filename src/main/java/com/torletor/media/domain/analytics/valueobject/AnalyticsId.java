/*
 * Wraps the text and exposes it through both value() and getValue(). toString returns the bare
 * value, so the id prints without the record wrapper.
 */
package com.torletor.media.domain.analytics.valueobject;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifier of an analytics report: a non-blank text, a random UUID when generated.
 */
public record AnalyticsId(String value) {

    public AnalyticsId {
        Objects.requireNonNull(value, "Analytics ID cannot be null");
        // Only blank text is rejected, and the value is stored untrimmed, so " abc " keeps its
        // spaces.
        if (value.trim().isEmpty()) {
            throw new IllegalArgumentException("Analytics ID cannot be empty");
        }
    }

    public static AnalyticsId generate() {
        return new AnalyticsId(UUID.randomUUID().toString());
    }

    public static AnalyticsId of(String value) {
        return new AnalyticsId(value);
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
