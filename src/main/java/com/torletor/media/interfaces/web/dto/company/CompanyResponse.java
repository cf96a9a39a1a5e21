/*
 * Adds no fields or logic of its own, so any change to the response shape belongs in
 * CompanyResponseDto, which reads the Company in its constructor.
 */
package com.torletor.media.interfaces.web.dto.company;

import com.torletor.media.application.company.dto.CompanyResponseDto;
import com.torletor.media.domain.company.aggregate.Company;

/**
 * The company as the web API shows it: the same fields as the application's CompanyResponseDto.
 */
public class CompanyResponse extends CompanyResponseDto {

    public CompanyResponse(Company company) {
        super(company);
    }
}
