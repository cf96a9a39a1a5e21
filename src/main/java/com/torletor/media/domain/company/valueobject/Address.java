package com.torletor.media.domain.company.valueobject;

/**
 * Postal address of a company; every part may be null.
 */
public record Address(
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
