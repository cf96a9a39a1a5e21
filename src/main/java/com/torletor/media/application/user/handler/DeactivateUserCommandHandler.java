/*
 * Deactivates a user by loading the target, resolving the optional acting user and running the
 * same UserDomainService.validateUserDeletion check that deletion uses. It then calls deactivate
 * and saves, all in one transaction. A target or actor ID that matches no user raises
 * BusinessRuleViolationException before anything changes.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.command.DeactivateUserCommand;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;
import com.torletor.media.domain.user.service.UserDomainService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DeactivateUserCommandHandler {
    
    private final UserRepository userRepository;
    private final UserDomainService userDomainService;

    public DeactivateUserCommandHandler(UserRepository userRepository, UserDomainService userDomainService) {
        this.userRepository = userRepository;
        this.userDomainService = userDomainService;
    }

    @Transactional
    public void handle(DeactivateUserCommand command) {
        User user = userRepository.findById(command.userId())
            .orElseThrow(() -> new BusinessRuleViolationException("User not found with ID: " + command.userId()));

        // Null when the command names no actor, and passed to the domain check as null.
        User deactivatedBy = null;
        if (command.deactivatedBy() != null) {
            deactivatedBy = userRepository.findById(command.deactivatedBy())
                .orElseThrow(() -> new BusinessRuleViolationException("Deactivator user not found"));
        }

        // Runs before deactivate, so a rejection leaves the user untouched and nothing is saved.
        userDomainService.validateUserDeletion(user, deactivatedBy);

        user.deactivate();
        userRepository.save(user);
    }
}
