/*
 * Wraps a positive Long as a social account identifier; toString prints only the bare number.
 */
package com.torletor.media.domain.socialaccount.valueobject;

import java.util.Objects;

/**
 * Value Object para ID de conta social
 */
public record SocialAccountId(Long value) {
    
    public SocialAccountId {
        Objects.requireNonNull(value, "Social Account ID cannot be null");
        if (value <= 0) {
            throw new IllegalArgumentException("Social Account ID must be positive");
        }
    }
    
    public static SocialAccountId of(Long value) {
        return new SocialAccountId(value);
    }
    
    /**
     * Long.valueOf throws NumberFormatException for null or non-numeric text, and "0" parses but
     * fails the positive check.
     */
    public static SocialAccountId of(String value) {
        return new SocialAccountId(Long.valueOf(value));
    }
    
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
