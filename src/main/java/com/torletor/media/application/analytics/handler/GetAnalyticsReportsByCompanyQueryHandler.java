/*
 * Lists a company's analytics reports one page at a time, choosing among five repository finders
 * according to which optional filters the query carries, then maps each report to a response DTO.
 * The filters are counted in hasMultipleFilters, and the period counts as a filter only when both
 * of its ends are set.
 */
package com.torletor.media.application.analytics.handler;

import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.application.analytics.query.GetAnalyticsReportsByCompanyQuery;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GetAnalyticsReportsByCompanyQueryHandler {

    private final AnalyticsReportRepository analyticsReportRepository;

    public GetAnalyticsReportsByCompanyQueryHandler(AnalyticsReportRepository analyticsReportRepository) {
        this.analyticsReportRepository = analyticsReportRepository;
    }

    public List<AnalyticsResponseDto> handle(GetAnalyticsReportsByCompanyQuery query) {
        List<AnalyticsReport> analyticsReports;
        
        // With two or more filters, the combined finder receives every filter value, including any
        // that is null. Otherwise at most one filter is present and the chain below picks its
        // finder; for example, a query with only a report type counts one and reaches
        // findByCompanyIdAndReportType.
        if (hasMultipleFilters(query)) {
            analyticsReports = analyticsReportRepository.findByCompanyIdWithFilters(
                query.getCompanyId(),
                query.getReportType(),
                query.getMetricType(),
                query.getPeriodStart(),
                query.getPeriodEnd(),
                query.getPage(),
                query.getSize()
            );
        } else if (query.getReportType() != null) {
            analyticsReports = analyticsReportRepository.findByCompanyIdAndReportType(
                query.getCompanyId(),
                query.getReportType(),
                query.getPage(),
                query.getSize()
            );
        } else if (query.getMetricType() != null) {
            analyticsReports = analyticsReportRepository.findByCompanyIdAndMetricType(
                query.getCompanyId(),
                query.getMetricType(),
                query.getPage(),
                query.getSize()
            );
        } else if (query.getPeriodStart() != null && query.getPeriodEnd() != null) {
            // A period with only one end set fails this test, and with no other filter the query
            // falls through to the unfiltered findByCompanyId, which ignores that lone bound.
            analyticsReports = analyticsReportRepository.findByCompanyIdAndPeriod(
                query.getCompanyId(),
                query.getPeriodStart(),
                query.getPeriodEnd(),
                query.getPage(),
                query.getSize()
            );
        } else {
            analyticsReports = analyticsReportRepository.findByCompanyId(
                query.getCompanyId(),
                query.getPage(),
                query.getSize()
            );
        }
        
        return analyticsReports.stream()
                .map(this::mapToDto)
                .collect(Collectors.toList());
    }

    /**
     * Returns true when at least two of the three filters are present: report type, metric type,
     * and a period with both start and end. A report type plus a full period counts two and
     * returns true.
     */
    private boolean hasMultipleFilters(GetAnalyticsReportsByCompanyQuery query) {
        int filterCount = 0;
        if (query.getReportType() != null) filterCount++;
        if (query.getMetricType() != null) filterCount++;
        if (query.getPeriodStart() != null && query.getPeriodEnd() != null) filterCount++;
        return filterCount > 1;
    }

    private AnalyticsResponseDto mapToDto(AnalyticsReport analyticsReport) {
        return AnalyticsResponseDto.builder(analyticsReport).build();
    }
}
