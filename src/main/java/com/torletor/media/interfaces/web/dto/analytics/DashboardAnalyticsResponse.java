/*
 * Plain data carrier with no logic. The top-level record holds company-wide totals, and the nested
 * records are the element types of its three lists.
 */
package com.torletor.media.interfaces.web.dto.analytics;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Dashboard summary of a company: post counts, accounts, per-network and per-account figures and
 * the latest activity.
 */
public record DashboardAnalyticsResponse(
    long totalPosts,
    long publishedPosts,
    long scheduledPosts,
    long totalAccounts,
    long activeAccounts,
    List<PlatformStatsDto> platformStats,
    List<AccountMetricsSummaryDto> accountMetrics,
    List<ActivityLogDto> recentActivity
) {

    /**
     * One row per platform; the percentage and averages are doubles, with no scale or range fixed
     * here.
     */
    public record PlatformStatsDto(
        String platform,
        int accountCount,
        double percentage,
        double averageEngagement,
        long totalFollowers,
        double averageGrowthRate
    ) {}

    /**
     * accountId and platform are plain strings, so the client receives ids and platform names as
     * text.
     */
    public record AccountMetricsSummaryDto(
        String accountId,
        String username,
        String platform,
        long followers,
        double engagement,
        long totalPosts,
        double avgLikes,
        double avgComments,
        LocalDateTime lastUpdate
    ) {}

    /**
     * Every id in an activity entry is a string; entityType and entityId identify the affected
     * record.
     */
    public record ActivityLogDto(
        String id,
        String action,
        String description,
        LocalDateTime timestamp,
        String userId,
        String entityType,
        String entityId
    ) {}
}
