/*
 * Tracks one campaign action aimed at a user, post or comment through its status lifecycle:
 * completing or failing stamps the actual execution time, retry resets a run to pending while the
 * retry budget lasts, and the overdue check compares the planned time with now.
 */
package com.torletor.media.domain.campaign.entity;

import com.torletor.media.domain.campaign.valueobject.ActionType;
import com.torletor.media.domain.campaign.valueobject.ExecutionStatus;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CampaignExecution {

    private Long id;
    private String executionCode;
    private Long campaignId;
    private ActionType actionType;
    private ExecutionStatus status;
    private String targetUserId;
    private String targetPostId;
    private String targetCommentId;
    private String actionParams;
    private String resultData;
    private LocalDateTime plannedExecutionDate;
    private LocalDateTime actualExecutionDate;
    private String errorMessage;
    private Integer retryCount;
    private Integer maxRetries;
    private Long executionDurationMs;
    private LocalDateTime createdAt;

    /**
     * The duration comes from the caller rather than being derived from the planned and actual
     * dates.
     */
    public void markAsCompleted(String resultData, Long durationMs) {
        this.status = ExecutionStatus.COMPLETED;
        this.resultData = resultData;
        this.actualExecutionDate = LocalDateTime.now();
        this.executionDurationMs = durationMs;
    }

    public void markAsFailed(String errorMessage) {
        this.status = ExecutionStatus.FAILED;
        this.errorMessage = errorMessage;
        this.actualExecutionDate = LocalDateTime.now();
    }

    public void retry() {
        // Only the count is checked here, not the status. With maxRetries 3 and retryCount 2 the
        // call passes and raises the count to 3, so the next call throws. Both counters must be
        // non-null or unboxing fails.
        if (this.retryCount >= this.maxRetries) {
            throw new BusinessRuleViolationException("Maximum retry attempts reached");
        }
        this.retryCount++;
        this.status = ExecutionStatus.PENDING;
        this.errorMessage = null;
    }

    public boolean canRetry() {
        return status == ExecutionStatus.FAILED &&
                retryCount < maxRetries;
    }

    /**
     * A missing planned date, or any status other than PENDING, is never overdue.
     */
    public boolean isOverdue() {
        return plannedExecutionDate != null &&
                plannedExecutionDate.isBefore(LocalDateTime.now()) &&
                status == ExecutionStatus.PENDING;
    }
}
