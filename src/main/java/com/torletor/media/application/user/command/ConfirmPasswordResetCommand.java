/*
 * Carries a password reset token and the new password, both required to be non-blank.
 */
package com.torletor.media.application.user.command;

import jakarta.validation.constraints.NotBlank;

public record ConfirmPasswordResetCommand(
    @NotBlank(message = "Token is required")
    String token,

    @NotBlank(message = "New password is required")
    String newPassword
) {}
