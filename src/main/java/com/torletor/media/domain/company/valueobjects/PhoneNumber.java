/*
 * Embeddable phone value that validates Brazilian numbers of 10 or 11 digits, stores them
 * formatted as "(AA) NNNN-NNNN" or "(AA) NNNNN-NNNN" beside a separate country code, and is read
 * and written by Jackson as "code number". of(String) splits off a leading "+code " prefix before
 * delegating to of(String, String), which strips non-digits, validates, formats and builds the
 * instance. The digit, mobile and landline getters all work from the stored formatted value.
 */
package com.torletor.media.domain.company.valueobjects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Embeddable
@Getter
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class PhoneNumber {

    @Column(name = "phone_number", length = 20)
    private String value;

    @Column(name = "phone_country_code", length = 5)
    private String countryCode = "+55"; // Default to Brazil

    private PhoneNumber(String value, String countryCode) {
        this.value = value;
        this.countryCode = countryCode;
    }

    @JsonCreator
    public static PhoneNumber of(String phoneNumber) {
        // Splits at the first space only when the text starts with "+" and a space follows it.
        // Example: "+55 (11) 98765-4321", the form getFullNumber writes, gives code "+55" and
        // number "(11) 98765-4321", so serialized values read back unchanged.
        if (phoneNumber != null && phoneNumber.startsWith("+") && phoneNumber.indexOf(' ') > 0) {
            int space = phoneNumber.indexOf(' ');
            return of(phoneNumber.substring(space + 1), phoneNumber.substring(0, space));
        }
        return of(phoneNumber, "+55"); // Default to Brazil
    }

    public static PhoneNumber of(String phoneNumber, String countryCode) {
        if (phoneNumber == null || phoneNumber.isBlank()) {
            throw new IllegalArgumentException("Phone number cannot be null or empty");
        }

        if (countryCode == null || countryCode.isBlank()) {
            countryCode = "+55"; // Default to Brazil
        }

        String cleanPhone = cleanPhoneNumber(phoneNumber);

        // Validation and formatting apply the Brazilian rules whatever countryCode holds, so
        // non-Brazilian numbers are rejected.
        if (!isValidBrazilianPhone(cleanPhone)) {
            throw new IllegalArgumentException("Invalid phone number: " + phoneNumber);
        }

        return new PhoneNumber(formatBrazilianPhone(cleanPhone), countryCode);
    }

    @JsonValue
    public String getFullNumber() {
        return countryCode + " " + value;
    }

    public String getDigitsOnly() {
        return value != null ? value.replaceAll("[^0-9]", "") : null;
    }

    public boolean isMobile() {
        String digits = getDigitsOnly();
        // Example: stored "(11) 98765-4321" has digits 11987654321, 11 long with 9 after the area
        // code, so this is true.
        return digits != null && digits.length() == 11 && digits.charAt(2) == '9';
    }

    public boolean isLandline() {
        String digits = getDigitsOnly();
        return digits != null && digits.length() == 10;
    }

    private static String cleanPhoneNumber(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    private static String formatBrazilianPhone(String phone) {
        if (phone.length() == 11) { // Mobile
            return "(" + phone.substring(0, 2) + ") " +
                   phone.substring(2, 7) + "-" + phone.substring(7, 11);
        } else if (phone.length() == 10) { // Landline
            return "(" + phone.substring(0, 2) + ") " +
                   phone.substring(2, 6) + "-" + phone.substring(6, 10);
        }
        return phone;
    }

    private static boolean isValidBrazilianPhone(String phone) {
        if (phone == null) {
            return false;
        }

        // Brazilian phone numbers should have 10 or 11 digits
        if (phone.length() != 10 && phone.length() != 11) {
            return false;
        }

        // Should be all digits
        try {
            Long.parseLong(phone);
        } catch (NumberFormatException e) {
            return false;
        }

        // Area code should be valid (11-99)
        int areaCode = Integer.parseInt(phone.substring(0, 2));
        // Rejects area codes 00 to 10; digits were already checked above, so parseInt cannot fail
        // here.
        if (areaCode < 11 || areaCode > 99) {
            return false;
        }

        // For mobile numbers (11 digits), third digit should be 9
        if (phone.length() == 11) {
            // Example: 11987654321 passes, while 11887654321 fails because its third digit is 8.
            return phone.charAt(2) == '9';
        }

        // For landline numbers (10 digits), third digit should not be 0, 1, or 9
        if (phone.length() == 10) {
            char thirdDigit = phone.charAt(2);
            // Example: 1133334444 passes with third digit 3; 1193334444 fails because 9 is
            // reserved for the 11-digit mobile form.
            return thirdDigit != '0' && thirdDigit != '1' && thirdDigit != '9';
        }

        return true;
    }

    @Override
    public String toString() {
        return getFullNumber();
    }
}
