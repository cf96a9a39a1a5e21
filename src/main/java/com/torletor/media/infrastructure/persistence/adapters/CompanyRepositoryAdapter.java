package com.torletor.media.infrastructure.persistence.adapters;

import com.torletor.media.application.ports.out.CompanyRepositoryPort;
import com.torletor.media.domain.company.entities.Company;
import com.torletor.media.infrastructure.persistence.jpa.repositories.CompanyJpaRepository;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Only count, deleteById and existsByContactEmail reach CompanyJpaRepository. save throws, and
 * every other read returns empty, false or 0.
 */
@Component
@RequiredArgsConstructor
public class CompanyRepositoryAdapter implements CompanyRepositoryPort {
    
    private final CompanyJpaRepository jpaRepository;
    
    /**
     * Every call throws UnsupportedOperationException. A caller saving a Company gets an exception
     * rather than a silent no-op.
     */
    @Override
    public Company save(Company company) {
        // Not yet implemented with the new architecture
        throw new UnsupportedOperationException("Company save not yet implemented with new architecture");
    }
    
    @Override
    public Optional<Company> findById(Long id) {
        // Not yet implemented with the new architecture
        return Optional.empty();
    }
    
    @Override
    public Optional<Company> findByUuid(String uuid) {
        // Not yet implemented with the new architecture
        return Optional.empty();
    }
    
    @Override
    public Optional<Company> findByContactEmail(String email) {
        // Not yet implemented with the new architecture
        if (jpaRepository.existsByContactEmail(email)) {
            return Optional.empty();
        }
        return Optional.empty();
    }
    
    @Override
    public List<Company> findAllActive() {
        // Not yet implemented with the new architecture
        return List.of();
    }
    
    @Override
    public List<Company> findByPlanType(String planType) {
        // Not yet implemented with the new architecture
        return List.of();
    }
    
    @Override
    public List<Company> findWithExpiredSubscriptions() {
        // Not yet implemented with the new architecture
        return List.of();
    }
    
    @Override
    public List<Company> findInTrialPeriod() {
        // Not yet implemented with the new architecture
        return List.of();
    }
    
    /**
     * This is the real row count from the JPA repository. countActive, in contrast, always returns
     * 0, so the two cannot be compared.
     */
    @Override
    public long count() {
        return jpaRepository.count();
    }
    
    @Override
    public long countActive() {
        // Not yet implemented with the new architecture
        return 0L;
    }
    
    @Override
    public void deleteById(Long id) {
        jpaRepository.deleteById(id);
    }
    
    /**
     * Passes straight through to the JPA query, so this result reflects stored data.
     */
    @Override
    public boolean existsByContactEmail(String email) {
        return jpaRepository.existsByContactEmail(email);
    }
    
    @Override
    public boolean existsByUuid(String uuid) {
        // Not yet implemented with the new architecture
        return false;
    }
}
