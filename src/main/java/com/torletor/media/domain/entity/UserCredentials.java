/*
 * Maps the credential columns of core_business.users and keeps the lockout rule in one place.
 * recordFailedAttempt increments the counter and sets a timed lock. isAccountLocked reports either
 * that timed lock or a permanent lock, which is a counter at the limit with no end date. Token and
 * recency checks compare stored timestamps against the local clock, and the recency checks use a
 * fixed 30-day window.
 */
package com.torletor.media.domain.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.ColumnDefault;

/**
 * The sign-in credentials of a user: the password, lock and token columns of core_business.users,
 * keyed by the user id, so that these routes and sign-in work on the same password. Rows are made
 * by the user routes; this entity only updates them.
 */
@Entity
@Table(name = "users", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class UserCredentials {

    /** Failed attempts that lock an account; with no lock end date the lock is permanent. */
    public static final int MAX_FAILED_ATTEMPTS = 5;

    /** Minutes that the lock set on reaching MAX_FAILED_ATTEMPTS lasts. */
    public static final int LOCKOUT_MINUTES = 30;

    /**
     * There is no generator, so the caller sets the id, and it must be an existing user's id.
     */
    @Id
    @Column(name = "id")
    private Long userId;

    @Column(name = "password_hash")
    private String passwordHash;

    /**
     * Starts at 0 both in Java and in the column default, so the increment in recordFailedAttempt
     * works on new objects.
     */
    @ColumnDefault("0")
    @Column(name = "failed_login_attempts", nullable = false)
    private Integer failedLoginAttempts = 0;

    @Column(name = "locked_until")
    private LocalDateTime lockedUntil;

    @Column(name = "last_login_at")
    private LocalDateTime lastLoginAt;

    @Column(name = "password_reset_token")
    private String passwordResetToken;

    @Column(name = "password_reset_expires_at")
    private LocalDateTime passwordResetExpiresAt;

    @Column(name = "email_verification_token")
    private String emailVerificationToken;

    @Column(name = "email_verified")
    private Boolean emailVerified;

    @Column(name = "password_changed_at")
    private LocalDateTime passwordChangedAt;

    @Column(name = "two_factor_enabled")
    private Boolean twoFactorEnabled = false;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    /** Counts a failed attempt; the one that reaches MAX_FAILED_ATTEMPTS locks the account for LOCKOUT_MINUTES. */
    public void recordFailedAttempt() {
        // Counting continues past the limit, so a sixth failure moves lockedUntil to 30 minutes
        // from that moment.
        failedLoginAttempts++;
        // With a limit of 5, attempts 1 to 4 are only counted, and the 5th sets lockedUntil to now
        // plus 30 minutes.
        if (failedLoginAttempts >= MAX_FAILED_ATTEMPTS) {
            lockedUntil = LocalDateTime.now().plusMinutes(LOCKOUT_MINUTES);
        }
    }

    public boolean isPermanentlyLocked() {
        // A counter at or over 5 with lockedUntil null means locked indefinitely. Clearing
        // lockedUntil alone therefore does not unlock the account; the counter must also drop
        // below 5.
        return failedLoginAttempts != null && failedLoginAttempts >= MAX_FAILED_ATTEMPTS && lockedUntil == null;
    }

    public boolean isAccountLocked() {
        // After a timed lock expires, lockedUntil is still set, so the account is unlocked while
        // the counter stays at 5 or more. The next failure then locks it again at once.
        return isPermanentlyLocked() || (lockedUntil != null && lockedUntil.isAfter(LocalDateTime.now()));
    }

    public boolean isPasswordResetTokenValid() {
        // Token and expiry must both be present, and the expiry is exclusive: at the exact expiry
        // instant the token is already invalid.
        return passwordResetToken != null && passwordResetExpiresAt != null
                && passwordResetExpiresAt.isAfter(LocalDateTime.now());
    }

    public boolean hasEmailVerificationToken() {
        return emailVerificationToken != null;
    }

    public boolean isPasswordRecentlyChanged() {
        // The window is the 30 days before now on the local clock. A change exactly 30 days ago is
        // not recent, and the same rule applies to hasRecentLogin.
        return passwordChangedAt != null && passwordChangedAt.isAfter(LocalDateTime.now().minusDays(30));
    }

    public boolean hasRecentLogin() {
        return lastLoginAt != null && lastLoginAt.isAfter(LocalDateTime.now().minusDays(30));
    }
}
