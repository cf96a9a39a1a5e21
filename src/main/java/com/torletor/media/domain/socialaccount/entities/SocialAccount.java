/*
 * JPA entity for a social media account that a company has linked through OAuth, holding its
 * tokens, profile statistics, sync health and webhook settings. create builds a new account in
 * CONNECTED status. updateTokens, recordSuccessfulSync, recordSyncError, disconnect and reconnect
 * then move accountStatus between the AccountStatus values, and they share syncErrorCount,
 * lastSyncError and lastSyncAt as the record of sync health. canPostNow brings these together: it
 * needs CONNECTED status, the inherited isActive flag and an unexpired token before it hands the
 * caller's post counts to the embedded SocialPlatform for its own limits.
 */
package com.torletor.media.domain.socialaccount.entities;

import com.torletor.media.domain.company.valueobjects.CompanyId;
import com.torletor.media.domain.shared.entities.BaseEntity;
import com.torletor.media.domain.shared.valueobjects.Text;
import com.torletor.media.domain.socialaccount.valueobjects.SocialAccountId;
import com.torletor.media.domain.socialaccount.valueobjects.SocialPlatform;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * SocialAccount Entity
 * 
 * Represents a connected social media account in the platform
 * Linked to external social platforms via OAuth
 */
@Entity
@Table(name = "social_accounts", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class SocialAccount extends BaseEntity {
    
    /**
     * Set only in create, from a newly generated SocialAccountId. Because updatable is false, the
     * column keeps its first value after insert, and getSocialAccountId rebuilds the value object
     * from this string.
     */
    @Column(name = "account_uuid", nullable = false, unique = true, updatable = false)
    private String accountUuid;
    
    /**
     * Stored as a raw Long; getCompanyId wraps it in a CompanyId through its decimal string, so 42
     * becomes "42".
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;
    
    /**
     * The Text value object's single "value" field is mapped to the account_name column, with a
     * limit of 255.
     */
    @Embedded
    @AttributeOverride(name = "value", column = @Column(name = "account_name", nullable = false, length = 255))
    private Text accountName;
    
    @Column(name = "platform_account_id", nullable = false, length = 255)
    private String platformAccountId; // Account ID on the social platform
    
    @Column(name = "platform_username", nullable = false, length = 255)
    private String platformUsername;
    
    @Embedded
    private SocialPlatform platform;
    
    /**
     * Both tokens are stored exactly as given. disconnect sets them to null, while updateTokens
     * and reconnect overwrite them.
     */
    @Column(name = "access_token", length = 1000)
    private String accessToken;
    
    @Column(name = "refresh_token", length = 1000)
    private String refreshToken;
    
    @Column(name = "token_expires_at")
    private Instant tokenExpiresAt;
    
    @Column(name = "profile_picture_url", length = 500)
    private String profilePictureUrl;
    
    @Column(name = "follower_count")
    private Long followerCount;
    
    @Column(name = "following_count")
    private Long followingCount;
    
    @Column(name = "posts_count")
    private Long postsCount;
    
    /**
     * These Boolean flags back non-null columns. updateVerificationStatus and configureWebhook
     * turn a null argument into false so the columns stay filled.
     */
    @Column(name = "is_verified", nullable = false)
    private Boolean isVerified = false;
    
    @Column(name = "is_business_account", nullable = false)
    private Boolean isBusinessAccount = false;
    
    /**
     * Persisted as the constant's name. The longest names, TOKEN_EXPIRED and TOKEN_REVOKED, are 13
     * characters and fit within the length of 20.
     */
    @Column(name = "account_status", nullable = false, length = 20)
    @Enumerated(EnumType.STRING)
    private AccountStatus accountStatus = AccountStatus.CONNECTED;
    
    @Column(name = "last_sync_at")
    private Instant lastSyncAt;
    
    /**
     * Counts sync errors since the last reset. recordSyncError increments it.
     * recordSuccessfulSync, reconnect and updateTokens with a non-null access token set it back to
     * 0.
     */
    @Column(name = "sync_error_count", nullable = false)
    private Integer syncErrorCount = 0;
    
    @Column(name = "last_sync_error", length = 1000)
    private String lastSyncError;
    
    @Column(name = "webhook_verified", nullable = false)
    private Boolean webhookVerified = false;
    
    @Column(name = "webhook_url", length = 500)
    private String webhookUrl;
    
    @Column(name = "connected_by_user_id")
    private Long connectedByUserId;
    
    @Column(name = "connected_at")
    private Instant connectedAt;
    
    @Column(name = "disconnected_at")
    private Instant disconnectedAt;
    
    /**
     * Factory method to create a new SocialAccount
     */
    public static SocialAccount create(
            Long companyId,
            String accountName,
            String platformAccountId,
            String platformUsername,
            SocialPlatform.PlatformType platformType,
            String accessToken,
            String refreshToken,
            Instant tokenExpiresAt,
            Long connectedByUserId) {
        
        SocialAccount account = new SocialAccount();
        account.accountUuid = SocialAccountId.newSocialAccountId().getStringValue();
        // Only companyId, platformAccountId and platformUsername are required here. The tokens,
        // expiry and connecting user may all be null.
        account.companyId = Objects.requireNonNull(companyId, "Company ID cannot be null");
        account.accountName = Text.shortText(accountName);
        account.platformAccountId = Objects.requireNonNull(platformAccountId, "Platform account ID cannot be null");
        account.platformUsername = Objects.requireNonNull(platformUsername, "Platform username cannot be null");
        account.platform = SocialPlatform.of(platformType);
        account.accessToken = accessToken;
        account.refreshToken = refreshToken;
        account.tokenExpiresAt = tokenExpiresAt;
        account.connectedByUserId = connectedByUserId;
        account.connectedAt = Instant.now();
        // The field already defaults to CONNECTED; this assignment states it explicitly for the
        // new account.
        account.accountStatus = AccountStatus.CONNECTED;
        
        return account;
    }
    
    /**
     * Get the social account ID
     */
    public SocialAccountId getSocialAccountId() {
        return SocialAccountId.of(this.accountUuid);
    }
    
    /**
     * Get the company ID
     */
    public CompanyId getCompanyId() {
        return CompanyId.of(String.valueOf(this.companyId));
    }
    
    /**
     * Update account information
     */
    public void updateAccountInfo(String accountName, String platformUsername, String profilePictureUrl) {
        // accountName goes through Text.shortText again, so the same rules apply on update as at
        // creation. profilePictureUrl may be null.
        this.accountName = Text.shortText(accountName);
        this.platformUsername = Objects.requireNonNull(platformUsername, "Platform username cannot be null");
        this.profilePictureUrl = profilePictureUrl;
    }
    
    /**
     * Update follower/following counts
     */
    public void updateStatistics(Long followerCount, Long followingCount, Long postsCount) {
        this.followerCount = followerCount;
        this.followingCount = followingCount;
        this.postsCount = postsCount;
        // A statistics update counts as a sync time but leaves the error counter and status
        // unchanged.
        this.lastSyncAt = Instant.now();
    }
    
    /**
     * Update account verification status
     */
    public void updateVerificationStatus(Boolean isVerified, Boolean isBusinessAccount) {
        this.isVerified = isVerified != null ? isVerified : false;
        this.isBusinessAccount = isBusinessAccount != null ? isBusinessAccount : false;
    }
    
    /**
     * Update OAuth tokens
     */
    public void updateTokens(String accessToken, String refreshToken, Instant tokenExpiresAt) {
        // The tokens are overwritten even when the arguments are null.
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenExpiresAt = tokenExpiresAt;
        
        // Reset error count on successful token update
        if (accessToken != null) {
            // This runs only when accessToken is non-null. It lifts only TOKEN_EXPIRED and
            // TOKEN_REVOKED back to CONNECTED. ERROR, RATE_LIMITED, SUSPENDED and DISCONNECTED
            // stay as they are.
            this.syncErrorCount = 0;
            this.lastSyncError = null;
            
            if (this.accountStatus == AccountStatus.TOKEN_EXPIRED || 
                this.accountStatus == AccountStatus.TOKEN_REVOKED) {
                this.accountStatus = AccountStatus.CONNECTED;
            }
        }
    }
    
    /**
     * Record successful sync
     */
    public void recordSuccessfulSync() {
        this.lastSyncAt = Instant.now();
        this.syncErrorCount = 0;
        this.lastSyncError = null;
        
        // A successful sync restores CONNECTED only from ERROR or RATE_LIMITED. The token states
        // need updateTokens or reconnect instead.
        if (this.accountStatus == AccountStatus.ERROR || 
            this.accountStatus == AccountStatus.RATE_LIMITED) {
            this.accountStatus = AccountStatus.CONNECTED;
        }
    }
    
    /**
     * Record sync error
     */
    public void recordSyncError(String error) {
        // A null error throws a NullPointerException at toLowerCase, after the counter and
        // lastSyncError have already changed.
        this.syncErrorCount++;
        this.lastSyncError = error;
        this.lastSyncAt = Instant.now();
        
        // Check for specific error types
        if (error.toLowerCase().contains("token")) {
            if (error.toLowerCase().contains("expired")) {
                this.accountStatus = AccountStatus.TOKEN_EXPIRED;
            } else if (error.toLowerCase().contains("revoked")) {
                this.accountStatus = AccountStatus.TOKEN_REVOKED;
            }
        } else if (error.toLowerCase().contains("rate limit")) {
            this.accountStatus = AccountStatus.RATE_LIMITED;
        } else {
            this.accountStatus = AccountStatus.ERROR;
        }
    }
    
    /**
     * Disconnect the account
     */
    public void disconnect() {
        // Counters and lastSyncError are kept, so they still show the last sync state after
        // disconnecting. isConnected returns false from here on.
        this.accountStatus = AccountStatus.DISCONNECTED;
        this.disconnectedAt = Instant.now();
        this.accessToken = null;
        this.refreshToken = null;
        this.tokenExpiresAt = null;
    }
    
    /**
     * Reconnect the account
     */
    public void reconnect(String accessToken, String refreshToken, Instant tokenExpiresAt) {
        // Sets CONNECTED from any status, including SUSPENDED. It also clears the error history
        // and restamps connectedAt.
        this.accountStatus = AccountStatus.CONNECTED;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenExpiresAt = tokenExpiresAt;
        this.disconnectedAt = null;
        this.syncErrorCount = 0;
        this.lastSyncError = null;
        this.connectedAt = Instant.now();
    }
    
    /**
     * Check if account is properly connected
     */
    public boolean isConnected() {
        // Both parts must hold. isActive comes from BaseEntity.
        return this.accountStatus == AccountStatus.CONNECTED && isActive();
    }
    
    /**
     * Check if token is expired
     */
    public boolean isTokenExpired() {
        // A null expiry counts as never expired. The token counts as expired only once its expiry
        // is strictly before the current instant.
        return this.tokenExpiresAt != null && this.tokenExpiresAt.isBefore(Instant.now());
    }
    
    /**
     * Check if token needs refresh (expires in next hour)
     */
    public boolean needsTokenRefresh() {
        // Uses a 3600-second window. A token expiring 30 minutes from now gives true, and so does
        // one that has already expired. A null expiry gives false.
        return this.tokenExpiresAt != null && 
               this.tokenExpiresAt.isBefore(Instant.now().plusSeconds(3600));
    }
    
    /**
     * Check if account has too many errors
     */
    public boolean hasTooManyErrors() {
        // The counter is reset on every success, so this becomes true on the tenth recordSyncError
        // call with no reset in between.
        return this.syncErrorCount >= 10; // After 10 consecutive errors
    }
    
    /**
     * Check if account can be used for posting
     */
    public boolean canPostNow(int postsInLastHour, int postsToday) {
        // Checks run in order: connection status, then token expiry, then the platform's limits
        // using the counts the caller supplies. needsTokenRefresh is not consulted, so a token due
        // to expire in five minutes still allows posting.
        if (!isConnected()) {
            return false;
        }
        
        if (isTokenExpired()) {
            return false;
        }
        
        return platform.canPostNow(postsInLastHour, postsToday);
    }
    
    /**
     * Configure webhook
     */
    public void configureWebhook(String webhookUrl, Boolean verified) {
        this.webhookUrl = webhookUrl;
        this.webhookVerified = verified != null ? verified : false;
    }
    
    /**
     * Get display name for the account
     */
    public String getDisplayName() {
        // An accountName of "Shop" and a username of "shop" give "Shop (@shop)".
        return String.format("%s (@%s)", this.accountName.getValue(), this.platformUsername);
    }
    
    /**
     * Get platform display name
     */
    public String getPlatformDisplay() {
        return this.platform.getPlatformType().getDisplayName();
    }
    
    /**
     * Get string representation
     */
    @Override
    public String toString() {
        // Builds the text from identifiers and status only; neither token appears in it.
        return String.format("SocialAccount{id=%d, uuid='%s', platform=%s, username='%s', status=%s, active=%s}",
                this.getId(), this.accountUuid, this.platform.getPlatformType(), this.platformUsername, 
                this.accountStatus, this.isActive());
    }
    
    /**
     * Account Status Enumeration
     */
    public enum AccountStatus {
        /**
         * Each description is used only through getDescription; the enum name is what gets
         * persisted.
         */
        CONNECTED("Connected and active"),
        DISCONNECTED("Disconnected by user"),
        TOKEN_EXPIRED("Access token expired"),
        TOKEN_REVOKED("Access token revoked"),
        RATE_LIMITED("Rate limited by platform"),
        SUSPENDED("Account suspended"),
        ERROR("Connection error");
        
        private final String description;
        
        AccountStatus(String description) {
            this.description = description;
        }
        
        public String getDescription() {
            return description;
        }
    }
}
