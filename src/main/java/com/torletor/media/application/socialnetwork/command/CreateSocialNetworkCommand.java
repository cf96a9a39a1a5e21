/*
 * Carries the input for registering a social network, with Jakarta Bean Validation constraints
 * that take effect only where a validator checks the record. The create handler runs its duplicate
 * checks on it and then turns it into an aggregate.
 */
package com.torletor.media.application.socialnetwork.command;

import com.torletor.media.domain.socialnetwork.valueobject.PlatformType;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Map;

public record CreateSocialNetworkCommand(
    @NotBlank(message = "Social network name is required")
    @Size(max = 50, message = "Name must not exceed 50 characters")
    String name,
    
    @NotBlank(message = "Display name is required")
    @Size(max = 100, message = "Display name must not exceed 100 characters")
    String displayName,
    
    @Size(max = 500, message = "Description must not exceed 500 characters")
    String description,
    
    @NotBlank(message = "Base URL is required")
    @Size(max = 255, message = "Base URL must not exceed 255 characters")
    String baseUrl,
    
    @NotBlank(message = "API version is required")
    @Size(max = 20, message = "API version must not exceed 20 characters")
    String apiVersion,
    
    @NotNull(message = "Platform type is required")
    PlatformType platformType,
    
    @Min(value = 1, message = "Max post length must be at least 1")
    @Max(value = 10000, message = "Max post length must not exceed 10000")
    int maxPostLength,
    
    boolean supportsPosting,
    boolean supportsScheduling,
    boolean supportsAnalytics,
    
    List<String> supportedMediaTypes,
    
    Map<String, Object> authConfig,
    Map<String, Integer> apiLimits
) {}
