/*
 * Carries the input for creating a company, with every value, each address part included, as a
 * plain String.
 */
package com.torletor.media.application.company.command;

public record CreateCompanyCommand(
    String companyName,
    String email,
    String cnpj,
    String phoneNumber,
    String website,
    String activitySector,
    String plan,
    String street,
    String number,
    String complement,
    String neighborhood,
    String city,
    String state,
    String postalCode,
    String country
) {}
