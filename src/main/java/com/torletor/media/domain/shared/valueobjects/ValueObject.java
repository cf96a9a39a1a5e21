package com.torletor.media.domain.shared.valueobjects;

/**
 * Marker interface for Value Objects in the domain.
 * Value Objects are immutable objects that are defined by their attributes
 * rather than their identity. Two Value Objects with the same attributes
 * are considered equal.
 * 
 * Value Objects should:
 * - Be immutable
 * - Implement equals() and hashCode() based on all attributes
 * - Contain no business logic except validation and behavior related to the value
 * - Be used to replace primitive types with meaningful business concepts
 */
public interface ValueObject {
    // Marker interface - no methods required
}
