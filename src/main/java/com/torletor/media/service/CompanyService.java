/*
 * Declares company management keyed by a Long company id, with paged listing, search and filters
 * by status or plan, single lookups by cnpj, email or company code, boolean existence checks, and
 * counts.
 */
package com.torletor.media.service;

import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.CompanyDto;

public interface CompanyService {
    
    // CRUD Operations
    PageResponse<CompanyDto> getAllCompanies(int page, int size);
    
    CompanyDto getCompanyById(Long companyId);
    
    CompanyDto createCompany(CompanyDto companyDto);
    
    CompanyDto updateCompany(Long companyId, CompanyDto companyDto);
    
    void deleteCompany(Long companyId);
    
    // Search and Filter
    PageResponse<CompanyDto> searchCompanies(String searchTerm, int page, int size);
    
    PageResponse<CompanyDto> getCompaniesByStatus(String status, int page, int size);
    
    PageResponse<CompanyDto> getCompaniesByPlan(String plan, int page, int size);
    
    PageResponse<CompanyDto> getActiveCompanies(int page, int size);
    
    // Business-specific queries
    CompanyDto getCompanyByCnpj(String cnpj);
    
    CompanyDto getCompanyByEmail(String email);
    
    CompanyDto getCompanyByCompanyCode(String companyCode);
    
    // Validation methods
    boolean existsByCnpj(String cnpj);
    
    /**
     * Boolean counterpart of getCompanyByEmail, as existsByCnpj is for getCompanyByCnpj.
     */
    boolean existsByEmail(String email);
    
    // Statistics
    Long countActiveCompanies();
    
    /**
     * Takes the plan as the same string that getCompaniesByPlan filters on, and returns a boxed
     * Long like countActiveCompanies.
     */
    Long countCompaniesByPlan(String plan);
}
