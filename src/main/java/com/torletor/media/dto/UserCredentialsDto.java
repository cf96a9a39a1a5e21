package com.torletor.media.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.time.Duration;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO for UserCredentials information
 * Used for secure credential management and security monitoring
 * Keeps the password hash and tokens out of JSON output
 * Includes security-sensitive business logic
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserCredentialsDto {

    @NotNull(message = "User ID is required")
    @Positive(message = "User ID must be positive")
    private Long userId;

    // Security: Password hash is NEVER exposed in API responses (a request may carry a password)
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String passwordHash;

    @Min(value = 0, message = "Failed login attempts cannot be negative")
    @Max(value = 10, message = "Failed login attempts cannot exceed 10")
    private Integer failedLoginAttempts;

    // Account locking information (safe to expose)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime lockedUntil;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime lastLoginAt;

    // Password reset tokens are NEVER exposed
    @JsonIgnore
    private String passwordResetToken;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime passwordResetExpiresAt;

    // Email verification token is NEVER exposed
    @JsonIgnore
    private String emailVerificationToken;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime passwordChangedAt;

    @NotNull(message = "Two-factor enabled flag is required")
    private Boolean twoFactorEnabled;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createdAt;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime updatedAt;

    // Computed security properties (safe to expose)
    @JsonProperty("isAccountLocked")
    private Boolean isAccountLocked;

    /**
     * These flags and counts are set by the caller. Nothing in this class derives them from
     * lockedUntil, lastLoginAt or passwordChangedAt.
     */
    @JsonProperty("isPermanentlyLocked")
    private Boolean isPermanentlyLocked;

    @JsonProperty("isPasswordResetTokenValid")
    private Boolean isPasswordResetTokenValid;

    @JsonProperty("hasEmailVerificationToken")
    private Boolean hasEmailVerificationToken;

    @JsonProperty("isPasswordRecentlyChanged")
    private Boolean isPasswordRecentlyChanged;

    @JsonProperty("hasRecentLogin")
    private Boolean hasRecentLogin;

    @JsonProperty("needsSecurityReview")
    private Boolean needsSecurityReview;

    // Security status information
    @JsonProperty("securityStatus")
    private String securityStatus;

    @JsonProperty("lockoutDurationMinutes")
    private Integer lockoutDurationMinutes;

    @JsonProperty("maxFailedAttempts")
    private Integer maxFailedAttempts;

    @JsonProperty("daysSinceLastLogin")
    private Long daysSinceLastLogin;

    @JsonProperty("daysSincePasswordChanged")
    private Long daysSincePasswordChanged;

    @JsonProperty("remainingLockoutMinutes")
    private Long remainingLockoutMinutes;

    /**
     * Get security status description
     *
     * @return human-readable security status
     */
    public String getSecurityStatusDescription() {
        // A null status gives "Unknown", while an unrecognised value gives "Unknown security
        // status".
        if (securityStatus == null) return "Unknown";

        return switch (securityStatus) {
            case "PERMANENTLY_LOCKED" -> "Account permanently locked due to security violations";
            case "TEMPORARILY_LOCKED" -> "Account temporarily locked due to failed login attempts";
            case "FAILED_ATTEMPTS" -> "Recent failed login attempts detected";
            case "SECURED_2FA" -> "Account secured with two-factor authentication";
            case "ACTIVE" -> "Account active with recent login activity";
            case "INACTIVE" -> "Account inactive - no recent login activity";
            default -> "Unknown security status";
        };
    }

    /**
     * Get security risk level
     *
     * @return security risk level: VERY_LOW, LOW, MEDIUM, HIGH, CRITICAL
     */
    public String getSecurityRiskLevel() {
        // The first match wins, so lock states outrank attempt counts. Null flags never match and
        // fall through to the next check.
        if (Boolean.TRUE.equals(isPermanentlyLocked)) return "CRITICAL";
        if (Boolean.TRUE.equals(isAccountLocked)) return "HIGH";
        if (failedLoginAttempts != null && failedLoginAttempts >= 3) return "MEDIUM";
        if (Boolean.TRUE.equals(needsSecurityReview)) return "MEDIUM";
        // A null twoFactorEnabled, or 2FA off with no recent login, also ends at the final LOW.
        if (Boolean.FALSE.equals(twoFactorEnabled) && Boolean.TRUE.equals(hasRecentLogin)) return "LOW";
        if (Boolean.TRUE.equals(twoFactorEnabled)) return "VERY_LOW";

        return "LOW";
    }

    /**
     * Get recommended security action
     *
     * @return security recommendation
     */
    public String getRecommendedAction() {
        if (Boolean.TRUE.equals(isPermanentlyLocked)) {
            return "Contact administrator for account unlock";
        }

        if (Boolean.TRUE.equals(isAccountLocked)) {
            return "Wait for lockout period to expire or contact support";
        }

        // The attempt thresholds differ on purpose: 2 here, 3 for MEDIUM risk, 4 for immediate
        // attention.
        if (failedLoginAttempts != null && failedLoginAttempts >= 2) {
            return "Verify login credentials to avoid account lockout";
        }

        if (Boolean.FALSE.equals(twoFactorEnabled)) {
            return "Enable two-factor authentication for enhanced security";
        }

        if (daysSincePasswordChanged != null && daysSincePasswordChanged > 90) {
            return "Consider changing password for better security";
        }

        // An account that never logged in (lastLoginAt null) is not reported as inactive.
        if (Boolean.FALSE.equals(hasRecentLogin) && lastLoginAt != null) {
            return "Account appears inactive - verify if still needed";
        }

        return "No immediate action required";
    }

    /**
     * Check if account can attempt login
     *
     * @return true if login attempts are allowed
     */
    public boolean canAttemptLogin() {
        // Null lock flags count as unlocked, so login is allowed.
        return !Boolean.TRUE.equals(isAccountLocked) && !Boolean.TRUE.equals(isPermanentlyLocked);
    }

    /**
     * Check if account needs immediate security attention
     *
     * @return true if urgent security action needed
     */
    public boolean needsImmediateAttention() {
        return Boolean.TRUE.equals(isPermanentlyLocked) ||
                Boolean.TRUE.equals(needsSecurityReview) ||
                (failedLoginAttempts != null && failedLoginAttempts >= 4);
    }

    /**
     * Get security score (0-100, higher is better)
     *
     * @return security score based on various factors
     */
    public int getSecurityScore() {
        int score = 50; // Base score

        // Two-factor authentication bonus
        if (Boolean.TRUE.equals(twoFactorEnabled)) {
            score += 30;
        }

        // Recent activity bonus
        if (Boolean.TRUE.equals(hasRecentLogin)) {
            score += 10;
        }

        // Recent password change bonus
        if (Boolean.TRUE.equals(isPasswordRecentlyChanged)) {
            score += 10;
        }

        // Security violation penalties
        if (Boolean.TRUE.equals(isPermanentlyLocked)) {
            // The later password-age and inactivity penalties still subtract from this zero, so
            // the clamp is what keeps the result at 0.
            score = 0;
        } else if (Boolean.TRUE.equals(isAccountLocked)) {
            score -= 40;
        } else if (failedLoginAttempts != null && failedLoginAttempts > 0) {
            // Applies only when the account is not locked at all. Each failed attempt costs 10
            // points, and @Max caps attempts at 10, so the penalty is at most 100. For example,
            // 2FA on (80) with 3 failures drops to 50.
            score -= (failedLoginAttempts * 10);
        }

        // Old password penalty
        if (daysSincePasswordChanged != null) {
            if (daysSincePasswordChanged > 180) {
                score -= 20;
            } else if (daysSincePasswordChanged > 90) {
                score -= 10;
            }
        }

        // Inactive account penalty
        if (daysSinceLastLogin != null && daysSinceLastLogin > 90) {
            score -= 15;
        }

        // Base plus every bonus is exactly 100, so only the lower bound does real work. A
        // temporarily locked account (50 - 40 = 10) with a password over 180 days old (-20) and no
        // login for over 90 days (-15) reaches -25 and is returned as 0.
        return Math.max(0, Math.min(100, score));
    }

    /**
     * Get time until account unlock
     *
     * @return formatted time until unlock
     */
    public String getTimeUntilUnlock() {
        if (remainingLockoutMinutes == null || remainingLockoutMinutes <= 0) {
            return "Not locked";
        }

        // Larger units truncate the finer remainder. For example, 59 gives "59 minutes", 125 gives
        // "2 hours 5 minutes", and 1441 gives "1 days" with the extra minute dropped.
        if (remainingLockoutMinutes < 60) {
            return remainingLockoutMinutes + " minutes";
        } else if (remainingLockoutMinutes < 1440) {
            long hours = remainingLockoutMinutes / 60;
            long minutes = remainingLockoutMinutes % 60;
            return hours + " hours" + (minutes > 0 ? " " + minutes + " minutes" : "");
        } else {
            long days = remainingLockoutMinutes / 1440;
            long hours = (remainingLockoutMinutes % 1440) / 60;
            return days + " days" + (hours > 0 ? " " + hours + " hours" : "");
        }
    }

    /**
     * Check if password reset token is expiring soon
     *
     * @return true if token expires within 1 hour
     */
    public boolean isPasswordResetTokenExpiringSoon() {
        // Both bounds are exclusive: an expired token gives false, and so does one expiring more
        // than an hour from now.
        return passwordResetExpiresAt != null &&
                passwordResetExpiresAt.isAfter(LocalDateTime.now()) &&
                passwordResetExpiresAt.isBefore(LocalDateTime.now().plusHours(1));
    }

    /**
     * Get days until password expiry (assuming 90-day policy)
     *
     * @return days until password expiry
     */
    public Long getDaysUntilPasswordExpiry() {
        if (passwordChangedAt == null) {
            return null;
        }

        LocalDateTime expiryDate = passwordChangedAt.plusDays(90);
        LocalDateTime now = LocalDateTime.now();

        // The 90-day window is fixed here and does not use daysSincePasswordChanged. toDays
        // truncates, so 89.6 days left gives 89, and an expiry equal to now also yields 0.
        if (expiryDate.isBefore(now)) {
            return 0L; // Expired
        }

        return Duration.between(now, expiryDate).toDays();
    }

    /**
     * Check if this is a new account (created within last 7 days)
     *
     * @return true if account is new
     */
    public boolean isNewAccount() {
        // The comparison is strict, so an account created exactly 7 days ago is not new.
        return createdAt != null && createdAt.isAfter(LocalDateTime.now().minusDays(7));
    }
}
