/*
 * Runs creation and read-back inside the class-level transaction, so both succeed or roll back
 * together.
 */
package com.torletor.media.application.company.handler;

import com.torletor.media.application.company.command.CreateCompanyCommand;
import com.torletor.media.application.company.dto.CompanyResponseDto;
import com.torletor.media.application.company.handler.command.CreateCompanyCommandIdHandler;
import com.torletor.media.domain.company.repository.CompanyRepository;
import com.torletor.media.domain.company.valueobject.CompanyId;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Creates the company through CreateCompanyCommandIdHandler, then answers with the stored company.
 */
@Service
@Transactional
public class CreateCompanyCommandHandler {

    private final CreateCompanyCommandIdHandler createCompanyCommandIdHandler;
    private final CompanyRepository companyRepository;

    public CreateCompanyCommandHandler(CreateCompanyCommandIdHandler createCompanyCommandIdHandler,
                                       CompanyRepository companyRepository) {
        this.createCompanyCommandIdHandler = createCompanyCommandIdHandler;
        this.companyRepository = companyRepository;
    }

    public CompanyResponseDto handle(CreateCompanyCommand command) {
        // The id handler does the actual creation; this handler only reads back the result.
        CompanyId companyId = createCompanyCommandIdHandler.handle(command);
        // orElseThrow without an argument throws NoSuchElementException if the new id is not
        // found. Being a runtime exception, it rolls back the transaction and undoes the creation.
        return companyRepository.findById(companyId).map(CompanyResponseDto::new).orElseThrow();
    }
}
