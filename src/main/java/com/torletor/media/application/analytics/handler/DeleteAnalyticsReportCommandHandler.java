/*
 * Deletes one analytics report by id inside a transaction, first checking that it exists so that a
 * missing id is reported as a business rule violation.
 */
package com.torletor.media.application.analytics.handler;

import com.torletor.media.application.analytics.command.DeleteAnalyticsReportCommand;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;
import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DeleteAnalyticsReportCommandHandler {

    private final AnalyticsReportRepository analyticsReportRepository;

    public DeleteAnalyticsReportCommandHandler(AnalyticsReportRepository analyticsReportRepository) {
        this.analyticsReportRepository = analyticsReportRepository;
    }

    @Transactional
    public void handle(DeleteAnalyticsReportCommand command) {
        // The command carries a raw id, which is wrapped in AnalyticsId before any repository
        // call.
        AnalyticsId analyticsId = AnalyticsId.of(command.getAnalyticsId());
        
        // The existence check and the delete share one transaction; an unknown id throws here, and
        // deleteById is never reached.
        if (!analyticsReportRepository.existsById(analyticsId)) {
            throw new BusinessRuleViolationException("Analytics report not found: " + command.getAnalyticsId());
        }
        
        analyticsReportRepository.deleteById(analyticsId);
    }
}
