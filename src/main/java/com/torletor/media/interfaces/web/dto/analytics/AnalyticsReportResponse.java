/*
 * Immutable view of a company's generated analytics report. The report body is a free-form
 * key-value map, alongside the report's status and timestamps.
 */
package com.torletor.media.interfaces.web.dto.analytics;

import java.time.LocalDateTime;
import java.util.Map;

public record AnalyticsReportResponse(
    String id,
    Long companyId,
    String reportName,
    String reportType,
    String reportPeriod,
    Map<String, Object> reportData,
    LocalDateTime generatedAt,
    String status,
    LocalDateTime createdAt,
    LocalDateTime updatedAt
) {
}
