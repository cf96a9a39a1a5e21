/*
 * Declares the company operations offered to callers: paged listing, paged search by a term, and
 * lookup, create, update and delete keyed by a String id, all exchanging CompanyDto.
 */
package com.torletor.media.application.service;

import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.CompanyDto;

public interface CompanyApplicationService {
    PageResponse<CompanyDto> getAllCompanies(int page, int size);
    CompanyDto getCompanyById(String id);
    CompanyDto createCompany(CompanyDto companyDto);
    CompanyDto updateCompany(String id, CompanyDto companyDto);
    void deleteCompany(String id);
    PageResponse<CompanyDto> searchCompanies(String searchTerm, int page, int size);
}
