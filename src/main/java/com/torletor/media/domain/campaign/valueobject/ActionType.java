package com.torletor.media.domain.campaign.valueobject;

/**
 * Value Object representing the type of action to be performed.
 */
public enum ActionType {
    
    FOLLOW("Follow a user"),
    UNFOLLOW("Unfollow a user"),
    LIKE("Like a post"),
    COMMENT("Comment on a post"),
    DM("Send direct message"),
    VIEW_STORY("View user's story"),
    SAVE_POST("Save a post"),
    SHARE_POST("Share a post"),
    VIEW_PROFILE("View user's profile"),
    SCRAPE_FOLLOWERS("Scrape user's followers"),
    SCRAPE_POSTS("Scrape user's posts");
    
    private final String description;
    
    ActionType(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Checks if the action type is related to engagement
     */
    public boolean isEngagementAction() {
        // VIEW_STORY, VIEW_PROFILE and DM fall outside the engagement, follow and scraping groups,
        // so all three of those checks are false for them.
        return this == LIKE || this == COMMENT || this == SAVE_POST || this == SHARE_POST;
    }
    
    /**
     * Checks if the action type is related to following
     */
    public boolean isFollowAction() {
        return this == FOLLOW || this == UNFOLLOW;
    }
    
    /**
     * Checks if the action type is for scraping data
     */
    public boolean isScrapingAction() {
        return this == SCRAPE_FOLLOWERS || this == SCRAPE_POSTS;
    }
    
    /**
     * Checks if the action type requires text content
     */
    public boolean requiresText() {
        // Only these two need text. They line up with the comment and DM template lists in
        // ActionConfiguration.
        return this == COMMENT || this == DM;
    }
}
