/*
 * Second step of a password reset: the token and the new password must both be non-blank, and no
 * strength rule is applied here.
 */
package com.torletor.media.interfaces.web.dto.user;

import jakarta.validation.constraints.NotBlank;

public record ConfirmPasswordResetRequest(
    @NotBlank(message = "Token is required")
    String token,

    @NotBlank(message = "New password is required")
    String newPassword
) {
}
