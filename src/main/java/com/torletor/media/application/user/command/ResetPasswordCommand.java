/*
 * Carries the email address for which a password reset token is requested.
 */
package com.torletor.media.application.user.command;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

public record ResetPasswordCommand(
    @NotBlank(message = "Email is required")
    @Email(message = "Email must be valid")
    String email
) {}
