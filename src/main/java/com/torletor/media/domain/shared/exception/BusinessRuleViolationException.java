/*
 * Unchecked subtype of DomainException carrying only a message, so callers can catch rule
 * violations apart from other domain errors.
 */
package com.torletor.media.domain.shared.exception;

/**
 * Raised when an operation would break a business rule.
 */
public class BusinessRuleViolationException extends DomainException {

    public BusinessRuleViolationException(String message) {
        super(message);
    }
}
