/*
 * Restores a soft-deleted user by loading it, refusing one that is not deleted and resolving the
 * optional acting user. It then runs UserDomainService.validateUserCreation with the user's own
 * type and company, so a restore is checked as if the user were being created again. Only after
 * that does it call restore and save.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.command.RestoreUserCommand;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;
import com.torletor.media.domain.user.service.UserDomainService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RestoreUserCommandHandler {
    
    private final UserRepository userRepository;
    private final UserDomainService userDomainService;

    public RestoreUserCommandHandler(UserRepository userRepository, UserDomainService userDomainService) {
        this.userRepository = userRepository;
        this.userDomainService = userDomainService;
    }

    @Transactional
    public void handle(RestoreUserCommand command) {
        User user = userRepository.findById(command.userId())
            .orElseThrow(() -> new BusinessRuleViolationException("User not found with ID: " + command.userId()));
        
        // Mirrors the already-deleted guard in DeleteUserCommandHandler, so delete and restore can
        // only alternate.
        if (!user.isDeleted()) {
            throw new BusinessRuleViolationException("User is not deleted, cannot restore");
        }

        User restoredBy = null;
        if (command.restoredBy() != null) {
            restoredBy = userRepository.findById(command.restoredBy())
                .orElseThrow(() -> new BusinessRuleViolationException("Restoring user not found"));
        }

        // restoredBy is null here when the command names no acting user.
        userDomainService.validateUserCreation(user.getType(), user.getCompanyId(), restoredBy);

        user.restore();
        userRepository.save(user);
    }
}
