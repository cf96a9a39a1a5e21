/*
 * First step of a password reset: a single required email, checked for format.
 */
package com.torletor.media.interfaces.web.dto.user;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

public record ResetPasswordRequest(
    @NotBlank(message = "Email is required")
    @Email(message = "Email must be valid")
    String email
) {
}
