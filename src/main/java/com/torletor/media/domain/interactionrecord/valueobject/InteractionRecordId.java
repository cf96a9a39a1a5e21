/*
 * Wraps a non-null, strictly positive Long as an interaction record identifier; the compact
 * constructor checks this, so both factories and direct construction enforce it.
 */
package com.torletor.media.domain.interactionrecord.valueobject;

import java.util.Objects;

/**
 * Strong-typed identifier for InteractionRecord aggregate.
 */
public record InteractionRecordId(Long value) {
    
    public InteractionRecordId {
        Objects.requireNonNull(value, "InteractionRecordId cannot be null");
        if (value <= 0) {
            throw new IllegalArgumentException("InteractionRecordId must be positive");
        }
    }
    
    public static InteractionRecordId of(Long value) {
        return new InteractionRecordId(value);
    }
    
    /**
     * Long.valueOf throws NumberFormatException on non-numeric text; "0" parses but then fails the
     * positive check.
     */
    public static InteractionRecordId of(String value) {
        return new InteractionRecordId(Long.valueOf(value));
    }
    
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
