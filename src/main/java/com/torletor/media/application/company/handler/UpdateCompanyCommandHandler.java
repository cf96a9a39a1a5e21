/*
 * Loads the company first and fails with BusinessRuleViolationException if it is absent. Contact
 * info is always passed on, while CNPJ, address, logo and plan are applied only when present.
 */
package com.torletor.media.application.company.handler;

import com.torletor.media.application.company.command.UpdateCompanyCommand;
import com.torletor.media.application.company.dto.CompanyResponseDto;
import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.repository.CompanyRepository;
import com.torletor.media.domain.company.valueobject.Cnpj;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.shared.valueobject.Phone;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Applies the command through the aggregate's own operations and saves it in one transaction.
 */
@Service
@Transactional
public class UpdateCompanyCommandHandler {

    private final CompanyRepository companyRepository;

    public UpdateCompanyCommandHandler(CompanyRepository companyRepository) {
        this.companyRepository = companyRepository;
    }

    public CompanyResponseDto handle(UpdateCompanyCommand command) {
        Company company = companyRepository.findById(command.companyId())
            .orElseThrow(() -> new BusinessRuleViolationException(
                "Company not found with ID: " + command.companyId()));

        // Called on every update. Phone and email are wrapped in their value objects only when
        // given, so their own checks run only then. The website goes through raw, possibly null.
        company.updateContactInfo(
            command.phoneNumber() != null ? new Phone(command.phoneNumber()) : null,
            command.email() != null ? new Email(command.email()) : null,
            command.website());
        if (command.cnpj() != null) {
            company.setCnpj(new Cnpj(command.cnpj()));
        }
        if (command.address() != null) {
            company.setAddress(command.address());
        }
        if (command.logoUrl() != null) {
            company.setLogo(command.logoUrl());
        }
        if (command.plan() != null) {
            // The plan name is upper-cased before CompanyPlan.valueOf, so "basic" is looked up as
            // "BASIC". A name with no matching constant throws IllegalArgumentException, and the
            // transaction rolls back.
            company.upgradePlan(CompanyPlan.valueOf(command.plan().toUpperCase()));
        }

        // The response is built from the instance that save returns, not from the one loaded
        // above.
        return new CompanyResponseDto(companyRepository.save(company));
    }
}
