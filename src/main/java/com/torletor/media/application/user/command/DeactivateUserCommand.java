/*
 * Names the user to deactivate; userId is required and deactivatedBy may be null.
 */
package com.torletor.media.application.user.command;

import com.torletor.media.domain.user.valueobject.UserId;

import jakarta.validation.constraints.NotNull;

public record DeactivateUserCommand(
    @NotNull(message = "User ID is required")
    UserId userId,
    UserId deactivatedBy
) {}
