/*
 * Sign-up body. @Valid checks that name, email and password are present, while companyId and type
 * carry no constraint and may be null.
 */
package com.torletor.media.interfaces.web.dto.auth;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

public record RegisterRequest(
    @NotBlank(message = "Name is required")
    @Size(max = 100, message = "Name must not exceed 100 characters")
    String name,

    @NotBlank(message = "Email is required")
    @Email(message = "Email must be valid")
    String email,

    @NotBlank(message = "Password is required")
    String password,

    Long companyId,

    String type
) {
}
