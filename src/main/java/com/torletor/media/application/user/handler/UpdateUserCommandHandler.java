/*
 * Applies a partial update to one user and returns the saved state as a response DTO. The handler
 * loads the target user and an optional updater, then applies each non-null command field in a
 * fixed order: type change, profile fields, status, avatar, WhatsApp flag. A null command field
 * leaves that attribute unchanged. The user is then saved, and the saved instance is mapped field
 * by field into UserResponseDto.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.command.UpdateUserCommand;
import com.torletor.media.application.user.dto.UserResponseDto;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.valueobject.Phone;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;
import com.torletor.media.domain.user.service.UserDomainService;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UpdateUserCommandHandler {
    
    private final UserRepository userRepository;
    private final UserDomainService userDomainService;

    public UpdateUserCommandHandler(UserRepository userRepository, UserDomainService userDomainService) {
        this.userRepository = userRepository;
        this.userDomainService = userDomainService;
    }

    /**
     * The lookups, mutations and save share one transaction. handle declares no checked
     * exceptions, so a BusinessRuleViolationException thrown partway is unchecked and rolls the
     * transaction back.
     */
    @Transactional
    public UserResponseDto handle(UpdateUserCommand command) {
        User user = userRepository.findById(command.userId())
            .orElseThrow(() -> new BusinessRuleViolationException("User not found with ID: " + command.userId()));

        // When no updater ID is given, this stays null and is passed to validateUserUpdate as
        // null.
        User updatedBy = null;
        if (command.updatedBy() != null) {
            updatedBy = userRepository.findById(command.updatedBy())
                .orElseThrow(() -> new BusinessRuleViolationException("Updater user not found"));
        }

        // Only a real type change is validated. Validation runs before changeType, so a rejected
        // change throws before the user is modified.
        if (command.userType() != null && !command.userType().equals(user.getType())) {
            userDomainService.validateUserUpdate(user, command.userType(), updatedBy);
            user.changeType(command.userType());
        }

        // If any one profile field is set, all four are sent to updateProfile, with the missing
        // ones taken from the user. For example, a command with only a phone keeps the current
        // name, position and department and wraps the new phone in a Phone.
        if (command.name() != null || command.phone() != null || command.position() != null || command.department() != null) {
            String name = command.name() != null ? command.name() : user.getName();
            Phone phone = command.phone() != null ? new Phone(command.phone()) : user.getPhone();
            String position = command.position() != null ? command.position() : user.getPosition();
            String department = command.department() != null ? command.department() : user.getDepartment();
                
            user.updateProfile(name, phone, position, department);
        }

        // Equal statuses skip the transition call. Any status other than the three listed falls to
        // the empty default and is ignored.
        if (command.status() != null && command.status() != user.getStatus()) {
            switch (command.status()) {
                case ACTIVE -> user.activate();
                case SUSPENDED -> user.suspend();
                case INACTIVE -> user.deactivate();
                default -> { }
            }
        }

        if (command.avatarUrl() != null) {
            user.setAvatar(command.avatarUrl());
        }

        // The Boolean works in three states: null leaves the flag alone, true enables it and false
        // disables it.
        if (command.whatsappEnabled() != null && command.whatsappEnabled()) {
            user.enableWhatsapp();
        } else if (command.whatsappEnabled() != null && !command.whatsappEnabled()) {
            user.disableWhatsapp();
        }

        // The response is built from the instance returned by save.
        User updatedUser = userRepository.save(user);
        
        return UserResponseDto.builder()
            .id(updatedUser.getId().value().toString())
            .name(updatedUser.getName())
            .email(updatedUser.getEmail().value())
            .phone(updatedUser.getPhone() != null ? updatedUser.getPhone().value() : null)
            .position(updatedUser.getPosition())
            .department(updatedUser.getDepartment())
            .status(updatedUser.getStatus().name())
            .companyId(updatedUser.getCompanyId().value().toString())
            .avatarUrl(updatedUser.getAvatarUrl())
            .emailVerified(updatedUser.isEmailVerified())
            .whatsappEnabled(updatedUser.isWhatsappEnabled())
            .lastAccessDate(updatedUser.getLastAccessDate())
            .permissions(updatedUser.getPermissions().permissions())
            .configuration(Map.of(
                "timezone", updatedUser.getConfiguration().timezone(),
                "language", updatedUser.getConfiguration().language(),
                "preferences", updatedUser.getConfiguration().preferences()
            ))
            .createdAt(updatedUser.getCreatedAt())
            .updatedAt(updatedUser.getUpdatedAt())
            .build();
    }
}
