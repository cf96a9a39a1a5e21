package com.torletor.media.domain.socialnetwork.valueobject;

import java.util.List;

/**
 * Value Object representing platform capabilities.
 *
 * Immutable representation of what a social network platform can do.
 *
 * Includes:
 * - Supported post types
 * - Media format support
 * - Character limits
 */
public record PlatformCapabilities(
    boolean supportsPosts,
    boolean supportsStories,
    boolean supportsVideos,
    boolean supportsReels,
    boolean supportsLive,
    boolean supportsDirectMessages,
    int characterLimitPost,
    int characterLimitBio,
    List<String> supportedMediaFormats
) {
    /**
     * Compact constructor for validation.
     */
    public PlatformCapabilities {
        // Zero is allowed and means "no limit" in the checks below; only negative values are
        // rejected.
        if (characterLimitPost < 0) {
            throw new IllegalArgumentException("Character limit for post cannot be negative");
        }
        if (characterLimitBio < 0) {
            throw new IllegalArgumentException("Character limit for bio cannot be negative");
        }
        // List.copyOf makes an unmodifiable copy and throws on a null element. A null list becomes
        // empty, so then no format is supported.
        supportedMediaFormats = supportedMediaFormats != null
            ? List.copyOf(supportedMediaFormats)
            : List.of();
    }

    /**
     * Check if supports a specific media format.
     *
     * @param format Format to check (e.g., "jpg", "mp4")
     * @return true if format is supported
     */
    public boolean supportsMediaFormat(String format) {
        // Only the argument is lowercased, so stored entries must be lowercase: "JPG" matches a
        // stored "jpg", but never a stored "JPG".
        return supportedMediaFormats.contains(format.toLowerCase());
    }

    /**
     * Check if has character limit on posts.
     *
     * @return true if there's a limit
     */
    public boolean hasCharacterLimit() {
        return characterLimitPost > 0;
    }

    /**
     * Check if content length is within limit.
     *
     * @param content Content to check
     * @return true if within limit or no limit exists
     */
    public boolean isWithinPostLimit(String content) {
        // With a limit of 280, content of 280 chars passes and 281 fails. Length counts UTF-16
        // units.
        return !hasCharacterLimit() || content.length() <= characterLimitPost;
    }

    /**
     * Check if bio length is within limit.
     *
     * @param bio Bio to check
     * @return true if within limit or no limit exists
     */
    public boolean isWithinBioLimit(String bio) {
        return characterLimitBio <= 0 || bio.length() <= characterLimitBio;
    }
}
