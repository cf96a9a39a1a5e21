package com.torletor.media.application.company.query;

/**
 * Query to find a company by CNPJ.
 * 
 * This query encapsulates the criteria for retrieving a company
 * from the read model using their legal CNPJ registration.
 */
public record FindCompanyByCnpjQuery(String cnpj) {
    
    /**
     * Creates a new FindCompanyByCnpjQuery with validation.
     * 
     * @param cnpj the company's CNPJ to search for
     * @throws IllegalArgumentException if cnpj is null or empty
     */
    public FindCompanyByCnpjQuery {
        // Whitespace-only values are rejected through trim, but the CNPJ is stored exactly as
        // given, untrimmed.
        if (cnpj == null || cnpj.trim().isEmpty()) {
            throw new IllegalArgumentException("CNPJ cannot be null or empty");
        }
    }
}
