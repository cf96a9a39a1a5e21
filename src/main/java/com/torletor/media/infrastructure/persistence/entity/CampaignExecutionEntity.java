/*
 * Maps one row of automation.campaign_executions: a single action run for a campaign, with
 * optional target ids, JSON parameters and results, planned and actual times, error text, retry
 * counters and duration. Lombok generates accessors, equals/hashCode, both constructors and a
 * builder. On insert, the database fills id and Hibernate fills createdAt.
 */
package com.torletor.media.infrastructure.persistence.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;

@Entity
@Table(name = "campaign_executions", schema = "automation")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CampaignExecutionEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "execution_code", nullable = false, unique = true, length = 30)
    private String executionCode;

    @Column(name = "campaign_id", nullable = false)
    private Long campaignId;

    @Column(name = "action_type", nullable = false, length = 50)
    private String actionType;

    /**
     * Stored as the constant's name in a database enum type; this field resolves to the nested
     * ExecutionStatusEntity below, not the package-level enum of the same name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, columnDefinition = "automation.execution_status")
    private ExecutionStatusEntity status;

    @Column(name = "target_user_id")
    private String targetUserId;

    @Column(name = "target_post_id")
    private String targetPostId;

    @Column(name = "target_comment_id")
    private String targetCommentId;

    @Column(name = "action_params", columnDefinition = "jsonb")
    private String actionParams; // JSON format

    @Column(name = "result_data", columnDefinition = "jsonb")
    private String resultData; // JSON format

    @Column(name = "planned_execution_date")
    private LocalDateTime plannedExecutionDate;

    @Column(name = "actual_execution_date")
    private LocalDateTime actualExecutionDate;

    @Column(name = "error_message")
    private String errorMessage;

    @Column(name = "retry_count")
    @Builder.Default
    private Integer retryCount = 0;

    @Column(name = "max_retries")
    @Builder.Default
    private Integer maxRetries = 3;

    @Column(name = "execution_duration_ms")
    private Long executionDurationMs;

    /**
     * Hibernate sets this on insert and it is excluded from updates, so later saves keep the first
     * value.
     */
    @CreationTimestamp
    @Column(name = "created_at", nullable = false, updatable = false)
    private LocalDateTime createdAt;

    public enum ExecutionStatusEntity {
        PENDING, IN_PROGRESS, COMPLETED, FAILED, SKIPPED, CANCELLED
    }
}
