/*
 * Sign-in body: @NotBlank rejects a null, empty or whitespace-only email or password.
 */
package com.torletor.media.interfaces.web.dto.auth;

import jakarta.validation.constraints.NotBlank;

public record LoginRequest(
    @NotBlank(message = "Email is required")
    String email,

    @NotBlank(message = "Password is required")
    String password
) {
}
