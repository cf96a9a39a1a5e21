/*
 * Phone value that rejects only null or blank input and trims the rest; it checks no format and no
 * digits.
 */
package com.torletor.media.domain.shared.valueobject;

/**
 * Phone number as given, trimmed.
 */
public record Phone(String value) {

    public Phone {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("Phone cannot be empty");
        }
        value = value.trim();
    }

    @Override
    public String toString() {
        return value;
    }
}
