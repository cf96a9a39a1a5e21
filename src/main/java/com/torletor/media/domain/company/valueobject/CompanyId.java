/*
 * Positive Long identifier for a company; null, zero or negative values throw
 * IllegalArgumentException, and toString prints the bare number.
 */
package com.torletor.media.domain.company.valueobject;

public record CompanyId(Long value) {

    public CompanyId {
        if (value == null || value <= 0) {
            throw new IllegalArgumentException("CompanyId must be a positive number");
        }
    }

    public static CompanyId of(Long value) {
        return new CompanyId(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
