/*
 * Holds the record of one bot interaction between an origin and a target account, tied to a
 * company. A new record comes from the short constructor: it takes an id from the shared static
 * counter, validates and trims the required names, and stamps every timestamp from one clock
 * reading. The long constructor rebuilds a record from stored values, and the mutators then change
 * metadata, outcome, analytics and associations, each refreshing updatedAt. The query methods
 * answer questions about company, bot, type, date and accounts from the current field values.
 */
package com.torletor.media.domain.interactionrecord.aggregate;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionRecordId;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Entidad de registro de interacción en redes sociales
 * 
 * Esta entidad representa una interacción realizada por un bot
 * entre cuentas de redes sociales.
 */
public class InteractionRecord extends AggregateRoot<InteractionRecordId> {
    
    /**
     * belongsToCompany calls equals on this field, so it must be non-null whenever that check
     * runs.
     */
    private CompanyId companyId;
    /**
     * Stays null until associateWithBot sets it; wasPerformedByBot checks for that null first.
     */
    private BotId botId;
    private SocialAccountId socialAccountOriginId;
    /**
     * Date, time and date-time are three views of one instant; wasPerformedOn reads only the date
     * and wasPerformedBetween reads only the date-time.
     */
    private LocalDate interactionDate;
    private LocalTime interactionTime;
    private LocalDateTime interactionDateTime;
    private String targetAccount;
    private InteractionType interactionType;
    private String originAccount;
    private String botName;
    private String platform;
    private String postId;
    private String commentText;
    private String hashtags;
    private String mediaUrl;
    private boolean success;
    private String errorMessage;
    /**
     * The three analytics fields stay null until updateAnalytics sets them; hasAnalyticsData looks
     * for any non-null one.
     */
    private BigDecimal engagementScore;
    private Integer reachCount;
    private Integer impressionCount;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Long version;
    
    /**
     * One counter is shared by every instance in the class loader, and AtomicLong keeps ids
     * distinct when constructors run at the same time on several threads.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();
    
    private static long nextId() {
        // Takes the larger of last id plus one and the current milliseconds; for example, last
        // 1000 and clock 900 gives 1001, while last 1000 and clock 2000 gives 2000.
        return LAST_ID.updateAndGet(prev -> Math.max(prev + 1, System.currentTimeMillis()));
    }
    
    // Constructor para crear nuevo registro de interacción
    public InteractionRecord(CompanyId companyId, String targetAccount, InteractionType interactionType, String originAccount, String botName) {
        // The id comes from the clock in milliseconds, moved past the last id issued, so ids from
        // this constructor are distinct within this process and grow with creation time.
        super(InteractionRecordId.of(nextId())); // ID derivado de la hora actual
        
        // A single reading feeds date, time, date-time, createdAt and updatedAt so they agree;
        // separate now() calls could fall on either side of midnight and pair a date with the
        // wrong time.
        LocalDateTime now = LocalDateTime.now();
        
        // The id is already drawn in super before these checks, so a rejected argument still uses
        // up one counter value; the order of the checks decides which error is reported when
        // several arguments are bad.
        this.companyId = validateCompanyId(companyId);
        this.targetAccount = validateTargetAccount(targetAccount);
        this.interactionType = validateInteractionType(interactionType);
        this.originAccount = validateOriginAccount(originAccount);
        this.botName = validateBotName(botName);
        this.interactionDate = now.toLocalDate();
        this.interactionTime = now.toLocalTime();
        this.interactionDateTime = now;
        // New records count as successful until markAsFailed is called.
        this.success = true; // Por defecto exitoso
        this.createdAt = now;
        this.updatedAt = now;
        this.version = 0L;
    }
    
    // Constructor para reconstruir la entidad con todos sus datos
    public InteractionRecord(
            InteractionRecordId id,
            CompanyId companyId,
            BotId botId,
            SocialAccountId socialAccountOriginId,
            LocalDate interactionDate,
            LocalTime interactionTime,
            LocalDateTime interactionDateTime,
            String targetAccount,
            InteractionType interactionType,
            String originAccount,
            String botName,
            String platform,
            String postId,
            String commentText,
            String hashtags,
            String mediaUrl,
            boolean success,
            String errorMessage,
            BigDecimal engagementScore,
            Integer reachCount,
            Integer impressionCount,
            LocalDateTime createdAt,
            LocalDateTime updatedAt,
            Long version) {
        // Assigns every argument exactly as given, without validation or trimming, so nulls and
        // strings over 100 characters are kept here.
        super(id);
        this.companyId = companyId;
        this.botId = botId;
        this.socialAccountOriginId = socialAccountOriginId;
        this.interactionDate = interactionDate;
        this.interactionTime = interactionTime;
        this.interactionDateTime = interactionDateTime;
        this.targetAccount = targetAccount;
        this.interactionType = interactionType;
        this.originAccount = originAccount;
        this.botName = botName;
        this.platform = platform;
        this.postId = postId;
        this.commentText = commentText;
        this.hashtags = hashtags;
        this.mediaUrl = mediaUrl;
        this.success = success;
        this.errorMessage = errorMessage;
        this.engagementScore = engagementScore;
        this.reachCount = reachCount;
        this.impressionCount = impressionCount;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.version = version;
    }
    
    // Métodos de dominio
    
    public void updateMetadata(String platform, String postId, String commentText, String hashtags, String mediaUrl) {
        // All five fields are replaced together; passing null for one clears it.
        this.platform = platform;
        this.postId = postId;
        this.commentText = commentText;
        this.hashtags = hashtags;
        this.mediaUrl = mediaUrl;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void markAsSuccessful() {
        this.success = true;
        // Clearing the message keeps a record that failed and then succeeded from still showing
        // the earlier error.
        this.errorMessage = null;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void markAsFailed(String errorMessage) {
        this.success = false;
        // The message is stored as given, null included.
        this.errorMessage = errorMessage;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void updateAnalytics(BigDecimal engagementScore, Integer reachCount, Integer impressionCount) {
        // Replaces all three values; passing all null makes hasAnalyticsData false again.
        this.engagementScore = engagementScore;
        this.reachCount = reachCount;
        this.impressionCount = impressionCount;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void associateWithBot(BotId botId) {
        this.botId = botId;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void associateWithSocialAccount(SocialAccountId socialAccountId) {
        this.socialAccountOriginId = socialAccountId;
        this.updatedAt = LocalDateTime.now();
    }
    
    // Métodos de verificación
    
    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }
    
    public boolean wasPerformedByBot(BotId botId) {
        // A record with no bot yet returns false, even when the argument is also null.
        return this.botId != null && this.botId.equals(botId);
    }
    
    public boolean isSuccessful() {
        return success;
    }
    
    public boolean hasFailed() {
        return !success;
    }
    
    public boolean hasAnalyticsData() {
        return engagementScore != null || reachCount != null || impressionCount != null;
    }
    
    public boolean isOfType(InteractionType type) {
        // Compares with ==, meaning reference identity, not equals.
        return this.interactionType == type;
    }
    
    public boolean wasPerformedOn(LocalDate date) {
        return this.interactionDate.equals(date);
    }
    
    public boolean wasPerformedBetween(LocalDateTime start, LocalDateTime end) {
        // Both ends are exclusive: with a range of 10:00 to 11:00, an interaction at exactly 10:00
        // or 11:00 gives false.
        return this.interactionDateTime.isAfter(start) && this.interactionDateTime.isBefore(end);
    }
    
    public boolean involvesAccount(String accountName) {
        // Case is ignored, so "Acme" matches a stored "acme"; the argument is not trimmed, though,
        // so " acme" does not match.
        return targetAccount.equalsIgnoreCase(accountName) || originAccount.equalsIgnoreCase(accountName);
    }
    
    // Validaciones
    
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    private String validateTargetAccount(String targetAccount) {
        // Blank means empty after trimming, so "   " is rejected along with null.
        if (targetAccount == null || targetAccount.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Target account is required");
        }
        // The length limit applies to the untrimmed input, so 98 characters plus three surrounding
        // spaces (101) fail even though the trimmed value would fit.
        if (targetAccount.length() > 100) {
            throw new BusinessRuleViolationException("Target account must not exceed 100 characters");
        }
        // The stored value is trimmed, which lets involvesAccount compare without the surrounding
        // spaces.
        return targetAccount.trim();
    }
    
    private InteractionType validateInteractionType(InteractionType interactionType) {
        if (interactionType == null) {
            throw new BusinessRuleViolationException("Interaction type is required");
        }
        return interactionType;
    }
    
    private String validateOriginAccount(String originAccount) {
        // Same rules as the target account: required, non-blank, at most 100 untrimmed characters,
        // stored trimmed.
        if (originAccount == null || originAccount.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Origin account is required");
        }
        if (originAccount.length() > 100) {
            throw new BusinessRuleViolationException("Origin account must not exceed 100 characters");
        }
        return originAccount.trim();
    }
    
    private String validateBotName(String botName) {
        // Same required, blank and 100-character rules as the account names, applied to the bot
        // name.
        if (botName == null || botName.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Bot name is required");
        }
        if (botName.length() > 100) {
            throw new BusinessRuleViolationException("Bot name must not exceed 100 characters");
        }
        return botName.trim();
    }
    
    // Getters
    public CompanyId getCompanyId() { return companyId; }
    public BotId getBotId() { return botId; }
    public SocialAccountId getSocialAccountOriginId() { return socialAccountOriginId; }
    public LocalDate getInteractionDate() { return interactionDate; }
    public LocalTime getInteractionTime() { return interactionTime; }
    public LocalDateTime getInteractionDateTime() { return interactionDateTime; }
    public String getTargetAccount() { return targetAccount; }
    public InteractionType getInteractionType() { return interactionType; }
    public String getOriginAccount() { return originAccount; }
    public String getBotName() { return botName; }
    public String getPlatform() { return platform; }
    public String getPostId() { return postId; }
    public String getCommentText() { return commentText; }
    public String getHashtags() { return hashtags; }
    public String getMediaUrl() { return mediaUrl; }
    /**
     * Gives the same value as isSuccessful.
     */
    public boolean isSuccess() { return success; }
    public String getErrorMessage() { return errorMessage; }
    public BigDecimal getEngagementScore() { return engagementScore; }
    public Integer getReachCount() { return reachCount; }
    public Integer getImpressionCount() { return impressionCount; }
    public LocalDateTime getCreatedAt() { return createdAt; }
    public LocalDateTime getUpdatedAt() { return updatedAt; }
    public Long getVersion() { return version; }
}
