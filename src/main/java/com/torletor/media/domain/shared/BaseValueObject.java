package com.torletor.media.domain.shared;

/**
 * Abstract base class for value objects.
 * Value objects are immutable and defined by their attributes rather than identity.
 */
public abstract class BaseValueObject implements ValueObject {
    
    /**
     * Protected constructor for subclasses
     */
    protected BaseValueObject() {
        // This runs inside the superclass constructor, before subclass field initializers and
        // constructor bodies. An override therefore sees its own fields still null or zero.
        validate();
    }
    
    /**
     * Override this method to implement validation logic.
     * Called automatically during construction.
     * Default implementation does nothing.
     * @throws IllegalArgumentException if validation fails
     */
    @Override
    public void validate() {
        // Default implementation - override in subclasses
    }
    
    /**
     * Utility method to validate that a string is not null or empty
     * @param value the string to validate
     * @param fieldName the name of the field for error messages
     * @throws IllegalArgumentException if validation fails
     */
    protected void validateNotEmpty(String value, String fieldName) {
        // Rejects whitespace-only strings as well as null and "".
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName + " cannot be null or empty");
        }
    }
    
    /**
     * Utility method to validate that an object is not null
     * @param value the object to validate
     * @param fieldName the name of the field for error messages
     * @throws IllegalArgumentException if validation fails
     */
    protected void validateNotNull(Object value, String fieldName) {
        if (value == null) {
            throw new IllegalArgumentException(fieldName + " cannot be null");
        }
    }
    
    /**
     * Utility method to validate that a number is positive
     * @param value the number to validate
     * @param fieldName the name of the field for error messages
     * @throws IllegalArgumentException if validation fails
     */
    protected void validatePositive(Number value, String fieldName) {
        // Compares through doubleValue, so any Number subclass is accepted. Null and zero are both
        // rejected.
        if (value == null || value.doubleValue() <= 0) {
            throw new IllegalArgumentException(fieldName + " must be positive");
        }
    }
    
    /**
     * Utility method to validate that a number is non-negative
     * @param value the number to validate
     * @param fieldName the name of the field for error messages
     * @throws IllegalArgumentException if validation fails
     */
    protected void validateNonNegative(Number value, String fieldName) {
        // Zero passes this check; null and negatives fail it.
        if (value == null || value.doubleValue() < 0) {
            throw new IllegalArgumentException(fieldName + " cannot be negative");
        }
    }
    
    /**
     * Subclasses must implement equals based on all attributes
     */
    @Override
    public abstract boolean equals(Object obj);
    
    /**
     * Subclasses must implement hashCode based on all attributes
     */
    @Override
    public abstract int hashCode();
    
    /**
     * Subclasses must implement toString for debugging
     */
    @Override
    public abstract String toString();
}
