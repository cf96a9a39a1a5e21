package com.torletor.media.domain.shared;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Abstract base class for domain events.
 * Provides common implementation of DomainEvent interface.
 */
@NoArgsConstructor(access = lombok.AccessLevel.PROTECTED)
@AllArgsConstructor(access = lombok.AccessLevel.PROTECTED)
@Getter
public abstract class BaseDomainEvent implements DomainEvent {
    
    private UUID eventId;
    private LocalDateTime occurredOn;
    private String aggregateId;
    private String aggregateType;
    
    /**
     * Constructor for subclasses
     * @param aggregateId the ID of the aggregate that produced this event
     * @param aggregateType the type of the aggregate
     */
    protected BaseDomainEvent(String aggregateId, String aggregateType) {
        // Every event built through this constructor gets a fresh random id and a local timestamp.
        // The no-argument constructor leaves all four fields null.
        this.eventId = UUID.randomUUID();
        this.occurredOn = LocalDateTime.now();
        this.aggregateId = aggregateId;
        this.aggregateType = aggregateType;
    }
    
    /**
     * Returns a string representation of the event
     * @return event string representation
     */
    @Override
    public String toString() {
        // For example: "PostCreated{eventId=..., aggregateId=42, aggregateType=Post,
        // occurredOn=...}".
        return String.format("%s{eventId=%s, aggregateId=%s, aggregateType=%s, occurredOn=%s}", 
                           this.getClass().getSimpleName(), eventId, aggregateId, aggregateType, occurredOn);
    }
}
