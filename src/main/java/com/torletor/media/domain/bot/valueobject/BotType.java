/*
 * Lists the kinds of bot, each with a stored code and a description. The category predicates
 * overlap: COMMENTER is an engagement bot and an interaction bot, and it also requires target
 * accounts and content. BotSchedulingService uses these predicates to check configurations and to
 * pick each bot's next run time.
 */
package com.torletor.media.domain.bot.valueobject;

public enum BotType {
    FOLLOWER("SEGUIDOR", "Follows/unfollows users automatically"),
    LIKER("CURTIDOR", "Likes posts automatically based on criteria"),
    COMMENTER("COMENTADOR", "Comments on posts with predefined messages"),
    SCHEDULER("AGENDADOR", "Schedules posts at optimal times"),
    ENGAGEMENT("ENGAJAMENTO", "Engages with audience through multiple actions"),
    GROWTH("CRESCIMENTO", "Focuses on organic follower growth"),
    ANALYTICS("ANALITICO", "Analyzes and reports on performance"),
    HASHTAG_TRACKER("RASTREADOR_HASHTAG", "Tracks and engages with hashtag-based content"),
    DM_RESPONDER("RESPONDEDOR_DM", "Responds to direct messages automatically"),
    CONTENT_CURATOR("CURADOR_CONTEUDO", "Curates and reposts relevant content");
    
    private final String dbValue;
    private final String description;
    
    BotType(String dbValue, String description) {
        this.dbValue = dbValue;
        this.description = description;
    }
    
    public String getDbValue() {
        return dbValue;
    }
    
    public String getDescription() {
        return description;
    }
    
    public boolean isEngagementBot() {
        // validateBotConfiguration requires these four types to wait at least 10 seconds between
        // actions.
        return this == FOLLOWER || this == LIKER || this == COMMENTER || this == ENGAGEMENT;
    }
    
    public boolean isContentBot() {
        return this == SCHEDULER || this == CONTENT_CURATOR;
    }
    
    public boolean isAnalyticsBot() {
        return this == ANALYTICS || this == HASHTAG_TRACKER;
    }
    
    public boolean isInteractionBot() {
        return this == DM_RESPONDER || this == COMMENTER;
    }
    
    public boolean requiresTargetAccounts() {
        // For these types, validateBotConfiguration rejects an hourly limit of zero.
        return this == FOLLOWER || this == LIKER || this == COMMENTER || this == HASHTAG_TRACKER;
    }
    
    public boolean requiresContent() {
        return this == COMMENTER || this == SCHEDULER || this == DM_RESPONDER;
    }
    
    /**
     * BotSchedulingService tests this before isAnalyticsBot. HASHTAG_TRACKER therefore runs on the
     * configured delay, and only ANALYTICS reaches the hourly branch.
     */
    public boolean canRunContinuously() {
        return this != SCHEDULER && this != ANALYTICS;
    }
    
    /**
     * Null or an unknown code throws IllegalArgumentException, because no constant's code equals
     * it.
     */
    public static BotType fromDbValue(String dbValue) {
        for (BotType type : values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown bot type: " + dbValue);
    }
}
