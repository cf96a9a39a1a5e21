/*
 * Creates a company inside one Spring transaction. The command is validated, a duplicate contact
 * email is refused, Company.create builds the entity, an optional trimmed website is set, and the
 * repository port saves it. Rejections are unchecked IllegalArgumentExceptions, which also roll
 * the transaction back under Spring's default rules.
 */
package com.torletor.media.application.usecases.company;

import com.torletor.media.application.ports.out.CompanyRepositoryPort;
import com.torletor.media.domain.company.entities.Company;
import com.torletor.media.domain.company.valueobjects.CompanyPlan;

import java.time.ZoneId;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Use case for creating a new company
 * Implements business logic for company creation
 */
@Service
@Transactional
@RequiredArgsConstructor
public class CreateCompanyUseCase {
    
    private final CompanyRepositoryPort companyRepository;
    
    /**
     * Validation runs before the duplicate check, so a null or blank email is rejected with a
     * clear message before it reaches the repository.
     */
    public CreateCompanyResult execute(CreateCompanyCommand command) {
        // Validate input
        validateCreateCompanyCommand(command);
        
        // Check if company already exists
        if (companyRepository.existsByContactEmail(command.contactEmail())) {
            throw new IllegalArgumentException("Company with this email already exists");
        }
        
        // Create company
        Company company = Company.create(
            command.name(),
            command.description(),
            command.contactEmail(),
            command.planType(),
            command.timezone(),
            command.language()
        );
        
        // Set website URL if provided
        if (command.websiteUrl() != null && !command.websiteUrl().trim().isEmpty()) {
            // A null, empty or whitespace-only URL leaves the website unset; otherwise the trimmed
            // value is stored, so "  abc  " is saved as "abc".
            company.setWebsiteUrl(command.websiteUrl().trim());
        }
        
        // Save company
        Company savedCompany = companyRepository.save(company);
        
        return new CreateCompanyResult(
            savedCompany.getCompanyUuid(),
            savedCompany.getName(),
            savedCompany.getContactEmail(),
            savedCompany.getPlan().getPlanType(),
            savedCompany.isInTrial()
        );
    }
    
    /**
     * Checks run in order and the first failure throws. Presence checks come before the format
     * checks, so isValidTimezone and isValidLanguage never receive null. The description and
     * website URL are not checked here.
     */
    private void validateCreateCompanyCommand(CreateCompanyCommand command) {
        if (command.name() == null || command.name().trim().isEmpty()) {
            throw new IllegalArgumentException("Company name is required");
        }
        
        if (command.contactEmail() == null || command.contactEmail().trim().isEmpty()) {
            throw new IllegalArgumentException("Contact email is required");
        }
        
        if (command.planType() == null) {
            throw new IllegalArgumentException("Plan type is required");
        }
        
        if (command.timezone() == null || command.timezone().trim().isEmpty()) {
            throw new IllegalArgumentException("Timezone is required");
        }
        
        if (command.language() == null || command.language().trim().isEmpty()) {
            throw new IllegalArgumentException("Language is required");
        }
        
        // Validate timezone format
        if (!isValidTimezone(command.timezone())) {
            throw new IllegalArgumentException("Invalid timezone format");
        }
        
        // Validate language format (ISO 639-1)
        if (!isValidLanguage(command.language())) {
            throw new IllegalArgumentException("Invalid language format");
        }
    }
    
    private boolean isValidTimezone(String timezone) {
        try {
            // ZoneId.of accepts region ids such as Europe/Paris and offsets such as +02:00 or Z.
            // Anything else throws, and the catch turns that into a false result.
            ZoneId.of(timezone);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The value must be exactly two lowercase ASCII letters: "en" passes, while "EN", "eng",
     * "en-US" or " en" fail, because the value is not trimmed first.
     */
    private boolean isValidLanguage(String language) {
        // Simple validation for ISO 639-1 language codes
        return language.matches("^[a-z]{2}$");
    }
    
    // Command and Result records
    public record CreateCompanyCommand(
        String name,
        String description,
        String contactEmail,
        CompanyPlan.PlanType planType,
        String timezone,
        String language,
        String websiteUrl
    ) {}
    
    public record CreateCompanyResult(
        String companyUuid,
        String name,
        String contactEmail,
        CompanyPlan.PlanType planType,
        boolean isInTrial
    ) {}
}
