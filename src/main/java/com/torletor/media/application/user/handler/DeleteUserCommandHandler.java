/*
 * Soft-deletes a user in one transaction by loading the target, refusing one that is already
 * deleted and resolving the optional deleting user. It then lets
 * UserDomainService.validateUserDeletion approve the pair before calling softDelete and saving.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.command.DeleteUserCommand;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;
import com.torletor.media.domain.user.service.UserDomainService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DeleteUserCommandHandler {
    
    private final UserRepository userRepository;
    private final UserDomainService userDomainService;

    public DeleteUserCommandHandler(UserRepository userRepository, UserDomainService userDomainService) {
        this.userRepository = userRepository;
        this.userDomainService = userDomainService;
    }

    @Transactional
    public void handle(DeleteUserCommand command) {
        User user = userRepository.findById(command.userId())
            .orElseThrow(() -> new BusinessRuleViolationException("User not found with ID: " + command.userId()));
        
        // Checked before the actor lookup, so a second delete reports "already deleted" even when
        // deletedBy matches no user.
        if (user.isDeleted()) {
            throw new BusinessRuleViolationException("User is already deleted");
        }

        // When the command names no deleting user, null is passed on to the domain check.
        User deletedBy = null;
        if (command.deletedBy() != null) {
            deletedBy = userRepository.findById(command.deletedBy())
                .orElseThrow(() -> new BusinessRuleViolationException("Deleting user not found"));
        }

        // Every guard runs before softDelete, so any rejection leaves the record unchanged;
        // undoing a delete goes through RestoreUserCommandHandler.
        userDomainService.validateUserDeletion(user, deletedBy);

        user.softDelete();
        userRepository.save(user);
    }
}
