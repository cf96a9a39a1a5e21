package com.torletor.media.application.company.query;

import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.valueobject.CompanyId;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Query service for Company read operations (CQRS pattern).
 */
public interface CompanyQueryService {
    
    /**
     * Find company by ID.
     * 
     * @param companyId the company ID
     * @return Optional containing the company if found
     */
    Optional<Company> findById(CompanyId companyId);
    
    /**
     * Find all companies with pagination.
     * 
     * @param pageable pagination parameters
     * @return page of companies
     */
    Page<Company> findAll(Pageable pageable);
    
    /**
     * Find companies whose name contains the given text.
     * 
     * @param name the name to search for
     * @param pageable pagination parameters
     * @return page of matching companies
     */
    Page<Company> findByNameContaining(String name, Pageable pageable);
    
    /**
     * Find companies by company status.
     * 
     * @param status the company status
     * @param pageable pagination parameters
     * @return page of companies with the specified status
     */
    Page<Company> findByStatus(String status, Pageable pageable);
    
    /**
     * Find companies by plan.
     * 
     * @param plan the company plan
     * @param pageable pagination parameters
     * @return page of companies with the specified plan
     */
    Page<Company> findByPlan(String plan, Pageable pageable);
    
    /**
     * Check if company exists by email.
     * 
     * @param email the email address
     * @return true if company exists with this email
     */
    boolean existsByEmail(String email);
    
    /**
     * Check if company exists by name.
     * 
     * @param name the company name
     * @return true if company exists with this name
     */
    boolean existsByName(String name);
}
