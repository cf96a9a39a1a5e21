package com.torletor.media.domain.socialnetwork.aggregate;

import com.torletor.media.domain.socialnetwork.valueobject.ApiConfiguration;
import com.torletor.media.domain.socialnetwork.valueobject.PlatformCapabilities;
import com.torletor.media.domain.socialnetwork.valueobject.PlatformType;
import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Aggregate Root for Social Network.
 *
 * Represents a social network platform (e.g., Twitter, Instagram).
 * Enforces domain invariants and encapsulates platform configuration and capabilities.
 *
 * Key Responsibilities:
 * - Manage network configuration
 * - Define platform capabilities and limitations
 * - Control activation/deactivation
 * - Hold API integration settings (via ApiConfiguration)
 * - Enforce platform-specific rules
 *
 * Domain Rules:
 * - Display name cannot be null or empty
 * - Can be activated/deactivated
 * - Manages API integration configuration
 * - Defines what operations are supported
 * - Soft deletion allowed
 * - Capabilities cannot be null
 */
public class SocialNetwork {

    // Identity
    private SocialNetworkId id;
    /**
     * Platform type, display name and capabilities are required by create; the remaining fields
     * may be null.
     */
    private PlatformType platformType;
    private String displayName;

    // Basic info
    private String baseUrl;
    private String logoUrl;
    private String primaryColor;

    // Capabilities (Value Object)
    private PlatformCapabilities capabilities;

    // API Configuration (Value Object)
    private ApiConfiguration apiConfiguration;

    // Status
    private boolean active;
    private LocalDateTime registrationDate;
    private boolean deleted;

    // Audit
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    /**
     * Private constructor to enforce creation through factory methods.
     */
    private SocialNetwork() {
    }

    /**
     * Factory method to create a new SocialNetwork.
     *
     * @param platformType Platform type enum
     * @param displayName Platform display name
     * @param baseUrl Base URL
     * @param capabilities Platform capabilities
     * @return New SocialNetwork instance
     * @throws NullPointerException if platform type or capabilities are null
     * @throws SocialNetworkDomainException if the display name is invalid
     */
    public static SocialNetwork create(PlatformType platformType, String displayName, String baseUrl,
                                       PlatformCapabilities capabilities) {
        // create leaves id, logoUrl, primaryColor and apiConfiguration null; the id is assigned
        // later through setId, and equality depends on it.
        SocialNetwork socialNetwork = new SocialNetwork();
        socialNetwork.platformType = Objects.requireNonNull(platformType, "Platform type cannot be null");
        // Checks run in field order: platform type, then display name, then capabilities. The
        // first failure is the one thrown.
        socialNetwork.displayName = validateDisplayName(displayName);
        socialNetwork.baseUrl = baseUrl;
        socialNetwork.capabilities = Objects.requireNonNull(capabilities, "Capabilities cannot be null");
        socialNetwork.active = true;
        // Each timestamp calls now() separately, so registrationDate, createdAt and updatedAt can
        // differ slightly.
        socialNetwork.registrationDate = LocalDateTime.now();
        socialNetwork.deleted = false;
        socialNetwork.createdAt = LocalDateTime.now();
        socialNetwork.updatedAt = LocalDateTime.now();

        return socialNetwork;
    }

    /**
     * Factory method for reconstitution from persistence.
     */
    public static SocialNetwork reconstruct(SocialNetworkId id, PlatformType platformType, String displayName,
                                          String baseUrl, String logoUrl, String primaryColor,
                                          PlatformCapabilities capabilities, ApiConfiguration apiConfiguration,
                                          boolean active, LocalDateTime registrationDate, boolean deleted,
                                          LocalDateTime createdAt, LocalDateTime updatedAt) {
        // Unlike create, this applies no checks or trimming and reads no clock. Every field is
        // stored exactly as given, including a null capabilities or a state that is both active
        // and deleted.
        SocialNetwork socialNetwork = new SocialNetwork();
        socialNetwork.id = id;
        socialNetwork.platformType = platformType;
        socialNetwork.displayName = displayName;
        socialNetwork.baseUrl = baseUrl;
        socialNetwork.logoUrl = logoUrl;
        socialNetwork.primaryColor = primaryColor;
        socialNetwork.capabilities = capabilities;
        socialNetwork.apiConfiguration = apiConfiguration;
        socialNetwork.active = active;
        socialNetwork.registrationDate = registrationDate;
        socialNetwork.deleted = deleted;
        socialNetwork.createdAt = createdAt;
        socialNetwork.updatedAt = updatedAt;

        return socialNetwork;
    }

    /**
     * Activate this social network.
     */
    public void activate() {
        // Once soft-deleted, a network cannot be activated again. deactivate and the update
        // methods still work on it.
        if (deleted) {
            throw new SocialNetworkDomainException("Cannot activate deleted social network");
        }
        this.active = true;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Deactivate this social network.
     * Does not allow operations on inactive networks.
     */
    public void deactivate() {
        // There is no deleted check here, so deactivating a deleted network only refreshes
        // updatedAt.
        this.active = false;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update API configuration.
     *
     * @param apiConfiguration New API configuration
     */
    public void updateConfiguration(ApiConfiguration apiConfiguration) {
        // Null is accepted and clears the configuration. It starts null, since create never
        // assigns it.
        this.apiConfiguration = apiConfiguration;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update platform capabilities.
     *
     * @param capabilities New capabilities
     */
    public void updateCapabilities(PlatformCapabilities capabilities) {
        this.capabilities = Objects.requireNonNull(capabilities, "Capabilities cannot be null");
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update branding information.
     *
     * @param logoUrl New logo URL
     * @param primaryColor New primary color
     */
    public void updateBranding(String logoUrl, String primaryColor) {
        // Both values are replaced together, so passing null clears one. No format check is made
        // on the URL or the color.
        this.logoUrl = logoUrl;
        this.primaryColor = primaryColor;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Soft delete this social network.
     */
    public void softDelete() {
        this.deleted = true;
        // Clearing active as well keeps a deleted network inactive when its state changes only
        // through these methods.
        this.active = false;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Check if social network can publish posts.
     *
     * @return true if supports posts and is active
     */
    public boolean canPublishPost() {
        // The !deleted test is kept alongside active because reconstruct can load a network that
        // is both active and deleted. The other canPublish and canSend checks follow the same
        // rule.
        return active && !deleted && capabilities.supportsPosts();
    }

    /**
     * Check if social network can publish stories.
     *
     * @return true if supports stories and is active
     */
    public boolean canPublishStory() {
        return active && !deleted && capabilities.supportsStories();
    }

    /**
     * Check if social network can publish videos.
     *
     * @return true if supports videos and is active
     */
    public boolean canPublishVideo() {
        return active && !deleted && capabilities.supportsVideos();
    }

    /**
     * Check if social network can publish reels.
     *
     * @return true if supports reels and is active
     */
    public boolean canPublishReel() {
        return active && !deleted && capabilities.supportsReels();
    }

    /**
     * Check if social network supports direct messages.
     *
     * @return true if supports direct messages and is active
     */
    public boolean canSendDirectMessage() {
        return active && !deleted && capabilities.supportsDirectMessages();
    }

    /**
     * Check if social network supports a specific media format.
     *
     * @param format Media format to check (e.g., "jpg", "mp4")
     * @return true if format is supported
     */
    public boolean supportsMediaFormat(String format) {
        // Unlike the canPublish checks, this ignores active and deleted status and answers from
        // capabilities alone.
        return capabilities.supportsMediaFormat(format);
    }

    /**
     * Check if content length is within platform limits.
     *
     * @param content Content to check
     * @return true if content is within limit
     */
    public boolean isContentWithinLimit(String content) {
        // This check also ignores status. A post limit of 0 means unlimited, so any content
        // passes.
        return capabilities.isWithinPostLimit(content);
    }

    /**
     * Validate display name format.
     *
     * @param displayName Display name to validate
     * @return Trimmed display name
     * @throws SocialNetworkDomainException if invalid
     */
    private static String validateDisplayName(String displayName) {
        // Blank input such as "   " fails here. The length check counts trimmed characters, so " a
        // " is rejected and " ab " is stored as "ab".
        if (displayName == null || displayName.trim().isEmpty()) {
            throw new SocialNetworkDomainException("Display name cannot be null or empty");
        }

        if (displayName.trim().length() < 2) {
            throw new SocialNetworkDomainException("Display name must have at least 2 characters");
        }

        return displayName.trim();
    }

    // Getters (immutable access only)

    public SocialNetworkId getId() {
        return id;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public PlatformCapabilities getCapabilities() {
        return capabilities;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public boolean isActive() {
        return active;
    }

    public LocalDateTime getRegistrationDate() {
        return registrationDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Package-private setter for ID.
     */
    void setId(SocialNetworkId id) {
        // After create, this is the only way to assign an id, and only code in this package can
        // call it.
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SocialNetwork that = (SocialNetwork) o;
        // Identity is the id alone: two instances with the same id are equal even if every other
        // field differs.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // Only id, platform type, display name and active flag are printed. URLs, capabilities and
        // configuration are left out.
        return "SocialNetwork{" +
                "id=" + id +
                ", platformType=" + platformType +
                ", displayName='" + displayName + '\'' +
                ", active=" + active +
                '}';
    }

    /**
     * Domain exception for social network-related errors.
     */
    public static class SocialNetworkDomainException extends RuntimeException {
        /**
         * The exception is unchecked, so callers of create and activate need no throws clause.
         */
        public SocialNetworkDomainException(String message) {
            super(message);
        }
    }
}
