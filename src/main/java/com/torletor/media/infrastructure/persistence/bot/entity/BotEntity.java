/*
 * Maps a bot row of automation.bots and its five side tables, each joined on bot_id. Settings,
 * hashtags, excluded keywords and target ids are element collections, written and removed together
 * with the bot. Counters, limits and schedule fields are plain columns on the main row.
 */
package com.torletor.media.infrastructure.persistence.bot.entity;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MapKeyColumn;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A bot (domain/bot/aggregate/Bot). The id is made by the database. Type and status are stored
 * by constant name, as the string literals of BotJpaRepository's queries expect. The version is a
 * plain column (no @Version): BotEntityMapper always hands it over as null.
 */
@Entity
@Table(name = "bots", schema = "automation")
@Getter
@Setter
@NoArgsConstructor
public class BotEntity {

    /**
     * IDENTITY generation means the id is only known after the insert, so a new bot must be saved
     * with a null id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private Long companyId;

    @Column(nullable = false)
    private Long createdBy;

    @Column(nullable = false, length = 100)
    private String name;

    @Column(length = 500)
    private String description;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 30)
    private BotTypeEntity botType;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 20)
    private BotStatusEntity status;

    @ElementCollection
    @CollectionTable(name = "bot_configuration_settings", schema = "automation", joinColumns = @JoinColumn(name = "bot_id"))
    @MapKeyColumn(name = "setting_key")
    @Column(name = "setting_value")
    private Map<String, String> configurationSettings = new HashMap<>();

    /**
     * The per-hour and per-day caps and the time window are nullable columns with no default.
     */
    private Integer maxActionsPerHour;
    private Integer maxActionsPerDay;
    private LocalTime startTime;
    private LocalTime endTime;

    /**
     * A set drops duplicates, so adding the same hashtag twice keeps one row.
     */
    @ElementCollection
    @CollectionTable(name = "bot_target_hashtags", schema = "automation", joinColumns = @JoinColumn(name = "bot_id"))
    @Column(name = "hashtag")
    private Set<String> targetHashtags = new HashSet<>();

    @ElementCollection
    @CollectionTable(name = "bot_exclude_keywords", schema = "automation", joinColumns = @JoinColumn(name = "bot_id"))
    @Column(name = "keyword")
    private Set<String> excludeKeywords = new HashSet<>();

    private Boolean respectRateLimits;
    private Integer delayBetweenActions;

    /**
     * The account ids are held as plain Long values, not entity associations.
     */
    @ElementCollection
    @CollectionTable(name = "bot_target_social_accounts", schema = "automation", joinColumns = @JoinColumn(name = "bot_id"))
    @Column(name = "social_account_id")
    private Set<Long> targetSocialAccountIds = new HashSet<>();

    @ElementCollection
    @CollectionTable(name = "bot_target_user_lists", schema = "automation", joinColumns = @JoinColumn(name = "bot_id"))
    @Column(name = "user_list_id")
    private Set<Long> targetUserListIds = new HashSet<>();

    /**
     * Wrapper types let the execution counters be null, so code that adds to them must handle a
     * missing value.
     */
    private Integer totalExecutions;
    private Integer successfulExecutions;
    private Integer failedExecutions;
    private LocalDateTime lastExecutionAt;
    private LocalDateTime nextExecutionAt;
    /**
     * Primitive, so it defaults to false and can never be null, unlike the Boolean scheduleEnabled
     * beside it.
     */
    private boolean scheduled;
    private Boolean scheduleEnabled;
    private String cronExpression;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Long version;
}
