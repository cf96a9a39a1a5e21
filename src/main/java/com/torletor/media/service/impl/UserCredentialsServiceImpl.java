/*
 * Keeps each user's sign-in credentials on the user's existing row and derives account security
 * state from them. Every write goes through save, which stamps updatedAt, and every read for an
 * answer goes through toDto, which adds the computed status, review flag and time counts. New
 * passwords always pass getPasswordPolicyViolations in setPassword before the encoder hashes them,
 * so a rejected password never replaces the stored hash. The statistics, report and recommendation
 * methods combine repository counts with the same 30 and 90 day windows, and the report calls the
 * other read methods inside its own read-only transaction.
 */
package com.torletor.media.service.impl;

import com.torletor.media.domain.entity.UserCredentials;
import com.torletor.media.dto.UserCredentialsDto;
import com.torletor.media.repository.UserCredentialsRepository;
import com.torletor.media.service.UserCredentialsService;
import com.torletor.media.util.UserCredentialsMapper;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

/**
 * Credentials of the users (password, failed attempts and locks, reset and verification tokens,
 * two-factor flag) on their core_business.users rows, with the password encoder that sign-in uses.
 * An unknown user id answers 404; a wrong current password or a password against the policy, 400.
 */
@Service
@RequiredArgsConstructor
@Slf4j
@Transactional
public class UserCredentialsServiceImpl implements UserCredentialsService {

    /**
     * Window for "recently active" in getSecurityStatistics and getSecurityStatusCounts: a login
     * in the last 30 days counts.
     */
    private static final int RECENT_DAYS = 30;
    /**
     * Age at which a password or a last login needs review, used by toDto, getSecurityAnalytics
     * and getSecurityRecommendations.
     */
    private static final int REVIEW_DAYS = 90;
    /**
     * Shortest password getPasswordPolicyViolations accepts; a 7-character password gets the
     * length violation.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;
    /**
     * Threshold on the 0 to 100 score of getPasswordStrengthScore; the score is separate from the
     * policy, so a password can be strong and still break the policy.
     */
    private static final int STRONG_PASSWORD_SCORE = 70;

    private final UserCredentialsRepository userCredentialsRepository;
    private final PasswordEncoder passwordEncoder;

    @Override
    public UserCredentialsDto create(UserCredentialsDto dto) {
        // The row must already exist, because credentials live on the user's row; an unknown user
        // id answers 404 here, before the DTO is mapped.
        UserCredentials existing = getCredentials(dto.getUserId());
        UserCredentials credentials = UserCredentialsMapper.toEntity(dto);
        if (credentials.getPasswordHash() != null) {
            // The DTO carries the plain password; only its hash is stored
            setPassword(credentials, credentials.getPasswordHash());
        } else {
            // With no password in the DTO, the stored hash is carried over rather than cleared.
            credentials.setPasswordHash(existing.getPasswordHash());
        }
        // The email-verified flag and the creation time always come from the stored row, so a DTO
        // cannot set them through create.
        credentials.setEmailVerified(existing.getEmailVerified());
        credentials.setCreatedAt(existing.getCreatedAt());
        return toDto(save(credentials));
    }

    @Override
    public UserCredentialsDto update(Long userId, UserCredentialsDto dto) {
        // Loads first so an unknown id answers 404 instead of saving a new record.
        UserCredentials credentials = getCredentials(userId);
        UserCredentialsMapper.updateEntityFromDto(credentials, dto);
        return toDto(save(credentials));
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<UserCredentialsDto> findByUserId(Long userId) {
        // Unlike getCredentials, an unknown id gives an empty Optional here and not a 404.
        return userCredentialsRepository.findByUserId(userId).map(this::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<UserCredentialsDto> findAll(Pageable pageable) {
        return userCredentialsRepository.findAll(pageable).map(this::toDto);
    }

    /**
     * The credentials share the user's row, so deleting them clears the password, tokens, locks and
     * two-factor flag and leaves the user.
     */
    @Override
    public void delete(Long userId) {
        // Only the credential columns are cleared; emailVerified, lastLoginAt and createdAt stay
        // as they were, and the row itself remains.
        UserCredentials credentials = getCredentials(userId);
        credentials.setPasswordHash(null);
        credentials.setPasswordChangedAt(null);
        credentials.setPasswordResetToken(null);
        credentials.setPasswordResetExpiresAt(null);
        credentials.setEmailVerificationToken(null);
        credentials.setFailedLoginAttempts(0);
        credentials.setLockedUntil(null);
        credentials.setTwoFactorEnabled(false);
        save(credentials);
    }

    /**
     * A locked account fails without counting. A wrong password counts a failed attempt, and the
     * attempt that reaches MAX_FAILED_ATTEMPTS locks the account for LOCKOUT_MINUTES. A right one
     * clears the attempts and the lock and records the login.
     */
    @Override
    public boolean authenticate(Long userId, String password) {
        // Looked up directly instead of through getCredentials, so an unknown user fails sign-in
        // with false rather than a 404.
        Optional<UserCredentials> found = userCredentialsRepository.findByUserId(userId);
        if (found.isEmpty() || found.get().isAccountLocked()) {
            return false;
        }
        UserCredentials credentials = found.get();
        // A null password or a row with no hash counts as a wrong password and records a failed
        // attempt, not an error.
        if (password != null && credentials.getPasswordHash() != null
                && passwordEncoder.matches(password, credentials.getPasswordHash())) {
            credentials.setFailedLoginAttempts(0);
            credentials.setLockedUntil(null);
            // A successful login also removes any lock end, so a temporary lock is fully cleared
            // together with the counter.
            credentials.setLastLoginAt(LocalDateTime.now());
            save(credentials);
            return true;
        }
        // The entity updates its own counter and lock, as the method comment describes; this
        // method only logs and saves afterwards.
        credentials.recordFailedAttempt();
        // The warning repeats on every further failure once the count is at or above the limit,
        // not just on the attempt that first reaches it.
        if (credentials.getFailedLoginAttempts() >= UserCredentials.MAX_FAILED_ATTEMPTS) {
            log.warn("Locking account of user ID {} after {} failed attempts", userId, credentials.getFailedLoginAttempts());
        }
        save(credentials);
        return false;
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isAccountLocked(Long userId) {
        return getCredentials(userId).isAccountLocked();
    }

    @Override
    public void lockAccount(Long userId, int lockoutMinutes) {
        UserCredentials credentials = getCredentials(userId);
        // The lock end is relative to now; a zero or negative lockoutMinutes gives an end that is
        // already reached.
        credentials.setLockedUntil(LocalDateTime.now().plusMinutes(lockoutMinutes));
        save(credentials);
    }

    /**
     * A permanent lock is MAX_FAILED_ATTEMPTS or more failed attempts with no lock end date.
     */
    @Override
    public void lockAccountPermanently(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        // Math.max keeps a count that is already above the limit, so a counter of failures is
        // never lowered by this call.
        credentials.setFailedLoginAttempts(Math.max(credentials.getFailedLoginAttempts(), UserCredentials.MAX_FAILED_ATTEMPTS));
        // Removing the lock end is what separates this state from a timed lock.
        credentials.setLockedUntil(null);
        save(credentials);
    }

    @Override
    public void unlockAccount(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        // Clears both the counter and the lock end, so a permanent lock, which is only a high
        // counter with no end, is lifted as well.
        unlock(credentials);
        save(credentials);
    }

    @Override
    public void resetFailedAttempts(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        // Only the counter is reset; a lock end that is set stays in force.
        credentials.setFailedLoginAttempts(0);
        save(credentials);
    }

    @Override
    public void changePassword(Long userId, String currentPassword, String newPassword) {
        UserCredentials credentials = getCredentials(userId);
        // A null current password, or a row with no hash yet, is rejected with the same 400 as a
        // wrong password.
        if (currentPassword == null || credentials.getPasswordHash() == null
                || !passwordEncoder.matches(currentPassword, credentials.getPasswordHash())) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Current password is incorrect");
        }
        // The new password still has to meet the policy; a violation throws 400 before anything is
        // saved.
        setPassword(credentials, newPassword);
        save(credentials);
    }

    @Override
    public void resetPasswordByAdmin(Long userId, String newPassword) {
        UserCredentials credentials = getCredentials(userId);
        // No current password is checked here, but the policy still applies through setPassword.
        setPassword(credentials, newPassword);
        save(credentials);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean needsPasswordChange(Long userId, int maxAgeInDays) {
        LocalDateTime changedAt = getCredentials(userId).getPasswordChangedAt();
        // A row that has never had its password set always needs a change; for example with
        // maxAgeInDays 90, a change 91 days ago returns true and one 89 days ago false.
        return changedAt == null || changedAt.isBefore(LocalDateTime.now().minusDays(maxAgeInDays));
    }

    @Override
    public String generatePasswordResetToken(Long userId, int expirationHours) {
        UserCredentials credentials = getCredentials(userId);
        // Each call replaces any earlier token, so only the latest reset token can be found
        // afterwards.
        credentials.setPasswordResetToken(UUID.randomUUID().toString());
        credentials.setPasswordResetExpiresAt(LocalDateTime.now().plusHours(expirationHours));
        // The token is read back from the saved entity, which is the value the reset link must
        // carry.
        return save(credentials).getPasswordResetToken();
    }

    @Override
    @Transactional(readOnly = true)
    public boolean validatePasswordResetToken(String token) {
        // An unknown token and a known but expired token both return false.
        return userCredentialsRepository.findByPasswordResetToken(token)
                .map(UserCredentials::isPasswordResetTokenValid)
                .orElse(false);
    }

    @Override
    public boolean resetPasswordWithToken(String token, String newPassword) {
        // The validity filter is applied before anything changes, so an expired token leaves the
        // row untouched.
        Optional<UserCredentials> found = userCredentialsRepository.findByPasswordResetToken(token)
                .filter(UserCredentials::isPasswordResetTokenValid);
        if (found.isEmpty()) {
            return false;
        }
        UserCredentials credentials = found.get();
        // setPassword runs before the token is cleared; if the new password breaks the policy the
        // 400 rolls the transaction back and the token stays usable.
        setPassword(credentials, newPassword);
        // Clearing the token and its expiry makes it single use.
        credentials.setPasswordResetToken(null);
        credentials.setPasswordResetExpiresAt(null);
        save(credentials);
        return true;
    }

    @Override
    public void clearPasswordResetToken(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        credentials.setPasswordResetToken(null);
        credentials.setPasswordResetExpiresAt(null);
        save(credentials);
    }

    @Override
    public String generateEmailVerificationToken(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        // A new random UUID replaces any earlier token; no expiry is stored for verification
        // tokens.
        credentials.setEmailVerificationToken(UUID.randomUUID().toString());
        return save(credentials).getEmailVerificationToken();
    }

    @Override
    @Transactional(readOnly = true)
    public boolean validateEmailVerificationToken(String token) {
        // Only existence is checked, since verification tokens carry no expiry.
        return userCredentialsRepository.existsByEmailVerificationToken(token);
    }

    @Override
    public boolean verifyEmailWithToken(String token) {
        Optional<UserCredentials> found = userCredentialsRepository.findByEmailVerificationToken(token);
        found.ifPresent(credentials -> {
            // The token is removed as the email is marked verified, so a second call with the same
            // token returns false.
            credentials.setEmailVerificationToken(null);
            credentials.setEmailVerified(true);
            save(credentials);
        });
        return found.isPresent();
    }

    @Override
    public void clearEmailVerificationToken(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        credentials.setEmailVerificationToken(null);
        save(credentials);
    }

    @Override
    public void enableTwoFactor(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        credentials.setTwoFactorEnabled(true);
        save(credentials);
    }

    @Override
    public void disableTwoFactor(Long userId) {
        UserCredentials credentials = getCredentials(userId);
        credentials.setTwoFactorEnabled(false);
        save(credentials);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isTwoFactorEnabled(Long userId) {
        // A null flag reads as disabled.
        return Boolean.TRUE.equals(getCredentials(userId).getTwoFactorEnabled());
    }

    /** Unknown ids in the bulk operations are skipped. */
    @Override
    public void bulkEnableTwoFactor(List<Long> userIds) {
        // All rows are changed inside one transaction from the class annotation, so a failing save
        // rolls back the whole batch.
        userCredentialsRepository.findAllById(userIds).forEach(credentials -> {
            credentials.setTwoFactorEnabled(true);
            save(credentials);
        });
    }

    @Override
    public void bulkDisableTwoFactor(List<Long> userIds) {
        userCredentialsRepository.findAllById(userIds).forEach(credentials -> {
            credentials.setTwoFactorEnabled(false);
            save(credentials);
        });
    }

    @Override
    public void bulkUnlockAccounts(List<Long> userIds) {
        userCredentialsRepository.findAllById(userIds).forEach(credentials -> {
            // Same reset as unlockAccount, applied to every row that is found.
            unlock(credentials);
            save(credentials);
        });
    }

    @Override
    @Transactional(readOnly = true)
    public List<UserCredentialsDto> findAccountsWithFailedAttempts() {
        return toDtos(userCredentialsRepository.findAccountsWithFailedAttempts());
    }

    @Override
    @Transactional(readOnly = true)
    public List<UserCredentialsDto> findLockedAccounts() {
        return toDtos(userCredentialsRepository.findLockedAccounts());
    }

    @Override
    @Transactional(readOnly = true)
    public List<UserCredentialsDto> findPermanentlyLockedAccounts() {
        return toDtos(userCredentialsRepository.findPermanentlyLockedAccounts());
    }

    @Override
    @Transactional(readOnly = true)
    public List<UserCredentialsDto> findAccountsWithTwoFactorEnabled() {
        return toDtos(userCredentialsRepository.findAccountsWithTwoFactorEnabled());
    }

    @Override
    @Transactional(readOnly = true)
    public List<UserCredentialsDto> findAccountsWithRecentLogin(int daysBack) {
        // The cut-off is now minus daysBack; the repository compares it with the last login.
        return toDtos(userCredentialsRepository.findAccountsWithRecentLogin(LocalDateTime.now().minusDays(daysBack)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<UserCredentialsDto> findInactiveAccounts(int daysBack) {
        // Same cut-off as findAccountsWithRecentLogin, passed to the repository query for inactive
        // accounts.
        return toDtos(userCredentialsRepository.findInactiveAccounts(LocalDateTime.now().minusDays(daysBack)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<UserCredentialsDto> findAccountsWithOldPasswords(int daysBack) {
        return toDtos(userCredentialsRepository.findAccountsWithOldPasswords(LocalDateTime.now().minusDays(daysBack)));
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> getSecurityStatistics() {
        // An Object[] query result is read as a list of rows: the one row of sums is its element 0
        Object[] row = (Object[]) userCredentialsRepository
                .getSecurityStatistics(LocalDateTime.now().minusDays(RECENT_DAYS))[0];
        // The names are paired with the query's columns by position, so this order must match the
        // order in which the repository query selects its sums.
        String[] names = {"twoFactorEnabled", "withFailedAttempts", "locked", "recentlyActive", "total"};
        Map<String, Object> statistics = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            // A null column, which sums over no rows give, becomes 0; any other number is widened
            // to long.
            statistics.put(names[i], row[i] != null ? ((Number) row[i]).longValue() : 0L);
        }
        // The permanently locked count is taken by loading those rows and counting them, not from
        // the summary row.
        statistics.put("permanentlyLocked", (long) userCredentialsRepository.findPermanentlyLockedAccounts().size());
        return statistics;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> getSecurityAnalytics(int daysPeriod) {
        // One cut-off serves both the active count and the new-account count, so both cover the
        // same daysPeriod.
        LocalDateTime since = LocalDateTime.now().minusDays(daysPeriod);
        long total = userCredentialsRepository.count();
        long active = userCredentialsRepository.countActiveAccounts(since);
        Map<String, Object> analytics = new LinkedHashMap<>();
        analytics.put("periodDays", daysPeriod);
        analytics.put("totalAccounts", total);
        analytics.put("activeAccounts", active);
        // Percentage of all accounts; for example 3 active of 8 gives 37.5, and with no accounts
        // the rate is 0.0.
        analytics.put("activityRate", percentage(active, total));
        analytics.put("newAccounts", userCredentialsRepository.findRecentlyCreated(since).size());
        // A threshold of 1 counts every account with at least one failed attempt.
        analytics.put("accountsWithFailedAttempts", userCredentialsRepository.countAccountsWithFailedAttempts(1));
        analytics.put("lockedAccounts", userCredentialsRepository.countLockedAccounts());
        // Review covers the 90 day password and login window together with the period start.
        analytics.put("accountsNeedingReview", userCredentialsRepository.findCredentialsNeedingSecurityReview(
                LocalDateTime.now().minusDays(REVIEW_DAYS), since).size());
        analytics.put("twoFactorAdoptionRate",
                percentage(userCredentialsRepository.countTwoFactorEnabledAccounts(), total));
        return analytics;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Long> getSecurityStatusCounts() {
        Map<String, Long> counts = new LinkedHashMap<>();
        // Same figures as getSecurityStatistics, but each one comes from its own repository count
        // rather than from one summary row.
        counts.put("total", userCredentialsRepository.count());
        counts.put("locked", userCredentialsRepository.countLockedAccounts());
        counts.put("permanentlyLocked", (long) userCredentialsRepository.findPermanentlyLockedAccounts().size());
        counts.put("withFailedAttempts", userCredentialsRepository.countAccountsWithFailedAttempts(1));
        counts.put("twoFactorEnabled", userCredentialsRepository.countTwoFactorEnabledAccounts());
        counts.put("recentlyActive", userCredentialsRepository.countActiveAccounts(LocalDateTime.now().minusDays(RECENT_DAYS)));
        return counts;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> getTwoFactorStatistics() {
        long total = userCredentialsRepository.count();
        long enabled = userCredentialsRepository.countTwoFactorEnabledAccounts();
        Map<String, Object> statistics = new LinkedHashMap<>();
        statistics.put("total", total);
        statistics.put("enabled", enabled);
        // Derived by subtraction, so accounts with a null two-factor flag count as disabled.
        statistics.put("disabled", total - enabled);
        statistics.put("adoptionRate", percentage(enabled, total));
        return statistics;
    }

    /**
     * Clears expired reset tokens and expired locks and resets the failed attempts of accounts that
     * are not locked. Permanent locks (attempts with no lock end date) keep their attempts.
     */
    @Override
    public Map<String, Integer> performSecurityMaintenance() {
        Map<String, Integer> results = new LinkedHashMap<>();
        // Expired reset tokens are cleared in one bulk repository update, which returns how many
        // rows it changed.
        results.put("expiredPasswordResetTokensCleared", userCredentialsRepository.clearExpiredPasswordResetTokens());
        // The counters are reset before expired locks are cleared, so the lock filter sees the
        // lock state as it was when maintenance started.
        List<UserCredentials> unlocked = userCredentialsRepository.findAccountsWithFailedAttempts().stream()
                .filter(credentials -> !credentials.isAccountLocked())
                .toList();
        unlocked.forEach(credentials -> credentials.setFailedLoginAttempts(0));
        // The reset rows are written and flushed together, before the bulk unlock query runs
        // against the same table.
        userCredentialsRepository.saveAllAndFlush(unlocked);
        results.put("failedAttemptsReset", unlocked.size());
        // Runs last; the number reported is the rows whose lock end had passed.
        results.put("expiredLocksCleared", userCredentialsRepository.unlockExpiredAccountLocks());
        log.info("Security maintenance done: {}", results);
        return results;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> generateSecurityReport() {
        Map<String, Object> report = new LinkedHashMap<>();
        // The sub-reports are produced by calls on this object, so they run in this method's
        // read-only transaction, each taking its own now.
        report.put("generatedAt", LocalDateTime.now());
        report.put("statistics", getSecurityStatistics());
        report.put("statusCounts", getSecurityStatusCounts());
        report.put("twoFactor", getTwoFactorStatistics());
        report.put("anomalies", checkSecurityAnomalies());
        report.put("recommendations", getSecurityRecommendations());
        return report;
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> checkSecurityAnomalies() {
        List<String> anomalies = new ArrayList<>();
        // Three failures is the same level at which toDto marks an account for review.
        long manyFailures = userCredentialsRepository.countAccountsWithFailedAttempts(3);
        long locked = userCredentialsRepository.countLockedAccounts();
        int permanentlyLocked = userCredentialsRepository.findPermanentlyLockedAccounts().size();
        // Expired reset tokens are only reported here; performSecurityMaintenance is what removes
        // them.
        int expiredTokens = userCredentialsRepository.findExpiredPasswordResetTokens().size();
        if (manyFailures > 0) {
            anomalies.add(manyFailures + " account(s) with 3 or more failed login attempts");
        }
        if (locked > 0) {
            anomalies.add(locked + " account(s) currently locked");
        }
        if (permanentlyLocked > 0) {
            anomalies.add(permanentlyLocked + " account(s) permanently locked");
        }
        if (expiredTokens > 0) {
            anomalies.add(expiredTokens + " expired password reset token(s) not cleared");
        }
        return anomalies;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> checkSecurityHealth() {
        List<String> anomalies = checkSecurityAnomalies();
        Map<String, Object> health = new LinkedHashMap<>();
        // Any single anomaly turns the status from HEALTHY to WARNING.
        health.put("status", anomalies.isEmpty() ? "HEALTHY" : "WARNING");
        health.put("anomalies", anomalies);
        // Reuses the adoption rate computed by getTwoFactorStatistics, so both report the same
        // figure.
        health.put("twoFactorAdoptionRate", getTwoFactorStatistics().get("adoptionRate"));
        health.put("checkedAt", LocalDateTime.now());
        return health;
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getSecurityRecommendations() {
        LocalDateTime reviewThreshold = LocalDateTime.now().minusDays(REVIEW_DAYS);
        List<String> recommendations = new ArrayList<>();
        // Computed as total minus enabled, so accounts with a null flag count as without
        // two-factor.
        long withoutTwoFactor = userCredentialsRepository.count() - userCredentialsRepository.countTwoFactorEnabledAccounts();
        int oldPasswords = userCredentialsRepository.findAccountsNeedingPasswordChange(reviewThreshold).size();
        // The inactive count uses the 90 day review window, not RECENT_DAYS.
        int inactive = userCredentialsRepository.findInactiveAccounts(reviewThreshold).size();
        int permanentlyLocked = userCredentialsRepository.findPermanentlyLockedAccounts().size();
        if (withoutTwoFactor > 0) {
            recommendations.add("Enable two-factor authentication for " + withoutTwoFactor + " account(s)");
        }
        if (oldPasswords > 0) {
            recommendations.add("Ask " + oldPasswords + " account(s) to change a password older than " + REVIEW_DAYS + " days");
        }
        if (inactive > 0) {
            recommendations.add("Review " + inactive + " account(s) with no login in " + REVIEW_DAYS + " days");
        }
        if (permanentlyLocked > 0) {
            recommendations.add("Review " + permanentlyLocked + " permanently locked account(s)");
        }
        if (!userCredentialsRepository.findExpiredPasswordResetTokens().isEmpty()) {
            recommendations.add("Run security maintenance to clear expired reset tokens and locks");
        }
        if (recommendations.isEmpty()) {
            // The fallback line means the list is never empty.
            recommendations.add("No immediate action required");
        }
        return recommendations;
    }

    @Override
    public boolean isPasswordStrong(String password) {
        return getPasswordStrengthScore(password) >= STRONG_PASSWORD_SCORE;
    }

    /**
     * 0 to 100: 4 points a character up to 10 characters, and 15 for each of upper case, lower
     * case, digit and other character.
     */
    @Override
    public int getPasswordStrengthScore(String password) {
        if (password == null) {
            return 0;
        }
        // Length counts up to 10 characters; for example "Passw0rd!" scores 9 times 4 = 36, plus
        // 60 for all four kinds, giving 96, while "password" scores 32 plus 15 = 47.
        int score = Math.min(password.length(), 10) * 4;
        score += password.chars().anyMatch(Character::isUpperCase) ? 15 : 0;
        score += password.chars().anyMatch(Character::isLowerCase) ? 15 : 0;
        score += password.chars().anyMatch(Character::isDigit) ? 15 : 0;
        // Anything that is neither a letter nor a digit counts as other, spaces included.
        score += password.chars().anyMatch(c -> !Character.isLetterOrDigit(c)) ? 15 : 0;
        return score;
    }

    @Override
    public boolean meetsPasswordPolicy(String password) {
        // Policy and strength are separate: "Password1" scores 81 and is strong, but fails the
        // policy for lacking a special character.
        return getPasswordPolicyViolations(password).isEmpty();
    }

    @Override
    public List<String> getPasswordPolicyViolations(String password) {
        List<String> violations = new ArrayList<>();
        if (password == null) {
            violations.add("Password is required");
            // A null password gets only this one message; none of the other checks run on it.
            return violations;
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            violations.add("Password must be at least " + MIN_PASSWORD_LENGTH + " characters long");
        }
        if (password.chars().noneMatch(Character::isUpperCase)) {
            violations.add("Password must contain an upper case letter");
        }
        if (password.chars().noneMatch(Character::isLowerCase)) {
            violations.add("Password must contain a lower case letter");
        }
        if (password.chars().noneMatch(Character::isDigit)) {
            violations.add("Password must contain a digit");
        }
        // allMatch is true on an empty string, so "" gets all five messages, including this one.
        if (password.chars().allMatch(Character::isLetterOrDigit)) {
            violations.add("Password must contain a special character");
        }
        return violations;
    }

    private UserCredentials getCredentials(Long userId) {
        // Every method that needs an existing row uses this, so an unknown id always answers 404
        // there.
        return userCredentialsRepository.findByUserId(userId)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                        "User credentials not found for user ID: " + userId));
    }

    private void setPassword(UserCredentials credentials, String newPassword) {
        List<String> violations = getPasswordPolicyViolations(newPassword);
        if (!violations.isEmpty()) {
            // All violations are joined into one message, so the caller sees every unmet rule at
            // once.
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, String.join(", ", violations));
        }
        credentials.setPasswordHash(passwordEncoder.encode(newPassword));
        // The change time is set with the hash, which is what needsPasswordChange and the review
        // rule of toDto read later.
        credentials.setPasswordChangedAt(LocalDateTime.now());
    }

    private void unlock(UserCredentials credentials) {
        credentials.setFailedLoginAttempts(0);
        credentials.setLockedUntil(null);
    }

    private UserCredentials save(UserCredentials credentials) {
        // Every write through this helper refreshes updatedAt.
        credentials.setUpdatedAt(LocalDateTime.now());
        return userCredentialsRepository.save(credentials);
    }

    private List<UserCredentialsDto> toDtos(List<UserCredentials> credentials) {
        return credentials.stream().map(this::toDto).toList();
    }

    /**
     * Maps a record for an answer, with the security status (the first that applies, in the order that
     * UserCredentialsDto describes them), the review rule of findCredentialsNeedingSecurityReview, the
     * lockout constants and the day and minute counts from now.
     */
    private UserCredentialsDto toDto(UserCredentials credentials) {
        UserCredentialsDto dto = UserCredentialsMapper.toDto(credentials);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime reviewThreshold = now.minusDays(REVIEW_DAYS);
        // The first matching state wins, so a locked account with two-factor enabled reports a
        // lock, and one with failed attempts never reports SECURED_2FA.
        dto.setSecurityStatus(credentials.isPermanentlyLocked() ? "PERMANENTLY_LOCKED"
                : credentials.isAccountLocked() ? "TEMPORARILY_LOCKED"
                : credentials.getFailedLoginAttempts() > 0 ? "FAILED_ATTEMPTS"
                : Boolean.TRUE.equals(credentials.getTwoFactorEnabled()) ? "SECURED_2FA"
                : credentials.hasRecentLogin() ? "ACTIVE" : "INACTIVE");
        // Each condition stands alone: three or more failures, a password or last login older than
        // 90 days, or a lock end still in the future; a null date never triggers its condition.
        dto.setNeedsSecurityReview(credentials.getFailedLoginAttempts() >= 3
                || (credentials.getPasswordChangedAt() != null && credentials.getPasswordChangedAt().isBefore(reviewThreshold))
                || (credentials.getLastLoginAt() != null && credentials.getLastLoginAt().isBefore(reviewThreshold))
                || (credentials.getLockedUntil() != null && credentials.getLockedUntil().isAfter(now)));
        dto.setLockoutDurationMinutes(UserCredentials.LOCKOUT_MINUTES);
        dto.setMaxFailedAttempts(UserCredentials.MAX_FAILED_ATTEMPTS);
        dto.setDaysSinceLastLogin(daysSince(credentials.getLastLoginAt(), now));
        dto.setDaysSincePasswordChanged(daysSince(credentials.getPasswordChangedAt(), now));
        dto.setRemainingLockoutMinutes(credentials.getLockedUntil() != null
                ? Math.max(0, ChronoUnit.MINUTES.between(now, credentials.getLockedUntil())) : null);
        return dto;
    }

    private static Long daysSince(LocalDateTime moment, LocalDateTime now) {
        // Counts whole days, truncated: a login 36 hours ago gives 1, and a null date gives null.
        return moment != null ? ChronoUnit.DAYS.between(moment, now) : null;
    }

    private static double percentage(long part, long total) {
        // An empty total gives 0.0 rather than a division by zero.
        return total == 0 ? 0.0 : part * 100.0 / total;
    }
}
