/*
 * Implements CompanyRepository as a Spring component that keeps no state and touches no storage:
 * lookups return empty results, counts return zero, existence checks return false and writes do
 * nothing. Because every method answers as if the store were empty, reads agree with one another,
 * for example count and findAll.
 */
package com.torletor.media.infrastructure.persistence.adapters;

import com.torletor.media.application.ports.CompanyRepository;
import com.torletor.media.domain.company.Company;
import com.torletor.media.domain.shared.enums.CompanyStatus;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ApplicationCompanyRepositoryAdapter implements CompanyRepository {
    
    /**
     * Returns the same instance it receives, unchanged, so a caller reading fields back after save
     * sees only what it set itself.
     */
    @Override
    public Company save(Company company) {
        // Stub implementation
        return company;
    }
    
    @Override
    public Optional<Company> findById(UUID id) {
        // Stub implementation
        return Optional.empty();
    }
    
    @Override
    public Optional<Company> findByCnpj(String cnpj) {
        // Stub implementation
        return Optional.empty();
    }
    
    @Override
    public Optional<Company> findByEmail(String email) {
        // Stub implementation
        return Optional.empty();
    }
    
    /**
     * Always false, so a CNPJ is never reported as already in use; existsByEmail below behaves the
     * same for emails.
     */
    @Override
    public boolean existsByCnpj(String cnpj) {
        // Stub implementation
        return false;
    }
    
    @Override
    public boolean existsByEmail(String email) {
        // Stub implementation
        return false;
    }
    
    /**
     * Filter, page, size and sort arguments are ignored; the result is an immutable empty list, so
     * adding to it throws UnsupportedOperationException.
     */
    @Override
    public List<Company> findWithFilters(CompanyStatus status, String plan, String activitySector, 
                                       int page, int size, String sortBy, String sortDirection) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public long countWithFilters(CompanyStatus status, String plan, String activitySector) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public List<Company> findByStatus(String status) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Company> findByPlan(String plan) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Company> findActiveCompanies() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Company> findByNameContaining(String name) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    /**
     * Returns normally for any id, including null or unknown ones, since the argument is never
     * read.
     */
    @Override
    public void deleteById(UUID id) {
        // Stub implementation
    }
    
    @Override
    public long count() {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countByStatus(String status) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public List<Company> findAll() {
        // Stub implementation
        return Collections.emptyList();
    }
}
