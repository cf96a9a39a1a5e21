/*
 * Validated CPF. Non-digits are stripped only for the check, and the trimmed original is stored,
 * so "123.456.789-09" and "12345678909" are different records.
 */
package com.torletor.media.domain.user.valueobject;

/**
 * Brazilian taxpayer number (CPF), kept as given (trimmed); its 11 digits must carry valid check digits.
 */
public record Cpf(String value) {

    public Cpf {
        // A null value becomes an empty digit string, so it fails the length test instead of
        // reaching value.trim().
        String digits = value == null ? "" : value.replaceAll("\\D", "");
        // Numbers with one repeated digit, such as 11111111111, are rejected even though their
        // check digits work out.
        if (digits.length() != 11 || digits.matches("(\\d)\\1{10}")
                || checkDigit(digits, 9) != digits.charAt(9) - '0' || checkDigit(digits, 10) != digits.charAt(10) - '0') {
            throw new IllegalArgumentException("Invalid CPF: " + value);
        }
        value = value.trim();
    }

    private static int checkDigit(String digits, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * (length + 1 - i);
        }
        int remainder = sum % 11;
        // Weights run from length + 1 down to 2. For 12345678909 the first sum is 210 with
        // remainder 1, giving digit 0; the second sum is 255 with remainder 2, giving 11 − 2 = 9.
        return remainder < 2 ? 0 : 11 - remainder;
    }

    @Override
    public String toString() {
        return value;
    }
}
