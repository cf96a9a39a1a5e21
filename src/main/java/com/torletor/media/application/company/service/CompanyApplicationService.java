package com.torletor.media.application.company.service;

import com.torletor.media.application.company.command.CreateCompanyCommand;
import com.torletor.media.application.company.command.UpdateCompanyCommand;
import com.torletor.media.application.company.dto.CompanyResponseDto;
import com.torletor.media.application.company.handler.CreateCompanyCommandHandler;
import com.torletor.media.application.company.handler.GetCompanyByIdQueryHandler;
import com.torletor.media.application.company.handler.UpdateCompanyCommandHandler;
import com.torletor.media.application.company.query.GetCompanyByIdQuery;
import com.torletor.media.domain.company.valueobject.CompanyId;

import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Company application service.
 * 
 * Delegates company use cases to the corresponding command and query handlers.
 */
@Service
public class CompanyApplicationService {
    
    /**
     * All three handlers come through the constructor, and this service keeps no other state.
     */
    private final CreateCompanyCommandHandler createCompanyCommandHandler;
    private final UpdateCompanyCommandHandler updateCompanyCommandHandler;
    private final GetCompanyByIdQueryHandler getCompanyByIdQueryHandler;
    
    /**
     * Creates a new CompanyApplicationService with the specified dependencies.
     * 
     * @param createCompanyCommandHandler the create company command handler
     * @param updateCompanyCommandHandler the update company command handler
     * @param getCompanyByIdQueryHandler the get company by ID query handler
     */
    public CompanyApplicationService(CreateCompanyCommandHandler createCompanyCommandHandler,
                                   UpdateCompanyCommandHandler updateCompanyCommandHandler,
                                   GetCompanyByIdQueryHandler getCompanyByIdQueryHandler) {
        // The references are stored as given; no null check is made on any handler.
        this.createCompanyCommandHandler = createCompanyCommandHandler;
        this.updateCompanyCommandHandler = updateCompanyCommandHandler;
        this.getCompanyByIdQueryHandler = getCompanyByIdQueryHandler;
    }
    
    /**
     * Creates a new company through the application layer.
     * 
     * @param command the create company command
     * @return CompanyResponseDto representing the created company
     */
    public CompanyResponseDto createCompany(CreateCompanyCommand command) {
        // Any validation or transaction comes from the handler; this method only forwards the
        // command and returns the handler's result.
        return createCompanyCommandHandler.handle(command);
    }
    
    /**
     * Updates a company through the application layer.
     * 
     * @param command the update company command
     * @return CompanyResponseDto representing the updated company
     */
    public CompanyResponseDto updateCompany(UpdateCompanyCommand command) {
        // Forwards unchanged, so update semantics such as which null fields are ignored are
        // defined by the handler alone.
        return updateCompanyCommandHandler.handle(command);
    }
    
    /**
     * Gets a company by ID through the application layer.
     * 
     * @param companyId the company ID
     * @return Optional containing CompanyResponseDto if found
     */
    public Optional<CompanyResponseDto> getCompanyById(CompanyId companyId) {
        // The ID is wrapped in a query record that has no null check, so a null ID reaches the
        // handler as is.
        return getCompanyByIdQueryHandler.handle(new GetCompanyByIdQuery(companyId));
    }
}
