package com.torletor.media.application.company.query;

import java.util.UUID;

/**
 * Query to find a company by ID.
 * 
 * This query encapsulates the criteria for retrieving a company
 * from the read model. It represents the read side of the CQRS pattern.
 */
public record FindCompanyByIdQuery(UUID companyId) {
    
    /**
     * Creates a new FindCompanyByIdQuery with validation.
     * 
     * @param companyId the company ID to search for
     * @throws IllegalArgumentException if companyId is null
     */
    public FindCompanyByIdQuery {
        // Rejecting null here lets handlers call companyId() without checking for null again.
        if (companyId == null) {
            throw new IllegalArgumentException("Company ID cannot be null");
        }
    }
}
