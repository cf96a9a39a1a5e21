/*
 * Company identifier built on EntityId, created from a random UUID or wrapped from a UUID, a
 * String or a Long turned into its decimal text. Jackson builds it from a string through the
 * private String constructor and writes it back as that same string via toString, so the
 * serialized form is just the stored value.
 */
package com.torletor.media.domain.company.valueobjects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.torletor.media.domain.shared.valueobjects.EntityId;

import java.util.UUID;

public final class CompanyId extends EntityId {

    protected CompanyId() {
        super();
    }

    private CompanyId(UUID value) {
        super(value);
    }

    @JsonCreator
    private CompanyId(String value) {
        super(value);
    }

    public static CompanyId newCompanyId() {
        return new CompanyId(UUID.randomUUID());
    }

    public static CompanyId of(UUID value) {
        return new CompanyId(value);
    }

    public static CompanyId of(String value) {
        return new CompanyId(value);
    }

    /**
     * A null Long throws NullPointerException at toString; of(42L) stores "42".
     */
    public static CompanyId of(Long value) {
        return new CompanyId(value.toString());
    }

    /**
     * Numeric text parses directly, so of(42L) returns 42; non-numeric text such as a UUID falls
     * back to String.hashCode widened to long, which lies within the int range.
     */
    public Long getValueAsLong() {
        try {
            return Long.valueOf(getStringValue());
        } catch (NumberFormatException e) {
            // If stored as UUID string, return hash code as long
            return (long) getStringValue().hashCode();
        }
    }

    @Override
    @JsonValue
    public String toString() {
        return getStringValue();
    }
}
