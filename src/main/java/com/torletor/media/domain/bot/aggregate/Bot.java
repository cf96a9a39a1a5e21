/*
 * Models one automated bot owned by a company: its type, lifecycle status, configuration, target
 * social accounts and user lists, schedule and execution counters. A new bot starts INACTIVE with
 * empty target sets and zero counters, while the second constructor restores every field as stored
 * without validation. Lifecycle methods ask BotStatus whether a transition is allowed before
 * switching status, and activate and start also run validateBotReadiness, so a bot whose type
 * needs target accounts cannot move forward with none. Each state-changing method stamps updatedAt
 * with the current time, and the target sets are copied in on reconstruction and copied out by
 * their getters.
 */
package com.torletor.media.domain.bot.aggregate;

import com.torletor.media.domain.bot.valueobject.BotConfiguration;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.bot.valueobject.BotStatus;
import com.torletor.media.domain.bot.valueobject.BotType;
import com.torletor.media.domain.bot.valueobject.UserListId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.Set;

/**
 * Bot aggregate root representing automated social media activities.
 * Manages bot lifecycle, target accounts, and execution patterns.
 */
public class Bot extends AggregateRoot<BotId> {
    
    private CompanyId companyId;
    private UserId createdBy;
    private String name;
    private String description;
    private BotType botType;
    private BotStatus status;
    private BotConfiguration configuration;
    private Set<SocialAccountId> targetSocialAccounts;
    private Set<UserListId> targetUserLists;
    private LocalDateTime lastExecutionAt;
    private LocalDateTime nextExecutionAt;
    private int totalExecutions;
    private int successfulExecutions;
    private int failedExecutions;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    
    public Bot(CompanyId companyId, UserId createdBy, String name, 
               String description, BotType botType, BotConfiguration configuration) {
        // A fresh id is generated for each new bot; the reconstruction constructor takes the
        // stored id instead.
        super(BotId.generate());
        this.companyId = validateCompanyId(companyId);
        this.createdBy = validateCreatedBy(createdBy);
        this.name = validateName(name);
        this.description = description;
        this.botType = validateBotType(botType);
        this.status = BotStatus.INACTIVE;
        // A null configuration falls back to the default, so a newly created bot always has one
        // for isWithinOperatingHours to consult.
        this.configuration = configuration != null ? configuration : BotConfiguration.defaultConfiguration();
        this.targetSocialAccounts = new HashSet<>();
        this.targetUserLists = new HashSet<>();
        this.totalExecutions = 0;
        this.successfulExecutions = 0;
        this.failedExecutions = 0;
        // lastExecutionAt and nextExecutionAt stay null here until start, recordExecution or
        // scheduleNextExecution fills them.
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Constructor for reconstruction from persistence.
     */
    public Bot(BotId id, CompanyId companyId, UserId createdBy, String name,
               String description, BotType botType, BotStatus status, BotConfiguration configuration,
               Set<SocialAccountId> targetSocialAccounts, Set<UserListId> targetUserLists,
               LocalDateTime lastExecutionAt, LocalDateTime nextExecutionAt,
               int totalExecutions, int successfulExecutions, int failedExecutions,
               LocalDateTime createdAt, LocalDateTime updatedAt) {
        super(id);
        // No validation runs in this constructor: stored values, including nulls, are taken as
        // given.
        this.companyId = companyId;
        this.createdBy = createdBy;
        this.name = name;
        this.description = description;
        this.botType = botType;
        this.status = status;
        this.configuration = configuration;
        // Incoming sets are copied, so later changes to the caller's collections do not reach this
        // bot, and a null set becomes an empty one.
        this.targetSocialAccounts = targetSocialAccounts != null ? new HashSet<>(targetSocialAccounts) : new HashSet<>();
        this.targetUserLists = targetUserLists != null ? new HashSet<>(targetUserLists) : new HashSet<>();
        this.lastExecutionAt = lastExecutionAt;
        this.nextExecutionAt = nextExecutionAt;
        this.totalExecutions = totalExecutions;
        this.successfulExecutions = successfulExecutions;
        this.failedExecutions = failedExecutions;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
    
    /**
     * Update bot basic information.
     */
    public void updateInfo(String name, String description) {
        // BotStatus.canBeEdited decides editability; if it refuses, neither name nor description
        // changes.
        if (!status.canBeEdited()) {
            throw new BusinessRuleViolationException("Bot cannot be edited in current status: " + status);
        }
        
        // validateName trims the name and rejects blank names or names over 100 characters, while
        // the description is stored as given, null included.
        this.name = validateName(name);
        this.description = description;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Update bot configuration.
     */
    public void updateConfiguration(BotConfiguration configuration) {
        if (!status.canBeEdited()) {
            throw new BusinessRuleViolationException("Bot configuration cannot be updated in current status: " + status);
        }
        
        // Passing null resets to the default configuration rather than leaving the bot without
        // one.
        this.configuration = configuration != null ? configuration : BotConfiguration.defaultConfiguration();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Activate the bot.
     */
    public void activate() {
        // The status check runs before the readiness check, so a bot in a non-activatable status
        // reports that reason even if it also lacks targets.
        if (!status.canBeActivated()) {
            throw new BusinessRuleViolationException("Bot cannot be activated from status: " + status);
        }
        
        // Throws when the bot type requires target accounts and none are set; target user lists do
        // not satisfy this rule.
        validateBotReadiness();
        
        this.status = BotStatus.ACTIVE;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Deactivate the bot.
     */
    public void deactivate() {
        if (!status.canBeDeactivated()) {
            throw new BusinessRuleViolationException("Bot cannot be deactivated from status: " + status);
        }
        
        this.status = BotStatus.INACTIVE;
        // Deactivation drops any pending schedule, so isScheduledForExecution returns false
        // afterwards.
        this.nextExecutionAt = null;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Start bot execution.
     */
    public void start() {
        if (!status.canBeStarted()) {
            throw new BusinessRuleViolationException("Bot cannot be started from status: " + status);
        }
        
        validateBotReadiness();
        
        this.status = BotStatus.RUNNING;
        // Starting counts as the latest execution time; recordExecution overwrites it when a
        // result is recorded.
        this.lastExecutionAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Pause bot execution.
     */
    public void pause() {
        if (!status.canBePaused()) {
            throw new BusinessRuleViolationException("Bot cannot be paused from status: " + status);
        }
        
        this.status = BotStatus.PAUSED;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Stop bot execution.
     */
    public void stop() {
        if (!status.canBeStopped()) {
            throw new BusinessRuleViolationException("Bot cannot be stopped from status: " + status);
        }
        
        // Stopping leaves lastExecutionAt and nextExecutionAt as they are.
        this.status = BotStatus.ACTIVE; // Return to active state
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Mark bot as having an error.
     */
    public void markAsError(String errorMessage) {
        // No status check runs here: the bot moves to ERROR from any status, and the run is
        // counted in both totalExecutions and failedExecutions.
        this.status = BotStatus.ERROR;
        this.totalExecutions++;
        this.failedExecutions++;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Mark bot as completed.
     */
    public void markAsCompleted() {
        // Also unconditional; counts one execution as successful the way recordExecution(true)
        // does, but without touching lastExecutionAt.
        this.status = BotStatus.COMPLETED;
        this.totalExecutions++;
        this.successfulExecutions++;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Add social account to target list.
     */
    public void addTargetSocialAccount(SocialAccountId socialAccountId) {
        if (socialAccountId == null) {
            throw new BusinessRuleViolationException("Social account ID cannot be null");
        }
        
        // Set semantics make adding an already-targeted account change nothing but updatedAt.
        this.targetSocialAccounts.add(socialAccountId);
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Remove social account from target list.
     */
    public void removeTargetSocialAccount(SocialAccountId socialAccountId) {
        // Removing an id that is absent, or null, leaves the set unchanged but still updates
        // updatedAt.
        this.targetSocialAccounts.remove(socialAccountId);
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Clear all target social accounts.
     */
    public void clearTargetSocialAccounts() {
        this.targetSocialAccounts.clear();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Add user list to target list.
     */
    public void addTargetUserList(UserListId userListId) {
        if (userListId == null) {
            throw new BusinessRuleViolationException("User list ID cannot be null");
        }
        
        this.targetUserLists.add(userListId);
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Remove user list from target list.
     */
    public void removeTargetUserList(UserListId userListId) {
        this.targetUserLists.remove(userListId);
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Clear all target user lists.
     */
    public void clearTargetUserLists() {
        this.targetUserLists.clear();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Schedule next execution.
     */
    public void scheduleNextExecution(LocalDateTime nextExecution) {
        // A null time is accepted and clears the schedule; a non-null time must not be earlier
        // than the moment of the check.
        if (nextExecution != null && nextExecution.isBefore(LocalDateTime.now())) {
            throw new BusinessRuleViolationException("Cannot schedule execution for past time");
        }
        
        this.nextExecutionAt = nextExecution;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Record the result of an execution.
     */
    public void recordExecution(boolean successful) {
        // Example: after 3 successful runs and 1 failed one, the counters read 4, 3 and 1, and
        // getSuccessRate returns 75.0.
        this.totalExecutions++;
        
        if (successful) {
            this.successfulExecutions++;
        } else {
            this.failedExecutions++;
        }
        
        this.lastExecutionAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Check if bot is active.
     */
    public boolean isActive() {
        return this.status == BotStatus.ACTIVE;
    }
    
    /**
     * Check if bot is running.
     */
    public boolean isRunning() {
        return this.status == BotStatus.RUNNING;
    }
    
    /**
     * Check if bot is paused.
     */
    public boolean isPaused() {
        return this.status == BotStatus.PAUSED;
    }
    
    /**
     * Check if bot has error.
     */
    public boolean hasError() {
        return this.status.hasError();
    }
    
    /**
     * Check if bot is ready to run.
     */
    public boolean isReadyToRun() {
        // All three must hold: a status that BotStatus allows to execute, at least one target
        // social account whatever the bot type, and the current local time inside the configured
        // operating hours.
        return status.canExecute() && 
               hasTargetAccounts() && 
               isWithinOperatingHours();
    }
    
    /**
     * Check if bot has target accounts.
     */
    public boolean hasTargetAccounts() {
        // Only social accounts count here; target user lists are reported separately by
        // hasTargetUserLists.
        return !this.targetSocialAccounts.isEmpty();
    }
    
    /**
     * Check if bot has target user lists.
     */
    public boolean hasTargetUserLists() {
        return !this.targetUserLists.isEmpty();
    }
    
    /**
     * Check if bot belongs to specific company.
     */
    public boolean belongsToCompany(CompanyId companyId) {
        // For bots built by the creation constructor companyId is non-null, so a null argument
        // yields false rather than an exception.
        return this.companyId.equals(companyId);
    }
    
    /**
     * Check if bot was created by specific user.
     */
    public boolean wasCreatedBy(UserId userId) {
        return this.createdBy.equals(userId);
    }
    
    /**
     * Check if bot is scheduled for execution.
     */
    public boolean isScheduledForExecution() {
        // True when the next run is under five minutes away or already overdue, since any past
        // time is also before now plus five minutes. Example: at 10:00, a run at 10:04 counts and
        // one at 10:05 does not.
        return nextExecutionAt != null && 
               nextExecutionAt.isBefore(LocalDateTime.now().plusMinutes(5));
    }
    
    /**
     * Check if bot is within operating hours.
     */
    public boolean isWithinOperatingHours() {
        // Uses wall-clock time in the system default zone and dereferences configuration, which is
        // non-null for newly created bots.
        return configuration.isWithinOperatingHours(LocalTime.now());
    }
    
    /**
     * Get success rate percentage.
     */
    public double getSuccessRate() {
        if (totalExecutions == 0) {
            return 0.0;
        }
        // The cast to double avoids integer division; example: 2 successes out of 3 runs gives
        // about 66.67, and zero runs returns 0.0 instead of dividing by zero.
        return (double) successfulExecutions / totalExecutions * 100.0;
    }
    
    /**
     * Get failure rate percentage.
     */
    public double getFailureRate() {
        if (totalExecutions == 0) {
            return 0.0;
        }
        return (double) failedExecutions / totalExecutions * 100.0;
    }
    
    /**
     * Validate company ID is not null.
     */
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    /**
     * Validate created by user ID is not null.
     */
    private UserId validateCreatedBy(UserId createdBy) {
        if (createdBy == null) {
            throw new BusinessRuleViolationException("Created by user ID is required");
        }
        return createdBy;
    }
    
    /**
     * Validate bot name.
     */
    private String validateName(String name) {
        // Trimming is used only for the blank check and the returned value; the 100-character
        // limit counts the untrimmed length, so surrounding spaces count against it.
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Bot name is required");
        }
        if (name.length() > 100) {
            throw new BusinessRuleViolationException("Bot name must not exceed 100 characters");
        }
        return name.trim();
    }
    
    /**
     * Validate bot type.
     */
    private BotType validateBotType(BotType botType) {
        if (botType == null) {
            throw new BusinessRuleViolationException("Bot type is required");
        }
        return botType;
    }
    
    /**
     * Validate bot is ready for execution.
     */
    private void validateBotReadiness() {
        // Bot types that do not require target accounts always pass.
        if (botType.requiresTargetAccounts() && targetSocialAccounts.isEmpty()) {
            throw new BusinessRuleViolationException("Bot requires target social accounts to be configured");
        }
    }
    
    // Getters
    public CompanyId getCompanyId() {
        return companyId;
    }
    
    public UserId getCreatedBy() {
        return createdBy;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public BotType getBotType() {
        return botType;
    }
    
    public BotStatus getStatus() {
        return status;
    }
    
    public BotConfiguration getConfiguration() {
        return configuration;
    }
    
    /**
     * Returns a copy, so changing the returned set does not alter the bot's targets; the add,
     * remove and clear methods are the way to change them.
     */
    public Set<SocialAccountId> getTargetSocialAccounts() {
        return new HashSet<>(targetSocialAccounts);
    }
    
    public Set<UserListId> getTargetUserLists() {
        return new HashSet<>(targetUserLists);
    }
    
    public LocalDateTime getLastExecutionAt() {
        return lastExecutionAt;
    }
    
    public LocalDateTime getNextExecutionAt() {
        return nextExecutionAt;
    }
    
    public int getTotalExecutions() {
        return totalExecutions;
    }
    
    public int getSuccessfulExecutions() {
        return successfulExecutions;
    }
    
    public int getFailedExecutions() {
        return failedExecutions;
    }
    
    public LocalDateTime getCreatedAt() {
        return createdAt;
    }
    
    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }
}
