/*
 * Models one social-media campaign: who owns it, which account and bot it uses, what kind of
 * interaction it runs, when it runs, and which status it is in. It can be created fresh, which
 * validates input and starts in WAIT, or rebuilt from stored state as given. The update methods
 * first ask the current status whether editing is allowed, then validate and write fields and
 * stamp updatedAt. Status changes go through updateStatus, which asks the current status whether
 * the target is a legal next step. Query methods read the stored fields without changing them.
 */
package com.torletor.media.domain.campaign.aggregate;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.campaign.valueobject.CampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Aggregate Root: Campaign
 * 
 * Represents a campaign that defines the interaction settings and schedule
 * for a social media account and its assigned bot.
 */
public class Campaign extends AggregateRoot<CampaignId> {
    
    /**
     * Shared by every instance in the JVM and starts at zero, so the first id issued is simply the
     * current epoch milliseconds; ids are not coordinated across processes.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();
    
    // Campaign basic information
    private String name;
    private String description;
    
    // Relationships
    private UserId userId;
    private SocialAccountId accountNetworkId; // Social media account
    private BotId botId; // Assigned bot
    private Long scriptId; // Reference to script
    private Long listId; // Reference to target list
    
    // Interaction configuration
    private CampaignInteractionType typeInteration; // Type of interaction flow
    private CampaignInteractionStatus statusInteration;
    
    // Scheduling
    private LocalDate dateInteration; // Interaction date
    private LocalTime hourInteration; // Interaction time
    private String textInteration; // Interaction text
    
    private LocalDate dateStart; // Campaign execution start date
    private LocalTime hourStart; // Campaign execution start time
    
    private LocalDate dateEnd; // Campaign execution end date
    private LocalTime hourEnd; // Campaign execution end time
    
    // Audit
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Long version;
    
    /**
     * Creates a new campaign in WAIT status
     */
    public Campaign(String name, String description, UserId userId, 
                   SocialAccountId accountNetworkId, BotId botId, 
                   CampaignInteractionType typeInteration) {
        // The id is taken from the current epoch milliseconds, raised when needed so that it
        // is always above the last id issued in this process.
        super(CampaignId.of(nextId()));
        // Read once so that createdAt and updatedAt hold the identical instant on a new campaign.
        LocalDateTime now = LocalDateTime.now();
        
        // Checks run in field order, so a campaign with both a blank name and a null user fails on
        // the name. scriptId, listId and every schedule field stay null until the matching update
        // method sets them.
        this.name = validateName(name);
        this.description = validateDescription(description);
        this.userId = validateUserId(userId);
        this.accountNetworkId = validateAccountNetworkId(accountNetworkId);
        this.botId = validateBotId(botId);
        this.typeInteration = validateTypeInteration(typeInteration);
        this.statusInteration = CampaignInteractionStatus.WAIT;
        
        this.createdAt = now;
        this.updatedAt = now;
        this.version = 0L;
    }
    
    /**
     * Reconstructs a campaign from existing state without validation
     */
    public Campaign(CampaignId id, String name, String description, UserId userId,
                   SocialAccountId accountNetworkId, BotId botId, Long scriptId, Long listId,
                   CampaignInteractionType typeInteration, CampaignInteractionStatus statusInteration,
                   LocalDate dateInteration, LocalTime hourInteration, String textInteration,
                   LocalDate dateStart, LocalTime hourStart, LocalDate dateEnd, LocalTime hourEnd,
                   LocalDateTime createdAt, LocalDateTime updatedAt, Long version) {
        // Each argument is stored exactly as passed, including nulls, with no trimming or length
        // checks, and the status is taken from the caller instead of being forced to WAIT.
        super(id);
        this.name = name;
        this.description = description;
        this.userId = userId;
        this.accountNetworkId = accountNetworkId;
        this.botId = botId;
        this.scriptId = scriptId;
        this.listId = listId;
        this.typeInteration = typeInteration;
        this.statusInteration = statusInteration;
        this.dateInteration = dateInteration;
        this.hourInteration = hourInteration;
        this.textInteration = textInteration;
        this.dateStart = dateStart;
        this.hourStart = hourStart;
        this.dateEnd = dateEnd;
        this.hourEnd = hourEnd;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.version = version;
    }
    
    /**
     * Updates campaign basic information
     */
    public void updateBasicInfo(String name, String description) {
        // Whether editing is allowed is decided by the status enum, not here; a rejected call
        // changes no field and leaves updatedAt untouched.
        if (!canBeModified()) {
            throw new BusinessRuleViolationException(
                "Campaign cannot be modified in current status: " + this.statusInteration
            );
        }
        
        this.name = validateName(name);
        this.description = validateDescription(description);
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Updates campaign scheduling
     */
    public void updateSchedule(LocalDate dateInteration, LocalTime hourInteration,
                             LocalDate dateStart, LocalTime hourStart,
                             LocalDate dateEnd, LocalTime hourEnd) {
        if (!canBeModified()) {
            throw new BusinessRuleViolationException(
                "Campaign cannot be modified in current status: " + this.statusInteration
            );
        }
        
        // Only the two dates are compared, and only when both are present. A same-day period whose
        // start hour is later than its end hour passes, and so does an interaction date outside
        // the period.
        validateScheduleDates(dateStart, dateEnd);
        
        this.dateInteration = dateInteration;
        this.hourInteration = hourInteration;
        this.dateStart = dateStart;
        this.hourStart = hourStart;
        this.dateEnd = dateEnd;
        this.hourEnd = hourEnd;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Updates interaction details
     */
    public void updateInteractionDetails(String textInteration, Long scriptId, Long listId) {
        if (!canBeModified()) {
            throw new BusinessRuleViolationException(
                "Campaign cannot be modified in current status: " + this.statusInteration
            );
        }
        
        // No validation here: passing null clears the stored text, script or list reference.
        this.textInteration = textInteration;
        this.scriptId = scriptId;
        this.listId = listId;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Updates campaign status with business rules
     */
    public void updateStatus(CampaignInteractionStatus newStatus) {
        // Legality comes entirely from the current status's canTransitionTo. Unlike the edit
        // methods, this path does not consult canBeModified, so status changes remain possible in
        // states where editing is blocked.
        if (!this.statusInteration.canTransitionTo(newStatus)) {
            throw new BusinessRuleViolationException(
                String.format("Cannot transition from %s to %s", 
                    this.statusInteration, newStatus)
            );
        }
        
        // updatedAt moves only after the transition check passes.
        this.statusInteration = newStatus;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Starts the campaign
     */
    public void start() {
        updateStatus(CampaignInteractionStatus.RUNNING);
    }
    
    /**
     * Pauses the campaign
     */
    public void pause() {
        updateStatus(CampaignInteractionStatus.PAUSED);
    }
    
    /**
     * Completes the campaign
     */
    public void complete() {
        updateStatus(CampaignInteractionStatus.COMPLETED);
    }
    
    /**
     * Cancels the campaign
     */
    public void cancel() {
        updateStatus(CampaignInteractionStatus.CANCELLED);
    }
    
    /**
     * Resumes a paused campaign
     */
    public void resume() {
        // This check runs before the enum's transition rules, so a campaign in WAIT cannot be
        // resumed even if WAIT to RUNNING is allowed through start().
        if (this.statusInteration != CampaignInteractionStatus.PAUSED) {
            throw new BusinessRuleViolationException("Can only resume paused campaigns");
        }
        updateStatus(CampaignInteractionStatus.RUNNING);
    }
    
    /**
     * Checks if campaign belongs to specific user
     */
    public boolean belongsToUser(UserId userId) {
        // Uses the stored id's equals, so a null argument yields false for an id class following
        // the usual equals contract.
        return this.userId.equals(userId);
    }
    
    /**
     * Checks if campaign is active
     */
    public boolean isActive() {
        return this.statusInteration.isActive();
    }
    
    /**
     * Checks if campaign is finished
     */
    public boolean isFinished() {
        return this.statusInteration.isFinished();
    }
    
    /**
     * Checks if campaign can be modified
     */
    public boolean canBeModified() {
        return this.statusInteration.canBeModified();
    }
    
    /**
     * Checks if campaign's interaction date is the given date
     */
    public boolean isScheduledFor(LocalDate date) {
        // A campaign with no interaction date is never scheduled for any day, including when null
        // is passed.
        return this.dateInteration != null && this.dateInteration.equals(date);
    }
    
    /**
     * Checks if the given moment lies strictly inside the execution period
     */
    public boolean isInExecutionPeriod(LocalDateTime dateTime) {
        if (dateStart == null || dateEnd == null) {
            return false;
        }
        
        // A missing start hour defaults to midnight and a missing end hour to LocalTime.MAX
        // (23:59:59.999999999), so a period without hours spans whole days.
        LocalDateTime startDateTime = LocalDateTime.of(dateStart, 
            hourStart != null ? hourStart : LocalTime.MIN);
        LocalDateTime endDateTime = LocalDateTime.of(dateEnd, 
            hourEnd != null ? hourEnd : LocalTime.MAX);
        
        // Both ends are exclusive. With start day D at 09:00, the moment D 09:00 returns false and
        // D 09:00:01 returns true. Without hours, midnight on the start day itself falls outside.
        return dateTime.isAfter(startDateTime) && dateTime.isBefore(endDateTime);
    }
    
    /**
     * Checks if campaign uses specific bot
     */
    public boolean usesBot(BotId botId) {
        // Guards against a null botId, which only the rebuilding constructor can store.
        return this.botId != null && this.botId.equals(botId);
    }
    
    /**
     * Checks if campaign uses specific social account
     */
    public boolean usesAccount(SocialAccountId accountId) {
        // Same null guard as usesBot, for the account id.
        return this.accountNetworkId != null && this.accountNetworkId.equals(accountId);
    }
    
    /**
     * Checks if campaign is of specific type
     */
    public boolean isOfType(CampaignInteractionType type) {
        // Reference comparison, so a null argument matches only when the stored type is also null.
        return this.typeInteration == type;
    }
    
    /**
     * The id is whichever is larger, the previous id plus one or the clock reading. With last id
     * 1000 and clock 1000 the result is 1001; with last id 1001 and clock 1005 it is 1005. Ids
     * therefore keep rising even when calls share a millisecond or the clock steps back.
     */
    private static long nextId() {
        return LAST_ID.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis()));
    }
    
    // Validation methods
    private String validateName(String name) {
        // Blank means empty after trimming, so a name of only spaces is rejected.
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Campaign name is required");
        }
        // Length is measured before trimming. A 48-character name with three trailing spaces
        // counts as 51 and is rejected, while the stored value is the trimmed text.
        if (name.length() > 50) {
            throw new BusinessRuleViolationException("Campaign name must not exceed 50 characters");
        }
        return name.trim();
    }
    
    private String validateDescription(String description) {
        // Null is allowed and kept as null. The length check again applies to the untrimmed text,
        // and a description of only spaces is stored as an empty string rather than null.
        if (description != null && description.length() > 255) {
            throw new BusinessRuleViolationException("Campaign description must not exceed 255 characters");
        }
        return description != null ? description.trim() : null;
    }
    
    private UserId validateUserId(UserId userId) {
        // The id checks below reject only null; the value itself is passed through unchanged.
        if (userId == null) {
            throw new BusinessRuleViolationException("User ID is required");
        }
        return userId;
    }
    
    private SocialAccountId validateAccountNetworkId(SocialAccountId accountNetworkId) {
        if (accountNetworkId == null) {
            throw new BusinessRuleViolationException("Account Network ID is required");
        }
        return accountNetworkId;
    }
    
    private BotId validateBotId(BotId botId) {
        if (botId == null) {
            throw new BusinessRuleViolationException("Bot ID is required");
        }
        return botId;
    }
    
    /**
     * Null is the only rejected value; any non-null interaction type is accepted.
     */
    private CampaignInteractionType validateTypeInteration(CampaignInteractionType typeInteration) {
        if (typeInteration == null) {
            throw new BusinessRuleViolationException("Interaction type is required");
        }
        return typeInteration;
    }
    
    private void validateScheduleDates(LocalDate dateStart, LocalDate dateEnd) {
        // Equal start and end dates are allowed, giving a one-day period.
        if (dateStart != null && dateEnd != null && dateStart.isAfter(dateEnd)) {
            throw new BusinessRuleViolationException("Start date cannot be after end date");
        }
    }
    
    // Getters
    public String getName() { return name; }
    /**
     * Getters return stored references directly. The java.time values are immutable, and there are
     * no setters, so state changes only through the methods above.
     */
    public String getDescription() { return description; }
    public UserId getUserId() { return userId; }
    public SocialAccountId getAccountNetworkId() { return accountNetworkId; }
    public BotId getBotId() { return botId; }
    public Long getScriptId() { return scriptId; }
    public Long getListId() { return listId; }
    public CampaignInteractionType getTypeInteration() { return typeInteration; }
    public CampaignInteractionStatus getStatusInteration() { return statusInteration; }
    public LocalDate getDateInteration() { return dateInteration; }
    public LocalTime getHourInteration() { return hourInteration; }
    public String getTextInteration() { return textInteration; }
    public LocalDate getDateStart() { return dateStart; }
    public LocalTime getHourStart() { return hourStart; }
    public LocalDate getDateEnd() { return dateEnd; }
    public LocalTime getHourEnd() { return hourEnd; }
    public LocalDateTime getCreatedAt() { return createdAt; }
    public LocalDateTime getUpdatedAt() { return updatedAt; }
    public Long getVersion() { return version; }
}
