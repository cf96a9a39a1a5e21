/*
 * Wraps a CNPJ string in the punctuated form 00.000.000/0000-00, trimming it and rejecting any
 * non-blank value whose shape does not match with InvalidCnpjException. Null or blank input is
 * accepted and kept as given, so a Cnpj may hold no number. getDigitsOnly strips the punctuation,
 * and toString returns the stored value.
 */
package com.torletor.media.domain.company.valueobject;

import com.torletor.media.domain.shared.exception.DomainException;

import java.util.regex.Pattern;

public record Cnpj(String value) {

    private static final Pattern CNPJ_PATTERN =
        Pattern.compile("^\\d{2}\\.\\d{3}\\.\\d{3}/\\d{4}-\\d{2}$");

    private static final Pattern NON_DIGIT = Pattern.compile("\\D");

    /**
     * Reassigning the parameter makes the record store the trimmed text, e.g. " 12.345.678/0001-90
     * " is kept as "12.345.678/0001-90".
     */
    public Cnpj {
        if (value != null && !value.trim().isEmpty()) {
            String cleanValue = value.trim();
            if (!isValid(cleanValue)) {
                throw new InvalidCnpjException("Invalid CNPJ format: " + value);
            }
            value = cleanValue;
        }
    }

    public static Cnpj of(String value) {
        return new Cnpj(value);
    }

    /**
     * Example: "12.345.678/0001-90" yields "12345678000190"; a null value stays null.
     */
    public String getDigitsOnly() {
        if (value == null) {
            return null;
        }
        return NON_DIGIT.matcher(value).replaceAll("");
    }

    private static boolean isValid(String cnpj) {
        if (cnpj == null || cnpj.trim().isEmpty()) {
            // Blank input counts as valid here, matching the constructor, which lets null and
            // blank through unchanged.
            return true;
        }

        if (!CNPJ_PATTERN.matcher(cnpj).matches()) {
            return false;
        }

        // Additional validation could include check digits validation
        String digits = NON_DIGIT.matcher(cnpj).replaceAll("");
        return digits.length() == 14;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Extends DomainException, so handlers catching that type also receive CNPJ format failures.
     */
    public static class InvalidCnpjException extends DomainException {
        public InvalidCnpjException(String message) {
            super(message);
        }
    }
}
