package com.torletor.media.domain.shared;

import java.time.Instant;

/**
 * Interface for entities that have a unique identity.
 * Entities are identified by their ID rather than their attributes.
 *
 * @param <ID> the type of the entity's identifier
 */
public interface Entity<ID> {

    /**
     * Gets the entity's unique identifier
     * @return the entity's ID
     */
    ID getId();

    /**
     * Gets the timestamp when the entity was created
     * @return the creation timestamp
     */
    Instant getCreatedAt();

    /**
     * Gets the timestamp when the entity was last updated
     * @return the last update timestamp
     */
    Instant getUpdatedAt();

    /**
     * Checks if this entity is new (has not been persisted yet)
     * @return true if the entity is new
     */
    default boolean isNew() {
        // An entity counts as new only while its id is null. Assigning an id before the first save
        // makes it look already persisted.
        return getId() == null;
    }

    /**
     * Validates the entity's state
     * Should be called before persistence operations
     * @throws IllegalStateException if the entity is in an invalid state
     */
    default void validate() {
        // Default implementation - override in subclasses if needed
    }
}
