package com.torletor.media.interfaces.web.dto.user;

import jakarta.validation.constraints.Email;

/**
 * Every field is optional; a null one leaves the user's value as it is.
 */
public record UpdateUserRequest(
    String name,
    @Email(message = "Invalid email format")
    String email,
    String phone,
    String position,
    String department,
    String status,
    String userType,
    Boolean whatsappEnabled,
    String avatarUrl
) {
}
