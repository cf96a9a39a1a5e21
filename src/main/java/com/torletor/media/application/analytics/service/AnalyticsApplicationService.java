/*
 * Gives callers one entry point to analytics reports by turning raw arguments into command or
 * query objects and handing each to a matching injected handler, returning whatever that handler
 * returns. The query methods parse string IDs into value objects here, while the workflow methods
 * build commands from plain strings and route them through the command methods. No state is kept
 * between calls beyond the handler references set at construction, and no method depends on an
 * earlier call.
 */
package com.torletor.media.application.analytics.service;

import com.torletor.media.application.analytics.command.CreateAnalyticsReportCommand;
import com.torletor.media.application.analytics.command.DeleteAnalyticsReportCommand;
import com.torletor.media.application.analytics.command.RegenerateAnalyticsReportCommand;
import com.torletor.media.application.analytics.command.UpdateAnalyticsReportCommand;
import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.application.analytics.handler.CreateAnalyticsReportCommandHandler;
import com.torletor.media.application.analytics.handler.DeleteAnalyticsReportCommandHandler;
import com.torletor.media.application.analytics.handler.GetAnalyticsReportByIdQueryHandler;
import com.torletor.media.application.analytics.handler.GetAnalyticsReportsByCompanyQueryHandler;
import com.torletor.media.application.analytics.handler.GetRecentAnalyticsReportsQueryHandler;
import com.torletor.media.application.analytics.handler.RegenerateAnalyticsReportCommandHandler;
import com.torletor.media.application.analytics.handler.UpdateAnalyticsReportCommandHandler;
import com.torletor.media.application.analytics.query.GetAnalyticsReportByIdQuery;
import com.torletor.media.application.analytics.query.GetAnalyticsReportsByCompanyQuery;
import com.torletor.media.application.analytics.query.GetRecentAnalyticsReportsQuery;
import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.company.valueobject.CompanyId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Application Service for Analytics operations
 * Orchestrates high-level business workflows and coordinates command/query handlers
 */
@Service
public class AnalyticsApplicationService {

    /**
     * One handler per operation; each one is used by exactly one public delegating method.
     */
    private final CreateAnalyticsReportCommandHandler createAnalyticsReportCommandHandler;
    private final UpdateAnalyticsReportCommandHandler updateAnalyticsReportCommandHandler;
    private final RegenerateAnalyticsReportCommandHandler regenerateAnalyticsReportCommandHandler;
    private final DeleteAnalyticsReportCommandHandler deleteAnalyticsReportCommandHandler;
    private final GetAnalyticsReportByIdQueryHandler getAnalyticsReportByIdQueryHandler;
    private final GetAnalyticsReportsByCompanyQueryHandler getAnalyticsReportsByCompanyQueryHandler;
    private final GetRecentAnalyticsReportsQueryHandler getRecentAnalyticsReportsQueryHandler;

    /**
     * With a single constructor, Spring injects each handler bean here, and the final fields never
     * change after construction.
     */
    public AnalyticsApplicationService(
            CreateAnalyticsReportCommandHandler createAnalyticsReportCommandHandler,
            UpdateAnalyticsReportCommandHandler updateAnalyticsReportCommandHandler,
            RegenerateAnalyticsReportCommandHandler regenerateAnalyticsReportCommandHandler,
            DeleteAnalyticsReportCommandHandler deleteAnalyticsReportCommandHandler,
            GetAnalyticsReportByIdQueryHandler getAnalyticsReportByIdQueryHandler,
            GetAnalyticsReportsByCompanyQueryHandler getAnalyticsReportsByCompanyQueryHandler,
            GetRecentAnalyticsReportsQueryHandler getRecentAnalyticsReportsQueryHandler) {
        this.createAnalyticsReportCommandHandler = createAnalyticsReportCommandHandler;
        this.updateAnalyticsReportCommandHandler = updateAnalyticsReportCommandHandler;
        this.regenerateAnalyticsReportCommandHandler = regenerateAnalyticsReportCommandHandler;
        this.deleteAnalyticsReportCommandHandler = deleteAnalyticsReportCommandHandler;
        this.getAnalyticsReportByIdQueryHandler = getAnalyticsReportByIdQueryHandler;
        this.getAnalyticsReportsByCompanyQueryHandler = getAnalyticsReportsByCompanyQueryHandler;
        this.getRecentAnalyticsReportsQueryHandler = getRecentAnalyticsReportsQueryHandler;
    }

    // Command operations - delegate to specific command handlers
    public AnalyticsResponseDto createAnalyticsReport(CreateAnalyticsReportCommand command) {
        // Hands the command unchanged to its handler and returns the handler's response.
        return createAnalyticsReportCommandHandler.handle(command);
    }

    /**
     * Passes the command straight through; any exception thrown by the handler reaches the caller
     * unchanged.
     */
    public AnalyticsResponseDto updateAnalyticsReport(UpdateAnalyticsReportCommand command) {
        return updateAnalyticsReportCommandHandler.handle(command);
    }

    public AnalyticsResponseDto regenerateAnalyticsReport(RegenerateAnalyticsReportCommand command) {
        return regenerateAnalyticsReportCommandHandler.handle(command);
    }

    /**
     * Returns nothing, so callers learn of a failure only through an exception thrown by the
     * handler.
     */
    public void deleteAnalyticsReport(DeleteAnalyticsReportCommand command) {
        deleteAnalyticsReportCommandHandler.handle(command);
    }

    // Query operations - delegate to specific query handlers
    public AnalyticsResponseDto getAnalyticsReportById(String analyticsId) {
        // The raw string is wrapped via AnalyticsId.of before the query is built, so callers never
        // handle the value object themselves.
        GetAnalyticsReportByIdQuery query = new GetAnalyticsReportByIdQuery(
            AnalyticsId.of(analyticsId)
        );
        return getAnalyticsReportByIdQueryHandler.handle(query);
    }

    public List<AnalyticsResponseDto> getAnalyticsReportsByCompany(
            String companyId, 
            ReportType reportType, 
            MetricType metricType,
            LocalDateTime periodStart, 
            LocalDateTime periodEnd, 
            int page, 
            int size) {
        // The company ID string is parsed as a long: "42" becomes 42L, while "abc" or null throws
        // NumberFormatException before the handler is reached.
        GetAnalyticsReportsByCompanyQuery query = new GetAnalyticsReportsByCompanyQuery(
            CompanyId.of(Long.valueOf(companyId)), 
            reportType, 
            metricType,
            periodStart, 
            periodEnd, 
            page, 
            size
        );
        return getAnalyticsReportsByCompanyQueryHandler.handle(query);
    }

    public List<AnalyticsResponseDto> getRecentAnalyticsReports(
            String companyId, 
            ReportType reportType, 
            int hoursThreshold,
            int page, 
            int size) {
        // Unlike the by-company lookup, a null company ID is allowed here and becomes a null
        // CompanyId in the query, while a non-numeric string still throws NumberFormatException.
        GetRecentAnalyticsReportsQuery query = new GetRecentAnalyticsReportsQuery(
            companyId != null ? CompanyId.of(Long.valueOf(companyId)) : null, 
            reportType, 
            hoursThreshold,
            page, 
            size
        );
        return getRecentAnalyticsReportsQueryHandler.handle(query);
    }

    // Business workflow operations
    public AnalyticsResponseDto createReport(
            String companyId, 
            ReportType reportType, 
            MetricType metricType,
            LocalDateTime periodStart, 
            LocalDateTime periodEnd, 
            String title, 
            String description, 
            Map<String, Object> initialData) {
        
        // The company ID stays a string here; parsing or rejecting it is left to the command and
        // its handler, unlike in the query methods above.
        CreateAnalyticsReportCommand command = new CreateAnalyticsReportCommand(
            companyId, 
            reportType, 
            metricType,
            periodStart, 
            periodEnd, 
            title, 
            description, 
            initialData
        );
        
        // Goes through createAnalyticsReport rather than calling the handler directly, so anything
        // added to that method also applies to this workflow.
        return createAnalyticsReport(command);
    }

    public AnalyticsResponseDto updateReport(
            String analyticsId, 
            String description, 
            Map<String, Object> data) {
        
        // Only the description and the data map travel with the ID; this workflow supplies no
        // report type, metric or period.
        UpdateAnalyticsReportCommand command = new UpdateAnalyticsReportCommand(
            analyticsId, 
            description, 
            data
        );
        
        return updateAnalyticsReport(command);
    }

    public AnalyticsResponseDto regenerateReport(
            String analyticsId, 
            boolean forceRegeneration) {
        
        // The forceRegeneration flag is passed through untouched; the regenerate handler decides
        // what it changes.
        RegenerateAnalyticsReportCommand command = new RegenerateAnalyticsReportCommand(
            analyticsId, 
            forceRegeneration
        );
        
        return regenerateAnalyticsReport(command);
    }

    public void deleteReport(String analyticsId) {
        // Wraps the raw ID string in a delete command and sends it through deleteAnalyticsReport,
        // so like that method it returns nothing and reports failure only by exception.
        DeleteAnalyticsReportCommand command = new DeleteAnalyticsReportCommand(
            analyticsId
        );
        
        deleteAnalyticsReport(command);
    }
}
