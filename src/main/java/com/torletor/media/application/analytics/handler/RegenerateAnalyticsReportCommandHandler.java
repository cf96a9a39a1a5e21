/*
 * Regenerates an existing analytics report in one transaction. It loads the report, refuses when
 * the report was recently generated unless the command forces regeneration, marks it as
 * regenerated, saves it and returns the saved report as a DTO.
 */
package com.torletor.media.application.analytics.handler;

import com.torletor.media.application.analytics.command.RegenerateAnalyticsReportCommand;
import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;
import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RegenerateAnalyticsReportCommandHandler {

    private final AnalyticsReportRepository analyticsReportRepository;

    public RegenerateAnalyticsReportCommandHandler(AnalyticsReportRepository analyticsReportRepository) {
        this.analyticsReportRepository = analyticsReportRepository;
    }

    @Transactional
    public AnalyticsResponseDto handle(RegenerateAnalyticsReportCommand command) {
        AnalyticsId analyticsId = AnalyticsId.of(command.getAnalyticsId());
        
        AnalyticsReport analyticsReport = analyticsReportRepository.findById(analyticsId)
                .orElseThrow(() -> new BusinessRuleViolationException("Analytics report not found: " + command.getAnalyticsId()));
        
        // The recency check, with threshold 24, runs only when force regeneration is off. It must
        // come before markAsRegenerated so that it reads the report's state as it was before this
        // call.
        if (!command.isForceRegeneration() && analyticsReport.isRecentlyGenerated(24)) {
            throw new BusinessRuleViolationException("Report was recently generated. Use force regeneration if needed.");
        }
        
        analyticsReport.markAsRegenerated();
        
        // The save happens only after both the lookup and the recency check pass, so a rejected
        // request stores nothing.
        AnalyticsReport savedReport = analyticsReportRepository.save(analyticsReport);
        return mapToDto(savedReport);
    }

    private AnalyticsResponseDto mapToDto(AnalyticsReport analyticsReport) {
        return AnalyticsResponseDto.builder(analyticsReport).build();
    }
}
