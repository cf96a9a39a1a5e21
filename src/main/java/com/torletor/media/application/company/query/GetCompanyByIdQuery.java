package com.torletor.media.application.company.query;

import com.torletor.media.domain.company.valueobject.CompanyId;

/**
 * Query to retrieve a company by its unique identifier.
 * 
 * This query follows the CQRS pattern for read operations
 * and encapsulates the parameters needed for company retrieval.
 */
public record GetCompanyByIdQuery(CompanyId companyId) {
}
