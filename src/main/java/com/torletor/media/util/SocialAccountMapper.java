/*
 * Copies social account data between the persistence entity and the transfer DTO through static
 * methods, so callers need no instance. toDto and toEntity copy every field both ways, renaming
 * the profile photo URL to the avatar URL, passing the connection status as its enum name and
 * converting the engagement target between BigDecimal and double. updateEntityFromDto overwrites a
 * subset of fields on an existing entity in place and leaves identity, ownership, sync dates and
 * audit fields as they were. Null input gives null or no change, never an exception.
 */
package com.torletor.media.util;

import com.torletor.media.domain.entity.SocialAccount;
import com.torletor.media.dto.SocialAccountDto;

import java.math.BigDecimal;

/**
 * Mapper utility class for converting between SocialAccount entity and DTO.
 */
public class SocialAccountMapper {

    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private SocialAccountMapper() {
        // Utility class - not meant to be instantiated
    }

    /**
     * Converts SocialAccount entity to DTO.
     *
     * @param entity SocialAccount entity
     * @return SocialAccountDto
     */
    public static SocialAccountDto toDto(SocialAccount entity) {
        if (entity == null) return null;

        SocialAccountDto dto = new SocialAccountDto();
        dto.setId(entity.getId());
        dto.setCompanyId(entity.getCompanyId());
        dto.setSocialNetworkId(entity.getSocialNetworkId());
        dto.setUsername(entity.getUsername());
        dto.setDisplayName(entity.getDisplayName());
        dto.setAccountCode(entity.getAccountCode());
        dto.setProfileUrl(entity.getProfileUrl());
        // The entity's profile photo URL is exposed under the DTO's avatar name; toEntity and
        // updateEntityFromDto map it back the same way.
        dto.setAvatarUrl(entity.getProfilePhotoUrl());
        dto.setBio(entity.getBio());
        dto.setLocation(entity.getLocation());
        dto.setWebsite(entity.getWebsite());
        // The status travels as the enum constant's name, which is what valueOf in toEntity reads
        // back; a null status stays null.
        dto.setConnectionStatus(entity.getConnectionStatus() != null ? entity.getConnectionStatus().name() : null);
        dto.setActive(entity.getActive());
        dto.setVerified(entity.getVerified());
        dto.setIsPrivate(entity.getIsPrivate());
        dto.setAccountType(entity.getAccountType());
        dto.setBusinessCategory(entity.getBusinessCategory());
        dto.setResponsibleUserId(entity.getResponsibleUserId());
        dto.setFollowerTarget(entity.getFollowerTarget());
        // doubleValue rounds to the nearest double, so a target with more significant digits than
        // a double holds does not survive a round trip exactly.
        dto.setEngagementTarget(entity.getEngagementTarget() != null ? entity.getEngagementTarget().doubleValue() : null);
        dto.setRegistrationDate(entity.getRegistrationDate());
        dto.setLastSyncDate(entity.getLastSyncDate());
        dto.setNextSyncDate(entity.getNextSyncDate());
        dto.setLastMetricsUpdate(entity.getLastMetricsUpdate());
        dto.setLastSyncError(entity.getLastSyncError());
        dto.setMetrics(entity.getMetrics());
        dto.setCreatedAt(entity.getCreatedAt());
        dto.setUpdatedAt(entity.getUpdatedAt());
        dto.setDeleted(entity.getDeleted());

        return dto;
    }

    /**
     * Converts SocialAccount DTO to entity.
     *
     * @param dto SocialAccountDto
     * @return SocialAccount entity
     */
    public static SocialAccount toEntity(SocialAccountDto dto) {
        if (dto == null) return null;

        SocialAccount entity = new SocialAccount();
        entity.setId(dto.getId());
        entity.setCompanyId(dto.getCompanyId());
        entity.setSocialNetworkId(dto.getSocialNetworkId());
        entity.setUsername(dto.getUsername());
        entity.setDisplayName(dto.getDisplayName());
        entity.setAccountCode(dto.getAccountCode());
        entity.setProfileUrl(dto.getProfileUrl());
        entity.setProfilePhotoUrl(dto.getAvatarUrl());
        entity.setBio(dto.getBio());
        entity.setLocation(dto.getLocation());
        entity.setWebsite(dto.getWebsite());
        // valueOf needs the exact constant name, case included, and throws
        // IllegalArgumentException for any other string; with a null status the setter is skipped
        // and the new entity keeps whatever status it was constructed with.
        if (dto.getConnectionStatus() != null) {
            entity.setConnectionStatus(SocialAccount.ConnectionStatus.valueOf(dto.getConnectionStatus()));
        }
        entity.setActive(dto.getActive());
        entity.setVerified(dto.getVerified());
        entity.setIsPrivate(dto.getIsPrivate());
        entity.setAccountType(dto.getAccountType());
        entity.setBusinessCategory(dto.getBusinessCategory());
        entity.setResponsibleUserId(dto.getResponsibleUserId());
        entity.setFollowerTarget(dto.getFollowerTarget());
        // BigDecimal.valueOf goes through the double's shortest string form, so 0.1 becomes 0.1
        // rather than the long binary expansion that new BigDecimal(0.1) would give.
        entity.setEngagementTarget(dto.getEngagementTarget() != null ? BigDecimal.valueOf(dto.getEngagementTarget()) : null);
        entity.setRegistrationDate(dto.getRegistrationDate());
        entity.setLastSyncDate(dto.getLastSyncDate());
        entity.setNextSyncDate(dto.getNextSyncDate());
        entity.setLastMetricsUpdate(dto.getLastMetricsUpdate());
        entity.setLastSyncError(dto.getLastSyncError());
        entity.setMetrics(dto.getMetrics());
        entity.setCreatedAt(dto.getCreatedAt());
        entity.setUpdatedAt(dto.getUpdatedAt());
        entity.setDeleted(dto.getDeleted());

        return entity;
    }

    /**
     * Updates entity from DTO (excluding immutable fields).
     *
     * @param entity Existing SocialAccount entity
     * @param dto SocialAccountDto with new data
     */
    public static void updateEntityFromDto(SocialAccount entity, SocialAccountDto dto) {
        // Returns silently when either argument is null, so the caller cannot tell a skipped
        // update from a completed one.
        if (entity == null || dto == null) return;

        // Update mutable fields only
        entity.setDisplayName(dto.getDisplayName());
        // These setters copy nulls too, so a null DTO field clears the entity's value; only the
        // connection status below is skipped when null.
        entity.setProfileUrl(dto.getProfileUrl());
        entity.setProfilePhotoUrl(dto.getAvatarUrl());
        entity.setBio(dto.getBio());
        entity.setLocation(dto.getLocation());
        entity.setWebsite(dto.getWebsite());
        if (dto.getConnectionStatus() != null) {
            entity.setConnectionStatus(SocialAccount.ConnectionStatus.valueOf(dto.getConnectionStatus()));
        }
        entity.setActive(dto.getActive());
        entity.setVerified(dto.getVerified());
        entity.setIsPrivate(dto.getIsPrivate());
        entity.setAccountType(dto.getAccountType());
        entity.setBusinessCategory(dto.getBusinessCategory());
        entity.setResponsibleUserId(dto.getResponsibleUserId());
        entity.setFollowerTarget(dto.getFollowerTarget());
        entity.setEngagementTarget(dto.getEngagementTarget() != null ? BigDecimal.valueOf(dto.getEngagementTarget()) : null);
        // The last sync error and metrics are replaced here, while registration, sync and
        // metrics-update dates, createdAt, updatedAt and the deleted flag are left unchanged.
        entity.setLastSyncError(dto.getLastSyncError());
        entity.setMetrics(dto.getMetrics());

        // Note: We don't update immutable fields like companyId, socialNetworkId, username, etc.
    }
}
