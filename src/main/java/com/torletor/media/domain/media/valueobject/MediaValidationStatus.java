package com.torletor.media.domain.media.valueobject;

/**
 * Enumeration representing the status of media validation.
 * 
 * This enum tracks the different states of media file validation
 * throughout the validation process.
 */
public enum MediaValidationStatus {
    
    /**
     * Validation is pending and has not started yet.
     */
    PENDING("Validation is pending"),
    
    /**
     * Media has been successfully validated.
     */
    VALID("Media is valid"),
    
    /**
     * Media validation failed.
     */
    INVALID("Media is invalid"),
    
    /**
     * Media is currently being processed.
     */
    PROCESSING("Media is being processed"),
    
    /**
     * Validation encountered an error and could not be completed.
     */
    ERROR("Error occurred during validation");
    
    private final String description;
    
    /**
     * Creates a new media validation status with a description.
     * 
     * @param description the status description
     */
    MediaValidationStatus(String description) {
        this.description = description;
    }
    
    /**
     * Gets the human-readable description of the status.
     * 
     * @return the status description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Checks if this status indicates a final state.
     * 
     * @return true if the status is final, false if pending or processing
     */
    public boolean isFinished() {
        // PENDING and PROCESSING are the only non-final states. A new constant must be placed on
        // one side here.
        return this == VALID || this == INVALID || this == ERROR;
    }
    
    /**
     * Checks if this status indicates success.
     * 
     * @return true if the status indicates successful validation
     */
    public boolean isSuccessful() {
        // ERROR is finished but not successful. Only VALID counts as success.
        return this == VALID;
    }
}
