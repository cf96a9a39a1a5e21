/*
 * Mutable carrier of an automation campaign's fields, with getters, setters, a builder and both
 * constructors generated by Lombok.
 */
package com.torletor.media.application.campaign.dto;

import com.torletor.media.domain.campaign.valueobject.ActionConfiguration;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.campaign.valueobject.ScheduleConfiguration;
import com.torletor.media.domain.campaign.valueobject.TargetConfiguration;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An automation campaign in the answers of /api/v1/automation-campaigns, and the body of its PUT,
 * which replaces name, description, type, social account, targets, actions and schedule.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AutomationCampaignDto {
    /**
     * Wrapper fields such as id and companyId stay null when left unset, while the int counters
     * below read 0 and the booleans read false.
     */
    private Long id;
    private String campaignCode;
    private Long companyId;
    private Long socialAccountId;
    private String name;
    private String description;
    private CampaignType type;
    private CampaignStatus status;
    private TargetConfiguration targetConfig;
    private ActionConfiguration actionConfig;
    private ScheduleConfiguration scheduleConfig;
    /**
     * Four plain counters of planned, executed, successful and failed actions; none is derived
     * from the others here.
     */
    private int totalPlannedActions;
    private int totalExecutedActions;
    private int successfulActions;
    private int failedActions;
    /**
     * Named active here, while the aggregate's field is isActive.
     */
    private boolean active;
    private boolean autoRestart;
    private LocalDateTime lastExecutionDate;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
}
