/*
 * Applies a partial update to an existing analytics report within one transaction: it loads the
 * report by id, replaces the description and the data only where the command supplies them, then
 * saves and returns the result as a DTO.
 */
package com.torletor.media.application.analytics.handler;

import com.torletor.media.application.analytics.command.UpdateAnalyticsReportCommand;
import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;
import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UpdateAnalyticsReportCommandHandler {

    private final AnalyticsReportRepository analyticsReportRepository;

    public UpdateAnalyticsReportCommandHandler(AnalyticsReportRepository analyticsReportRepository) {
        this.analyticsReportRepository = analyticsReportRepository;
    }

    @Transactional
    public AnalyticsResponseDto handle(UpdateAnalyticsReportCommand command) {
        AnalyticsId analyticsId = AnalyticsId.of(command.getAnalyticsId());
        
        // An unknown id throws before any field changes, so nothing is written.
        AnalyticsReport analyticsReport = analyticsReportRepository.findById(analyticsId)
                .orElseThrow(() -> new BusinessRuleViolationException("Analytics report not found: " + command.getAnalyticsId()));
        
        // Update description if provided
        if (command.getDescription() != null) {
            analyticsReport.updateDescription(command.getDescription());
        }
        
        // Update data if provided
        if (command.getData() != null) {
            // Only null means "leave unchanged": an empty value is still passed to updateData,
            // unlike the create handler, which skips empty initial data.
            analyticsReport.updateData(command.getData());
        }
        
        // The save runs even when both fields were null, so a command with no changes still
        // returns the current report through save.
        AnalyticsReport savedReport = analyticsReportRepository.save(analyticsReport);
        return mapToDto(savedReport);
    }

    private AnalyticsResponseDto mapToDto(AnalyticsReport analyticsReport) {
        return AnalyticsResponseDto.builder(analyticsReport).build();
    }
}
