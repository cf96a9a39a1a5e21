/*
 * Maps an interaction campaign row that ties a user, a network account and a bot, with optional
 * script and list ids, to one scheduled interaction. The interaction's type and status use the
 * domain enums directly. Its date and time, like the start and the end, are split into separate
 * date and time columns.
 */
package com.torletor.media.infrastructure.persistence.entity;

import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A campaign (domain/campaign/aggregate/Campaign). The id is given by the aggregate, and the
 * version is a plain column (no @Version), so the first save of a new campaign inserts it.
 */
@Entity
@Table(name = "interaction_campaigns", schema = "automation")
@Getter
@Setter
@NoArgsConstructor
public class CampaignEntity {

    @Id
    private Long id;

    /**
     * Capped at 50 characters by the column length.
     */
    @Column(name = "name", nullable = false, length = 50)
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "user_id", nullable = false)
    private Long userId;

    @Column(name = "account_network_id", nullable = false)
    private Long accountNetworkId;

    @Column(name = "bot_id", nullable = false)
    private Long botId;

    @Column(name = "script_id")
    private Long scriptId;

    @Column(name = "list_id")
    private Long listId;

    /**
     * Persists the domain enum by constant name with no entity-side copy, so renaming a domain
     * constant breaks existing rows. Names longer than 20 characters do not fit the column.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type_interation", nullable = false, length = 20)
    private CampaignInteractionType typeInteration;

    @Enumerated(EnumType.STRING)
    @Column(name = "status_interation", nullable = false, length = 20)
    private CampaignInteractionStatus statusInteration;

    /**
     * Date and time are stored apart, so either can be null while the other is set.
     */
    @Column(name = "date_interation")
    private LocalDate dateInteration;

    @Column(name = "hour_interation")
    private LocalTime hourInteration;

    @Column(name = "text_interation", columnDefinition = "text")
    private String textInteration;

    @Column(name = "date_start")
    private LocalDate dateStart;

    @Column(name = "hour_start")
    private LocalTime hourStart;

    @Column(name = "date_end")
    private LocalDate dateEnd;

    @Column(name = "hour_end")
    private LocalTime hourEnd;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    @Column(name = "version")
    private Long version;
}
