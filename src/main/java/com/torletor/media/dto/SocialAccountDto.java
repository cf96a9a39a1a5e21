/*
 * Mutable Lombok bean that mirrors SocialAccount field by field for JSON. Its constraints on
 * companyId, socialNetworkId and username are checked only when the request is validated.
 */
package com.torletor.media.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body and answer of /api/social-accounts. avatarUrl carries the entity's profilePhotoUrl and
 * connectionStatus the name of the entity's enum.
 */
@Data
@NoArgsConstructor
public class SocialAccountDto {

    private Long id;

    @NotNull(message = "Company ID is required")
    private Long companyId;

    @NotNull(message = "Social network ID is required")
    private Long socialNetworkId;

    private Long responsibleUserId;

    @NotBlank(message = "Username is required")
    private String username;

    private String displayName;
    private String accountCode;
    private String profileUrl;
    private String avatarUrl;
    private String bio;
    private String location;
    private String website;
    /**
     * A plain String rather than the enum, so any text is accepted here, and a mismatch shows only
     * when it is converted to SocialAccount.ConnectionStatus.
     */
    private String connectionStatus;
    private Boolean active;
    private Boolean verified;
    private Boolean isPrivate;
    private String accountType;
    private String businessCategory;
    private Integer followerTarget;
    /**
     * A Double here against a BigDecimal on the entity, so converting between them can add binary
     * rounding noise, and the entity keeps only four decimal places.
     */
    private Double engagementTarget;
    private LocalDateTime registrationDate;
    private LocalDateTime lastSyncDate;
    private LocalDateTime nextSyncDate;
    private LocalDateTime lastMetricsUpdate;
    private String lastSyncError;
    /**
     * The same loosely typed map as the entity's jsonb column; read numbers inside it as Number.
     */
    private Map<String, Object> metrics;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    private Boolean deleted;
}
