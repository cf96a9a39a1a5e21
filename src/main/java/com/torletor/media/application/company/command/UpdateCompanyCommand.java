package com.torletor.media.application.company.command;

import com.torletor.media.domain.company.valueobject.Address;
import com.torletor.media.domain.company.valueobject.CompanyId;

/**
 * Phone and website replace the stored ones; every other null field keeps its stored value.
 */
public record UpdateCompanyCommand(
    CompanyId companyId,
    String email,
    String phoneNumber,
    String website,
    String cnpj,
    String logoUrl,
    String plan,
    Address address
) {}
