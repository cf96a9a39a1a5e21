/*
 * Holds the configuration of one social platform: its API endpoints, feature set, rate limits,
 * availability flags, last known API status and a display priority. The public constructor runs
 * every required argument through the private validators, which throw IllegalArgumentException,
 * and then sets the starting state: active, not in maintenance, status "UNKNOWN", last check set
 * to the current time. The update methods reuse the same validators and call the inherited
 * markAsModified only when a value really changes, except the two maintenance methods, which
 * always call it. Query methods hand off to the held PlatformFeatures and RateLimits objects.
 */
package com.torletor.media.domain.socialnetwork;

import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.SocialPlatform;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Entity representing a social media platform configuration.
 * Contains platform-specific information and settings.
 */
public class SocialNetwork extends BaseEntity {
    
    private SocialPlatform platform;
    private String platformName;
    private String platformVersion;
    private String apiBaseUrl;
    private String authUrl;
    private String tokenUrl;
    private PlatformFeatures features;
    private RateLimits rateLimits;
    /**
     * Together with isMaintenanceMode, this decides isAvailable. The entity is available only when
     * it is active and not in maintenance.
     */
    private boolean isActive;
    private boolean isMaintenanceMode;
    private String maintenanceMessage;
    /**
     * Set when the entity is built, and reset only when updateApiStatus stores a status that
     * differs from the current one.
     */
    private LocalDateTime lastApiCheck;
    /**
     * Starts as "UNKNOWN". After any update it holds the trimmed, upper-cased form of the status
     * that was passed in.
     */
    private String apiStatus;
    private String iconUrl;
    private String brandColor;
    private String documentationUrl;
    private String supportEmail;
    /**
     * May be null. When it is set, it lies in 1..100, as validatePriority enforces.
     */
    private Integer priority;
    
    /**
     * Runs no validation, so every field keeps its Java default: null references, and false for
     * both isActive and isMaintenanceMode.
     */
    protected SocialNetwork() {
        super();
    }
    
    public SocialNetwork(SocialPlatform platform, String platformName, String platformVersion, 
                        String apiBaseUrl, String authUrl, String tokenUrl, 
                        PlatformFeatures features, RateLimits rateLimits,
                        String iconUrl, String brandColor, String documentationUrl, 
                        String supportEmail, Integer priority) {
        super();
        // The validators run in field order, so the first invalid argument decides which exception
        // is thrown. Fields that are not validated (icon, colour, documentation, e-mail) are
        // stored as given and may be null.
        this.platform = validatePlatform(platform);
        this.platformName = validatePlatformName(platformName);
        this.platformVersion = validatePlatformVersion(platformVersion);
        this.apiBaseUrl = validateUrl(apiBaseUrl, "apiBaseUrl");
        this.authUrl = validateUrl(authUrl, "authUrl");
        this.tokenUrl = validateUrl(tokenUrl, "tokenUrl");
        this.features = validateFeatures(features);
        // The RateLimits instance has already passed its own checks by this point: no negative
        // limits, and the day/hour/minute ordering holds. This step only rejects null.
        this.rateLimits = validateRateLimits(rateLimits);
        this.isActive = true;
        this.isMaintenanceMode = false;
        this.maintenanceMessage = null;
        this.lastApiCheck = LocalDateTime.now();
        this.apiStatus = "UNKNOWN";
        this.iconUrl = iconUrl;
        this.brandColor = brandColor;
        this.documentationUrl = documentationUrl;
        this.supportEmail = supportEmail;
        this.priority = validatePriority(priority);
    }
    
    /**
     * Create Instagram configuration.
     */
    public static SocialNetwork createInstagram() {
        // Priorities 1 to 4 in the four factories all fall inside the 1..100 range checked by
        // validatePriority.
        return new SocialNetwork(
            SocialPlatform.INSTAGRAM,
            "Instagram",
            "v19.0",
            "https://graph.instagram.com",
            "https://api.instagram.com/oauth/authorize",
            "https://api.instagram.com/oauth/access_token",
            PlatformFeatures.forInstagram(),
            RateLimits.forInstagram(),
            "https://cdn.jsdelivr.net/npm/simple-icons@v9/icons/instagram.svg",
            "#E4405F",
            "https://developers.facebook.com/docs/instagram-api",
            "support@instagram.com",
            1
        );
    }
    
    /**
     * Create Facebook configuration.
     */
    public static SocialNetwork createFacebook() {
        return new SocialNetwork(
            SocialPlatform.FACEBOOK,
            "Facebook",
            "v19.0",
            "https://graph.facebook.com",
            "https://www.facebook.com/v19.0/dialog/oauth",
            "https://graph.facebook.com/v19.0/oauth/access_token",
            PlatformFeatures.forFacebook(),
            RateLimits.forFacebook(),
            "https://cdn.jsdelivr.net/npm/simple-icons@v9/icons/facebook.svg",
            "#1877F2",
            "https://developers.facebook.com/docs/",
            "support@facebook.com",
            2
        );
    }
    
    /**
     * Create Twitter/X configuration.
     */
    public static SocialNetwork createTwitter() {
        // The limits paired here have no per-minute request limit and keep "tweets_per_hour" only
        // in the custom-limit map, so wouldExceedRateLimit answers false for "requests_per_minute"
        // and "posts_per_hour".
        return new SocialNetwork(
            SocialPlatform.TWITTER,
            "X (Twitter)",
            "v2",
            "https://api.twitter.com",
            "https://twitter.com/i/oauth2/authorize",
            "https://api.twitter.com/2/oauth2/token",
            PlatformFeatures.forTwitter(),
            RateLimits.forTwitter(),
            "https://cdn.jsdelivr.net/npm/simple-icons@v9/icons/x.svg",
            "#000000",
            "https://developer.twitter.com/en/docs",
            "support@twitter.com",
            3
        );
    }
    
    /**
     * Create LinkedIn configuration.
     */
    public static SocialNetwork createLinkedIn() {
        return new SocialNetwork(
            SocialPlatform.LINKEDIN,
            "LinkedIn",
            "v2",
            "https://api.linkedin.com",
            "https://www.linkedin.com/oauth/v2/authorization",
            "https://www.linkedin.com/oauth/v2/accessToken",
            PlatformFeatures.forLinkedIn(),
            RateLimits.forLinkedIn(),
            "https://cdn.jsdelivr.net/npm/simple-icons@v9/icons/linkedin.svg",
            "#0A66C2",
            "https://docs.microsoft.com/en-us/linkedin/",
            "support@linkedin.com",
            4
        );
    }
    
    private SocialPlatform validatePlatform(SocialPlatform platform) {
        if (platform == null) {
            throw new IllegalArgumentException("Platform cannot be null");
        }
        return platform;
    }
    
    private String validatePlatformName(String platformName) {
        if (platformName == null || platformName.trim().isEmpty()) {
            throw new IllegalArgumentException("Platform name cannot be null or empty");
        }
        // The length check runs on the untrimmed string, but the stored value is trimmed. For
        // example, 98 letters plus 3 trailing spaces (101 characters) is rejected, even though 98
        // would be stored.
        if (platformName.length() > 100) {
            throw new IllegalArgumentException("Platform name cannot exceed 100 characters");
        }
        return platformName.trim();
    }
    
    private String validatePlatformVersion(String platformVersion) {
        if (platformVersion == null || platformVersion.trim().isEmpty()) {
            throw new IllegalArgumentException("Platform version cannot be null or empty");
        }
        if (platformVersion.length() > 20) {
            throw new IllegalArgumentException("Platform version cannot exceed 20 characters");
        }
        return platformVersion.trim();
    }
    
    private String validateUrl(String url, String fieldName) {
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName + " cannot be null or empty");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new IllegalArgumentException(fieldName + " must be a valid URL");
        }
        if (url.length() > 500) {
            throw new IllegalArgumentException(fieldName + " cannot exceed 500 characters");
        }
        return url.trim();
    }
    
    private PlatformFeatures validateFeatures(PlatformFeatures features) {
        if (features == null) {
            throw new IllegalArgumentException("Platform features cannot be null");
        }
        return features;
    }
    
    private RateLimits validateRateLimits(RateLimits rateLimits) {
        if (rateLimits == null) {
            throw new IllegalArgumentException("Rate limits cannot be null");
        }
        return rateLimits;
    }
    
    private Integer validatePriority(Integer priority) {
        // Null is accepted and means no priority. 0 and 101 throw; 1 and 100 pass.
        if (priority != null && (priority < 1 || priority > 100)) {
            throw new IllegalArgumentException("Priority must be between 1 and 100");
        }
        return priority;
    }
    
    // Business methods
    public void activate() {
        if (!this.isActive) {
            this.isActive = true;
            markAsModified();
        }
    }
    
    public void deactivate() {
        if (this.isActive) {
            this.isActive = false;
            markAsModified();
        }
    }
    
    /**
     * Unlike the other mutators, this does not check the current state, so a repeat call still
     * replaces the message (null is allowed) and marks the entity modified.
     */
    public void enableMaintenanceMode(String message) {
        this.isMaintenanceMode = true;
        this.maintenanceMessage = message;
        markAsModified();
    }
    
    public void disableMaintenanceMode() {
        this.isMaintenanceMode = false;
        this.maintenanceMessage = null;
        markAsModified();
    }
    
    public void updateVersion(String newVersion) {
        // The new value is validated and trimmed before the comparison, so passing "v2 " when the
        // version is already "v2" changes nothing and does not mark the entity.
        String validatedVersion = validatePlatformVersion(newVersion);
        if (!this.platformVersion.equals(validatedVersion)) {
            this.platformVersion = validatedVersion;
            markAsModified();
        }
    }
    
    /**
     * All three URLs are validated before any field is touched, so one bad URL leaves all three
     * unchanged. Each changed URL sets the shared flag, and markAsModified runs at most once.
     */
    public void updateApiUrls(String apiBaseUrl, String authUrl, String tokenUrl) {
        String validatedApiBaseUrl = validateUrl(apiBaseUrl, "apiBaseUrl");
        String validatedAuthUrl = validateUrl(authUrl, "authUrl");
        String validatedTokenUrl = validateUrl(tokenUrl, "tokenUrl");
        
        boolean changed = false;
        if (!this.apiBaseUrl.equals(validatedApiBaseUrl)) {
            this.apiBaseUrl = validatedApiBaseUrl;
            changed = true;
        }
        if (!this.authUrl.equals(validatedAuthUrl)) {
            this.authUrl = validatedAuthUrl;
            changed = true;
        }
        if (!this.tokenUrl.equals(validatedTokenUrl)) {
            this.tokenUrl = validatedTokenUrl;
            changed = true;
        }
        
        if (changed) {
            markAsModified();
        }
    }
    
    public void updateFeatures(PlatformFeatures newFeatures) {
        PlatformFeatures validatedFeatures = validateFeatures(newFeatures);
        // The change test depends on PlatformFeatures.equals. An equal but distinct instance is
        // not stored.
        if (!this.features.equals(validatedFeatures)) {
            this.features = validatedFeatures;
            markAsModified();
        }
    }
    
    public void updateRateLimits(RateLimits newRateLimits) {
        RateLimits validatedRateLimits = validateRateLimits(newRateLimits);
        // RateLimits.equals compares every limit and the custom map, so a new instance with the
        // same values is ignored.
        if (!this.rateLimits.equals(validatedRateLimits)) {
            this.rateLimits = validatedRateLimits;
            markAsModified();
        }
    }
    
    public void updateApiStatus(String status) {
        if (status == null || status.trim().isEmpty()) {
            throw new IllegalArgumentException("API status cannot be null or empty");
        }
        
        // The value is normalised so that "ok " and "OK" count as the same status. The check time
        // therefore moves only on a real change of status, not on every report.
        String newStatus = status.trim().toUpperCase();
        if (!this.apiStatus.equals(newStatus)) {
            this.apiStatus = newStatus;
            this.lastApiCheck = LocalDateTime.now();
            markAsModified();
        }
    }
    
    public void updatePriority(Integer newPriority) {
        Integer validatedPriority = validatePriority(newPriority);
        // Objects.equals is used because either priority may be null. Going from null to null
        // makes no change.
        if (!Objects.equals(this.priority, validatedPriority)) {
            this.priority = validatedPriority;
            markAsModified();
        }
    }
    
    // Query methods
    public boolean isAvailable() {
        // Maintenance mode hides a network even while it is active. For example, after activate()
        // and then enableMaintenanceMode("x"), this returns false.
        return this.isActive && !this.isMaintenanceMode;
    }
    
    public boolean supportsFeature(String featureName) {
        return features.supportsFeature(featureName);
    }
    
    public boolean supportsImageFormat(String format) {
        return features.supportsImageFormat(format);
    }
    
    public boolean supportsVideoFormat(String format) {
        return features.supportsVideoFormat(format);
    }
    
    /**
     * RateLimits lower-cases the type only to match its eight built-in names. Any other type is
     * looked up in the custom map with its original casing. The result is true only when a limit
     * exists and currentCount is at least that limit. With Instagram's posts_per_hour of 25, a
     * count of 24 gives false and 25 gives true; a type with no limit always gives false.
     */
    public boolean wouldExceedRateLimit(String limitType, int currentCount) {
        return rateLimits.wouldExceedLimit(limitType, currentCount);
    }
    
    // Getters
    public SocialPlatform getPlatform() {
        return platform;
    }
    
    public String getPlatformName() {
        return platformName;
    }
    
    public String getPlatformVersion() {
        return platformVersion;
    }
    
    public String getApiBaseUrl() {
        return apiBaseUrl;
    }
    
    public String getAuthUrl() {
        return authUrl;
    }
    
    public String getTokenUrl() {
        return tokenUrl;
    }
    
    public PlatformFeatures getFeatures() {
        return features;
    }
    
    public RateLimits getRateLimits() {
        return rateLimits;
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    public boolean isMaintenanceMode() {
        return isMaintenanceMode;
    }
    
    public String getMaintenanceMessage() {
        return maintenanceMessage;
    }
    
    public LocalDateTime getLastApiCheck() {
        return lastApiCheck;
    }
    
    public String getApiStatus() {
        return apiStatus;
    }
    
    public String getIconUrl() {
        return iconUrl;
    }
    
    public String getBrandColor() {
        return brandColor;
    }
    
    public String getDocumentationUrl() {
        return documentationUrl;
    }
    
    public String getSupportEmail() {
        return supportEmail;
    }
    
    public Integer getPriority() {
        return priority;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base-class comparison must also agree, so two objects are equal only if they have
        // the same runtime class, pass super.equals and have the same platform constant. Other
        // configuration fields do not affect equality.
        if (!super.equals(o)) return false;
        
        SocialNetwork that = (SocialNetwork) o;
        return platform == that.platform;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares, which keeps equal objects on equal hash
        // codes.
        return Objects.hash(super.hashCode(), platform);
    }
    
    @Override
    public String toString() {
        // Lists only identity, version, availability, status and priority. URLs, features and rate
        // limits are left out.
        return "SocialNetwork{" +
                "id=" + getId() +
                ", platform=" + platform +
                ", platformName='" + platformName + '\'' +
                ", platformVersion='" + platformVersion + '\'' +
                ", isActive=" + isActive +
                ", isMaintenanceMode=" + isMaintenanceMode +
                ", apiStatus='" + apiStatus + '\'' +
                ", priority=" + priority +
                '}';
    }
}
