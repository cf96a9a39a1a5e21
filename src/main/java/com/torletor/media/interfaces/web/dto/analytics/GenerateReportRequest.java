/*
 * Request body for generating a report. Bean Validation requires companyId and non-blank name,
 * type and period, while startDate and endDate are optional strings not parsed here.
 */
package com.torletor.media.interfaces.web.dto.analytics;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

public record GenerateReportRequest(
    @NotNull(message = "Company ID is required")
    Long companyId,
    
    @NotBlank(message = "Report name is required")
    String reportName,
    
    @NotBlank(message = "Report type is required")
    String reportType,
    
    @NotBlank(message = "Report period is required")
    String reportPeriod,
    
    String startDate,
    String endDate
) {
}
