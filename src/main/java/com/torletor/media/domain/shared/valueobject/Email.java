/*
 * Validated e-mail value: the compact constructor rejects bad input, then normalizes what it
 * keeps.
 */
package com.torletor.media.domain.shared.valueobject;

/**
 * E-mail address, kept trimmed and in lower case.
 */
public record Email(String value) {

    public Email {
        // Requires exactly one @ with non-space text on each side, so a@b passes while "a b@c",
        // "a@b@c" and null throw.
        if (value == null || !value.trim().matches("[^@\\s]+@[^@\\s]+")) {
            throw new IllegalArgumentException("Invalid email: " + value);
        }
        // Because of trimming and lower-casing, addresses that differ only in case or surrounding
        // spaces become equal records.
        value = value.trim().toLowerCase();
    }

    @Override
    public String toString() {
        return value;
    }
}
