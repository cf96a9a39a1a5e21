/*
 * Models one tenant-owned social-media automation bot as a mutable entity. The constructor checks
 * the identity fields and installs default limits, and lifecycle methods then move the status
 * between CONFIGURING, ACTIVE, PAUSED, STOPPED, ERROR and RATE_LIMITED. Runs are bracketed by
 * startExecution, updateProgress and completeExecution, and each outcome is reported through
 * recordAction or recordError. Those calls feed the counters behind getSuccessRate,
 * hasReachedDailyLimits and isHealthy. nextExecutionAt is shared scheduling state: activate,
 * pause, stop, completeExecution and markAsRateLimited write it, and isReadyForExecution reads it.
 */
package com.torletor.media.domain.automation;

import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.SocialPlatform;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Represents social media automation bot for tenant companies.
 * Bots automate social media engagement activities like following, liking, commenting,
 * posting content, monitoring hashtags, and managing engagement campaigns.
 * All bot operations must include companyId for multi-tenant isolation.
 */
public class Bot extends BaseEntity {
    
    /**
     * Tenant key. Together with socialAccountId and botName it also decides equality and the hash
     * code.
     */
    private UUID companyId;
    private UUID userId;
    private UUID socialAccountId;
    private String botName;
    private String description;
    private BotType botType;
    private BotStatus status;
    private SocialPlatform platform;
    /**
     * isActive is kept separately from status, and the two can disagree. For example, pause leaves
     * isActive true with status PAUSED, so readiness checks test both.
     */
    private boolean isActive;
    private boolean isTestMode;
    
    // Bot Configuration
    private Map<String, Object> configuration;
    private Set<String> targetHashtags;
    private Set<String> targetUsers;
    private Set<String> blacklistedUsers;
    private Set<String> keywords;
    private Set<String> blacklistedKeywords;
    private String targetLocation;
    private Integer minFollowers;
    private Integer maxFollowers;
    private Double engagementRateThreshold;
    
    // Scheduling and Rate Limiting
    private Integer actionsPerHour;
    /**
     * Compared by hasReachedDailyLimits against totalActionsPerformed, the running total that
     * recordAction increments.
     */
    private Integer dailyActionLimit;
    private LocalDateTime activeFromTime;
    private LocalDateTime activeToTime;
    private Set<Integer> activeDaysOfWeek;
    private Integer delayBetweenActions;
    private Integer randomDelayVariation;
    
    // Safety and Compliance
    private Integer maxFollowsPerDay;
    private Integer maxLikesPerDay;
    private Integer maxCommentsPerDay;
    private Integer maxUnfollowsPerDay;
    private Integer followRatio;
    private boolean respectUserPrivacy;
    private boolean avoidBusinessAccounts;
    private boolean avoidVerifiedAccounts;
    
    // Performance Metrics
    private Integer totalActionsPerformed;
    private Integer followsPerformed;
    private Integer unfollowsPerformed;
    private Integer likesPerformed;
    private Integer commentsPerformed;
    private Integer postsShared;
    private Integer dmsSent;
    private LocalDateTime lastActionAt;
    private LocalDateTime lastSuccessfulActionAt;
    /**
     * Reset to 0 by every recordAction. It reaches 3 before isHealthy turns false and 5 before
     * recordError moves the bot to ERROR.
     */
    private Integer consecutiveErrors;
    private String lastErrorMessage;
    /**
     * A primitive int, unlike the other counters, so it starts at 0 even on the protected
     * constructor's path. getSuccessRate adds it without a null check.
     */
    private int totalErrors;
    
    // Scheduling State
    private LocalDateTime lastExecutionAt;
    /**
     * Null means no next run is scheduled, and isReadyForExecution treats null as due now,
     * provided the bot is active and ACTIVE.
     */
    private LocalDateTime nextExecutionAt;
    private String executionStatus; // RUNNING, COMPLETED
    private String currentTask;
    /**
     * Together with totalTasks, this is only meaningful between startExecution and
     * completeExecution, which sets both back to null.
     */
    private Integer taskProgress;
    private Integer totalTasks;
    
    /**
     * Each constant carries a fixed display name and description. Only FOLLOWER, LIKER and
     * ENGAGEMENT have factory methods with their own preset limits.
     */
    public enum BotType {
        FOLLOWER("Follower Bot", "Automatically follows users based on criteria"),
        UNFOLLOWER("Unfollower Bot", "Automatically unfollows users based on criteria"),
        LIKER("Liker Bot", "Automatically likes posts based on criteria"),
        COMMENTER("Commenter Bot", "Automatically comments on posts"),
        CONTENT_CURATOR("Content Curator", "Automatically shares curated content"),
        ENGAGEMENT("Engagement Bot", "Comprehensive engagement automation"),
        HASHTAG_MONITOR("Hashtag Monitor", "Monitors and engages with hashtag content"),
        COMPETITOR_MONITOR("Competitor Monitor", "Monitors competitor activities"),
        DM_RESPONDER("DM Responder", "Automatically responds to direct messages"),
        SCHEDULER("Scheduler Bot", "Automatically posts scheduled content");
        
        private final String displayName;
        private final String description;
        
        BotType(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }
        
        public String getDisplayName() { return displayName; }
        public String getDescription() { return description; }
    }
    
    /**
     * Only ACTIVE lets isReadyForExecution and isHealthy return true. Every other status blocks
     * execution whatever nextExecutionAt holds.
     */
    public enum BotStatus {
        ACTIVE("Active", "Bot is running and performing actions"),
        PAUSED("Paused", "Bot is temporarily paused"),
        STOPPED("Stopped", "Bot is stopped"),
        ERROR("Error", "Bot encountered an error"),
        RATE_LIMITED("Rate Limited", "Bot is rate limited"),
        SUSPENDED("Suspended", "Bot is suspended due to policy violation"),
        CONFIGURING("Configuring", "Bot is being configured"),
        TESTING("Testing", "Bot is in testing mode");
        
        private final String displayName;
        private final String description;
        
        BotStatus(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }
        
        public String getDisplayName() { return displayName; }
        public String getDescription() { return description; }
    }
    
    /**
     * Protected no-argument constructor.
     */
    protected Bot() {
        // Leaves every field at its Java default, so counters and collections are null here. That
        // is why the counter updates below treat null as zero.
        super();
    }
    
    /**
     * Constructor for creating a new bot.
     * 
     * @param companyId The company ID for tenant isolation
     * @param userId The user ID of the bot
     * @param socialAccountId The social account ID for bot actions
     * @param botName The bot name
     * @param botType The type of bot
     * @param platform The social media platform
     */
    public Bot(UUID companyId, UUID userId, UUID socialAccountId, String botName, 
              BotType botType, SocialPlatform platform) {
        super();
        // The checks run in this order, so the first null or invalid argument in the order
        // companyId, userId, socialAccountId, name, type, platform decides which
        // IllegalArgumentException is thrown.
        this.companyId = validateCompanyId(companyId);
        this.userId = validateUserId(userId);
        this.socialAccountId = validateSocialAccountId(socialAccountId);
        this.botName = validateBotName(botName);
        this.botType = validateBotType(botType);
        this.platform = validatePlatform(platform);
        // A new bot is inactive, in test mode and in CONFIGURING, so activate() refuses it until
        // it has a configuration.
        this.status = BotStatus.CONFIGURING;
        this.isActive = false;
        this.isTestMode = true; // Start in test mode
        
        // The bot owns these mutable sets. The update methods refill them in place, and the
        // getters hand out copies.
        this.targetHashtags = new HashSet<>();
        this.targetUsers = new HashSet<>();
        this.blacklistedUsers = new HashSet<>();
        this.keywords = new HashSet<>();
        this.blacklistedKeywords = new HashSet<>();
        this.activeDaysOfWeek = new HashSet<>();
        this.configuration = new HashMap<>();
        
        // Counters start at zero so that getSuccessRate and hasReachedDailyLimits have numbers to
        // work with before the first action.
        this.totalActionsPerformed = 0;
        this.followsPerformed = 0;
        this.unfollowsPerformed = 0;
        this.likesPerformed = 0;
        this.commentsPerformed = 0;
        this.postsShared = 0;
        this.dmsSent = 0;
        this.consecutiveErrors = 0;
        
        // Default rate limits
        this.actionsPerHour = 30;
        // With actionsPerHour at 30 above, calculateNextExecution spaces runs 60 / 30 = 2 minutes
        // apart. hasReachedDailyLimits turns true once 200 actions are recorded.
        this.dailyActionLimit = 200;
        this.maxFollowsPerDay = 50;
        this.maxLikesPerDay = 100;
        this.maxCommentsPerDay = 20;
        this.maxUnfollowsPerDay = 30;
        this.followRatio = 2;
        
        // Safety defaults
        this.respectUserPrivacy = true;
        // Only respectUserPrivacy defaults to true. Business and verified accounts are not avoided
        // unless a caller changes these flags.
        this.avoidBusinessAccounts = false;
        this.avoidVerifiedAccounts = false;
        this.delayBetweenActions = 60;
        this.randomDelayVariation = 30;
    }
    
    // Validation methods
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
    
    private UUID validateSocialAccountId(UUID socialAccountId) {
        if (socialAccountId == null) {
            throw new IllegalArgumentException("Social Account ID cannot be null");
        }
        return socialAccountId;
    }
    
    private String validateBotName(String botName) {
        // A name of only whitespace is rejected, because it trims to empty.
        if (botName == null || botName.trim().isEmpty()) {
            throw new IllegalArgumentException("Bot name cannot be null or empty");
        }
        // The 100-character limit is checked on the untrimmed input, so padding counts toward it.
        // The value stored is trimmed.
        if (botName.length() > 100) {
            throw new IllegalArgumentException("Bot name cannot exceed 100 characters");
        }
        return botName.trim();
    }
    
    private BotType validateBotType(BotType botType) {
        if (botType == null) {
            throw new IllegalArgumentException("Bot type cannot be null");
        }
        return botType;
    }
    
    private SocialPlatform validatePlatform(SocialPlatform platform) {
        if (platform == null) {
            throw new IllegalArgumentException("Platform cannot be null");
        }
        return platform;
    }
    
    // Factory methods for different bot types
    public static Bot createFollowerBot(UUID companyId, UUID userId, UUID socialAccountId, 
                                      String name, SocialPlatform platform) {
        // Limits are overwritten after the constructor's defaults. At 20 actions per hour,
        // activate later schedules runs 3 minutes apart. This is the only factory that sets
        // engagementRateThreshold.
        Bot bot = new Bot(companyId, userId, socialAccountId, name, BotType.FOLLOWER, platform);
        bot.maxFollowsPerDay = 50;
        bot.actionsPerHour = 20;
        bot.engagementRateThreshold = 2.0;
        return bot;
    }
    
    public static Bot createLikerBot(UUID companyId, UUID userId, UUID socialAccountId, 
                                   String name, SocialPlatform platform) {
        // Both limits set here equal the constructor defaults, so this bot's rate settings match a
        // plain LIKER built directly.
        Bot bot = new Bot(companyId, userId, socialAccountId, name, BotType.LIKER, platform);
        bot.maxLikesPerDay = 100;
        bot.actionsPerHour = 30;
        return bot;
    }
    
    public static Bot createEngagementBot(UUID companyId, UUID userId, UUID socialAccountId, 
                                        String name, SocialPlatform platform) {
        // Tighter follow, like and comment limits than the defaults. 25 actions per hour gives 60
        // / 25 = 2 minutes between runs because of integer division.
        Bot bot = new Bot(companyId, userId, socialAccountId, name, BotType.ENGAGEMENT, platform);
        bot.maxFollowsPerDay = 30;
        bot.maxLikesPerDay = 80;
        bot.maxCommentsPerDay = 15;
        bot.actionsPerHour = 25;
        return bot;
    }
    
    // Bot lifecycle methods
    public void activate() {
        // New bots start in CONFIGURING, and only that status without a configuration is refused
        // here. PAUSED, STOPPED, ERROR and RATE_LIMITED bots can all be reactivated directly.
        if (this.status == BotStatus.CONFIGURING && this.configuration.isEmpty()) {
            throw new IllegalStateException("Bot must be configured before activation");
        }
        // isActive must be set before calculateNextExecution runs, because that method returns
        // null for an inactive bot and no run would be scheduled.
        this.isActive = true;
        this.status = BotStatus.ACTIVE;
        this.nextExecutionAt = calculateNextExecution();
        this.markAsModified();
    }
    
    public void pause() {
        // A no-op on an inactive bot. isActive stays true, so a later activate resumes by
        // scheduling a fresh nextExecutionAt.
        if (this.isActive) {
            this.status = BotStatus.PAUSED;
            this.nextExecutionAt = null;
            this.markAsModified();
        }
    }
    
    public void stop() {
        // Runs unconditionally, even on a bot that was never activated. It clears the current task
        // but leaves executionStatus and taskProgress as they are.
        this.isActive = false;
        this.status = BotStatus.STOPPED;
        this.nextExecutionAt = null;
        this.currentTask = null;
        this.markAsModified();
    }
    
    // Configuration methods
    public void updateConfiguration(Map<String, Object> newConfig) {
        // A null map is ignored. Any other map, including an empty one, replaces the whole
        // configuration. Entries are copied into the bot's own map, so later changes to the
        // caller's map do not reach it.
        if (newConfig != null) {
            this.configuration.clear();
            this.configuration.putAll(newConfig);
            this.markAsModified();
        }
    }
    
    public void updateTargeting(Set<String> hashtags, Set<String> targetUsers, 
                              Set<String> keywords, String location) {
        boolean changed = false;
        
        // A null set leaves that target untouched, and an equal set counts as no change and does
        // not mark the entity modified.
        if (hashtags != null && !hashtags.equals(this.targetHashtags)) {
            this.targetHashtags.clear();
            this.targetHashtags.addAll(hashtags);
            changed = true;
        }
        
        if (targetUsers != null && !targetUsers.equals(this.targetUsers)) {
            this.targetUsers.clear();
            this.targetUsers.addAll(targetUsers);
            changed = true;
        }
        
        if (keywords != null && !keywords.equals(this.keywords)) {
            this.keywords.clear();
            this.keywords.addAll(keywords);
            changed = true;
        }
        
        // Unlike the sets, a null location is applied: it clears a stored location, because
        // Objects.equals sees it as different.
        if (!Objects.equals(this.targetLocation, location)) {
            this.targetLocation = location;
            changed = true;
        }
        
        if (changed) {
            this.markAsModified();
        }
    }
    
    public void updateSafetySettings(Integer maxFollowsPerDay, Integer maxLikesPerDay, 
                                   Integer maxCommentsPerDay, Integer actionsPerHour, 
                                   Integer delayBetweenActions) {
        boolean changed = false;
        
        // Each limit is applied only when it is non-null, positive and different. Zero or negative
        // values are ignored silently, so 0 cannot switch a limit off.
        if (maxFollowsPerDay != null && maxFollowsPerDay > 0 && 
            !maxFollowsPerDay.equals(this.maxFollowsPerDay)) {
            this.maxFollowsPerDay = maxFollowsPerDay;
            changed = true;
        }
        
        if (maxLikesPerDay != null && maxLikesPerDay > 0 && 
            !maxLikesPerDay.equals(this.maxLikesPerDay)) {
            this.maxLikesPerDay = maxLikesPerDay;
            changed = true;
        }
        
        if (maxCommentsPerDay != null && maxCommentsPerDay > 0 && 
            !maxCommentsPerDay.equals(this.maxCommentsPerDay)) {
            this.maxCommentsPerDay = maxCommentsPerDay;
            changed = true;
        }
        
        if (actionsPerHour != null && actionsPerHour > 0 && 
            !actionsPerHour.equals(this.actionsPerHour)) {
            this.actionsPerHour = actionsPerHour;
            changed = true;
        }
        
        if (delayBetweenActions != null && delayBetweenActions > 0 && 
            !delayBetweenActions.equals(this.delayBetweenActions)) {
            this.delayBetweenActions = delayBetweenActions;
            changed = true;
        }
        
        if (changed) {
            this.markAsModified();
        }
    }
    
    // Action tracking methods
    public void recordAction(String actionType) {
        // Any call counts toward the total and resets consecutiveErrors, even when actionType
        // matches none of the cases below.
        this.totalActionsPerformed = (this.totalActionsPerformed != null ? this.totalActionsPerformed : 0) + 1;
        this.lastActionAt = LocalDateTime.now();
        this.lastSuccessfulActionAt = LocalDateTime.now();
        this.consecutiveErrors = 0;
        
        // Matching is case-insensitive, so "Follow" counts as a follow. A null actionType throws
        // NullPointerException after the total and timestamps are already updated.
        switch (actionType.toLowerCase()) {
            case "follow":
                this.followsPerformed = (this.followsPerformed != null ? this.followsPerformed : 0) + 1;
                break;
            case "unfollow":
                this.unfollowsPerformed = (this.unfollowsPerformed != null ? this.unfollowsPerformed : 0) + 1;
                break;
            case "like":
                this.likesPerformed = (this.likesPerformed != null ? this.likesPerformed : 0) + 1;
                break;
            case "comment":
                this.commentsPerformed = (this.commentsPerformed != null ? this.commentsPerformed : 0) + 1;
                break;
            case "share":
                this.postsShared = (this.postsShared != null ? this.postsShared : 0) + 1;
                break;
            case "dm":
                this.dmsSent = (this.dmsSent != null ? this.dmsSent : 0) + 1;
                break;
        }
        
        this.markAsModified();
    }
    
    public void recordError(String errorMessage) {
        // lastSuccessfulActionAt is left alone, so the gap between it and lastActionAt shows how
        // long the errors have run.
        this.consecutiveErrors = (this.consecutiveErrors != null ? this.consecutiveErrors : 0) + 1;
        this.lastErrorMessage = errorMessage;
        this.totalErrors++;
        this.lastActionAt = LocalDateTime.now();
        
        // Deactivate bot if too many consecutive errors
        if (this.consecutiveErrors >= 5) {
            // Example: four errors in a row leave the bot ACTIVE but unhealthy, and the fifth sets
            // ERROR and clears isActive. A recordAction in between resets the count. It does not
            // restore the status; only activate does.
            this.status = BotStatus.ERROR;
            this.isActive = false;
        }
        
        this.markAsModified();
    }
    
    // Execution state methods
    public void startExecution(String taskName, Integer totalTasks) {
        // Does not check status or isActive. totalTasks may be null, in which case
        // getProgressPercentage returns null for this run.
        this.lastExecutionAt = LocalDateTime.now();
        this.executionStatus = "RUNNING";
        this.currentTask = taskName;
        this.taskProgress = 0;
        this.totalTasks = totalTasks;
        this.markAsModified();
    }
    
    public void updateProgress(Integer progress) {
        // Null or negative values are ignored. Values above totalTasks are accepted, so progress
        // can exceed 100 percent.
        if (progress != null && progress >= 0) {
            this.taskProgress = progress;
            this.markAsModified();
        }
    }
    
    public void completeExecution() {
        this.executionStatus = "COMPLETED";
        this.currentTask = null;
        this.taskProgress = null;
        this.totalTasks = null;
        // Recomputed from the current actionsPerHour. If recordError deactivated the bot during
        // the run, this yields null.
        this.nextExecutionAt = calculateNextExecution();
        this.markAsModified();
    }
    
    // Testing and safety methods
    public void enableTestMode() {
        // Changes only the flag, independently of status, and marks the entity modified even when
        // the flag already had that value.
        this.isTestMode = true;
        this.markAsModified();
    }
    
    public void disableTestMode() {
        this.isTestMode = false;
        this.markAsModified();
    }
    
    public void markAsRateLimited() {
        // With status RATE_LIMITED, isReadyForExecution stays false even after the one-hour mark
        // passes, until the status returns to ACTIVE.
        this.status = BotStatus.RATE_LIMITED;
        this.nextExecutionAt = LocalDateTime.now().plusHours(1); // Wait 1 hour
        this.markAsModified();
    }
    
    // Helper methods
    private LocalDateTime calculateNextExecution() {
        // Null for an inactive bot or when no hourly rate is set. This guard also keeps the
        // division below from dividing by zero.
        if (!this.isActive || this.actionsPerHour == null || this.actionsPerHour == 0) {
            return null;
        }
        
        // Calculate delay between actions
        int minutesBetweenExecutions = 60 / this.actionsPerHour;
        return LocalDateTime.now().plusMinutes(minutesBetweenExecutions);
    }
    
    public boolean isReadyForExecution() {
        // All three conditions must hold. The time check is strict, so a run scheduled for exactly
        // now is not yet due.
        return this.isActive && 
               this.status == BotStatus.ACTIVE &&
               (this.nextExecutionAt == null || this.nextExecutionAt.isBefore(LocalDateTime.now()));
    }
    
    public boolean hasReachedDailyLimits() {
        // Returns false whenever either value is null. It compares the running total that
        // recordAction increments, with no per-day split in this method.
        return this.dailyActionLimit != null && 
               this.totalActionsPerformed != null && 
               this.totalActionsPerformed >= this.dailyActionLimit;
    }
    
    public boolean isHealthy() {
        // Requires ACTIVE, so a paused or rate-limited bot reports unhealthy even with zero
        // errors. Example: ACTIVE with 2 consecutive errors is healthy, and with 3 it is not.
        return this.status == BotStatus.ACTIVE && 
               (this.consecutiveErrors == null || this.consecutiveErrors < 3);
    }
    
    public Double getSuccessRate() {
        // Only recordAction increments totalActionsPerformed, so it serves as the success count.
        // Null is read as zero.
        int successful = this.totalActionsPerformed != null ? this.totalActionsPerformed : 0;
        if (successful + this.totalErrors == 0) {
            return 100.0;
        }
        // The failure count is every error recorded so far. For example, 18 actions and 2 errors
        // give 90.0. With no actions and no errors at all this returns 100.0.
        return (double) successful / (successful + this.totalErrors) * 100.0;
    }
    
    public Integer getProgressPercentage() {
        if (this.taskProgress == null || this.totalTasks == null || this.totalTasks == 0) {
            return null;
        }
        // Integer arithmetic rounds down. For example, 3 of 8 tasks gives 300 / 8 = 37, and 10 of
        // 8 gives 125 because updateProgress does not cap.
        return (this.taskProgress * 100) / this.totalTasks;
    }
    
    // Getters
    public UUID getCompanyId() { return companyId; }
    public UUID getUserId() { return userId; }
    public UUID getSocialAccountId() { return socialAccountId; }
    public String getBotName() { return botName; }
    public String getDescription() { return description; }
    public BotType getBotType() { return botType; }
    public BotStatus getStatus() { return status; }
    public SocialPlatform getPlatform() { return platform; }
    public boolean isActive() { return isActive; }
    public boolean isTestMode() { return isTestMode; }
    /**
     * Collection getters return shallow copies, so callers cannot add or remove entries in the
     * bot's state. Map values themselves are shared.
     */
    public Map<String, Object> getConfiguration() { return new HashMap<>(configuration); }
    public Set<String> getTargetHashtags() { return new HashSet<>(targetHashtags); }
    public Set<String> getTargetUsers() { return new HashSet<>(targetUsers); }
    public Set<String> getBlacklistedUsers() { return new HashSet<>(blacklistedUsers); }
    public Set<String> getKeywords() { return new HashSet<>(keywords); }
    public Set<String> getBlacklistedKeywords() { return new HashSet<>(blacklistedKeywords); }
    public String getTargetLocation() { return targetLocation; }
    public Integer getMinFollowers() { return minFollowers; }
    public Integer getMaxFollowers() { return maxFollowers; }
    public Double getEngagementRateThreshold() { return engagementRateThreshold; }
    public Integer getActionsPerHour() { return actionsPerHour; }
    public Integer getDailyActionLimit() { return dailyActionLimit; }
    public LocalDateTime getActiveFromTime() { return activeFromTime; }
    public LocalDateTime getActiveToTime() { return activeToTime; }
    public Set<Integer> getActiveDaysOfWeek() { return new HashSet<>(activeDaysOfWeek); }
    public Integer getDelayBetweenActions() { return delayBetweenActions; }
    public Integer getRandomDelayVariation() { return randomDelayVariation; }
    public Integer getMaxFollowsPerDay() { return maxFollowsPerDay; }
    public Integer getMaxLikesPerDay() { return maxLikesPerDay; }
    public Integer getMaxCommentsPerDay() { return maxCommentsPerDay; }
    public Integer getMaxUnfollowsPerDay() { return maxUnfollowsPerDay; }
    public Integer getFollowRatio() { return followRatio; }
    public boolean isRespectUserPrivacy() { return respectUserPrivacy; }
    public boolean isAvoidBusinessAccounts() { return avoidBusinessAccounts; }
    public boolean isAvoidVerifiedAccounts() { return avoidVerifiedAccounts; }
    public Integer getTotalActionsPerformed() { return totalActionsPerformed; }
    public Integer getFollowsPerformed() { return followsPerformed; }
    public Integer getUnfollowsPerformed() { return unfollowsPerformed; }
    public Integer getLikesPerformed() { return likesPerformed; }
    public Integer getCommentsPerformed() { return commentsPerformed; }
    public Integer getPostsShared() { return postsShared; }
    public Integer getDmsSent() { return dmsSent; }
    public LocalDateTime getLastActionAt() { return lastActionAt; }
    public LocalDateTime getLastSuccessfulActionAt() { return lastSuccessfulActionAt; }
    public Integer getConsecutiveErrors() { return consecutiveErrors; }
    public String getLastErrorMessage() { return lastErrorMessage; }
    public LocalDateTime getLastExecutionAt() { return lastExecutionAt; }
    public LocalDateTime getNextExecutionAt() { return nextExecutionAt; }
    public String getExecutionStatus() { return executionStatus; }
    public String getCurrentTask() { return currentTask; }
    public Integer getTaskProgress() { return taskProgress; }
    public Integer getTotalTasks() { return totalTasks; }
    
    @Override
    public boolean equals(Object o) {
        // Builds on the inherited equality and then requires the same tenant, social account and
        // trimmed name.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        Bot bot = (Bot) o;
        return Objects.equals(companyId, bot.companyId) &&
               Objects.equals(socialAccountId, bot.socialAccountId) &&
               Objects.equals(botName, bot.botName);
    }
    
    @Override
    public int hashCode() {
        // Uses the same fields as equals, plus the inherited hash, so equal bots hash alike.
        return Objects.hash(super.hashCode(), companyId, socialAccountId, botName);
    }
    
    @Override
    public String toString() {
        // A short summary with id, tenant, name, type, status, platform, active flag and action
        // total. Configuration and targeting are left out.
        return "Bot{" +
                "id=" + getId() +
                ", companyId=" + companyId +
                ", botName='" + botName + '\'' +
                ", botType=" + botType +
                ", status=" + status +
                ", platform=" + platform +
                ", isActive=" + isActive +
                ", totalActionsPerformed=" + totalActionsPerformed +
                '}';
    }
}
