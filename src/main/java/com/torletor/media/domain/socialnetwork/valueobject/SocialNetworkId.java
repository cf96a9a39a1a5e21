package com.torletor.media.domain.socialnetwork.valueobject;

import java.util.Objects;

/**
 * Strongly-typed ID for SocialNetwork.
 *
 * Immutable value object ensuring type safety when manipulating social network IDs.
 */
public record SocialNetworkId(Long value) {

    /**
     * Compact constructor for validation.
     */
    public SocialNetworkId {
        Objects.requireNonNull(value, "Social Network ID cannot be null");
        // Zero and negative ids are rejected, so valid ids start at 1.
        if (value <= 0) {
            throw new IllegalArgumentException("Social Network ID must be positive");
        }
    }

    /**
     * Factory method for creating SocialNetworkId from Long.
     *
     * @param value Long value
     * @return SocialNetworkId instance
     */
    public static SocialNetworkId of(Long value) {
        return new SocialNetworkId(value);
    }

    /**
     * Factory method for creating SocialNetworkId from String.
     *
     * @param value String value
     * @return SocialNetworkId instance
     */
    public static SocialNetworkId of(String value) {
        // A non-numeric string throws NumberFormatException, a subclass of
        // IllegalArgumentException. "0" parses but then fails the positive check.
        return new SocialNetworkId(Long.valueOf(value));
    }

    @Override
    public String toString() {
        // Prints only the number, e.g. "42", not the record form.
        return String.valueOf(value);
    }
}
