/*
 * Models one account on a social network owned by a company, with its profile, contact details,
 * metrics, authentication tokens, automation settings, sync schedule and connection status. New
 * accounts come from create, which checks required values and fills defaults; reconstruct copies
 * stored values without any check. Each mutator changes a few fields and stamps updatedAt, and
 * several move connectionStatus among ACTIVE, INACTIVE, SUSPENDED, BANNED and TOKEN_ERROR.
 * canPublish, canAutomateActions and the other queries combine the active and deleted flags,
 * status, tokens and automation settings. Identity, and therefore equality, rests on id, which
 * create leaves null until setId assigns it.
 */
package com.torletor.media.domain.socialaccount.aggregate;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.socialaccount.valueobject.AccountMetrics;
import com.torletor.media.domain.socialaccount.valueobject.AuthenticationTokens;
import com.torletor.media.domain.socialaccount.valueobject.AutomationConfiguration;
import com.torletor.media.domain.socialaccount.valueobject.ConnectionStatus;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * SocialAccount Aggregate Root
 * Represents a social media account connected to the platform
 *
 * Business Rules:
 * - Each account belongs to one company and one social network
 * - Each account must have authentication tokens
 * - Automation can be configured per account
 * - Accounts can be suspended or banned
 */
public class SocialAccount {
    
    /**
     * Null for an account built by create until setId is called; equals and hashCode depend on it.
     */
    private SocialAccountId id;
    private CompanyId companyId; // Company that owns this account
    private UserId responsibleUserId; // User responsible for this account
    private SocialNetworkId socialNetworkId;
    private String username;
    private String displayName;
    private String bio;
    private String profilePhotoUrl;
    private String profileUrl;
    private AccountMetrics metrics;
    private boolean verified;
    private boolean isPrivate;
    private String category;
    private String contactPhone;
    private Email contactEmail;
    private String location;
    private String website;
    private AuthenticationTokens tokens;
    private AutomationConfiguration automationConfig;
    /**
     * Changed by activate, deactivate, suspend, markAsBanned, softDelete, and by the token and
     * sync methods, which move between TOKEN_ERROR and ACTIVE.
     */
    private ConnectionStatus connectionStatus;
    /**
     * Set to now by updateMetrics, recordSyncSuccess and recordSyncError, so it records the last
     * attempt, successful or not.
     */
    private LocalDateTime lastSyncDate;
    /**
     * Read by isSyncDue; null means no sync is scheduled.
     */
    private LocalDateTime nextSyncDate;
    /**
     * Cleared only by recordSyncSuccess; reportTokenError and recordSyncError overwrite it.
     */
    private String lastSyncError;
    /**
     * Separate from deleted: a deactivated or banned account is inactive but not deleted, while
     * softDelete sets both.
     */
    private boolean active;
    private LocalDateTime registrationDate;
    /**
     * Set by create and updateProfile only, so it tracks profile edits, whereas updatedAt changes
     * on every mutation.
     */
    private LocalDateTime lastUpdateDate;
    private boolean deleted;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    // Instances are created through create() or reconstruct()
    private SocialAccount() {
    }

    /**
     * Create a new social account
     *
     * @param companyId Company this account belongs to (required)
     * @param socialNetworkId Social network identifier (required)
     * @param username Account username (required)
     * @param tokens Authentication tokens (required)
     * @return New SocialAccount instance
     */
    public static SocialAccount create(
            CompanyId companyId,
            SocialNetworkId socialNetworkId,
            String username,
            AuthenticationTokens tokens) {

        // Checks run in this order: company, network, username, tokens. A null username therefore
        // raises SocialAccountDomainException before a null tokens argument can raise
        // NullPointerException.
        var account = new SocialAccount();
        account.companyId = Objects.requireNonNull(companyId, "Company ID cannot be null");
        account.socialNetworkId = Objects.requireNonNull(socialNetworkId, "Social Network ID cannot be null");
        // Stores the trimmed form, so "  alice " is kept as "alice".
        account.username = validateUsername(username);
        account.tokens = Objects.requireNonNull(tokens, "Authentication tokens cannot be null");
        // New accounts start with empty metrics, automation disabled, ACTIVE status, active, not
        // deleted, not verified and public.
        account.metrics = AccountMetrics.empty();
        account.automationConfig = AutomationConfiguration.disabled();
        account.connectionStatus = ConnectionStatus.ACTIVE;
        account.verified = false;
        account.isPrivate = false;
        account.active = true;
        // Each now() call reads the clock separately, so the four timestamps can differ slightly.
        account.registrationDate = LocalDateTime.now();
        account.lastUpdateDate = LocalDateTime.now();
        account.deleted = false;
        account.createdAt = LocalDateTime.now();
        account.updatedAt = LocalDateTime.now();

        return account;
    }

    /**
     * Reconstruct social account from persistence
     */
    public static SocialAccount reconstruct(
            SocialAccountId id,
            CompanyId companyId,
            UserId responsibleUserId,
            SocialNetworkId socialNetworkId,
            String username,
            String displayName,
            String bio,
            String profilePhotoUrl,
            String profileUrl,
            AccountMetrics metrics,
            boolean verified,
            boolean isPrivate,
            String category,
            String contactPhone,
            Email contactEmail,
            String location,
            String website,
            AuthenticationTokens tokens,
            AutomationConfiguration automationConfig,
            ConnectionStatus connectionStatus,
            LocalDateTime lastSyncDate,
            LocalDateTime nextSyncDate,
            String lastSyncError,
            boolean active,
            LocalDateTime registrationDate,
            LocalDateTime lastUpdateDate,
            boolean deleted,
            LocalDateTime createdAt,
            LocalDateTime updatedAt) {

        // No validation and no defaults here; stored nulls pass through as they are. With a null
        // status or null tokens, canPublish throws NullPointerException once its short-circuit
        // reaches those calls.
        var account = new SocialAccount();
        account.id = id;
        account.companyId = companyId;
        account.responsibleUserId = responsibleUserId;
        account.socialNetworkId = socialNetworkId;
        account.username = username;
        account.displayName = displayName;
        account.bio = bio;
        account.profilePhotoUrl = profilePhotoUrl;
        account.profileUrl = profileUrl;
        account.metrics = metrics;
        account.verified = verified;
        account.isPrivate = isPrivate;
        account.category = category;
        account.contactPhone = contactPhone;
        account.contactEmail = contactEmail;
        account.location = location;
        account.website = website;
        account.tokens = tokens;
        account.automationConfig = automationConfig;
        account.connectionStatus = connectionStatus;
        account.lastSyncDate = lastSyncDate;
        account.nextSyncDate = nextSyncDate;
        account.lastSyncError = lastSyncError;
        account.active = active;
        account.registrationDate = registrationDate;
        account.lastUpdateDate = lastUpdateDate;
        account.deleted = deleted;
        account.createdAt = createdAt;
        account.updatedAt = updatedAt;

        return account;
    }

    /**
     * Activate account
     */
    public void activate() {
        // The only guard is deletion, so activate also turns SUSPENDED, BANNED or TOKEN_ERROR back
        // into ACTIVE.
        if (this.deleted) {
            throw new SocialAccountDomainException("Cannot activate deleted social account");
        }
        this.active = true;
        this.connectionStatus = ConnectionStatus.ACTIVE;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Deactivate account
     */
    public void deactivate() {
        // Runs on any account, deleted ones included.
        this.active = false;
        this.connectionStatus = ConnectionStatus.INACTIVE;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Suspend account
     */
    public void suspend() {
        // Leaves active as it is; only the status changes.
        this.connectionStatus = ConnectionStatus.SUSPENDED;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Mark account as banned by social network
     */
    public void markAsBanned() {
        // Also clears active, so canPublish returns false through its first check.
        this.connectionStatus = ConnectionStatus.BANNED;
        this.active = false;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update account profile information
     */
    public void updateProfile(String displayName, String bio, String profilePhotoUrl) {
        // Nulls are accepted and clear the fields; this and create are the only places that set
        // lastUpdateDate.
        this.displayName = displayName;
        this.bio = bio;
        this.profilePhotoUrl = profilePhotoUrl;
        this.lastUpdateDate = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update contact information
     */
    public void updateContactInfo(String contactPhone, Email contactEmail, String website) {
        // Nulls clear the fields; lastUpdateDate is not touched.
        this.contactPhone = contactPhone;
        this.contactEmail = contactEmail;
        this.website = website;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update authentication tokens
     */
    public void updateTokens(AuthenticationTokens newTokens) {
        // The null check comes first, so a null argument throws before the tokens or status
        // change.
        this.tokens = Objects.requireNonNull(newTokens, "Tokens cannot be null");
        // Only TOKEN_ERROR is lifted; an account that is SUSPENDED, BANNED or INACTIVE keeps that
        // status after new tokens arrive.
        if (this.connectionStatus == ConnectionStatus.TOKEN_ERROR) {
            this.connectionStatus = ConnectionStatus.ACTIVE;
        }
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Report token error
     */
    public void reportTokenError(String error) {
        // SUSPENDED and BANNED are kept; other statuses become TOKEN_ERROR, which a later
        // updateTokens or recordSyncSuccess then turns into ACTIVE.
        if (this.connectionStatus != ConnectionStatus.SUSPENDED
                && this.connectionStatus != ConnectionStatus.BANNED) {
            this.connectionStatus = ConnectionStatus.TOKEN_ERROR;
        }
        // The error text is stored even when the status was kept because the account is SUSPENDED
        // or BANNED.
        this.lastSyncError = error;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update account metrics
     */
    public void updateMetrics(AccountMetrics newMetrics) {
        // Also stamps lastSyncDate but leaves lastSyncError and connectionStatus as they are.
        this.metrics = Objects.requireNonNull(newMetrics, "Metrics cannot be null");
        this.lastSyncDate = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update automation configuration
     */
    public void updateAutomationConfig(AutomationConfiguration config) {
        // A null config is rejected here, which keeps canAutomateActions from reaching a null
        // automationConfig after this call.
        this.automationConfig = Objects.requireNonNull(config, "Automation config cannot be null");
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Assign responsible user
     */
    public void assignResponsibleUser(UserId userId) {
        // Null is accepted and removes the assignment.
        this.responsibleUserId = userId;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Mark account as verified
     */
    public void markAsVerified() {
        this.verified = true;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Mark account as private
     */
    public void markAsPrivate() {
        this.isPrivate = true;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Mark account as public
     */
    public void markAsPublic() {
        this.isPrivate = false;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Set category
     */
    public void setCategory(String category) {
        // Null is accepted and clears the category.
        this.category = category;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Set location
     */
    public void setLocation(String location) {
        // Null is accepted and clears the location.
        this.location = location;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Soft delete account
     */
    public void softDelete() {
        // No method here sets deleted back to false, and activate refuses deleted accounts, so
        // only reconstruct can yield a non-deleted copy.
        this.deleted = true;
        this.active = false;
        this.connectionStatus = ConnectionStatus.INACTIVE;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Schedule next sync
     */
    public void scheduleSync(LocalDateTime nextSync) {
        // Passing null clears the schedule, and isSyncDue then returns false.
        this.nextSyncDate = nextSync;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Record sync success
     */
    public void recordSyncSuccess() {
        // Success clears the stored error and recovers TOKEN_ERROR to ACTIVE, the same recovery
        // that updateTokens performs.
        this.lastSyncDate = LocalDateTime.now();
        this.lastSyncError = null;
        if (this.connectionStatus == ConnectionStatus.TOKEN_ERROR) {
            this.connectionStatus = ConnectionStatus.ACTIVE;
        }
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Record sync error
     */
    public void recordSyncError(String error) {
        // Unlike reportTokenError, this keeps connectionStatus unchanged and only records the time
        // and message.
        this.lastSyncDate = LocalDateTime.now();
        this.lastSyncError = error;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Check if account can publish content
     */
    public boolean canPublish() {
        // All four must hold, checked left to right. For example, an active, non-deleted ACTIVE
        // account whose tokens report isExpired() true returns false without any status change.
        return this.active 
            && !this.deleted
            && this.connectionStatus.canPublish()
            && !this.tokens.isExpired();
    }

    /**
     * Check if account can automate actions
     */
    public boolean canAutomateActions() {
        // Requires everything canPublish requires, so a banned account with automation enabled
        // still returns false.
        return canPublish() && this.automationConfig.hasAnyAutomationEnabled();
    }

    /**
     * Check if tokens need refresh
     */
    public boolean needsTokenRefresh() {
        // Delegates entirely to the tokens; the account's status and flags play no part.
        return this.tokens.needsRefresh();
    }

    /**
     * Check if sync is due
     */
    public boolean isSyncDue() {
        // Strictly before now: a nextSyncDate equal to the current instant is not yet due, and a
        // null date is never due.
        return this.nextSyncDate != null && this.nextSyncDate.isBefore(LocalDateTime.now());
    }

    /**
     * Check if account belongs to company
     */
    public boolean belongsToCompany(CompanyId companyId) {
        // Null-safe comparison; a null argument matches only an account whose companyId is null,
        // which create never produces.
        return Objects.equals(this.companyId, companyId);
    }

    /**
     * Validate username
     */
    private static String validateUsername(String username) {
        // Trimming happens before every check, so a username of only spaces counts as empty and is
        // rejected.
        if (username == null || username.trim().isEmpty()) {
            throw new SocialAccountDomainException("Username cannot be null or empty");
        }
        if (username.trim().length() < 1) {
            throw new SocialAccountDomainException("Username must have at least 1 character");
        }
        // The limit applies to the trimmed length: 100 characters after trimming pass and 101
        // throw.
        if (username.trim().length() > 100) {
            throw new SocialAccountDomainException("Username must not exceed 100 characters");
        }
        return username.trim();
    }

    // Getters
    public SocialAccountId getId() {
        // Returns null for an account from create until setId has run.
        return id;
    }

    public CompanyId getCompanyId() {
        return companyId;
    }

    public UserId getResponsibleUserId() {
        return responsibleUserId;
    }

    public SocialNetworkId getSocialNetworkId() {
        return socialNetworkId;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBio() {
        return bio;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public AccountMetrics getMetrics() {
        return metrics;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * The getter is named after the field isPrivate, so the property reads as isPrivate().
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    public String getCategory() {
        return category;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public Email getContactEmail() {
        return contactEmail;
    }

    public String getLocation() {
        return location;
    }

    public String getWebsite() {
        return website;
    }

    public AuthenticationTokens getTokens() {
        return tokens;
    }

    public AutomationConfiguration getAutomationConfig() {
        return automationConfig;
    }

    /**
     * Can be null only for an account rebuilt by reconstruct from a stored null.
     */
    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public LocalDateTime getLastSyncDate() {
        return lastSyncDate;
    }

    public LocalDateTime getNextSyncDate() {
        return nextSyncDate;
    }

    public String getLastSyncError() {
        return lastSyncError;
    }

    public boolean isActive() {
        return active;
    }

    public LocalDateTime getRegistrationDate() {
        return registrationDate;
    }

    public LocalDateTime getLastUpdateDate() {
        // Differs from getUpdatedAt: only profile edits and creation move this date.
        return lastUpdateDate;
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

    // Package-private setter for infrastructure layer
    void setId(SocialAccountId id) {
        // Package-private, so only code in this package can assign identity after the account has
        // been created.
        this.id = id;
    }

    // Equals and HashCode based on ID
    @Override
    public boolean equals(Object o) {
        // getClass() is compared exactly, so a subclass instance never equals a SocialAccount even
        // when the ids match.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SocialAccount account = (SocialAccount) o;
        return Objects.equals(id, account.id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals; changing id through setId while the account sits in a
        // hash set or map changes its bucket.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // Prints only id, username, network, status and active; tokens, contact details and
        // profile fields stay out of the output.
        return "SocialAccount{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", socialNetworkId=" + socialNetworkId +
                ", connectionStatus=" + connectionStatus +
                ", active=" + active +
                '}';
    }

    /**
     * Domain exception for social account business rule violations
     */
    public static class SocialAccountDomainException extends RuntimeException {
        /**
         * Unchecked, so callers of create, activate and the other methods are not forced to catch
         * it.
         */
        public SocialAccountDomainException(String message) {
            super(message);
        }
    }
}
