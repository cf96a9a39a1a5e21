/*
 * Unchecked root, so domain errors propagate without throws clauses; it keeps a message but no
 * cause.
 */
package com.torletor.media.domain.shared.exception;

/**
 * Base of the exceptions raised by the domain model.
 */
public class DomainException extends RuntimeException {

    public DomainException(String message) {
        super(message);
    }
}
