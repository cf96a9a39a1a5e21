/*
 * Answers company reads by loading CompanyEntity rows and mapping them to Company aggregates. The
 * access-checked variants first load the requesting user. From that user's company id and type
 * they decide whether to delegate to the plain finders below or to return empty. Each call runs in
 * one read-only transaction, so the user lookup and the company lookup share the same persistence
 * context.
 */
package com.torletor.media.infrastructure.persistence.company.query;

import com.torletor.media.application.company.query.CompanyQueryService;
import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.company.valueobject.CompanyStatus;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.infrastructure.persistence.entity.UserEntity;
import com.torletor.media.infrastructure.persistence.mapper.CompanyEntityMapper;
import com.torletor.media.infrastructure.persistence.repository.CompanyEntityJpaRepository;
import com.torletor.media.infrastructure.persistence.repository.CompanyRepositoryImpl;
import com.torletor.media.infrastructure.persistence.repository.UserJpaRepository;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Query service for companies. The variants that take the requesting user's id answer only what
 * that user may see: a user sees its own company; a user whose type may manage companies
 * (UserType.canManageCompany) sees every company. A company out of reach yields empty.
 * Status and plan are named as in the domain (ATIVO, BASICO), in any letter case.
 */
@Service
@Transactional(readOnly = true)
public class CompanyQueryServiceImpl implements CompanyQueryService {

    private final CompanyEntityJpaRepository companyJpaRepository;
    private final CompanyEntityMapper companyEntityMapper;
    private final UserJpaRepository userJpaRepository;

    public CompanyQueryServiceImpl(
            CompanyEntityJpaRepository companyJpaRepository,
            CompanyEntityMapper companyEntityMapper,
            UserJpaRepository userJpaRepository) {
        this.companyJpaRepository = companyJpaRepository;
        this.companyEntityMapper = companyEntityMapper;
        this.userJpaRepository = userJpaRepository;
    }

    /**
     * An unknown user ends in empty before any company is read, and so does a user whose company
     * differs and whose type cannot manage companies. Otherwise a missing company also gives
     * empty.
     */
    public Optional<Company> findByIdWithSecurity(CompanyId companyId, Long requestingUserId) {
        return userJpaRepository.findById(requestingUserId)
                .filter(user -> companyId.value().equals(user.getCompanyId()) || canManageCompanies(user))
                .flatMap(user -> findById(companyId));
    }

    public Optional<Company> findOwnCompany(Long userId) {
        // Uses the company id stored on the user row. An unknown user gives empty without reading
        // companies.
        return userJpaRepository.findById(userId)
                .flatMap(user -> findById(CompanyId.of(user.getCompanyId())));
    }

    public Page<Company> findAllBySuperAdmin(Long userId, Pageable pageable) {
        // Page.empty keeps the caller's paging request, so a refused or unknown user gets an empty
        // page rather than an exception. That page cannot be told apart from a search with no
        // matches.
        return canManageCompanies(userId) ? findAll(pageable) : Page.empty(pageable);
    }

    public Page<Company> searchByNameAndSuperAdmin(String name, Long userId, Pageable pageable) {
        return canManageCompanies(userId) ? findByNameContaining(name, pageable) : Page.empty(pageable);
    }

    public Page<Company> findByStatusAndSuperAdmin(String status, Long userId, Pageable pageable) {
        return canManageCompanies(userId) ? findByStatus(status, pageable) : Page.empty(pageable);
    }

    public Page<Company> findByPlanAndSuperAdmin(String plan, Long userId, Pageable pageable) {
        return canManageCompanies(userId) ? findByPlan(plan, pageable) : Page.empty(pageable);
    }

    public boolean userBelongsToCompany(Long userId, Long companyId) {
        // Compares with equals on Long, so the boxed ids match by value. An unknown user gives
        // false.
        return userJpaRepository.findById(userId)
                .map(user -> companyId.equals(user.getCompanyId()))
                .orElse(false);
    }

    @Override
    public Optional<Company> findById(CompanyId companyId) {
        return companyJpaRepository.findById(companyId.value()).map(companyEntityMapper::toDomain);
    }

    @Override
    public Page<Company> findAll(Pageable pageable) {
        return companyJpaRepository.findAll(pageable).map(companyEntityMapper::toDomain);
    }

    @Override
    public Page<Company> findByNameContaining(String name, Pageable pageable) {
        return companyJpaRepository.findByNameContainingIgnoreCase(name, pageable)
                .map(companyEntityMapper::toDomain);
    }

    @Override
    public Page<Company> findByStatus(String status, Pageable pageable) {
        // Upper-cases before the lookup, so "ativo" becomes ATIVO and resolves to
        // CompanyStatus.ATIVO before mapping to the entity enum. A name with no matching constant
        // makes valueOf throw IllegalArgumentException.
        return companyJpaRepository.findByStatus(
                CompanyRepositoryImpl.mapToEntityStatus(CompanyStatus.valueOf(status.toUpperCase())), pageable)
                .map(companyEntityMapper::toDomain);
    }

    @Override
    public Page<Company> findByPlan(String plan, Pageable pageable) {
        // Same conversion as findByStatus: the plan name is upper-cased, resolved in CompanyPlan,
        // then mapped to the stored plan value.
        return companyJpaRepository.findByPlan(
                CompanyRepositoryImpl.mapToEntityPlan(CompanyPlan.valueOf(plan.toUpperCase())), pageable)
                .map(companyEntityMapper::toDomain);
    }

    @Override
    public boolean existsByEmail(String email) {
        return companyJpaRepository.existsByEmail(email);
    }

    @Override
    public boolean existsByName(String name) {
        return companyJpaRepository.existsByName(name);
    }

    private boolean canManageCompanies(Long userId) {
        // An unknown user id counts as lacking the right, so every SuperAdmin variant returns an
        // empty page for it.
        return userJpaRepository.findById(userId).map(this::canManageCompanies).orElse(false);
    }

    private boolean canManageCompanies(UserEntity user) {
        // Bridges the persisted user type to the domain UserType by constant name. A stored type
        // with no matching UserType constant makes valueOf throw.
        return UserType.valueOf(user.getType().name()).canManageCompany();
    }
}
