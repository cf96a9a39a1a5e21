/*
 * Update body in which every field may be null; email is checked for format only when present, and
 * the address arrives as one nested Address object.
 */
package com.torletor.media.interfaces.web.dto.company;

import com.torletor.media.domain.company.valueobject.Address;

import jakarta.validation.constraints.Email;

public record UpdateCompanyRequest(
    @Email(message = "Email must be valid")
    String email,

    String phoneNumber,
    String website,
    String cnpj,
    String logoUrl,
    String plan,
    Address address
) {
}
