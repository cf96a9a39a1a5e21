package com.torletor.media.domain.campaign.valueobject;

/**
 * Value Object representing the status of a campaign.
 */
public enum CampaignStatus {
    
    DRAFT("Campaign is in draft state, not yet activated"),
    ACTIVE("Campaign is currently running"),
    PAUSED("Campaign is temporarily paused"),
    COMPLETED("Campaign has been completed successfully"),
    CANCELLED("Campaign has been cancelled"),
    FAILED("Campaign has failed due to errors");
    
    private final String description;
    
    CampaignStatus(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Checks if the campaign can transition to another status
     */
    public boolean canTransitionTo(CampaignStatus newStatus) {
        // Moving to the same status and a null target both give false. FAILED and COMPLETED are
        // reachable only from ACTIVE, so a paused campaign must be reactivated before it can end
        // either way.
        return switch (this) {
            case DRAFT -> newStatus == ACTIVE || newStatus == CANCELLED;
            case ACTIVE -> newStatus == PAUSED || newStatus == COMPLETED || 
                          newStatus == CANCELLED || newStatus == FAILED;
            case PAUSED -> newStatus == ACTIVE || newStatus == CANCELLED;
            case COMPLETED, CANCELLED, FAILED -> false; // Terminal states
        };
    }
    
    /**
     * Checks if the campaign is in an active state
     */
    public boolean isActive() {
        return this == ACTIVE;
    }
    
    /**
     * Checks if the campaign is in a finished state
     */
    public boolean isFinished() {
        return this == COMPLETED || this == CANCELLED || this == FAILED;
    }
    
    /**
     * Checks if the campaign can be modified
     */
    public boolean canBeModified() {
        // ACTIVE is excluded, so a running campaign has to be paused before it can be modified.
        return this == DRAFT || this == PAUSED;
    }
}
