package com.torletor.media.domain.shared;

import java.time.LocalDateTime;
import java.util.UUID;

/**
 * Interface for domain events.
 * All domain events should implement this interface.
 */
public interface DomainEvent {
    
    /**
     * Unique identifier for the event
     */
    UUID getEventId();
    
    /**
     * Timestamp when the event occurred
     */
    LocalDateTime getOccurredOn();
    
    /**
     * Identifier of the aggregate that produced the event
     */
    String getAggregateId();
    
    /**
     * Type of the aggregate that produced the event
     */
    String getAggregateType();
    
    /**
     * Version of the event structure
     * Default implementation returns 1, subclasses can override
     */
    default int getEventVersion() {
        // Override this with a higher number when an event's field layout changes, so consumers
        // can tell the shapes apart.
        return 1;
    }
}
