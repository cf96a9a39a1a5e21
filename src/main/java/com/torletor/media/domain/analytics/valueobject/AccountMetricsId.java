/*
 * Identifier value object wrapping a non-blank string. The compact constructor rejects null with
 * NullPointerException and whitespace-only text with IllegalArgumentException, and every factory
 * goes through it. generate uses a random UUID, and toString yields the bare value.
 */
package com.torletor.media.domain.analytics.valueobject;

import java.util.Objects;
import java.util.UUID;

public record AccountMetricsId(String value) {

    public AccountMetricsId {
        Objects.requireNonNull(value, "Account Metrics ID cannot be null");
        if (value.trim().isEmpty()) {
            throw new IllegalArgumentException("Account Metrics ID cannot be empty");
        }
    }

    public static AccountMetricsId generate() {
        return new AccountMetricsId(UUID.randomUUID().toString());
    }

    public static AccountMetricsId of(String value) {
        return new AccountMetricsId(value);
    }

    public static AccountMetricsId of(Long id) {
        return new AccountMetricsId(String.valueOf(id));
    }

    @Override
    public String toString() {
        return value;
    }
}
