/*
 * The user as the API returns it: ids are strings and flags are boxed Booleans that may be null.
 * The record has no password field, so none can be exposed.
 */
package com.torletor.media.interfaces.web.dto.user;

import java.time.LocalDateTime;

import lombok.Builder;

@Builder
public record UserResponse(
    String id,
    String companyId,
    String name,
    String email,
    String phone,
    Boolean whatsappEnabled,
    String avatarUrl,
    String position,
    String department,
    LocalDateTime registrationDate,
    LocalDateTime lastAccessDate,
    String status,
    String type,
    Boolean emailVerified,
    Boolean deleted,
    LocalDateTime createdAt,
    LocalDateTime updatedAt
) {
}
