package com.torletor.media.domain.campaign.valueobject;

import java.util.Objects;

/**
 * Value Object representing a Campaign identifier.
 * Immutable and encapsulates the campaign ID logic.
 */
public record CampaignId(Long value) {
    
    public CampaignId {
        Objects.requireNonNull(value, "Campaign ID cannot be null");
        
        // Zero is rejected as well as negatives.
        if (value <= 0) {
            throw new IllegalArgumentException("Campaign ID must be a positive number");
        }
    }
    
    /**
     * Factory method to create a CampaignId from a Long value
     */
    public static CampaignId of(Long value) {
        return new CampaignId(value);
    }
    
    /**
     * Factory method to create a CampaignId from a String value
     */
    public static CampaignId of(String value) {
        // Non-numeric or out-of-range text throws NumberFormatException. Text such as "0" parses
        // and then fails the positive check.
        return new CampaignId(Long.valueOf(value));
    }
    
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
