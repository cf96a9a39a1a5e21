/*
 * Persistence contract for Company aggregates keyed by UUID, with lookups by CNPJ and email,
 * existence checks, status, plan and name queries, and a filtered, paged search.
 */
package com.torletor.media.application.ports;

import com.torletor.media.domain.company.Company;
import com.torletor.media.domain.shared.enums.CompanyStatus;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface CompanyRepository {
    
    Company save(Company company);
    
    Optional<Company> findById(UUID id);
    
    Optional<Company> findByCnpj(String cnpj);
    
    Optional<Company> findByEmail(String email);
    
    boolean existsByCnpj(String cnpj);
    
    boolean existsByEmail(String email);
    
    /**
     * Paged search; page, size, sortBy and sortDir are plain values whose meaning, such as whether
     * page starts at zero, belongs to the implementation.
     */
    List<Company> findWithFilters(CompanyStatus status, String searchTerm, String planType, 
                                 int page, int size, String sortBy, String sortDir);
    
    /**
     * Takes the same three filters as findWithFilters but no paging, so the total can be paired
     * with a page.
     */
    long countWithFilters(CompanyStatus status, String searchTerm, String planType);
    
    /**
     * Status is a String here and in countByStatus, while the filtered methods take the
     * CompanyStatus enum.
     */
    List<Company> findByStatus(String status);
    
    List<Company> findByPlan(String plan);
    
    List<Company> findActiveCompanies();
    
    List<Company> findByNameContaining(String name);
    
    void deleteById(UUID id);
    
    long count();
    
    long countByStatus(String status);
    
    List<Company> findAll();
}
