/*
 * Builds a new analytics report aggregate from a create command, optionally fills it with initial
 * data, saves it through the repository and returns the saved report as a response DTO. The whole
 * handle call runs in one transaction, so an exception thrown while building or saving leaves
 * nothing stored.
 */
package com.torletor.media.application.analytics.handler;

import com.torletor.media.application.analytics.command.CreateAnalyticsReportCommand;
import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;
import com.torletor.media.domain.company.valueobject.CompanyId;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CreateAnalyticsReportCommandHandler {

    private final AnalyticsReportRepository analyticsReportRepository;

    public CreateAnalyticsReportCommandHandler(AnalyticsReportRepository analyticsReportRepository) {
        this.analyticsReportRepository = analyticsReportRepository;
    }

    @Transactional
    public AnalyticsResponseDto handle(CreateAnalyticsReportCommand command) {
        AnalyticsReport analyticsReport = new AnalyticsReport(
            CompanyId.of(Long.valueOf(command.getCompanyId())),
            command.getReportType(),
            command.getMetricType(),
            command.getPeriodStart(),
            command.getPeriodEnd(),
            command.getTitle(),
            command.getDescription()
        );
        
        // Null and empty initial data are both skipped, so the report keeps whatever data its
        // constructor gave it; only a non-empty value reaches updateData.
        if (command.getInitialData()!=null && !command.getInitialData().isEmpty()) {
            analyticsReport.updateData(command.getInitialData());
        }
        
        // The DTO is built from the instance that save returns rather than the local object, so
        // any values the repository sets on save show up in the response.
        AnalyticsReport savedReport = analyticsReportRepository.save(analyticsReport);
        return mapToDto(savedReport);
    }

    private AnalyticsResponseDto mapToDto(AnalyticsReport analyticsReport) {
        return AnalyticsResponseDto.builder(analyticsReport).build();
    }
}
