/*
 * Holds a campaign's configuration, counters and status, and changes status only through
 * changeStatus, which asks CampaignStatus.canTransitionTo and stamps updatedAt. start and resume
 * first demand a specific current status, while pause, complete and cancel rely on the transition
 * rule alone. update is guarded by canBeModified instead.
 */
package com.torletor.media.domain.campaign.aggregate;

import com.torletor.media.domain.campaign.valueobject.ActionConfiguration;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.campaign.valueobject.ScheduleConfiguration;
import com.torletor.media.domain.campaign.valueobject.TargetConfiguration;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Aggregate root of an automation campaign. Its status moves only as CampaignStatus allows; the id
 * is given by the database on the first save.
 */
@Getter
@Builder
@AllArgsConstructor
public class AutomationCampaign {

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
    private int totalPlannedActions;
    private int totalExecutedActions;
    private int successfulActions;
    private int failedActions;
    private boolean isActive;
    private boolean autoRestart;
    private LocalDateTime lastExecutionDate;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    public void start() {
        // The status check comes before the transition check, so starting a paused campaign fails
        // with this draft message rather than the generic transition one.
        requireStatus(CampaignStatus.DRAFT, "Only a draft campaign can be started");
        changeStatus(CampaignStatus.ACTIVE);
    }

    public void pause() {
        // Has no status precondition of its own: whether pausing is allowed depends only on
        // canTransitionTo.
        changeStatus(CampaignStatus.PAUSED);
    }

    public void resume() {
        requireStatus(CampaignStatus.PAUSED, "Only a paused campaign can be resumed");
        changeStatus(CampaignStatus.ACTIVE);
    }

    public void complete() {
        changeStatus(CampaignStatus.COMPLETED);
    }

    public void cancel() {
        changeStatus(CampaignStatus.CANCELLED);
    }

    /**
     * Replaces what the user may edit; only a draft or paused campaign can be modified.
     */
    public void update(String name, String description, CampaignType type, Long socialAccountId,
            TargetConfiguration targetConfig, ActionConfiguration actionConfig, ScheduleConfiguration scheduleConfig) {
        // A campaign built without a status has null here, so this call throws
        // NullPointerException, as do all status changes.
        if (!status.canBeModified()) {
            throw new BusinessRuleViolationException("Campaign cannot be modified in status " + status);
        }
        this.name = name;
        this.description = description;
        this.type = type;
        this.socialAccountId = socialAccountId;
        this.targetConfig = targetConfig;
        this.actionConfig = actionConfig;
        this.scheduleConfig = scheduleConfig;
        // Only the fields set above and updatedAt move; status and counters stay as they were.
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Overwrites all four counters and the last execution time with the given absolute values,
     * without comparing them to each other.
     */
    public void updateMetrics(int planned, int executed, int successful, int failed, LocalDateTime lastExecution) {
        this.totalPlannedActions = planned;
        this.totalExecutedActions = executed;
        this.successfulActions = successful;
        this.failedActions = failed;
        this.lastExecutionDate = lastExecution;
        this.updatedAt = LocalDateTime.now();
    }

    private void requireStatus(CampaignStatus expected, String message) {
        if (status != expected) {
            throw new BusinessRuleViolationException(message);
        }
    }

    /**
     * The shared path for every status change; createdAt and isActive are never touched here.
     */
    private void changeStatus(CampaignStatus newStatus) {
        if (!status.canTransitionTo(newStatus)) {
            throw new BusinessRuleViolationException("Campaign cannot move from " + status + " to " + newStatus);
        }
        this.status = newStatus;
        this.updatedAt = LocalDateTime.now();
    }
}
