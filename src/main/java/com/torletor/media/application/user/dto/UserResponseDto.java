/*
 * Describes a user for answers, with ids and status as Strings. Lombok's builder leaves unset
 * booleans false and all other components null.
 */
package com.torletor.media.application.user.dto;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

import lombok.Builder;

@Builder
public record UserResponseDto(
    String id,
    String name,
    String email,
    String phone,
    String position,
    String department,
    String status,
    String companyId,
    String avatarUrl,
    boolean emailVerified,
    boolean whatsappEnabled,
    LocalDateTime lastAccessDate,
    Set<String> permissions,
    Map<String, Object> configuration,
    LocalDateTime createdAt,
    LocalDateTime updatedAt
) {}
