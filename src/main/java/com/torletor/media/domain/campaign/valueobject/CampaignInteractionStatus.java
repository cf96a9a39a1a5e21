package com.torletor.media.domain.campaign.valueobject;

/**
 * Value Object representing the status of a campaign interaction.
 * Represents the possible states of a campaign interaction in both
 * English and Portuguese.
 */
public enum CampaignInteractionStatus {
    WAIT("Wait", "Aguardando"),
    RUNNING("Running", "Executando"),
    PAUSED("Paused", "Pausado"),
    COMPLETED("Completed", "Concluído"),
    CANCELLED("Cancelled", "Cancelado");
    
    private final String englishName;
    private final String portugueseName;
    
    CampaignInteractionStatus(String englishName, String portugueseName) {
        this.englishName = englishName;
        this.portugueseName = portugueseName;
    }
    
    /**
     * Gets the English name of the status
     */
    public String getEnglishName() {
        return englishName;
    }
    
    /**
     * Gets the Portuguese name of the status
     */
    public String getPortugueseName() {
        return portugueseName;
    }
    
    /**
     * Checks if the status can transition to another status
     */
    public boolean canTransitionTo(CampaignInteractionStatus newStatus) {
        // Moving to the same status is always false, and so is a null target. COMPLETED is
        // reachable only from RUNNING, so a paused interaction must resume before it can complete.
        return switch (this) {
            case WAIT -> newStatus == RUNNING || newStatus == CANCELLED;
            case RUNNING -> newStatus == PAUSED || newStatus == COMPLETED || newStatus == CANCELLED;
            case PAUSED -> newStatus == RUNNING || newStatus == CANCELLED;
            case COMPLETED, CANCELLED -> false; // Terminal states
        };
    }
    
    /**
     * Checks if the interaction is in an active state
     */
    public boolean isActive() {
        return this == RUNNING;
    }
    
    /**
     * Checks if the interaction is in a finished state
     */
    public boolean isFinished() {
        return this == COMPLETED || this == CANCELLED;
    }
    
    /**
     * Checks if the interaction can be modified
     */
    public boolean canBeModified() {
        // RUNNING is excluded, so a running interaction has to be paused before it can be
        // modified.
        return this == WAIT || this == PAUSED;
    }
    
    /**
     * Factory method to create status from Portuguese name
     */
    public static CampaignInteractionStatus fromPortuguese(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Campaign interaction status cannot be null");
        }
        
        for (CampaignInteractionStatus status : values()) {
            // Input is trimmed and compared ignoring case, but accents are not folded: "Concluido"
            // without the accent does not match. Unlike fromEnglish, the constant name is not
            // accepted here.
            if (status.portugueseName.equalsIgnoreCase(value.trim())) {
                return status;
            }
        }
        
        throw new IllegalArgumentException("Unknown campaign interaction status: " + value);
    }
    
    /**
     * Factory method to create status from English name
     */
    public static CampaignInteractionStatus fromEnglish(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Campaign interaction status cannot be null");
        }
        
        for (CampaignInteractionStatus status : values()) {
            // Both the display name and the constant name are accepted, so "cancelled" and
            // "CANCELLED" both resolve.
            if (status.englishName.equalsIgnoreCase(value.trim()) || 
                status.name().equalsIgnoreCase(value.trim())) {
                return status;
            }
        }
        
        throw new IllegalArgumentException("Unknown campaign interaction status: " + value);
    }
    
    @Override
    public String toString() {
        // Returns the English name, which fromEnglish accepts, so toString round-trips. Use name()
        // for the constant.
        return englishName;
    }
}
