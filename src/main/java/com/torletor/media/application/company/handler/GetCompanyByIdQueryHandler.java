/*
 * Looks up one company by id in a read-only transaction and maps it to CompanyResponseDto. A
 * missing company gives an empty Optional rather than an exception, which leaves the caller to
 * decide how to answer.
 */
package com.torletor.media.application.company.handler;

import com.torletor.media.application.company.dto.CompanyResponseDto;
import com.torletor.media.application.company.query.GetCompanyByIdQuery;
import com.torletor.media.domain.company.repository.CompanyRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GetCompanyByIdQueryHandler {

    private final CompanyRepository companyRepository;

    public GetCompanyByIdQueryHandler(CompanyRepository companyRepository) {
        this.companyRepository = companyRepository;
    }

    public Optional<CompanyResponseDto> handle(GetCompanyByIdQuery query) {
        return companyRepository.findById(query.companyId()).map(CompanyResponseDto::new);
    }
}
