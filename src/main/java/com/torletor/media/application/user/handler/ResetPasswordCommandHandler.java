/*
 * Starts a password reset by finding the user by email, storing a random UUID token with an expiry
 * one hour ahead, and saving it. ConfirmPasswordResetCommandHandler later matches that token and
 * checks the expiry. The method returns nothing, so the token leaves here only through the saved
 * user.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.command.ResetPasswordCommand;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;

import java.time.LocalDateTime;
import java.util.UUID;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ResetPasswordCommandHandler {
    
    private final UserRepository userRepository;

    public ResetPasswordCommandHandler(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Transactional
    public void handle(ResetPasswordCommand command) {
        Email email = new Email(command.email());
        
        // An unknown email throws before any token is made, so no user is modified.
        User user = userRepository.findByEmail(email)
            .orElseThrow(() -> new BusinessRuleViolationException("User not found with email: " + command.email()));

        // Generate reset token
        String resetToken = UUID.randomUUID().toString();
        // Uses the same LocalDateTime.now() clock that the confirm step compares against.
        LocalDateTime resetExpiry = LocalDateTime.now().plusHours(1); // Token expires in 1 hour
        
        // Update user with reset token
        user.setPasswordResetToken(resetToken, resetExpiry);
        userRepository.save(user);
        
        // Only the reset request is logged; the token itself is never written out
        System.out.println("Password reset requested for " + command.email());
        System.out.println("Reset token expires at: " + resetExpiry);
    }
}
