package com.torletor.media.domain.user;

import com.torletor.media.domain.shared.BaseValueObject;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Brazilian individual taxpayer number (CPF) value object.
 * Implements the official CPF validation algorithm.
 *
 * Features:
 * - CPF validation algorithm
 * - Automatic formatting
 * - Regional code extraction
 * - Check digit validation
 * - Masked representation for security
 */
public final class Cpf extends BaseValueObject {

    private static final Pattern CPF_PATTERN = Pattern.compile("\\d{11}");

    private static final int[] WEIGHT_1 = {10, 9, 8, 7, 6, 5, 4, 3, 2};
    private static final int[] WEIGHT_2 = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

    private final String value;

    /**
     * Constructor that validates and normalizes the CPF.
     *
     * @param value CPF string (with or without formatting)
     * @throws IllegalArgumentException if CPF is invalid
     */
    public Cpf(String value) {
        validateNotNull(value, "CPF");

        // Remove every non-digit character
        String cleanValue = value.replaceAll("\\D", "");
        // Only digits are stored, so "111.444.777-35" and "11144477735" give equal objects.
        // Letters are dropped too, and validate then requires exactly 11 digits.
        this.value = cleanValue;

        validate();
    }

    @Override
    public void validate() {
        if (!CPF_PATTERN.matcher(value).matches()) {
            throw new IllegalArgumentException("CPF must contain exactly 11 digits");
        }

        // Validate that it's not a sequence of identical numbers
        if (value.matches("(\\d)\\1{10}")) {
            // This separate check is needed because such sequences pass the check-digit
            // arithmetic: for 11111111111 both computed digits are 1.
            throw new IllegalArgumentException("CPF cannot have all identical digits");
        }

        // Validate check digits
        if (!isValidCheckDigits()) {
            throw new IllegalArgumentException("Invalid CPF check digits");
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Formatted representation of the CPF (XXX.XXX.XXX-XX).
     */
    public String getFormatted() {
        return String.format("%s.%s.%s-%s",
                value.substring(0, 3),
                value.substring(3, 6),
                value.substring(6, 9),
                value.substring(9, 11));
    }

    /**
     * Extract the regional code from the CPF (9th digit).
     *
     * @return Regional code (0-9)
     */
    public int getRegionCode() {
        // The ninth digit, at index 8.
        return Character.getNumericValue(value.charAt(8));
    }

    /**
     * Return the region name based on the regional code.
     */
    public String getRegionName() {
        int region = getRegionCode();
        return switch (region) {
            case 0 -> "Rio Grande do Sul";
            case 1 -> "Distrito Federal, Goi\u00e1s, Mato Grosso, Mato Grosso do Sul, Tocantins";
            case 2 -> "Par\u00e1, Amazonas, Acre, Amap\u00e1, Rond\u00f4nia, Roraima";
            case 3 -> "Cear\u00e1, Maranh\u00e3o, Piau\u00ed";
            case 4 -> "Pernambuco, Rio Grande do Norte, Para\u00edba, Alagoas";
            case 5 -> "Bahia, Sergipe";
            case 6 -> "Minas Gerais";
            case 7 -> "Rio de Janeiro, Esp\u00edrito Santo";
            case 8 -> "S\u00e3o Paulo";
            case 9 -> "Paran\u00e1, Santa Catarina";
            default -> "Unknown";
        };
    }

    /**
     * Check digits of the CPF (last two digits).
     */
    public String getCheckDigits() {
        return value.substring(9, 11);
    }

    /**
     * Masked representation might be used for logs.
     * Shows only the third group of digits and the check digits.
     */
    public String getMasked() {
        // Keeps only digits 7 to 11, e.g. "***.***.777-35", whereas toString returns the full
        // formatted number.
        return "***.***." + value.substring(6, 9) + "-" + value.substring(9, 11);
    }

    /**
     * Create a CPF from a formatted string.
     */
    public static Cpf fromFormatted(String formattedCpf) {
        return new Cpf(formattedCpf);
    }

    /**
     * Check whether a string can be turned into a valid CPF without throwing.
     */
    public static boolean isValid(String cpfString) {
        try {
            new Cpf(cpfString);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Factory method that returns null when validation fails.
     */
    public static Cpf of(String cpfString) {
        try {
            // Returns null instead of throwing, so callers must null-check. isValid applies the
            // same test but returns a boolean.
            return new Cpf(cpfString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Validation using the official CPF algorithm.
    private boolean isValidCheckDigits() {
        // First check digit
        int sum1 = 0;
        // Example for 111.444.777-35: the first nine digits weighted 10..2 sum to 162, and 162 %
        // 11 = 8, so the first check digit is 11 - 8 = 3.
        for (int i = 0; i < 9; i++) {
            sum1 += Character.getNumericValue(value.charAt(i)) * WEIGHT_1[i];
        }
        int remainder1 = sum1 % 11;
        // Remainders 0 and 1 would give 11 or 10, which are not single digits, so both map to 0.
        int checkDigit1 = remainder1 < 2 ? 0 : 11 - remainder1;

        // Second check digit
        int sum2 = 0;
        // The second pass includes the first check digit: weights 11..2 over 1114447773 sum to
        // 204, and 204 % 11 = 6, giving 5, so the number ends in 35.
        for (int i = 0; i < 10; i++) {
            sum2 += Character.getNumericValue(value.charAt(i)) * WEIGHT_2[i];
        }
        int remainder2 = sum2 % 11;
        int checkDigit2 = remainder2 < 2 ? 0 : 11 - remainder2;

        return checkDigit1 == Character.getNumericValue(value.charAt(9)) &&
               checkDigit2 == Character.getNumericValue(value.charAt(10));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Cpf cpf = (Cpf) obj;
        // Compares the digit-only value, so formatting in the input never affects equality.
        return Objects.equals(value, cpf.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return getFormatted();
    }
}
