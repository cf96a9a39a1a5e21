package com.torletor.media.application.company.service;

import com.torletor.media.application.company.dto.CompanyDto;
import com.torletor.media.application.company.query.FindCompanyByCnpjQuery;
import com.torletor.media.application.company.query.FindCompanyByIdQuery;
import com.torletor.media.application.company.query.ListCompaniesQuery;
import com.torletor.media.application.ports.CompanyRepository;
import com.torletor.media.domain.company.Company;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Query service for Company read operations.
 * 
 * Implements CQRS read model operations for Company queries.
 */
@Service
@Transactional(readOnly = true)
public class CompanyQueryService {
    
    /**
     * This repository is the application ports one, which takes plain strings and UUIDs rather
     * than domain value objects.
     */
    private final CompanyRepository companyRepository;
    
    /**
     * Creates a new CompanyQueryService with the specified dependencies.
     * 
     * @param companyRepository the company repository
     */
    public CompanyQueryService(CompanyRepository companyRepository) {
        this.companyRepository = companyRepository;
    }
    
    /**
     * Finds a company by its ID.
     * 
     * @param query the find by ID query
     * @return Optional containing CompanyDto if found
     */
    public Optional<CompanyDto> handle(FindCompanyByIdQuery query) {
        // An unknown ID gives an empty Optional rather than an exception.
        return companyRepository.findById(query.companyId())
            .map(this::mapToDto);
    }
    
    /**
     * Finds a company by its CNPJ.
     * 
     * @param query the find by CNPJ query
     * @return Optional containing CompanyDto if found
     */
    public Optional<CompanyDto> handle(FindCompanyByCnpjQuery query) {
        return companyRepository.findByCnpj(query.cnpj())
            .map(this::mapToDto);
    }
    
    /**
     * Lists companies with optional filters.
     * 
     * @param query the list companies query
     * @return List of CompanyDto matching the criteria
     */
    public List<CompanyDto> handle(ListCompaniesQuery query) {
        // Page, size and sort are passed through to the repository, so the returned list holds a
        // single page of matches.
        List<Company> companies = companyRepository.findWithFilters(
            query.status(),
            query.plan(),
            query.activitySector(),
            query.page(),
            query.size(),
            query.sortBy(),
            query.sortDirection()
        );
        
        // toList returns an unmodifiable list; an empty page gives an empty list, never null.
        return companies.stream()
            .map(this::mapToDto)
            .toList();
    }
    
    /**
     * Counts companies with optional filters.
     * 
     * @param query the list companies query (contains filters)
     * @return Total count of companies matching the criteria
     */
    public long countCompanies(ListCompaniesQuery query) {
        // Uses only the filters, not the paging values, so it gives the total across all pages for
        // the same query.
        return companyRepository.countWithFilters(
            query.status(),
            query.plan(),
            query.activitySector()
        );
    }
    
    /**
     * Checks if a company exists by CNPJ.
     * 
     * @param cnpj the company's CNPJ
     * @return true if company exists, false otherwise
     */
    public boolean existsByCnpj(String cnpj) {
        return companyRepository.existsByCnpj(cnpj);
    }
    
    /**
     * Checks if a company exists by email.
     * 
     * @param email the company's email
     * @return true if company exists, false otherwise
     */
    public boolean existsByEmail(String email) {
        return companyRepository.existsByEmail(email);
    }
    
    /**
     * Every method here runs in the class-level read-only transaction, so this mapping stays
     * inside it.
     */
    private CompanyDto mapToDto(Company company) {
        // A null address maps to a null AddressDto, and a null registration date maps to null
        // timestamps. The Instant is converted with the JVM's default zone, so 12:00Z becomes
        // 09:00 on a UTC-3 server.
        return new CompanyDto(
            company.getId(),
            company.getCnpj().getValue(),
            company.getName(),
            company.getName(),
            company.getEmail().getValue(),
            company.getPhone(),
            company.getWebsite(),
            company.getActivitySector(),
            company.getActivePlan(),
            company.getStatus(),
            company.getAddress() != null ? new CompanyDto.AddressDto(
                company.getAddress().getStreet(),
                company.getAddress().getNumber(),
                company.getAddress().getComplement(),
                company.getAddress().getNeighborhood(),
                company.getAddress().getCity(),
                company.getAddress().getState(),
                company.getAddress().getZipCode(),
                company.getAddress().getCountry()
            ) : null,
            company.getRegistrationDate() != null ? 
                LocalDateTime.ofInstant(company.getRegistrationDate(), ZoneId.systemDefault()) : null,
            company.getRegistrationDate() != null ? 
                LocalDateTime.ofInstant(company.getRegistrationDate(), ZoneId.systemDefault()) : null
        );
    }
}
