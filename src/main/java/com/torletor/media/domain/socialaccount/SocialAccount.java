/*
 * Models one company's linked account on a social platform and keeps its profile, business flags,
 * tokens, connection snapshot and metrics. The constructor validates identity fields and starts
 * the account active and connected, with empty metrics. The update and handle* methods swap in new
 * value objects or fields, refresh lastSyncAt and call markAsModified(); the update methods do
 * this only when something actually changed. The query methods combine isActive, the
 * ConnectionStatus snapshot and AuthTokens to report readiness and health.
 */
package com.torletor.media.domain.socialaccount;

import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.SocialPlatform;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;

/**
 * SocialAccount entity representing a company's connection to a specific social network.
 * This entity manages the complete authentication and profile state for a social account.
 *
 */
public class SocialAccount extends BaseEntity {
    
    // Core identity fields
    private UUID companyId;
    private UUID userId;
    private UUID socialNetworkId; // Reference to SocialNetwork entity
    private SocialPlatform platform;
    private String platformAccountId; // ID from the social platform
    
    // Profile information
    private String username;
    private String displayName;
    private String email;
    private String profilePictureUrl;
    private String profileUrl;
    private String bio;
    private String location;
    private String website;
    private String phoneNumber;
    
    // Business information
    private String businessCategory;
    private boolean isBusinessAccount;
    private boolean isVerified;
    private boolean isActive;
    
    // Value Objects
    private AuthTokens authTokens;
    /**
     * Replaced as a whole on each change, never mutated, since ConnectionStatus is immutable.
     */
    private ConnectionStatus connectionStatus;
    private AccountMetrics metrics;
    
    // Synchronization tracking
    private LocalDateTime lastSyncAt;
    private LocalDateTime connectedAt;
    
    // Settings
    private String timeZone;
    private String language;
    private String currency;
    
    protected SocialAccount() {
        super();
    }
    
    // Constructor for creating new account connection
    public SocialAccount(UUID companyId, UUID userId, UUID socialNetworkId, 
                        SocialPlatform platform, String platformAccountId, 
                        String username, String displayName, String email,
                        AuthTokens authTokens) {
        super();
        this.companyId = validateCompanyId(companyId);
        this.userId = validateUserId(userId);
        this.socialNetworkId = validateSocialNetworkId(socialNetworkId);
        this.platform = validatePlatform(platform);
        this.platformAccountId = validatePlatformAccountId(platformAccountId);
        this.username = validateUsername(username);
        this.displayName = validateDisplayName(displayName);
        this.email = email;
        this.authTokens = validateAuthTokens(authTokens);
        // A new account is assumed to be live: connected status, active, not a business account
        // and not verified, with connectedAt and lastSyncAt set to now.
        this.connectionStatus = ConnectionStatus.connected();
        this.metrics = AccountMetrics.empty();
        this.isActive = true;
        this.isBusinessAccount = false;
        this.isVerified = false;
        this.connectedAt = LocalDateTime.now();
        this.lastSyncAt = LocalDateTime.now();
        
    }
    
    private UUID validateCompanyId(UUID companyId) {
        if (companyId == null) {
            throw new IllegalArgumentException("Company ID cannot be null");
        }
        return companyId;
    }
    
    private UUID validateUserId(UUID userId) {
        if (userId == null) {
            throw new IllegalArgumentException("User ID cannot be null");
        }
        return userId;
    }
    
    private UUID validateSocialNetworkId(UUID socialNetworkId) {
        if (socialNetworkId == null) {
            throw new IllegalArgumentException("Social Network ID cannot be null");
        }
        return socialNetworkId;
    }
    
    private SocialPlatform validatePlatform(SocialPlatform platform) {
        if (platform == null) {
            throw new IllegalArgumentException("Platform cannot be null");
        }
        return platform;
    }
    
    /**
     * The 100-character limit is checked before trimming, so surrounding spaces count toward it,
     * while the stored value is trimmed.
     */
    private String validatePlatformAccountId(String platformAccountId) {
        if (platformAccountId == null || platformAccountId.trim().isEmpty()) {
            throw new IllegalArgumentException("Platform account ID cannot be null or empty");
        }
        if (platformAccountId.length() > 100) {
            throw new IllegalArgumentException("Platform account ID cannot exceed 100 characters");
        }
        return platformAccountId.trim();
    }
    
    private String validateUsername(String username) {
        if (username == null || username.trim().isEmpty()) {
            throw new IllegalArgumentException("Username cannot be null or empty");
        }
        if (username.length() > 100) {
            throw new IllegalArgumentException("Username cannot exceed 100 characters");
        }
        return username.trim();
    }
    
    private String validateDisplayName(String displayName) {
        if (displayName == null || displayName.trim().isEmpty()) {
            throw new IllegalArgumentException("Display name cannot be null or empty");
        }
        if (displayName.length() > 150) {
            throw new IllegalArgumentException("Display name cannot exceed 150 characters");
        }
        return displayName.trim();
    }
    
    private AuthTokens validateAuthTokens(AuthTokens authTokens) {
        if (authTokens == null) {
            throw new IllegalArgumentException("Auth tokens cannot be null");
        }
        return authTokens;
    }
    
 
    /**
     * Only replaces the tokens when AuthTokens.equals reports a difference; in that case it also
     * resets the connection to a fresh connected() snapshot.
     */
    public void updateAuthTokens(AuthTokens newTokens) {
        AuthTokens validatedTokens = validateAuthTokens(newTokens);
        if (!this.authTokens.equals(validatedTokens)) {
            this.authTokens = validatedTokens;
            this.connectionStatus = ConnectionStatus.connected();
            this.lastSyncAt = LocalDateTime.now();
            markAsModified();
           
        }
    }
    
    public void updateConnectionStatus(ConnectionStatus newStatus) {
        if (newStatus == null) {
            throw new IllegalArgumentException("Connection status cannot be null");
        }
        // Because ConnectionStatus.equals includes timestamps, a newly built status almost always
        // differs from the stored one and counts as a change.
        if (!this.connectionStatus.equals(newStatus)) {
            this.connectionStatus = newStatus;
            this.lastSyncAt = LocalDateTime.now();
            markAsModified();
          
        }
    }
    
    public void updateMetrics(AccountMetrics newMetrics) {
        if (newMetrics == null) {
            throw new IllegalArgumentException("Account metrics cannot be null");
        }
        if (!this.metrics.equals(newMetrics)) {
            this.metrics = newMetrics;
            this.lastSyncAt = LocalDateTime.now();
            markAsModified();
        
        }
    }
    
    /**
     * A null argument leaves that field untouched. Each non-null value is compared untrimmed
     * against the stored trimmed value, so " Paris" replaces "Paris" and still marks a change.
     */
    public void updateProfile(String displayName, String bio, String location, 
                             String website, String profilePictureUrl) {
        boolean changed = false;
        
        if (displayName != null && !displayName.equals(this.displayName)) {
            this.displayName = validateDisplayName(displayName);
            changed = true;
        }
        
        if (bio != null && !bio.equals(this.bio)) {
            // Each length check throws partway through, after any earlier fields in this method
            // were already assigned, and then skips the closing markAsModified().
            if (bio.length() > 500) {
                throw new IllegalArgumentException("Bio cannot exceed 500 characters");
            }
            this.bio = bio.trim();
            changed = true;
        }
        
        if (location != null && !location.equals(this.location)) {
            if (location.length() > 100) {
                throw new IllegalArgumentException("Location cannot exceed 100 characters");
            }
            this.location = location.trim();
            changed = true;
        }
        
        if (website != null && !website.equals(this.website)) {
            if (website.length() > 200) {
                throw new IllegalArgumentException("Website cannot exceed 200 characters");
            }
            this.website = website.trim();
            changed = true;
        }
        
        if (profilePictureUrl != null && !profilePictureUrl.equals(this.profilePictureUrl)) {
            if (profilePictureUrl.length() > 500) {
                throw new IllegalArgumentException("Profile picture URL cannot exceed 500 characters");
            }
            this.profilePictureUrl = profilePictureUrl.trim();
            changed = true;
        }
        
        if (changed) {
            this.lastSyncAt = LocalDateTime.now();
            markAsModified();
           
        }
    }
    
    /**
     * The boolean is always applied. The two strings follow the same null-means-keep and
     * check-length-before-trim rules as updateProfile.
     */
    public void updateBusinessSettings(boolean isBusinessAccount, String businessCategory, String phoneNumber) {
        boolean changed = false;
        
        if (this.isBusinessAccount != isBusinessAccount) {
            this.isBusinessAccount = isBusinessAccount;
            changed = true;
        }
        
        if (businessCategory != null && !businessCategory.equals(this.businessCategory)) {
            if (businessCategory.length() > 100) {
                throw new IllegalArgumentException("Business category cannot exceed 100 characters");
            }
            this.businessCategory = businessCategory.trim();
            changed = true;
        }
        
        if (phoneNumber != null && !phoneNumber.equals(this.phoneNumber)) {
            if (phoneNumber.length() > 20) {
                throw new IllegalArgumentException("Phone number cannot exceed 20 characters");
            }
            this.phoneNumber = phoneNumber.trim();
            changed = true;
        }
        
        if (changed) {
            this.lastSyncAt = LocalDateTime.now();
            markAsModified();
            
        }
    }
    
  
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
    
    public void markAsVerified() {
        if (!this.isVerified) {
            this.isVerified = true;
            markAsModified();
          
        }
    }
    
    /**
     * Unconditional: it marks a change even when the account is already disconnected. The
     * disconnected() snapshot has auto-retry off.
     */
    public void disconnect() {
        this.connectionStatus = ConnectionStatus.disconnected("Account disconnected by user");
        this.isActive = false;
        this.lastSyncAt = LocalDateTime.now();
        markAsModified();
       
    
    }
    
    /**
     * Connection status and markAsModified() come only from updateAuthTokens. If the new tokens
     * equal the current ones, the status stays as it was and only isActive and connectedAt change.
     */
    public void reconnect(AuthTokens newTokens) {
        updateAuthTokens(newTokens);
        this.isActive = true;
        this.connectedAt = LocalDateTime.now();
     
    
    }
    
    public void markAsSynced() {
        this.lastSyncAt = LocalDateTime.now();
        markAsModified();
   
    }
    
    /**
     * Sets an EXPIRED snapshot with error code TOKEN_EXPIRED, which requiresUserAttention() then
     * reports.
     */
    public void handleTokenExpiration() {
        this.connectionStatus = ConnectionStatus.expired();
        this.lastSyncAt = LocalDateTime.now();
        markAsModified();
     
   
    }
    
    public void handleAuthError(String errorMessage, String errorCode) {
        // Uses the error() factory rather than withFailure(), so the failure count restarts at 1
        // and lastSuccessfulConnection is dropped on every call.
        this.connectionStatus = ConnectionStatus.error(errorMessage, errorCode);
        this.lastSyncAt = LocalDateTime.now();
        markAsModified();
     
    
    }

    
    /**
     * All three must hold: the account is active, the status is CONNECTED and the tokens are not
     * expired.
     */
    public boolean isReady() {
        return isActive && 
               connectionStatus.isReady() && 
               !authTokens.isExpired();
    }
    
    /**
     * The argument 30 is passed to AuthTokens as is; refresh is only suggested when the tokens
     * also report that they can be refreshed.
     */
    public boolean needsTokenRefresh() {
        return authTokens.willExpireWithin(30) && authTokens.canBeRefreshed();
    }
    
    /**
     * True for a status that needs user action, or for expired tokens that cannot be refreshed.
     */
    public boolean requiresUserAttention() {
        return connectionStatus.requiresUserAction() || 
               (authTokens.isExpired() && !authTokens.canBeRefreshed());
    }
    
    public boolean isDataStale(int hours) {
        // Compares against now minus the given hours; for example, with 24, a sync 25 hours ago is
        // stale.
        return lastSyncAt.isBefore(LocalDateTime.now().minusHours(hours));
    }
    
    /**
     * The checks run in order and the first match wins. For example, an inactive account with
     * expired tokens reports INACTIVE, and a connected, active account last synced 30 hours ago
     * reports STALE.
     */
    public String getHealthStatus() {
        if (!isActive) return "INACTIVE";
        if (authTokens.isExpired()) return "EXPIRED";
        if (!connectionStatus.isReady()) return "CONNECTION_ISSUE";
        if (isDataStale(24)) return "STALE";
        return "HEALTHY";
    }
    
    /**
     * Needs platform and metrics to be non-null; both are set by the public constructor.
     */
    public String getAccountSummary() {
        return String.format("%s (@%s) - %s - %s", 
            displayName, username, platform.getDisplayName(), 
            metrics.getPerformanceSummary());
    }
    
    public UUID getCompanyId() { return companyId; }
    public UUID getUserId() { return userId; }
    public UUID getSocialNetworkId() { return socialNetworkId; }
    public SocialPlatform getPlatform() { return platform; }
    public String getPlatformAccountId() { return platformAccountId; }
    public String getUsername() { return username; }
    public String getDisplayName() { return displayName; }
    public String getEmail() { return email; }
    public String getProfilePictureUrl() { return profilePictureUrl; }
    public String getProfileUrl() { return profileUrl; }
    public String getBio() { return bio; }
    public String getLocation() { return location; }
    public String getWebsite() { return website; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getBusinessCategory() { return businessCategory; }
    public boolean isBusinessAccount() { return isBusinessAccount; }
    public boolean isVerified() { return isVerified; }
    public boolean isActive() { return isActive; }
    public AuthTokens getAuthTokens() { return authTokens; }
    public ConnectionStatus getConnectionStatus() { return connectionStatus; }
    public AccountMetrics getMetrics() { return metrics; }
    public LocalDateTime getLastSyncAt() { return lastSyncAt; }
    public LocalDateTime getConnectedAt() { return connectedAt; }
    public String getTimeZone() { return timeZone; }
    public String getLanguage() { return language; }
    public String getCurrency() { return currency; }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SocialAccount that = (SocialAccount) o;
        // Identity beyond BaseEntity equality is the company, the platform and the platform's
        // account id; profile and status fields are ignored.
        return Objects.equals(companyId, that.companyId) &&
               Objects.equals(platformAccountId, that.platformAccountId) &&
               platform == that.platform;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, together with the BaseEntity hash.
        return Objects.hash(super.hashCode(), companyId, platformAccountId, platform);
    }
    
    @Override
    public String toString() {
        return "SocialAccount{" +
                "id=" + getId() +
                ", companyId=" + companyId +
                ", platform=" + platform +
                ", username='" + username + '\'' +
                ", displayName='" + displayName + '\'' +
                ", isActive=" + isActive +
                ", connectionStatus=" + connectionStatus.getStatus() +
                ", connectedAt=" + connectedAt +
                '}';
    }
}
