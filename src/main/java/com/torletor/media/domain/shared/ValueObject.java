package com.torletor.media.domain.shared;

/**
 * Interface for value objects.
 * Value objects are immutable and defined by their attributes rather than identity.
 */
public interface ValueObject {
    
    /**
     * Value objects must be immutable
     * This method should validate that the object state is valid
     */
    default void validate() {
        // Default implementation - subclasses should override for validation
    }
}
