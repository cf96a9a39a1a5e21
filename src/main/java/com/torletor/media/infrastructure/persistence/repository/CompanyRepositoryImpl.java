/*
 * Implements the domain CompanyRepository on top of CompanyEntityJpaRepository, with
 * CompanyEntityMapper converting each entity to and from the Company aggregate. Value objects such
 * as CompanyId, Email and Cnpj are unwrapped with value() before querying. Domain status and plan
 * enums are converted by two public static mappers that other classes can call too. None of the
 * queries here are restricted by an authenticated company or user.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.repository.CompanyRepository;
import com.torletor.media.domain.company.valueobject.Cnpj;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.company.valueobject.CompanyStatus;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.infrastructure.persistence.entity.CompanyEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyPlanEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyStatusEntity;
import com.torletor.media.infrastructure.persistence.mapper.CompanyEntityMapper;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class CompanyRepositoryImpl implements CompanyRepository {

    /**
     * Source of all queries; every method here goes through it.
     */
    private final CompanyEntityJpaRepository companyJpaRepository;
    /**
     * Converts both ways; save uses both directions in one call.
     */
    private final CompanyEntityMapper companyEntityMapper;

    /**
     * Constructor injection; both dependencies are final and set once.
     */
    public CompanyRepositoryImpl(
            CompanyEntityJpaRepository companyJpaRepository,
            CompanyEntityMapper companyEntityMapper) {
        this.companyJpaRepository = companyJpaRepository;
        this.companyEntityMapper = companyEntityMapper;
    }

    @Override
    public Company save(Company company) {
        // The aggregate becomes an entity before saving, and the returned aggregate is rebuilt
        // from the entity that the JPA save returns.
        CompanyEntity entity = companyEntityMapper.toEntity(company);
        CompanyEntity savedEntity = companyJpaRepository.save(entity);
        return companyEntityMapper.toDomain(savedEntity);
    }

    @Override
    public Optional<Company> findById(CompanyId id) {
        // The id value object is unwrapped with value(); no row gives an empty Optional.
        return companyJpaRepository.findById(id.value())
                .map(companyEntityMapper::toDomain);
    }

    @Override
    public Optional<Company> findByEmail(Email email) {
        // Email is unwrapped to its string before the lookup.
        return companyJpaRepository.findByEmail(email.value())
                .map(companyEntityMapper::toDomain);
    }

    @Override
    public Optional<Company> findByCnpj(Cnpj cnpj) {
        // CNPJ is unwrapped the same way, so the stored format must match what value() returns.
        return companyJpaRepository.findByCnpj(cnpj.value())
                .map(companyEntityMapper::toDomain);
    }

    @Override
    public boolean existsByEmail(Email email) {
        // Existence query on the unwrapped email; nothing is loaded or mapped.
        return companyJpaRepository.existsByEmail(email.value());
    }

    @Override
    public boolean existsByCnpj(Cnpj cnpj) {
        return companyJpaRepository.existsByCnpj(cnpj.value());
    }

    @Override
    public List<Company> findByStatus(CompanyStatus status) {
        // The domain status is converted first, for example ATIVO becomes ACTIVE.
        return companyJpaRepository.findByStatus(mapToEntityStatus(status)).stream()
                .map(companyEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * The JPA repository's plan query is paged only, so every company is loaded and compared in memory, and
     * cost grows with the whole table. Using == is valid because both sides are enum constants.
     */
    @Override
    public List<Company> findByPlan(CompanyPlan plan) {
        // Filters all companies in memory by plan
        return companyJpaRepository.findAll().stream()
                .filter(entity -> entity.getPlan() == mapToEntityPlan(plan))
                .map(companyEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Company> findActiveCompanies() {
        // Uses the entity constant directly, giving the same rows as findByStatus(ATIVO).
        return companyJpaRepository.findByStatus(CompanyStatusEntity.ACTIVE).stream()
                .map(companyEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Company> findByActivitySector(String activitySector) {
        // The sector string is passed through unchanged, so matching is exact.
        return companyJpaRepository.findByActivitySector(activitySector).stream()
                .map(companyEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public void delete(CompanyId id) {
        // Deletes by the raw id.
        companyJpaRepository.deleteById(id.value());
    }

    @Override
    public long countCompanies() {
        // Counts all companies in the table.
        return companyJpaRepository.count();
    }

    @Override
    public long countActiveCompanies() {
        // Counted in the database, unlike countByPlan.
        return companyJpaRepository.countByStatus(CompanyStatusEntity.ACTIVE);
    }

    @Override
    public long countByPlan(CompanyPlan plan) {
        // Loads every company and compares plans in memory; mapToEntityPlan runs again for each
        // row, for example BASICO becomes BASIC each time.
        return companyJpaRepository.findAll().stream()
                .filter(entity -> entity.getPlan() == mapToEntityPlan(plan))
                .count();
    }

    /**
     * The switch expression must cover every CompanyStatus constant, so adding one fails
     * compilation until it is mapped; a null status throws NullPointerException.
     */
    public static CompanyStatusEntity mapToEntityStatus(CompanyStatus status) {
        return switch (status) {
            case ATIVO -> CompanyStatusEntity.ACTIVE;
            case INATIVO -> CompanyStatusEntity.INACTIVE;
            case SUSPENSO -> CompanyStatusEntity.SUSPENDED;
            case CANCELADO -> CompanyStatusEntity.PENDING;
        };
    }

    /**
     * Example: PREMIUM maps to PREMIUM and BASICO to BASIC; like the status mapper it is
     * exhaustive and throws NullPointerException on null.
     */
    public static CompanyPlanEntity mapToEntityPlan(CompanyPlan plan) {
        return switch (plan) {
            case BASICO -> CompanyPlanEntity.BASIC;
            case PREMIUM -> CompanyPlanEntity.PREMIUM;
            case ENTERPRISE -> CompanyPlanEntity.ENTERPRISE;
        };
    }
}
