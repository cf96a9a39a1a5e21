/*
 * Outbound persistence contract for Company entities, which are reachable by two keys, a numeric
 * Long id and a string UUID, plus contact email, plan, subscription and trial queries.
 */
package com.torletor.media.application.ports.out;

import com.torletor.media.domain.company.entities.Company;
import com.torletor.media.domain.company.valueobjects.CompanyId;

import java.util.List;
import java.util.Optional;

/**
 * Repository Port para Company seguindo Clean Architecture
 * Define contratos de persistência sem dependência de tecnologia específica
 */
public interface CompanyRepositoryPort {
    
    Company save(Company company);
    
    Optional<Company> findById(Long id);
    
    Optional<Company> findByUuid(String uuid);
    
    /**
     * Unwraps the CompanyId value object to its string form and delegates to findByUuid, so
     * implementations only supply findByUuid.
     */
    default Optional<Company> findByCompanyId(CompanyId companyId) {
        return findByUuid(companyId.getStringValue());
    }
    
    Optional<Company> findByContactEmail(String contactEmail);
    
    List<Company> findAllActive();
    
    List<Company> findByPlanType(String planType);
    
    List<Company> findWithExpiredSubscriptions();
    
    List<Company> findInTrialPeriod();
    
    long count();
    
    long countActive();
    
    void deleteById(Long id);
    
    boolean existsByContactEmail(String contactEmail);
    
    boolean existsByUuid(String uuid);
}
