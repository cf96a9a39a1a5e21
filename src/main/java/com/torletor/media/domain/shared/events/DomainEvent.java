package com.torletor.media.domain.shared.events;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import lombok.Getter;

/**
 * Abstract base class for all domain events.
 * Domain events represent something important that happened in the domain.
 * They are immutable and contain all necessary information about what happened.
 */
@Getter
public abstract class DomainEvent {
    /**
     * Each instance gets a fresh random eventId, so two events built from identical data are still
     * distinct and never equal.
     */
    private final UUID eventId;
    private final Instant occurredAt;
    private final Long aggregateId;
    private final String aggregateType;
    private final Long aggregateVersion;
    
    /**
     * Protected constructor for domain events.
     * Automatically generates event ID and timestamp.
     * 
     * @param aggregateId The ID of the aggregate that generated this event
     * @param aggregateType The type of the aggregate
     * @param aggregateVersion The version of the aggregate when event occurred
     */
    protected DomainEvent(Long aggregateId, String aggregateType, Long aggregateVersion) {
        this.eventId = UUID.randomUUID();
        this.occurredAt = Instant.now();
        // requireNonNull throws NullPointerException, not IllegalArgumentException, when an
        // aggregate field is missing.
        this.aggregateId = Objects.requireNonNull(aggregateId, "Aggregate ID cannot be null");
        this.aggregateType = Objects.requireNonNull(aggregateType, "Aggregate type cannot be null");
        this.aggregateVersion = Objects.requireNonNull(aggregateVersion, "Aggregate version cannot be null");
    }
    
    /**
     * Gets the event type name.
     * By default, uses the class name.
     * Subclasses can override for custom naming.
     * 
     * @return The event type name
     */
    public String getEventType() {
        return getClass().getSimpleName();
    }
    
    /**
     * Checks if this event occurred before another event.
     * 
     * @param other The other event to compare with
     * @return true if this event occurred before the other
     */
    public boolean occurredBefore(DomainEvent other) {
        // The comparison is strict, so for two events with the same occurredAt instant both
        // occurredBefore and occurredAfter return false.
        return this.occurredAt.isBefore(other.occurredAt);
    }
    
    /**
     * Checks if this event occurred after another event.
     * 
     * @param other The other event to compare with
     * @return true if this event occurred after the other
     */
    public boolean occurredAfter(DomainEvent other) {
        return this.occurredAt.isAfter(other.occurredAt);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Classes must match exactly, so events of different subclasses are never equal, even with
        // the same eventId.
        if (obj == null || getClass() != obj.getClass()) return false;
        
        DomainEvent that = (DomainEvent) obj;
        // Identity rests on eventId alone; the aggregate fields and the timestamp are ignored.
        return Objects.equals(this.eventId, that.eventId);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(eventId);
    }
    
    @Override
    public String toString() {
        return String.format("%s{eventId=%s, aggregateId=%d, aggregateType='%s', aggregateVersion=%d, occurredAt=%s}",
                getEventType(), eventId, aggregateId, aggregateType, aggregateVersion, occurredAt);
    }
}
