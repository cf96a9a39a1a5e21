/*
 * Registers a new user by resolving the optional creator, letting UserDomainService vet the type
 * and company, and rejecting a duplicate email or CPF. It then hashes the password, assembles the
 * User, saves it and maps the saved copy to a UserResponseDto. The class-level @Transactional
 * wraps each handle call, so the uniqueness checks and the insert share one transaction and any
 * exception rolls them back.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.command.CreateUserCommand;
import com.torletor.media.application.user.dto.UserResponseDto;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.shared.valueobject.Phone;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;
import com.torletor.media.domain.user.service.UserDomainService;
import com.torletor.media.domain.user.valueobject.Cpf;

import java.util.Map;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CreateUserCommandHandler {
    
    private final UserRepository userRepository;
    private final UserDomainService userDomainService;
    private final PasswordEncoder passwordEncoder;

    public CreateUserCommandHandler(UserRepository userRepository, UserDomainService userDomainService, PasswordEncoder passwordEncoder) {
        this.userRepository = userRepository;
        this.userDomainService = userDomainService;
        this.passwordEncoder = passwordEncoder;
    }

    public UserResponseDto handle(CreateUserCommand command) {
        // Stays null when no creator is given and is passed to validateUserCreation as null; a
        // creator ID that matches no user aborts the call.
        User createdBy = null;
        if (command.createdBy() != null) {
            createdBy = userRepository.findById(command.createdBy())
                .orElseThrow(() -> new BusinessRuleViolationException("Creator user not found"));
        }

        userDomainService.validateUserCreation(command.type(), command.companyId(), createdBy);

        // The duplicate checks run before the password is hashed, so a taken email or CPF fails
        // early; CPF is checked only when one is supplied.
        validateEmailNotExists(command.email());
        if (command.cpf() != null) {
            validateCpfNotExists(command.cpf());
        }

        Email email = new Email(command.email());
        // Optional inputs become value objects only when present, so the later branches can test
        // them for null.
        Phone phone = command.phone() != null ? new Phone(command.phone()) : null;
        Cpf cpf = command.cpf() != null ? new Cpf(command.cpf()) : null;

        // Hash password
        String encodedPassword = passwordEncoder.encode(command.password());

        // User.create receives the hash and never the raw password; CPF, phone, position,
        // department and WhatsApp are applied afterwards through the aggregate's own methods.
        User user = User.create(
            command.name(),
            email,
            encodedPassword,
            command.type(),
            command.companyId()
        );

        if (cpf != null) {
            user.setCpf(cpf);
        }

        // updateProfile replaces name, phone, position and department together, so the current
        // name is passed back. When a phone is given, position and department are written even if
        // null; without a phone, the profile is touched only if position or department is given,
        // and the user's current phone is kept.
        if (phone != null) {
            user.updateProfile(user.getName(), phone, command.position(), command.department());
        } else if (command.position() != null || command.department() != null) {
            user.updateProfile(user.getName(), user.getPhone(), command.position(), command.department());
        }

        if (command.whatsappEnabled()) {
            user.enableWhatsapp();
        }

        // The DTO is built from the instance that save returns, not from the one passed in.
        User savedUser = userRepository.save(user);
        return mapToDto(savedUser);
    }

    private void validateEmailNotExists(String email) {
        if (userRepository.existsByEmail(new Email(email))) {
            throw new BusinessRuleViolationException("Email already exists: " + email);
        }
    }

    private void validateCpfNotExists(String cpf) {
        if (userRepository.existsByCpf(new Cpf(cpf))) {
            throw new BusinessRuleViolationException("CPF already exists: " + cpf);
        }
    }

        
    /**
     * Map.of throws NullPointerException on a null value, so timezone, language and preferences
     * must all be set. Among the nested lookups only phone is null-guarded, so id, email, status,
     * companyId, permissions and configuration must be present.
     */
    private UserResponseDto mapToDto(User user) {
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
