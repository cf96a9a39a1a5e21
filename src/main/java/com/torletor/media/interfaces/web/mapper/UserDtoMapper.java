/*
 * Sits between the user web layer and the application commands. Incoming requests become commands
 * stamped with the caller-supplied createdBy or updatedBy id. A loaded User becomes a UserResponse
 * whose ids, email and phone are flattened to strings.
 */
package com.torletor.media.interfaces.web.mapper;

import com.torletor.media.application.user.command.CreateUserCommand;
import com.torletor.media.application.user.command.UpdateUserCommand;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.interfaces.web.dto.user.CreateUserRequest;
import com.torletor.media.interfaces.web.dto.user.UpdateUserRequest;
import com.torletor.media.interfaces.web.dto.user.UserResponse;

import org.springframework.stereotype.Component;

/**
 * Maps the user web DTOs to commands and the User aggregate to its response. Type and status names are
 * case-insensitive; an unknown name throws IllegalArgumentException.
 */
@Component
public class UserDtoMapper {

    public CreateUserCommand toCreateCommand(CreateUserRequest request, UserId createdBy) {
        return new CreateUserCommand(
            request.name(),
            request.email(),
            request.password(),
            request.cpf(),
            request.phone(),
            request.position(),
            request.department(),
            UserType.valueOf(request.type().toUpperCase()),
            CompanyId.of(request.companyId()),
            request.whatsappEnabled(),
            createdBy
        );
    }

    /**
     * An absent status or userType stays null, meaning no change. A present value resolves only if
     * the enum has a constant equal to its uppercased form, so "x" needs a constant named X, and
     * otherwise valueOf throws IllegalArgumentException.
     */
    public UpdateUserCommand toUpdateCommand(UserId userId, UpdateUserRequest request, UserId updatedBy) {
        return new UpdateUserCommand(
            userId,
            request.name(),
            request.email(),
            request.phone(),
            request.position(),
            request.department(),
            request.status() != null ? UserStatus.valueOf(request.status().toUpperCase()) : null,
            request.userType() != null ? UserType.valueOf(request.userType().toUpperCase()) : null,
            request.whatsappEnabled(),
            request.avatarUrl(),
            updatedBy
        );
    }

    /**
     * companyId and phone may be null and are mapped to null. id, email, status and type are
     * dereferenced directly, so a User lacking any of them throws NullPointerException. Ids use
     * toString(), email and phone use value(), and enums are sent by constant name.
     */
    public UserResponse toResponse(User user) {
        return UserResponse.builder()
            .id(user.getId().toString())
            .companyId(user.getCompanyId() != null ? user.getCompanyId().toString() : null)
            .name(user.getName())
            .email(user.getEmail().value())
            .phone(user.getPhone() != null ? user.getPhone().value() : null)
            .whatsappEnabled(user.isWhatsappEnabled())
            .avatarUrl(user.getAvatarUrl())
            .position(user.getPosition())
            .department(user.getDepartment())
            .registrationDate(user.getRegistrationDate())
            .lastAccessDate(user.getLastAccessDate())
            .status(user.getStatus().name())
            .type(user.getType().name())
            .emailVerified(user.isEmailVerified())
            .deleted(user.isDeleted())
            .createdAt(user.getCreatedAt())
            .updatedAt(user.getUpdatedAt())
            .build();
    }
}
