/*
 * Spring Data JPA repository for UserCredentials rows keyed by Long, with lookups for lockout,
 * reset-token, verification-token, two-factor and login-time state. Derived methods such as
 * findByUserId build their queries from their names. The annotated methods run JPQL whose time
 * checks compare against the database's CURRENT_TIMESTAMP, not the application clock. The three
 * @Modifying methods are bulk updates that return the affected row count and bypass the
 * persistence context, so entities already loaded keep their old values. Their order matters:
 * unlockExpiredAccountLocks sets expired locks to null, so a following
 * resetFailedAttemptsForUnlockedAccounts also zeroes the counters of those just-unlocked accounts.
 */
package com.torletor.media.repository;

import com.torletor.media.domain.entity.UserCredentials;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * In JPQL a comparison against a null column never matches. Rows with null lastLoginAt or
 * passwordChangedAt therefore drop out of the threshold and range queries unless the query adds IS
 * NULL itself, as findInactiveAccounts and findAccountsNeedingPasswordChange do. In
 * findBySecurityCriteria, each boolean flag set to false turns its clause off; for example,
 * hasTwoFactor true with twoFactorEnabled false and every other flag false returns only accounts
 * without two-factor, newest updatedAt first. getSecurityStatistics yields five values in the
 * order twoFactorEnabled, withFailedAttempts, locked, recentlyActive, total; on an empty table
 * each SUM is null while total is 0.
 */
@Repository
public interface UserCredentialsRepository extends JpaRepository<UserCredentials, Long> {
    
    /**
     * Find credentials by user ID
     */
    Optional<UserCredentials> findByUserId(Long userId);
    
    /**
     * Find credentials by password reset token
     */
    Optional<UserCredentials> findByPasswordResetToken(String passwordResetToken);
    
    /**
     * Find credentials by email verification token
     */
    Optional<UserCredentials> findByEmailVerificationToken(String emailVerificationToken);
    
    /**
     * Find accounts with failed login attempts
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.failedLoginAttempts > 0 " +
           "ORDER BY uc.failedLoginAttempts DESC")
    List<UserCredentials> findAccountsWithFailedAttempts();
    
    /**
     * Find locked accounts
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.lockedUntil IS NOT NULL " +
           "AND uc.lockedUntil > CURRENT_TIMESTAMP ORDER BY uc.lockedUntil DESC")
    List<UserCredentials> findLockedAccounts();
    
    /**
     * Find accounts that should be locked (permanent lock scenarios)
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.failedLoginAttempts >= 5 " +
           "AND uc.lockedUntil IS NULL ORDER BY uc.failedLoginAttempts DESC")
    List<UserCredentials> findPermanentlyLockedAccounts();
    
    /**
     * Find accounts whose lock expires within a specific time range
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.lockedUntil BETWEEN :startTime AND :endTime " +
           "ORDER BY uc.lockedUntil")
    List<UserCredentials> findAccountsLockedBetween(@Param("startTime") LocalDateTime startTime, 
                                                   @Param("endTime") LocalDateTime endTime);
    
    /**
     * Find accounts with unexpired password reset tokens
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.passwordResetToken IS NOT NULL " +
           "AND uc.passwordResetExpiresAt > CURRENT_TIMESTAMP ORDER BY uc.passwordResetExpiresAt")
    List<UserCredentials> findAccountsWithPendingPasswordReset();
    
    /**
     * Find accounts with expired password reset tokens
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.passwordResetToken IS NOT NULL " +
           "AND uc.passwordResetExpiresAt <= CURRENT_TIMESTAMP ORDER BY uc.passwordResetExpiresAt")
    List<UserCredentials> findExpiredPasswordResetTokens();
    
    /**
     * Find accounts with pending email verification
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.emailVerificationToken IS NOT NULL " +
           "ORDER BY uc.createdAt")
    List<UserCredentials> findAccountsWithPendingEmailVerification();
    
    /**
     * Find accounts with two-factor authentication enabled
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.twoFactorEnabled = true " +
           "ORDER BY uc.updatedAt DESC")
    List<UserCredentials> findAccountsWithTwoFactorEnabled();
    
    /**
     * Find accounts without two-factor authentication
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.twoFactorEnabled = false " +
           "ORDER BY uc.lastLoginAt DESC")
    List<UserCredentials> findAccountsWithTwoFactorDisabled();
    
    /**
     * Find accounts with recent successful login
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.lastLoginAt >= :since " +
           "ORDER BY uc.lastLoginAt DESC")
    List<UserCredentials> findAccountsWithRecentLogin(@Param("since") LocalDateTime since);
    
    /**
     * Find accounts with old last login (potentially inactive)
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.lastLoginAt < :before " +
           "OR uc.lastLoginAt IS NULL ORDER BY uc.lastLoginAt ASC")
    List<UserCredentials> findInactiveAccounts(@Param("before") LocalDateTime before);
    
    /**
     * Find accounts with a password changed before the given date
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.passwordChangedAt < :before " +
           "ORDER BY uc.passwordChangedAt ASC")
    List<UserCredentials> findAccountsWithOldPasswords(@Param("before") LocalDateTime before);
    
    /**
     * Find accounts with no recorded password change or a password older than the expiry date
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.passwordChangedAt IS NULL OR " +
           "uc.passwordChangedAt < :passwordExpiryDate ORDER BY uc.passwordChangedAt ASC")
    List<UserCredentials> findAccountsNeedingPasswordChange(@Param("passwordExpiryDate") LocalDateTime passwordExpiryDate);
    
    /**
     * Count accounts with failed login attempts at or above threshold
     */
    @Query("SELECT COUNT(uc) FROM UserCredentials uc WHERE uc.failedLoginAttempts >= :threshold")
    Long countAccountsWithFailedAttempts(@Param("threshold") Integer threshold);
    
    /**
     * Count locked accounts
     */
    @Query("SELECT COUNT(uc) FROM UserCredentials uc WHERE uc.lockedUntil IS NOT NULL " +
           "AND uc.lockedUntil > CURRENT_TIMESTAMP")
    Long countLockedAccounts();
    
    /**
     * Count accounts with two-factor enabled
     */
    @Query("SELECT COUNT(uc) FROM UserCredentials uc WHERE uc.twoFactorEnabled = true")
    Long countTwoFactorEnabledAccounts();
    
    /**
     * Count recently active accounts
     */
    @Query("SELECT COUNT(uc) FROM UserCredentials uc WHERE uc.lastLoginAt >= :since")
    Long countActiveAccounts(@Param("since") LocalDateTime since);
    
    /**
     * Clear expired password reset tokens
     */
    @Modifying
    @Query("UPDATE UserCredentials uc SET uc.passwordResetToken = NULL, uc.passwordResetExpiresAt = NULL " +
           "WHERE uc.passwordResetExpiresAt <= CURRENT_TIMESTAMP")
    int clearExpiredPasswordResetTokens();
    
    /**
     * Clear expired temporary locks
     */
    @Modifying
    @Query("UPDATE UserCredentials uc SET uc.lockedUntil = NULL " +
           "WHERE uc.lockedUntil <= CURRENT_TIMESTAMP")
    int unlockExpiredAccountLocks();
    
    /**
     * Reset failed login attempts for unlocked accounts
     */
    @Modifying
    @Query("UPDATE UserCredentials uc SET uc.failedLoginAttempts = 0 " +
           "WHERE uc.lockedUntil IS NULL AND uc.failedLoginAttempts > 0")
    int resetFailedAttemptsForUnlockedAccounts();
    
    /**
     * Find accounts by security criteria
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE " +
           "(:hasFailedAttempts = false OR uc.failedLoginAttempts > 0) " +
           "AND (:isLocked = false OR (uc.lockedUntil IS NOT NULL AND uc.lockedUntil > CURRENT_TIMESTAMP)) " +
           "AND (:hasTwoFactor = false OR uc.twoFactorEnabled = :twoFactorEnabled) " +
           "AND (:hasRecentLogin = false OR uc.lastLoginAt >= :recentLoginThreshold) " +
           "ORDER BY uc.updatedAt DESC")
    Page<UserCredentials> findBySecurityCriteria(@Param("hasFailedAttempts") boolean hasFailedAttempts,
                                                @Param("isLocked") boolean isLocked,
                                                @Param("hasTwoFactor") boolean hasTwoFactor,
                                                @Param("twoFactorEnabled") Boolean twoFactorEnabled,
                                                @Param("hasRecentLogin") boolean hasRecentLogin,
                                                @Param("recentLoginThreshold") LocalDateTime recentLoginThreshold,
                                                Pageable pageable);
    
    /**
     * Find accounts requiring security review
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE " +
           "uc.failedLoginAttempts >= 3 OR " +
           "uc.passwordChangedAt < :oldPasswordThreshold OR " +
           "(uc.lastLoginAt IS NOT NULL AND uc.lastLoginAt < :inactivityThreshold) OR " +
           "(uc.lockedUntil IS NOT NULL AND uc.lockedUntil > CURRENT_TIMESTAMP) " +
           "ORDER BY uc.failedLoginAttempts DESC, uc.passwordChangedAt ASC")
    List<UserCredentials> findCredentialsNeedingSecurityReview(@Param("oldPasswordThreshold") LocalDateTime oldPasswordThreshold,
                                                             @Param("inactivityThreshold") LocalDateTime inactivityThreshold);
    
    /**
     * Find accounts by creation date range
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.createdAt BETWEEN :startDate AND :endDate " +
           "ORDER BY uc.createdAt DESC")
    List<UserCredentials> findCreatedBetween(@Param("startDate") LocalDateTime startDate, 
                                           @Param("endDate") LocalDateTime endDate);
    
    /**
     * Find accounts by last login date range
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.lastLoginAt BETWEEN :startDate AND :endDate " +
           "ORDER BY uc.lastLoginAt DESC")
    List<UserCredentials> findLoginsBetween(@Param("startDate") LocalDateTime startDate, 
                                          @Param("endDate") LocalDateTime endDate);
    
    /**
     * Check if password reset token exists
     */
    boolean existsByPasswordResetToken(String passwordResetToken);
    
    /**
     * Check if email verification token exists
     */
    boolean existsByEmailVerificationToken(String emailVerificationToken);
    
    /**
     * Find recently created credentials
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.createdAt >= :since " +
           "ORDER BY uc.createdAt DESC")
    List<UserCredentials> findRecentlyCreated(@Param("since") LocalDateTime since);
    
    /**
     * Find recently updated credentials
     */
    @Query("SELECT uc FROM UserCredentials uc WHERE uc.updatedAt >= :since " +
           "ORDER BY uc.updatedAt DESC")
    List<UserCredentials> findRecentlyUpdated(@Param("since") LocalDateTime since);
    
    /**
     * Get security statistics
     */
    @Query("SELECT " +
           "SUM(CASE WHEN uc.twoFactorEnabled = true THEN 1 ELSE 0 END) as twoFactorEnabled, " +
           "SUM(CASE WHEN uc.failedLoginAttempts > 0 THEN 1 ELSE 0 END) as withFailedAttempts, " +
           "SUM(CASE WHEN uc.lockedUntil IS NOT NULL AND uc.lockedUntil > CURRENT_TIMESTAMP THEN 1 ELSE 0 END) as locked, " +
           "SUM(CASE WHEN uc.lastLoginAt >= :recentThreshold THEN 1 ELSE 0 END) as recentlyActive, " +
           "COUNT(uc) as total " +
           "FROM UserCredentials uc")
    Object[] getSecurityStatistics(@Param("recentThreshold") LocalDateTime recentThreshold);
    
    /**
     * Find credentials with failed attempts above threshold
     */
    Page<UserCredentials> findByFailedLoginAttemptsGreaterThanOrderByFailedLoginAttemptsDesc(
        Integer failedLoginAttempts, Pageable pageable);
    
    /**
     * Find credentials by two-factor status
     */
    Page<UserCredentials> findByTwoFactorEnabledOrderByUpdatedAtDesc(
        Boolean twoFactorEnabled, Pageable pageable);
    
    /**
     * Find credentials by last login date
     */
    Page<UserCredentials> findByLastLoginAtAfterOrderByLastLoginAtDesc(
        LocalDateTime lastLoginAt, Pageable pageable);
    
    /**
     * Find credentials by password change date
     */
    Page<UserCredentials> findByPasswordChangedAtBeforeOrderByPasswordChangedAtAsc(
        LocalDateTime passwordChangedAt, Pageable pageable);
}
