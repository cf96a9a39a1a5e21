/*
 * Positive Long id of a user, checked on every construction path.
 */
package com.torletor.media.domain.user.valueobject;

public record UserId(Long value) {

    public UserId {
        if (value == null || value <= 0) {
            throw new IllegalArgumentException("UserId must be a positive number");
        }
    }

    public static UserId of(Long value) {
        return new UserId(value);
    }

    public static UserId of(String value) {
        // Long.valueOf throws NumberFormatException on text such as "abc", while "0" or "-5" parse
        // but fail the positive check.
        return new UserId(Long.valueOf(value));
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
