/*
 * Completes a password reset by finding the user that holds the given reset token and rejecting
 * the token when its expiry is missing or past. It then stores the newly hashed password and
 * clears the token, all inside one transaction.
 */
package com.torletor.media.application.user.handler;

import com.torletor.media.application.user.command.ConfirmPasswordResetCommand;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;

import java.time.LocalDateTime;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConfirmPasswordResetCommandHandler {
    
    private final UserRepository userRepository;
    private final PasswordEncoder passwordEncoder;

    public ConfirmPasswordResetCommandHandler(
            UserRepository userRepository,
            PasswordEncoder passwordEncoder) {
        this.userRepository = userRepository;
        this.passwordEncoder = passwordEncoder;
    }

    /**
     * Expiry is compared with LocalDateTime.now(), the same clock ResetPasswordCommandHandler used
     * to set it. For example, a token issued at 10:00 expires at 11:00, so a confirm at 11:00:01
     * fails, while one at exactly 11:00 passes because isBefore is strict.
     */
    @Transactional
    public void handle(ConfirmPasswordResetCommand command) {
        // Find user by reset token
        User user = userRepository.findByPasswordResetToken(command.token())
            .orElseThrow(() -> new BusinessRuleViolationException("Invalid or expired reset token"));

        // Verify token hasn't expired
        if (user.getPasswordResetExpiry() == null || 
            user.getPasswordResetExpiry().isBefore(LocalDateTime.now())) {
            throw new BusinessRuleViolationException("Password reset token has expired");
        }

        // Hash new password
        String encodedPassword = passwordEncoder.encode(command.newPassword());

        // Update user password and clear reset token
        user.changePassword(encodedPassword);
        // Once the expiry is nulled, any later attempt with this token is rejected by the
        // null-expiry check above, even if the lookup still matched.
        user.setPasswordResetToken(null, null);
        
        userRepository.save(user);
    }
}
