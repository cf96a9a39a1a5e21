package com.torletor.media.infrastructure.persistence.mapper;

import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.valueobject.Address;
import com.torletor.media.domain.company.valueobject.Cnpj;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.company.valueobject.CompanyStatus;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.shared.valueobject.Phone;
import com.torletor.media.infrastructure.persistence.entity.CompanyEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyPlanEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyStatusEntity;
import com.torletor.media.infrastructure.persistence.repository.CompanyEntityJpaRepository;
import com.torletor.media.infrastructure.persistence.repository.CompanyRepositoryImpl;

import org.springframework.stereotype.Component;

/**
 * Maps the Company aggregate to its row and back. The aggregate knows nothing of the hierarchy, so
 * a saved company is copied onto its loaded row and the branch columns keep their values.
 */
@Component
public class CompanyEntityMapper {

    /**
     * Used only to load the current row in toEntity, so every conversion of a stored company costs
     * one lookup by id.
     */
    private final CompanyEntityJpaRepository companyJpaRepository;

    public CompanyEntityMapper(CompanyEntityJpaRepository companyJpaRepository) {
        this.companyJpaRepository = companyJpaRepository;
    }

    public CompanyEntity toEntity(Company company) {
        // The entity's id is never set in this method; it comes only from the loaded row. A
        // company whose id has no row therefore yields an entity with no id.
        CompanyEntity entity = company.getId() == null ? new CompanyEntity()
                : companyJpaRepository.findById(company.getId().value()).orElseGet(CompanyEntity::new);
        String cnpj = company.getCnpj() != null ? company.getCnpj().value() : null;
        // An absent address becomes one of all nulls, so saving clears the eight address columns
        // instead of keeping the old values from the loaded row.
        Address address = company.getAddress() != null ? company.getAddress()
                : new Address(null, null, null, null, null, null, null, null);
        entity.setName(company.getName());
        // A blank CNPJ is stored as none, so it can't clash with another company's
        entity.setCnpj(cnpj == null || cnpj.isBlank() ? null : cnpj);
        entity.setStateRegistration(company.getStateRegistration());
        // Email has no null check, so a company without one throws here.
        entity.setEmail(company.getEmail().value());
        entity.setPhone(company.getPhone() != null ? company.getPhone().value() : null);
        entity.setWebsite(company.getWebsite());
        entity.setLogoUrl(company.getLogoUrl());
        entity.setActivitySector(company.getActivitySector());
        entity.setPlan(CompanyRepositoryImpl.mapToEntityPlan(company.getActivePlan()));
        entity.setStatus(CompanyRepositoryImpl.mapToEntityStatus(company.getStatus()));
        entity.setSocialAccountsLimit(company.getSocialAccountsLimit());
        entity.setMonthlyPostsLimit(company.getMonthlyPostsLimit());
        entity.setRegistrationDate(company.getRegistrationDate());
        entity.setExpirationDate(company.getExpirationDate());
        entity.setDeleted(company.isDeleted());
        entity.setAddressStreet(address.street());
        entity.setAddressNumber(address.number());
        entity.setAddressComplement(address.complement());
        entity.setAddressNeighborhood(address.neighborhood());
        entity.setAddressCity(address.city());
        entity.setAddressState(address.state());
        entity.setAddressZipCode(address.postalCode());
        entity.setAddressCountry(address.country());
        entity.setCreatedAt(company.getCreatedAt());
        entity.setUpdatedAt(company.getUpdatedAt());
        return entity;
    }

    public Company toDomain(CompanyEntity entity) {
        // The address comes back only when street or city is set. A row with just a zip code reads
        // as no address, and saving that company again then clears the zip code through toEntity.
        Address address = entity.getAddressStreet() != null || entity.getAddressCity() != null
                ? new Address(entity.getAddressStreet(), entity.getAddressNumber(), entity.getAddressComplement(),
                        entity.getAddressNeighborhood(), entity.getAddressCity(), entity.getAddressState(),
                        entity.getAddressZipCode(), entity.getAddressCountry())
                : null;
        // toEntity never writes a blank CNPJ, so a null column means no CNPJ and anything else
        // goes to Cnpj.of. Phone is handled the same way, while email is wrapped with no check.
        return Company.reconstruct(
                CompanyId.of(entity.getId()),
                entity.getName(),
                entity.getCnpj() != null ? Cnpj.of(entity.getCnpj()) : null,
                entity.getStateRegistration(),
                entity.getPhone() != null ? new Phone(entity.getPhone()) : null,
                new Email(entity.getEmail()),
                address,
                entity.getLogoUrl(),
                entity.getWebsite(),
                entity.getActivitySector(),
                toDomainPlan(entity.getPlan()),
                entity.getSocialAccountsLimit(),
                entity.getMonthlyPostsLimit(),
                entity.getRegistrationDate(),
                entity.getExpirationDate(),
                toDomainStatus(entity.getStatus()),
                entity.isDeleted(),
                entity.getCreatedAt(),
                entity.getUpdatedAt());
    }

    // FREE has no plan in the domain
    private CompanyPlan toDomainPlan(CompanyPlanEntity plan) {
        return switch (plan) {
            case FREE -> null;
            case BASIC -> CompanyPlan.BASICO;
            case PREMIUM -> CompanyPlan.PREMIUM;
            case ENTERPRISE -> CompanyPlan.ENTERPRISE;
        };
    }

    // The reverse of CompanyRepositoryImpl.mapToEntityStatus, which stores CANCELADO as PENDING
    private CompanyStatus toDomainStatus(CompanyStatusEntity status) {
        return switch (status) {
            case ACTIVE -> CompanyStatus.ATIVO;
            case INACTIVE -> CompanyStatus.INATIVO;
            case SUSPENDED -> CompanyStatus.SUSPENSO;
            // Any PENDING row, whatever wrote it, reads as CANCELADO.
            case PENDING -> CompanyStatus.CANCELADO;
        };
    }
}
