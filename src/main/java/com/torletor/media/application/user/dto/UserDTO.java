/*
 * Read model of a user in which identifiers are strings, timestamps are LocalDateTime values and
 * status and type stay typed enums; the nested record holds per-user timezone and language.
 */
package com.torletor.media.application.user.dto;

import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;

import java.time.LocalDateTime;

public record UserDTO(
    String id,
    String companyId,
    String name,
    String email,
    String cpf,
    String phone,
    boolean whatsappEnabled,
    String avatarUrl,
    String position,
    String department,
    LocalDateTime registrationDate,
    LocalDateTime lastAccessDate,
    UserStatus status,
    UserType type,
    boolean emailVerified,
    String parentUserId,
    UserConfigurationDTO configuration,
    LocalDateTime createdAt,
    LocalDateTime updatedAt
) {
    
    /**
     * Holds only timezone and language, while the handlers' response configuration map also
     * carries preferences.
     */
    public record UserConfigurationDTO(
        String timezone,
        String language
    ) {}
}
