/*
 * Carries a partial user update in which any field except userId may be null, and a null field
 * leaves that part of the user as it is; for this reason whatsappEnabled is a boxed Boolean. The
 * @Size and @Email limits check only values that are present, because Bean Validation treats null
 * as valid for them.
 */
package com.torletor.media.application.user.command;

import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.user.valueobject.UserId;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

public record UpdateUserCommand(
    @NotNull(message = "User ID is required")
    UserId userId,
    
    @Size(max = 100, message = "User name must not exceed 100 characters")
    String name,
    
    @Email(message = "Invalid email format")
    String email,
    
    @Size(max = 20, message = "Phone must not exceed 20 characters")
    String phone,
    
    @Size(max = 100, message = "Position must not exceed 100 characters")
    String position,
    
    @Size(max = 100, message = "Department must not exceed 100 characters")
    String department,
    
    UserStatus status,
    UserType userType,
    Boolean whatsappEnabled,
    String avatarUrl,
    UserId updatedBy
) {}
