/*
 * Declares the persistence contract for Company aggregates: saving and loading by CompanyId,
 * lookups by the unique email and CNPJ values, filtered lists by status, plan, sector or activity,
 * and counts. Optional results are empty when nothing matches.
 */
package com.torletor.media.domain.company.repository;

import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.valueobject.Cnpj;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.company.valueobject.CompanyStatus;
import com.torletor.media.domain.shared.valueobject.Email;

import java.util.List;
import java.util.Optional;

public interface CompanyRepository {

    // Basic CRUD operations
    Company save(Company company);
    Optional<Company> findById(CompanyId id);
    void delete(CompanyId id);

    // Search by unique identifiers
    Optional<Company> findByEmail(Email email);
    Optional<Company> findByCnpj(Cnpj cnpj);
    /**
     * These checks let callers detect an email or CNPJ already in use before calling save, without
     * loading the aggregate.
     */
    boolean existsByEmail(Email email);
    boolean existsByCnpj(Cnpj cnpj);

    // Status and plan filtering
    List<Company> findByStatus(CompanyStatus status);
    List<Company> findByPlan(CompanyPlan plan);
    List<Company> findActiveCompanies();
    List<Company> findByActivitySector(String activitySector);

    // Statistics and counting
    long countCompanies();
    /**
     * Returns a primitive long, so an empty store yields 0 rather than null.
     */
    long countActiveCompanies();
    long countByPlan(CompanyPlan plan);
}
