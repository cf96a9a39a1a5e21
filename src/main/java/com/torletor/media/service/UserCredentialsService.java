/*
 * Declares the operations on stored user credentials, keyed by user id rather than by a
 * credentials id. Besides create, read, update and delete, it covers password checks and changes,
 * account locking, reset and email-verification tokens, and two-factor flags. It also has bulk
 * versions of some toggles, queries of accounts by age and activity, and security statistics
 * returned as string-keyed maps.
 */
package com.torletor.media.service;

import com.torletor.media.dto.UserCredentialsDto;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface UserCredentialsService {

    UserCredentialsDto create(UserCredentialsDto dto);

    UserCredentialsDto update(Long userId, UserCredentialsDto dto);

    Optional<UserCredentialsDto> findByUserId(Long userId);

    Page<UserCredentialsDto> findAll(Pageable pageable);

    void delete(Long userId);

    /**
     * Takes the plain password and answers only yes or no.
     */
    boolean authenticate(Long userId, String password);

    boolean isAccountLocked(Long userId);

    /**
     * A timed lock given in minutes, next to the permanent lock below.
     */
    void lockAccount(Long userId, int lockoutMinutes);

    void lockAccountPermanently(Long userId);

    void unlockAccount(Long userId);

    void resetFailedAttempts(Long userId);

    void changePassword(Long userId, String currentPassword, String newPassword);

    void resetPasswordByAdmin(Long userId, String newPassword);

    boolean needsPasswordChange(Long userId, int maxAgeInDays);

    /**
     * Generation returns the token as a string, and the validate and reset calls take the token
     * alone, without a user id.
     */
    String generatePasswordResetToken(Long userId, int expirationHours);

    boolean validatePasswordResetToken(String token);

    boolean resetPasswordWithToken(String token, String newPassword);

    void clearPasswordResetToken(Long userId);

    String generateEmailVerificationToken(Long userId);

    boolean validateEmailVerificationToken(String token);

    boolean verifyEmailWithToken(String token);

    void clearEmailVerificationToken(Long userId);

    void enableTwoFactor(Long userId);

    void disableTwoFactor(Long userId);

    boolean isTwoFactorEnabled(Long userId);

    /**
     * Bulk forms take a list of user ids and return nothing.
     */
    void bulkEnableTwoFactor(List<Long> userIds);

    void bulkDisableTwoFactor(List<Long> userIds);

    void bulkUnlockAccounts(List<Long> userIds);

    List<UserCredentialsDto> findAccountsWithFailedAttempts();

    List<UserCredentialsDto> findLockedAccounts();

    List<UserCredentialsDto> findPermanentlyLockedAccounts();

    List<UserCredentialsDto> findAccountsWithTwoFactorEnabled();

    /**
     * Each of these three takes its window as a number of days.
     */
    List<UserCredentialsDto> findAccountsWithRecentLogin(int daysBack);

    List<UserCredentialsDto> findInactiveAccounts(int daysBack);

    List<UserCredentialsDto> findAccountsWithOldPasswords(int daysBack);

    Map<String, Object> getSecurityStatistics();

    Map<String, Object> getSecurityAnalytics(int daysPeriod);

    Map<String, Long> getSecurityStatusCounts();

    Map<String, Object> getTwoFactorStatistics();

    Map<String, Integer> performSecurityMaintenance();

    Map<String, Object> generateSecurityReport();

    List<String> checkSecurityAnomalies();

    Map<String, Object> checkSecurityHealth();

    List<String> getSecurityRecommendations();

    /**
     * Four checks on a raw password: a yes or no, a numeric score, a policy yes or no, and the
     * policy violations as text.
     */
    boolean isPasswordStrong(String password);

    int getPasswordStrengthScore(String password);

    boolean meetsPasswordPolicy(String password);

    List<String> getPasswordPolicyViolations(String password);
}
