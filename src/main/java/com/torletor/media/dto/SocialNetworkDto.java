/*
 * Mutable Lombok bean for social network JSON. Only networkCode and name carry constraints,
 * enforced when a request body is validated. The three maps pass through untyped, matching the
 * entity's jsonb columns.
 */
package com.torletor.media.dto;

import jakarta.validation.constraints.NotBlank;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body and answer of /api/social-networks. displayName, isReadyForProduction and the two
 * flattened rate limits are filled from the entity and never read back.
 */
@Data
@NoArgsConstructor
public class SocialNetworkDto {

    private Long id;

    @NotBlank(message = "Network code is required")
    private String networkCode;

    @NotBlank(message = "Name is required")
    private String name;

    private String platform;
    private String apiBaseUrl;
    private String apiVersion;
    private String oauthUrl;
    private String webhookUrl;
    private Map<String, Object> apiConfig;
    private Map<String, Object> rateLimits;
    private Map<String, Object> supportedFeatures;
    private Boolean isActive;
    private Boolean requiresApproval;
    private String logoUrl;
    private String brandColor;
    private Integer sortOrder;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Long createdBy;
    private Long updatedBy;
    /**
     * A snapshot of the entity's check at mapping time; editing the other fields here does not
     * update it.
     */
    private Boolean isReadyForProduction;
    private String displayName;
    /**
     * Single entries copied out of rateLimits, so they duplicate what the map already carries.
     */
    private Integer perHourRateLimit;
    private Integer perMinuteRateLimit;
}
