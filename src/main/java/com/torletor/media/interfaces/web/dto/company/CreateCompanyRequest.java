/*
 * Body for creating a company. Only name, email and plan are validated, and name must be 2 to 200
 * characters. The cnpj, contact and flat address fields are free text, possibly null, and are
 * passed unchanged into CreateCompanyCommand by CompanyDtoMapper.
 */
package com.torletor.media.interfaces.web.dto.company;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

public record CreateCompanyRequest(
    @NotBlank(message = "Company name is required")
    @Size(min = 2, max = 200, message = "Company name must have 2 to 200 characters")
    String name,

    @NotBlank(message = "Email is required")
    @Email(message = "Email must be valid")
    String email,

    String cnpj,
    String phoneNumber,
    String website,
    String activitySector,

    @NotBlank(message = "Plan is required")
    String plan,

    String street,
    String number,
    String complement,
    String neighborhood,
    String city,
    String state,
    String postalCode,
    String country
) {
}
