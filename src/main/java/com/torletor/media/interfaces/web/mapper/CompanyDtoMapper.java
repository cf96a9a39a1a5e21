/*
 * Stateless Spring bean that converts company web DTOs into application commands and a Company
 * into its response. Values are copied by position, with no validation or defaults added.
 */
package com.torletor.media.interfaces.web.mapper;

import com.torletor.media.application.company.command.CreateCompanyCommand;
import com.torletor.media.application.company.command.UpdateCompanyCommand;
import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.interfaces.web.dto.company.CompanyResponse;
import com.torletor.media.interfaces.web.dto.company.CreateCompanyRequest;
import com.torletor.media.interfaces.web.dto.company.UpdateCompanyRequest;

import org.springframework.stereotype.Component;

@Component
public class CompanyDtoMapper {

    /**
     * Arguments are positional, and all fifteen are Strings, so the order must track the
     * CreateCompanyCommand constructor exactly. Swapping city and state, for example, would still
     * compile.
     */
    public CreateCompanyCommand toCreateCommand(CreateCompanyRequest request) {
        return new CreateCompanyCommand(
            request.name(), request.email(), request.cnpj(), request.phoneNumber(), request.website(),
            request.activitySector(), request.plan(), request.street(), request.number(), request.complement(),
            request.neighborhood(), request.city(), request.state(), request.postalCode(), request.country());
    }

    /**
     * The id comes from the caller, not the body, since the body has no id field. Null body fields
     * pass through unchanged for the command to interpret.
     */
    public UpdateCompanyCommand toUpdateCommand(CompanyId companyId, UpdateCompanyRequest request) {
        return new UpdateCompanyCommand(
            companyId, request.email(), request.phoneNumber(), request.website(), request.cnpj(),
            request.logoUrl(), request.plan(), request.address());
    }

    public CompanyResponse toResponse(Company company) {
        return new CompanyResponse(company);
    }
}
