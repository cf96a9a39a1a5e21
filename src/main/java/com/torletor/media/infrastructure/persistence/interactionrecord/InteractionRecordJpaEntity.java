/*
 * Maps one automation.interaction_records row per bot interaction: the moment it happened held
 * three ways, the accounts involved, the outcome and the reach metrics. InteractionRecordMapper
 * converts it to and from the aggregate, and InteractionRecordRepositoryImpl queries it through
 * InteractionRecordJpaRepository.
 */
package com.torletor.media.infrastructure.persistence.interactionrecord;

import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An interaction record (domain/interactionrecord/aggregate/InteractionRecord). The id is given by
 * the aggregate, and the version is a plain column (no @Version), so the first save inserts.
 */
@Entity
@Table(name = "interaction_records", schema = "automation")
@Getter
@Setter
@NoArgsConstructor
public class InteractionRecordJpaEntity {

    /**
     * No generator fills this, so the id must be set before saving; a null id makes the persist
     * fail.
     */
    @Id
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "bot_id")
    private Long botId;

    @Column(name = "social_account_origin_id")
    private Long socialAccountOriginId;

    /**
     * Single-day lookups in InteractionRecordRepositoryImpl filter on interaction_date. Every
     * range, range count and duplicate check filters on interaction_date_time instead, so a record
     * missing either one drops out of that kind of query.
     */
    @Column(name = "interaction_date")
    private LocalDate interactionDate;

    @Column(name = "interaction_time")
    private LocalTime interactionTime;

    @Column(name = "interaction_date_time")
    private LocalDateTime interactionDateTime;

    @Column(name = "target_account", nullable = false, length = 100)
    private String targetAccount;

    /**
     * Stored as the InteractionType constant name in up to 20 characters, so a renamed constant
     * leaves older rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "interaction_type", nullable = false, length = 20)
    private InteractionType interactionType;

    @Column(name = "origin_account", nullable = false, length = 100)
    private String originAccount;

    @Column(name = "bot_name", length = 100)
    private String botName;

    @Column(name = "platform", length = 50)
    private String platform;

    @Column(name = "post_id", length = 100)
    private String postId;

    @Column(name = "comment_text", columnDefinition = "text")
    private String commentText;

    @Column(name = "hashtags", length = 500)
    private String hashtags;

    @Column(name = "media_url", length = 500)
    private String mediaUrl;

    /**
     * Nullable: a null here matches neither findBySuccess(true) nor findBySuccess(false).
     */
    @Column(name = "success")
    private Boolean success;

    @Column(name = "error_message", columnDefinition = "text")
    private String errorMessage;

    @Column(name = "engagement_score")
    private BigDecimal engagementScore;

    @Column(name = "reach_count")
    private Integer reachCount;

    @Column(name = "impression_count")
    private Integer impressionCount;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    @Column(name = "version")
    private Long version;
}
