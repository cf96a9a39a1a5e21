/*
 * Looks up a single analytics report by id and returns it as a response DTO, failing with a
 * business rule violation when none is found.
 */
package com.torletor.media.application.analytics.handler;

import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.application.analytics.query.GetAnalyticsReportByIdQuery;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level read-only transaction covers the public handle method, so the lookup and the DTO
 * mapping both run inside one transaction.
 */
@Service
@Transactional(readOnly = true)
public class GetAnalyticsReportByIdQueryHandler {

    private final AnalyticsReportRepository analyticsReportRepository;

    public GetAnalyticsReportByIdQueryHandler(AnalyticsReportRepository analyticsReportRepository) {
        this.analyticsReportRepository = analyticsReportRepository;
    }

    public AnalyticsResponseDto handle(GetAnalyticsReportByIdQuery query) {
        // Unlike the command handlers, this query already carries an AnalyticsId, so the error
        // message calls getValue to show the raw id.
        AnalyticsReport analyticsReport = analyticsReportRepository.findById(query.getAnalyticsId())
                .orElseThrow(() -> new BusinessRuleViolationException("Analytics report not found: " + query.getAnalyticsId().getValue()));
        
        return mapToDto(analyticsReport);
    }

    private AnalyticsResponseDto mapToDto(AnalyticsReport analyticsReport) {
        return AnalyticsResponseDto.builder(analyticsReport).build();
    }
}
