/*
 * User-creation body, validated by @Valid and turned into CreateUserCommand by UserDtoMapper. type
 * must be non-blank and must also name a UserType, in any case, or the mapper throws
 * IllegalArgumentException; companyId must be present. whatsappEnabled is a primitive, so an
 * omitted value becomes false.
 */
package com.torletor.media.interfaces.web.dto.user;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

public record CreateUserRequest(
    @NotBlank(message = "User name is required")
    @Size(max = 100, message = "User name must not exceed 100 characters")
    String name,

    @NotBlank(message = "Email is required")
    @Email(message = "Invalid email format")
    String email,

    @NotBlank(message = "Password is required")
    String password,

    String cpf,

    @Size(max = 20, message = "Phone must not exceed 20 characters")
    String phone,

    @Size(max = 100, message = "Position must not exceed 100 characters")
    String position,

    @Size(max = 100, message = "Department must not exceed 100 characters")
    String department,

    @NotBlank(message = "User type is required")
    String type,

    @NotNull(message = "Company ID is required")
    Long companyId,

    boolean whatsappEnabled
) {
}
