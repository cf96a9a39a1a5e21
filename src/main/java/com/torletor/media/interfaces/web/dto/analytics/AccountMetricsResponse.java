/*
 * Immutable response with one social account's metrics for metricDate: nullable Long counts, an
 * engagement rate, and a free-form map for metrics outside the fixed fields.
 */
package com.torletor.media.interfaces.web.dto.analytics;

import java.time.LocalDate;
import java.util.Map;

public record AccountMetricsResponse(
    String id,
    Long socialAccountId,
    String socialAccountName,
    LocalDate metricDate,
    Long followersCount,
    Long followingCount,
    Long postsCount,
    Long likesCount,
    Long commentsCount,
    Long sharesCount,
    Long impressionsCount,
    Long reachCount,
    Double engagementRate,
    Map<String, Object> additionalMetrics
) {
}
