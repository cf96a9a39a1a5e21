/*
 * Copies a Company's state into immutable fields once, in the constructor, unwrapping value
 * objects to plain values where the aggregate holds them. Lombok adds only getters, so the object
 * cannot be changed after it is made.
 */
package com.torletor.media.application.company.dto;

import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.valueobject.Address;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.company.valueobject.CompanyStatus;

import java.time.LocalDateTime;

import lombok.Getter;

/**
 * Response DTO for Company operations: the company's state as the aggregate holds it.
 */
@Getter
public class CompanyResponseDto {

    private final Long id;
    private final String name;
    private final String cnpj;
    private final String stateRegistration;
    private final String email;
    private final String phone;
    private final Address address;
    private final String logoUrl;
    private final String website;
    private final String activitySector;
    private final CompanyPlan plan;
    private final CompanyStatus status;
    private final Integer socialAccountsLimit;
    private final Integer monthlyPostsLimit;
    private final LocalDateTime registrationDate;
    private final LocalDateTime expirationDate;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;

    public CompanyResponseDto(Company company) {
        // The id and email are unwrapped without a null check, so a company lacking either makes
        // the constructor throw NullPointerException.
        this.id = company.getId().value();
        this.name = company.getName();
        // CNPJ and phone are optional: a missing one becomes null instead of throwing.
        this.cnpj = company.getCnpj() != null ? company.getCnpj().value() : null;
        this.stateRegistration = company.getStateRegistration();
        this.email = company.getEmail().value();
        this.phone = company.getPhone() != null ? company.getPhone().value() : null;
        // The address is kept as the domain Address object rather than flattened into Strings.
        this.address = company.getAddress();
        this.logoUrl = company.getLogoUrl();
        this.website = company.getWebsite();
        this.activitySector = company.getActivitySector();
        // Filled from getActivePlan, so it shows whatever the aggregate reports as the active
        // plan.
        this.plan = company.getActivePlan();
        this.status = company.getStatus();
        this.socialAccountsLimit = company.getSocialAccountsLimit();
        this.monthlyPostsLimit = company.getMonthlyPostsLimit();
        this.registrationDate = company.getRegistrationDate();
        this.expirationDate = company.getExpirationDate();
        this.createdAt = company.getCreatedAt();
        this.updatedAt = company.getUpdatedAt();
    }
}
