/*
 * Creates and saves a company from a CreateCompanyCommand and returns only the new company's id.
 * The handle method wraps the command's raw strings in value objects and rejects an email or CNPJ
 * already in the repository. It then resolves the plan name to a CompanyPlan constant and builds
 * the aggregate with Company.create, saving it inside one transaction.
 */
package com.torletor.media.application.company.handler.command;

import com.torletor.media.application.company.command.CreateCompanyCommand;
import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.repository.CompanyRepository;
import com.torletor.media.domain.company.valueobject.Address;
import com.torletor.media.domain.company.valueobject.Cnpj;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.shared.valueobject.Phone;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handler for CreateCompanyCommand that returns only the CompanyId.
 */
@Component("createCompanyCommandIdHandler")
public class CreateCompanyCommandIdHandler {
    
    private final CompanyRepository companyRepository;
    
    public CreateCompanyCommandIdHandler(CompanyRepository companyRepository) {
        this.companyRepository = companyRepository;
    }
    
    /**
     * IllegalArgumentException is unchecked, so Spring's default rule rolls back the transaction
     * shared by the lookups and the save.
     */
    @Transactional
    public CompanyId handle(CreateCompanyCommand command) {
        Email email = new Email(command.email());
        Cnpj cnpj = new Cnpj(command.cnpj());
        // Phone is optional: a null number leaves phone null instead of being wrapped.
        Phone phone = command.phoneNumber() != null ? new Phone(command.phoneNumber()) : null;
        
        Address address = null;
        // A street or a city alone is enough to build an address, and the other parts go in as
        // given, so a city-only command yields an Address whose other parts are null.
        if (command.street() != null || command.city() != null) {
            address = new Address(
                command.street(),
                command.number(),
                command.complement(),
                command.neighborhood(),
                command.city(),
                command.state(),
                command.postalCode(),
                command.country()
            );
        }
        
        // Email is checked before CNPJ, so a command that clashes on both reports the email.
        if (companyRepository.existsByEmail(email)) {
            throw new IllegalArgumentException("Email already exists: " + email.value());
        }
        
        // A company without a CNPJ clashes with none (the lookup would match every null CNPJ)
        if (cnpj.value() != null && !cnpj.value().isBlank() && companyRepository.existsByCnpj(cnpj)) {
            throw new IllegalArgumentException("CNPJ already exists: " + cnpj.value());
        }
        
        CompanyPlan companyPlan;
        try {
            // Upper-casing makes the match ignore letter case; a null plan throws
            // NullPointerException from toUpperCase, which this catch does not wrap.
            companyPlan = CompanyPlan.valueOf(command.plan().toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid company plan: " + command.plan(), e);
        }
        
        Company company = Company.create(
            command.companyName(),
            email,
            cnpj,
            phone,
            command.website(),
            command.activitySector(),
            companyPlan,
            address
        );
        
        // The id is read from the instance that save returns, not from the one built above.
        Company savedCompany = companyRepository.save(company);
        return savedCompany.getId();
    }
}
