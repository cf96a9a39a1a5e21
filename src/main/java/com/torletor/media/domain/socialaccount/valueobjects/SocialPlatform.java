/*
 * Describes one social platform's API settings as a JPA-embeddable value: API version, base URL,
 * maximum post length, supported content features, hourly and daily rate limits, auth type and
 * app-approval need. Instances come from of or a named shortcut and pass through the private
 * constructor, which stamps the time, marks the platform active and lets configureDefaults fill
 * every setting from a per-type switch. canPostNow checks the active flag and both rate limits
 * against counts the caller supplies. Equality and hash code depend only on the platform type.
 */
package com.torletor.media.domain.socialaccount.valueobjects;

import com.torletor.media.domain.shared.valueobjects.ValueObject;

import jakarta.persistence.Embeddable;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Value Object que representa as configurações de uma plataforma social
 */
@Embeddable
public class SocialPlatform implements ValueObject {
    
    /**
     * Stored as the constant's name, so renaming a PlatformType constant breaks mapping of values
     * already stored under the old name.
     */
    @Enumerated(EnumType.STRING)
    private PlatformType platformType;
    
    /**
     * These settings are assigned only by configureDefaults. An instance made through the
     * protected no-argument constructor starts with all of them null.
     */
    private String apiVersion;
    private String baseUrl;
    /**
     * Per-platform maximum, e.g. 280 for TWITTER and 63206 for FACEBOOK; canPostNow does not
     * consult it.
     */
    private Integer maxPostLength;
    private Boolean supportsImages;
    private Boolean supportsVideo;
    private Boolean supportsHashtags;
    private Boolean supportsMentions;
    private Boolean supportsScheduling;
    private Boolean supportsAnalytics;
    /**
     * Every default sets the daily limit to 24 times the hourly one, e.g. 200 per hour gives 4800
     * per day for FACEBOOK. A null value turns off that check in canPostNow.
     */
    private Integer rateLimitPerHour;
    private Integer rateLimitPerDay;
    private String authType;
    private Boolean requiresAppApproval;

    /**
     * Set to the clock time when the factory constructor runs; nothing here updates it afterwards.
     */
    private LocalDateTime lastUpdated;
    /**
     * Boxed, so it can be null; canPostNow treats null the same as false.
     */
    private Boolean isActive;
    
    /**
     * Each constant carries a display name, returned by getName, and a root API address that
     * becomes the default baseUrl.
     */
    public enum PlatformType {
        FACEBOOK("Facebook", "https://graph.facebook.com"),
        INSTAGRAM("Instagram", "https://graph.instagram.com"),
        TWITTER("Twitter/X", "https://api.twitter.com"),
        LINKEDIN("LinkedIn", "https://api.linkedin.com"),
        TIKTOK("TikTok", "https://open-api.tiktok.com"),
        YOUTUBE("YouTube", "https://www.googleapis.com/youtube"),
        PINTEREST("Pinterest", "https://api.pinterest.com"),
        SNAPCHAT("Snapchat", "https://adsapi.snapchat.com");
        
        private final String displayName;
        private final String baseApiUrl;
        
        PlatformType(String displayName, String baseApiUrl) {
            this.displayName = displayName;
            this.baseApiUrl = baseApiUrl;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public String getBaseApiUrl() {
            return baseApiUrl;
        }
    }
    
    // JPA constructor
    protected SocialPlatform() {}
    
    /**
     * Every factory ends here, so each created instance is active and time-stamped before its
     * settings are filled.
     */
    private SocialPlatform(PlatformType platformType) {
        this.platformType = platformType;
        this.lastUpdated = LocalDateTime.now();
        this.isActive = true;
        configureDefaults(platformType);
    }
    
    /**
     * Cria uma instância de plataforma com configurações padrão
     */
    public static SocialPlatform of(PlatformType platformType) {
        // Rejecting null here matters because switching on a null enum in configureDefaults would
        // throw NullPointerException.
        Objects.requireNonNull(platformType, "Platform type cannot be null");
        return new SocialPlatform(platformType);
    }
    
    /**
     * Cria uma plataforma Facebook
     */
    public static SocialPlatform facebook() {
        // Shortcut for of with a fixed type; the other named factories follow the same pattern.
        return of(PlatformType.FACEBOOK);
    }
    
    /**
     * Cria uma plataforma Instagram
     */
    public static SocialPlatform instagram() {
        return of(PlatformType.INSTAGRAM);
    }
    
    /**
     * Cria uma plataforma Twitter/X
     */
    public static SocialPlatform twitter() {
        return of(PlatformType.TWITTER);
    }
    
    /**
     * Cria uma plataforma LinkedIn
     */
    public static SocialPlatform linkedin() {
        return of(PlatformType.LINKEDIN);
    }
    
    /**
     * Cria uma plataforma TikTok
     */
    public static SocialPlatform tiktok() {
        return of(PlatformType.TIKTOK);
    }
    
    /**
     * Cria uma plataforma YouTube
     */
    public static SocialPlatform youtube() {
        return of(PlatformType.YOUTUBE);
    }
    
    /**
     * Cria uma plataforma Pinterest
     */
    public static SocialPlatform pinterest() {
        return of(PlatformType.PINTEREST);
    }
    
    /**
     * Cria uma plataforma Snapchat
     */
    public static SocialPlatform snapchat() {
        return of(PlatformType.SNAPCHAT);
    }
    
    /**
     * Each of the eight PlatformType constants has a case. A constant added without one would
     * leave every setting except baseUrl null, and canPostNow would then skip both rate checks.
     */
    private void configureDefaults(PlatformType type) {
        // Assigned before the switch, so the base URL is set even for a type that has no case.
        this.baseUrl = type.getBaseApiUrl();
        
        switch (type) {
            case FACEBOOK:
                this.apiVersion = "v18.0";
                this.maxPostLength = 63206;
                this.supportsImages = true;
                this.supportsVideo = true;
                this.supportsHashtags = true;
                this.supportsMentions = true;
                this.supportsScheduling = true;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 200;
                this.rateLimitPerDay = 4800;
                this.authType = "OAuth2";
                this.requiresAppApproval = true;
                break;
                
            case INSTAGRAM:
                this.apiVersion = "v18.0";
                this.maxPostLength = 2200;
                this.supportsImages = true;
                this.supportsVideo = true;
                this.supportsHashtags = true;
                this.supportsMentions = true;
                this.supportsScheduling = true;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 200;
                this.rateLimitPerDay = 4800;
                this.authType = "OAuth2";
                this.requiresAppApproval = true;
                break;
                
            case TWITTER:
                this.apiVersion = "2.0";
                this.maxPostLength = 280;
                this.supportsImages = true;
                this.supportsVideo = true;
                this.supportsHashtags = true;
                this.supportsMentions = true;
                // TWITTER, TIKTOK and SNAPCHAT are the types configured without scheduling
                // support.
                this.supportsScheduling = false;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 300;
                this.rateLimitPerDay = 7200;
                this.authType = "OAuth2";
                this.requiresAppApproval = true;
                break;
                
            case LINKEDIN:
                this.apiVersion = "v2";
                this.maxPostLength = 3000;
                this.supportsImages = true;
                this.supportsVideo = true;
                this.supportsHashtags = true;
                this.supportsMentions = true;
                this.supportsScheduling = true;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 100;
                this.rateLimitPerDay = 2400;
                this.authType = "OAuth2";
                this.requiresAppApproval = true;
                break;
                
            case TIKTOK:
                this.apiVersion = "v1.3";
                this.maxPostLength = 150;
                this.supportsImages = true;
                this.supportsVideo = true;
                this.supportsHashtags = true;
                this.supportsMentions = true;
                this.supportsScheduling = false;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 50;
                this.rateLimitPerDay = 1200;
                this.authType = "OAuth2";
                this.requiresAppApproval = true;
                break;
                
            case YOUTUBE:
                this.apiVersion = "v3";
                this.maxPostLength = 5000;
                // YOUTUBE is the only type configured without image support.
                this.supportsImages = false;
                this.supportsVideo = true;
                this.supportsHashtags = true;
                this.supportsMentions = false;
                this.supportsScheduling = true;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 10000;
                this.rateLimitPerDay = 240000;
                this.authType = "OAuth2";
                this.requiresAppApproval = true;
                break;
                
            case PINTEREST:
                this.apiVersion = "v5";
                this.maxPostLength = 500;
                this.supportsImages = true;
                this.supportsVideo = true;
                this.supportsHashtags = true;
                this.supportsMentions = false;
                this.supportsScheduling = true;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 1000;
                this.rateLimitPerDay = 24000;
                this.authType = "OAuth2";
                // PINTEREST is the only type configured without app approval.
                this.requiresAppApproval = false;
                break;
                
            case SNAPCHAT:
                this.apiVersion = "v1";
                // SNAPCHAT has the smallest post length and is the only type without hashtag
                // support.
                this.maxPostLength = 31;
                this.supportsImages = true;
                this.supportsVideo = true;
                this.supportsHashtags = false;
                this.supportsMentions = false;
                this.supportsScheduling = false;
                this.supportsAnalytics = true;
                this.rateLimitPerHour = 100;
                this.rateLimitPerDay = 2400;
                this.authType = "OAuth2";
                this.requiresAppApproval = true;
                break;
        }
    }
    
    // Getters
    
    public PlatformType getPlatformType() {
        return platformType;
    }
    
    /**
     * Null-safe because an instance from the protected constructor has no platform type.
     */
    public String getName() {
        return platformType != null ? platformType.getDisplayName() : null;
    }
    
    public String getApiVersion() {
        return apiVersion;
    }
    
    public String getBaseUrl() {
        return baseUrl;
    }
    
    public Integer getMaxPostLength() {
        return maxPostLength;
    }
    
    public Boolean getSupportsImages() {
        return supportsImages;
    }
    
    public Boolean getSupportsVideo() {
        return supportsVideo;
    }
    
    public Boolean getSupportsHashtags() {
        return supportsHashtags;
    }
    
    public Boolean getSupportsMentions() {
        return supportsMentions;
    }
    
    public Boolean getSupportsScheduling() {
        return supportsScheduling;
    }
    
    public Boolean getSupportsAnalytics() {
        return supportsAnalytics;
    }
    
    public Integer getRateLimitPerHour() {
        return rateLimitPerHour;
    }
    
    public Integer getRateLimitPerDay() {
        return rateLimitPerDay;
    }
    
    public String getAuthType() {
        return authType;
    }
    
    public Boolean getRequiresAppApproval() {
        return requiresAppApproval;
    }
    
    public LocalDateTime getLastUpdated() {
        return lastUpdated;
    }
    
    public Boolean getIsActive() {
        return isActive;
    }
    
    /**
     * Verifica se a plataforma está disponível para postar
     */
    public boolean canPostNow(int postsThisHour, int postsToday) {
        // Inactive platforms are rejected first; Boolean.TRUE.equals keeps a null flag from
        // throwing on unboxing.
        if (!Boolean.TRUE.equals(isActive)) {
            return false;
        }
        
        // Limits act as inclusive caps: for TWITTER, 299 posts this hour passes and 300 fails. The
        // counts come from the caller, not from this object.
        if (rateLimitPerHour != null && postsThisHour >= rateLimitPerHour) {
            return false;
        }
        
        // The daily check follows the same rule, e.g. 7199 of TWITTER's 7200 passes; a null limit
        // skips it.
        if (rateLimitPerDay != null && postsToday >= rateLimitPerDay) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SocialPlatform that = (SocialPlatform) obj;
        // Only the platform type is compared, so two FACEBOOK instances with a different
        // apiVersion or isActive are equal. hashCode uses the same single field to stay
        // consistent.
        return Objects.equals(platformType, that.platformType);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(platformType);
    }
    
    @Override
    public String toString() {
        // Prints only part of the state; baseUrl, rate limits, auth type and the timestamp are
        // left out.
        return "SocialPlatform{" +
                "platformType=" + platformType +
                ", apiVersion='" + apiVersion + '\'' +
                ", maxPostLength=" + maxPostLength +
                ", supportsImages=" + supportsImages +
                ", supportsVideo=" + supportsVideo +
                ", supportsScheduling=" + supportsScheduling +
                ", isActive=" + isActive +
                '}';
    }
}
