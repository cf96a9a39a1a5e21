/*
 * Lists the kinds of post with their stored string and a readable description, and gives the media
 * and scheduling rules for each kind. The rules are fixed comparisons or switches on the constant.
 */
package com.torletor.media.domain.content.valueobject;

/**
 * Post type enumeration
 */
public enum PostType {
    /**
     * Stored strings match the constant names except CAROUSEL.
     */
    FEED("FEED", "Regular feed post"),
    STORY("STORY", "Story post (24h expiration)"),
    REEL("REEL", "Short video content"),
    VIDEO("VIDEO", "Long-form video content"),
    CAROUSEL("CARROSSEL", "Multiple media carousel"),
    LIVE("LIVE", "Live streaming content");

    private final String dbValue;
    private final String description;

    PostType(String dbValue, String description) {
        this.dbValue = dbValue;
        this.description = description;
    }

    public String getDbValue() {
        return dbValue;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Both STORY and LIVE count as temporary, but only STORY has an expiration.
     */
    public boolean isTemporary() {
        return this == STORY || this == LIVE;
    }

    public boolean supportsMultipleMedia() {
        return this == CAROUSEL || this == FEED;
    }

    public boolean requiresVideo() {
        return this == REEL || this == VIDEO || this == LIVE;
    }

    public boolean hasExpiration() {
        return this == STORY;
    }

    public boolean supportsScheduling() {
        return this != LIVE;
    }

    /**
     * The switch covers every constant with no default, so adding a constant stops compilation
     * until it gets a count; LIVE allows zero media.
     */
    public int getMaxMediaCount() {
        return switch (this) {
            case FEED -> 10;
            case CAROUSEL -> 10;
            case STORY -> 1;
            case REEL -> 1;
            case VIDEO -> 1;
            case LIVE -> 0;
        };
    }

    /**
     * Unknown or null values throw IllegalArgumentException rather than returning null.
     */
    public static PostType fromDbValue(String dbValue) {
        for (PostType type : values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown post type: " + dbValue);
    }
}
