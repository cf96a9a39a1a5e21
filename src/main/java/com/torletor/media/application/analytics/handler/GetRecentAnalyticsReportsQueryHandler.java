/*
 * Returns recent analytics reports as response DTOs, choosing one of three repository finders by
 * whether the query names a company and a report type. The hour threshold, page and size pass
 * through unchanged to whichever finder runs.
 */
package com.torletor.media.application.analytics.handler;

import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.application.analytics.query.GetRecentAnalyticsReportsQuery;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GetRecentAnalyticsReportsQueryHandler {

    private final AnalyticsReportRepository analyticsReportRepository;

    public GetRecentAnalyticsReportsQueryHandler(AnalyticsReportRepository analyticsReportRepository) {
        this.analyticsReportRepository = analyticsReportRepository;
    }

    public List<AnalyticsResponseDto> handle(GetRecentAnalyticsReportsQuery query) {
        List<AnalyticsReport> analyticsReports;
        
        // The company-and-type finder runs only when both are set; a report type given without a
        // company is ignored, and the query falls through to findRecentReports, which takes
        // neither.
        if (query.getCompanyId() != null && query.getReportType() != null) {
            analyticsReports = analyticsReportRepository.findRecentReportsByCompanyAndType(
                query.getCompanyId(),
                query.getReportType(),
                query.getHoursThreshold(),
                query.getPage(),
                query.getSize()
            );
        } else if (query.getCompanyId() != null) {
            // A company with a null report type selects the company-only finder.
            analyticsReports = analyticsReportRepository.findRecentReportsByCompany(
                query.getCompanyId(),
                query.getHoursThreshold(),
                query.getPage(),
                query.getSize()
            );
        } else {
            analyticsReports = analyticsReportRepository.findRecentReports(
                query.getHoursThreshold(),
                query.getPage(),
                query.getSize()
            );
        }
        
        // Each report becomes a DTO in the order the repository returned them; an empty result
        // gives an empty list.
        return analyticsReports.stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());
    }

    private AnalyticsResponseDto mapToDto(AnalyticsReport analyticsReport) {
        return AnalyticsResponseDto.builder(analyticsReport).build();
    }
}
