/*
 * Defines six platforms, each carrying a display name, a lowercase API identifier and a base
 * address fixed at construction. fromApiIdentifier turns an incoming identifier back into a
 * constant by scanning values(). Capability flags and character limits are exhaustive switch
 * expressions with no default, so adding a constant will not compile until each switch, including
 * those in PostType, covers it.
 */
package com.torletor.media.domain.shared.enums;

public enum SocialPlatform {
    FACEBOOK("Facebook", "facebook", "https://www.facebook.com"),
    INSTAGRAM("Instagram", "instagram", "https://www.instagram.com"),
    TWITTER("Twitter", "twitter", "https://twitter.com"),
    LINKEDIN("LinkedIn", "linkedin", "https://www.linkedin.com"),
    YOUTUBE("YouTube", "youtube", "https://www.youtube.com"),
    TIKTOK("TikTok", "tiktok", "https://www.tiktok.com");

    private final String displayName;
    private final String apiIdentifier;
    private final String baseUrl;

    SocialPlatform(String displayName, String apiIdentifier, String baseUrl) {
        this.displayName = displayName;
        this.apiIdentifier = apiIdentifier;
        this.baseUrl = baseUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getApiIdentifier() {
        return apiIdentifier;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Get platform by API identifier
     */
    public static SocialPlatform fromApiIdentifier(String apiIdentifier) {
        // A null identifier returns null up front, so callers get null for both a missing and an
        // unknown identifier and must check for it.
        if (apiIdentifier == null) return null;

        for (SocialPlatform platform : values()) {
            // Matching ignores case, so "TikTok" and "TIKTOK" both resolve to TIKTOK; if nothing
            // matches, the loop ends and null is returned.
            if (platform.apiIdentifier.equalsIgnoreCase(apiIdentifier)) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Check if platform supports video content
     */
    public boolean supportsVideo() {
        // PostType.isSupportedBy relies on this for VIDEO posts, so TWITTER and LINKEDIN reject
        // VIDEO.
        return switch (this) {
            case FACEBOOK, INSTAGRAM, YOUTUBE, TIKTOK -> true;
            case TWITTER, LINKEDIN -> false;
        };
    }

    /**
     * Check if platform supports story content
     */
    public boolean supportsStories() {
        return switch (this) {
            case FACEBOOK, INSTAGRAM -> true;
            case TWITTER, LINKEDIN, YOUTUBE, TIKTOK -> false;
        };
    }

    /**
     * Check if platform supports live streaming
     */
    public boolean supportsLiveStreaming() {
        return switch (this) {
            case FACEBOOK, INSTAGRAM, YOUTUBE, TIKTOK -> true;
            case TWITTER, LINKEDIN -> false;
        };
    }

    /**
     * Get character limit for posts on this platform
     */
    public int getCharacterLimit() {
        // Limits are per-post character counts; for example, TWITTER allows 280.
        return switch (this) {
            case FACEBOOK -> 63206;
            case INSTAGRAM -> 2200;
            case TWITTER -> 280;
            case LINKEDIN -> 3000;
            case YOUTUBE -> 5000;
            case TIKTOK -> 300;
        };
    }
}
