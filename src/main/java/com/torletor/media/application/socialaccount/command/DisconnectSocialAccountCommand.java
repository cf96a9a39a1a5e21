package com.torletor.media.application.socialaccount.command;

import jakarta.validation.constraints.NotBlank;

/**
 * Command to disconnect an existing social account
 */
public record DisconnectSocialAccountCommand(
        @NotBlank(message = "Social account ID is required")
        String socialAccountId
) {}
