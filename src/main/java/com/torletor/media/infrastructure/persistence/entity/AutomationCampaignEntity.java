/*
 * Maps a row of automation.campaigns. Scheduling windows, rate limits and action counters are
 * plain columns, and the target and action settings are JSON documents. Lombok generates
 * accessors, a builder and both constructors. The builder depends on the all-arguments
 * constructor, while JPA uses the no-arguments one.
 */
package com.torletor.media.infrastructure.persistence.entity;

import com.torletor.media.domain.campaign.valueobject.ActionConfiguration;
import com.torletor.media.domain.campaign.valueobject.TargetConfiguration;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

/**
 * An automation campaign (domain/campaign/aggregate/AutomationCampaign); its executions are rows of
 * automation.campaign_executions whose campaign_id holds this id. Targets and actions are kept as
 * jsonb.
 */
@Entity
@Table(name = "campaigns", schema = "automation")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class AutomationCampaignEntity {

    /**
     * Generated on insert, so a built entity carries a null id until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Declared unique across all campaigns, not per company.
     */
    @Column(name = "campaign_code", nullable = false, unique = true, length = 30)
    private String campaignCode;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "social_account_id")
    private Long socialAccountId;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description", columnDefinition = "text")
    private String description;

    @Column(name = "campaign_type", length = 50)
    private String campaignType;

    /**
     * Stored by constant name, so renaming a CampaignStatusEntity constant leaves old rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    private CampaignStatusEntity status;

    /**
     * Hibernate writes the whole TargetConfiguration object as one JSON value and reads it back
     * the same way, so its fields must stay convertible to and from JSON.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "target_config")
    private TargetConfiguration targetConfig;

    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "action_config")
    private ActionConfiguration actionConfig;

    @Column(name = "planned_start_date")
    private LocalDateTime plannedStartDate;

    @Column(name = "planned_end_date")
    private LocalDateTime plannedEndDate;

    /**
     * Working hours are times of day with no date, while the planned dates bound the overall run.
     */
    @Column(name = "working_hours_start")
    private LocalTime workingHoursStart;

    @Column(name = "working_hours_end")
    private LocalTime workingHoursEnd;

    @Column(name = "daily_limit")
    private Integer dailyLimit;

    @Column(name = "hourly_limit")
    private Integer hourlyLimit;

    @Column(name = "actions_per_hour")
    private Integer actionsPerHour;

    @Column(name = "total_planned_actions")
    private Integer totalPlannedActions;

    /**
     * The counters are Integer with no default, so a campaign built without them stores null
     * rather than zero.
     */
    @Column(name = "total_executed_actions")
    private Integer totalExecutedActions;

    @Column(name = "successful_actions")
    private Integer successfulActions;

    @Column(name = "failed_actions")
    private Integer failedActions;

    @Column(name = "is_active")
    private Boolean isActive;

    @Column(name = "auto_restart")
    private Boolean autoRestart;

    @Column(name = "last_execution_date")
    private LocalDateTime lastExecutionDate;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    /**
     * These values are persisted in the status column, whose length of 20 bounds the longest
     * constant name.
     */
    public enum CampaignStatusEntity {
        DRAFT, ACTIVE, PAUSED, COMPLETED, CANCELLED, FAILED
    }
}
