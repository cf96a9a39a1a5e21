/*
 * Holds an id fixed at construction that subclasses pass up; the class defines no equality of its
 * own.
 */
package com.torletor.media.domain.shared.kernel;

/**
 * Base of the aggregates. The id may be null until the aggregate is first stored.
 */
public abstract class AggregateRoot<ID> {

    private final ID id;

    protected AggregateRoot(ID id) {
        this.id = id;
    }

    public ID getId() {
        return id;
    }
}
