package com.torletor.media.domain.shared.enums;

/**
 * Kind of post content. The flags record whether the type can be scheduled and whether it needs
 * media.
 */
public enum PostType {

    TEXT("Text", "Text-only post without media", true, false),
    IMAGE("Image", "Post with image content", true, true),
    VIDEO("Video", "Post with video content", true, true),
    CAROUSEL("Carousel", "Post with multiple images or videos", true, true),
    STORY("Story", "Temporary story content", false, true),
    REEL("Reel", "Short-form vertical video", false, true),
    LIVE("Live", "Live video broadcast", false, false);

    private final String displayName;
    private final String description;
    private final boolean canBeScheduled;
    private final boolean requiresMedia;

    PostType(String displayName, String description, boolean canBeScheduled, boolean requiresMedia) {
        this.displayName = displayName;
        this.description = description;
        this.canBeScheduled = canBeScheduled;
        this.requiresMedia = requiresMedia;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Check if this post type can be scheduled
     */
    public boolean canBeScheduled() {
        return canBeScheduled;
    }

    /**
     * Check if this post type requires media attachments
     */
    public boolean requiresMedia() {
        return requiresMedia;
    }

    /**
     * Check if this post type is supported by a specific platform
     */
    public boolean isSupportedBy(SocialPlatform platform) {
        // TEXT and IMAGE return true without reading the platform, so a null platform passes for
        // them. Every other type dereferences the platform and throws NullPointerException on
        // null.
        return switch (this) {
            case TEXT -> true; // All platforms support text
            case IMAGE -> true; // All platforms support images
            case VIDEO -> platform.supportsVideo();
            // This nested switch lists every platform, so a new platform constant forces an update
            // here.
            case CAROUSEL -> switch (platform) {
                case INSTAGRAM, FACEBOOK, LINKEDIN -> true;
                case TWITTER, YOUTUBE, TIKTOK -> false;
            };
            case STORY -> platform.supportsStories();
            case REEL -> switch (platform) {
                case INSTAGRAM, FACEBOOK -> true;
                case LINKEDIN, TWITTER, YOUTUBE, TIKTOK -> false;
            };
            case LIVE -> platform.supportsLiveStreaming();
        };
    }

    /**
     * Get maximum media count allowed for this post type
     */
    public int getMaxMediaCount() {
        // 0 means no media is allowed. TEXT and LIVE both use 0, which matches requiresMedia being
        // false for them.
        return switch (this) {
            case TEXT -> 0;
            case IMAGE -> 1;
            case VIDEO -> 1;
            case CAROUSEL -> 10;
            case STORY -> 1;
            case REEL -> 1;
            case LIVE -> 0;
        };
    }

    /**
     * Get recommended aspect ratios for media
     */
    public String[] getRecommendedAspectRatios() {
        // TEXT gets an empty array, never null. A fresh array is returned on each call.
        return switch (this) {
            case TEXT -> new String[]{};
            case IMAGE -> new String[]{"1:1", "4:5", "16:9"};
            case VIDEO -> new String[]{"16:9", "1:1", "4:5"};
            case CAROUSEL -> new String[]{"1:1", "4:5"};
            case STORY -> new String[]{"9:16"};
            case REEL -> new String[]{"9:16"};
            case LIVE -> new String[]{"16:9", "9:16"};
        };
    }

    /**
     * Get maximum duration in seconds for video content
     */
    public int getMaxDurationSeconds() {
        // -1 means both "unlimited" and "not applicable", so check for -1 before comparing. For
        // example, with REEL at 90, a 91-second clip is over the limit.
        return switch (this) {
            case VIDEO -> 3600; // 1 hour
            case STORY -> 15; // 15 seconds
            case REEL -> 90; // 90 seconds
            case LIVE -> -1; // Unlimited
            case TEXT, IMAGE, CAROUSEL -> -1; // Not applicable
        };
    }

    /**
     * Check if this post type supports text content
     */
    public boolean supportsText() {
        return switch (this) {
            case TEXT, IMAGE, VIDEO, CAROUSEL -> true;
            case STORY, REEL -> true;
            case LIVE -> false;
        };
    }

    /**
     * Check if this post type supports hashtags
     */
    public boolean supportsHashtags() {
        // Hashtags and mentions follow text support, so they are false only for LIVE.
        return supportsText();
    }

    /**
     * Check if this post type supports mentions
     */
    public boolean supportsMentions() {
        return supportsText();
    }
}
