/*
 * Looks up one user by ID in a read-only transaction and maps it to a UserResponseDto. A missing
 * user yields an empty Optional rather than an exception, unlike the command handlers.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.dto.UserResponseDto;
import com.torletor.media.application.user.query.GetUserByIdQuery;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;

import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GetUserByIdQueryHandler {
    
    private final UserRepository userRepository;
    
    public GetUserByIdQueryHandler(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Transactional(readOnly = true)
    public Optional<UserResponseDto> handle(GetUserByIdQuery query) {
        // Optional.map calls the mapper only when the user exists.
        return userRepository.findById(query.userId())
            .map(this::mapToResponseDto);
    }

    /**
     * Flattens the aggregate: IDs become strings through value().toString(), email and phone are
     * unwrapped, status becomes its enum name, permissions are unwrapped, and configuration
     * becomes a three-entry map. Map.of rejects null values, so timezone, language and preferences
     * must be non-null; phone is the only nested value guarded against null.
     */
    private UserResponseDto mapToResponseDto(User user) {
        return UserResponseDto.builder()
            .id(user.getId().value().toString())
            .name(user.getName())
            .email(user.getEmail().value())
            .phone(user.getPhone() != null ? user.getPhone().value() : null)
            .position(user.getPosition())
            .department(user.getDepartment())
            .status(user.getStatus().name())
            .companyId(user.getCompanyId().value().toString())
            .avatarUrl(user.getAvatarUrl())
            .emailVerified(user.isEmailVerified())
            .whatsappEnabled(user.isWhatsappEnabled())
            .lastAccessDate(user.getLastAccessDate())
            .permissions(user.getPermissions().permissions())
            .configuration(Map.of(
                "timezone", user.getConfiguration().timezone(),
                "language", user.getConfiguration().language(),
                "preferences", user.getConfiguration().preferences()
            ))
            .createdAt(user.getCreatedAt())
            .updatedAt(user.getUpdatedAt())
            .build();
    }
}
