/*
 * Holds an immutable snapshot of a social account's connection health: a Status plus message,
 * error code, timestamps, a consecutive-failure count and retry scheduling. Instances come from
 * named factories such as connected(), error() or pending(), or from the with* methods, which
 * derive a new snapshot from the current one. The constructor trims text, defaults lastChecked to
 * now and a null failure count to 0, then runs validate(). The query methods delegate category
 * checks to the Status enum and combine them with the failure count and retry time.
 */
package com.torletor.media.domain.socialaccount;

import com.torletor.media.domain.shared.BaseValueObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Value Object representing the connection status of a social account.
 *
 */
public final class ConnectionStatus extends BaseValueObject {
    
    /**
     * Each constant carries a display name and a description; the three predicates below sort them
     * into groups, and ERROR falls in none of them.
     */
    public enum Status {
        CONNECTED("Connected", "Account is successfully connected and operational"),
        DISCONNECTED("Disconnected", "Account is not connected"),
        EXPIRED("Expired", "Authentication has expired and needs renewal"),
        SUSPENDED("Suspended", "Account access has been suspended"),
        RATE_LIMITED("Rate Limited", "Account is temporarily rate limited"),
        ERROR("Error", "Connection is in an error state"),
        MAINTENANCE("Maintenance", "Platform is under maintenance"),
        INVALID("Invalid", "Account credentials are invalid"),
        PENDING("Pending", "Connection is being established"),
        RECONNECTING("Reconnecting", "Attempting to reconnect");
        
        private final String displayName;
        private final String description;
        
        Status(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }
        
        public String getDisplayName() { return displayName; }
        public String getDescription() { return description; }
        
        /**
         * Only CONNECTED counts as operational, so every other status makes isReady() false.
         */
        public boolean isOperational() {
            return this == CONNECTED;
        }
        
        /**
         * DISCONNECTED, EXPIRED, SUSPENDED and INVALID are the statuses that need the user to act.
         */
        public boolean requiresUserAction() {
            return this == DISCONNECTED || this == EXPIRED || 
                   this == SUSPENDED || this == INVALID;
        }
        
        /**
         * RATE_LIMITED, MAINTENANCE, PENDING and RECONNECTING are treated as passing conditions,
         * which isHealthy() accepts whatever the failure count is.
         */
        public boolean isTemporary() {
            return this == RATE_LIMITED || this == MAINTENANCE || 
                   this == PENDING || this == RECONNECTING;
        }
    }
    
    private final Status status;
    private final String message;
    private final String errorCode;
    /**
     * Never null after construction, because the constructor substitutes the current time.
     */
    private final LocalDateTime lastChecked;
    private final LocalDateTime lastSuccessfulConnection;
    /**
     * Boxed, but the constructor turns null into 0, so withFailure() can unbox it without a null
     * check.
     */
    private final Integer consecutiveFailures;
    /**
     * A null value means no retry is scheduled; shouldRetry() and getMinutesUntilNextRetry() both
     * treat null that way.
     */
    private final LocalDateTime nextRetryAt;
    private final boolean autoRetryEnabled;
    
    /**
     * Fields are assigned first and validate() runs last, because validate() reads the trimmed
     * message and error code from the fields.
     */
    public ConnectionStatus(Status status, String message, String errorCode, 
                           LocalDateTime lastChecked, LocalDateTime lastSuccessfulConnection,
                           Integer consecutiveFailures, LocalDateTime nextRetryAt,
                           boolean autoRetryEnabled) {
        this.status = validateStatus(status);
        this.message = message != null ? message.trim() : null;
        this.errorCode = errorCode != null ? errorCode.trim() : null;
        this.lastChecked = lastChecked != null ? lastChecked : LocalDateTime.now();
        this.lastSuccessfulConnection = lastSuccessfulConnection;
        this.consecutiveFailures = validateConsecutiveFailures(consecutiveFailures);
        this.nextRetryAt = nextRetryAt;
        this.autoRetryEnabled = autoRetryEnabled;
        
        validate();
    }
    
   
    private Status validateStatus(Status status) {
        if (status == null) {
            throw new IllegalArgumentException("Status cannot be null");
        }
        return status;
    }
    
    private Integer validateConsecutiveFailures(Integer consecutiveFailures) {
        if (consecutiveFailures != null && consecutiveFailures < 0) {
            throw new IllegalArgumentException("Consecutive failures cannot be negative");
        }
        return consecutiveFailures != null ? consecutiveFailures : 0;
    }
    
    /**
     * Runs only once, from the constructor; a snapshot is not re-checked as time passes.
     */
    @Override
    public void validate() {
        if (status == Status.ERROR && (message == null || message.isEmpty())) {
            throw new IllegalArgumentException("Error status must have a message");
        }
        
        if (status == Status.ERROR || status == Status.INVALID) {
            if (errorCode == null || errorCode.isEmpty()) {
                
            }
        }
        
        // Allows a one-minute margin, so a retry time up to a minute in the past is accepted. For
        // example, rateLimited() given a time two minutes ago throws.
        if (nextRetryAt != null && nextRetryAt.isBefore(LocalDateTime.now().minusMinutes(1))) {
            throw new IllegalArgumentException("Next retry time should be in the future");
        }
        
        // Lengths are measured after trimming, because the constructor stores trimmed values.
        if (message != null && message.length() > 1000) {
            throw new IllegalArgumentException("Message cannot exceed 1000 characters");
        }
        
        if (errorCode != null && errorCode.length() > 50) {
            throw new IllegalArgumentException("Error code cannot exceed 50 characters");
        }
    }
    
    /**
     * Calls now() twice, so lastChecked and lastSuccessfulConnection may differ by a tiny amount.
     */
    public static ConnectionStatus connected() {
        return new ConnectionStatus(
            Status.CONNECTED,
            "Account is connected and operational",
            null,
            LocalDateTime.now(),
            LocalDateTime.now(),
            0,
            null,
            true
        );
    }
    
    public static ConnectionStatus disconnected(String reason) {
        return new ConnectionStatus(
            Status.DISCONNECTED,
            reason != null ? reason : "Account has been disconnected",
            null,
            LocalDateTime.now(),
            null,
            0,
            null,
            false
        );
    }
    
    public static ConnectionStatus expired() {
        return new ConnectionStatus(
            Status.EXPIRED,
            "Authentication has expired and needs to be renewed",
            "TOKEN_EXPIRED",
            LocalDateTime.now(),
            null,
            0,
            null,
            false
        );
    }
    
    /**
     * Always starts the failure count at 1 with a retry five minutes out; it does not carry over
     * an earlier count.
     */
    public static ConnectionStatus error(String message, String errorCode) {
        return new ConnectionStatus(
            Status.ERROR,
            message != null ? message : "Connection error occurred",
            errorCode,
            LocalDateTime.now(),
            null,
            1,
            LocalDateTime.now().plusMinutes(5),
            true
        );
    }
    
    /**
     * The caller's retryAt must pass the constructor's check, so it must not be more than a minute
     * in the past.
     */
    public static ConnectionStatus rateLimited(LocalDateTime retryAt) {
        return new ConnectionStatus(
            Status.RATE_LIMITED,
            "Account is temporarily rate limited",
            "RATE_LIMIT_EXCEEDED",
            LocalDateTime.now(),
            null,
            0,
            retryAt,
            true
        );
    }
    
    public static ConnectionStatus suspended(String reason) {
        return new ConnectionStatus(
            Status.SUSPENDED,
            reason != null ? reason : "Account access has been suspended",
            "ACCOUNT_SUSPENDED",
            LocalDateTime.now(),
            null,
            0,
            null,
            false
        );
    }
    
    public static ConnectionStatus maintenance() {
        return new ConnectionStatus(
            Status.MAINTENANCE,
            "Platform is under maintenance",
            "MAINTENANCE_MODE",
            LocalDateTime.now(),
            null,
            0,
            LocalDateTime.now().plusMinutes(30),
            true
        );
    }
    
    public static ConnectionStatus pending() {
        return new ConnectionStatus(
            Status.PENDING,
            "Connection is being established",
            null,
            LocalDateTime.now(),
            null,
            0,
            LocalDateTime.now().plusMinutes(2),
            true
        );
    }
    
    /**
     * Resets the failure count and the retry time, but keeps this snapshot's auto-retry setting.
     */
    public ConnectionStatus withSuccessfulConnection() {
        return new ConnectionStatus(
            Status.CONNECTED,
            "Account is connected and operational",
            null,
            LocalDateTime.now(),
            LocalDateTime.now(),
            0,
            null,
            this.autoRetryEnabled
        );
    }
    
    /**
     * Builds an ERROR snapshot that keeps lastSuccessfulConnection and counts one more failure.
     * The backoff delay is computed from the new count.
     */
    public ConnectionStatus withFailure(String message, String errorCode) {
        int newFailureCount = this.consecutiveFailures + 1;
        LocalDateTime nextRetry = calculateNextRetry(newFailureCount);
        
        return new ConnectionStatus(
            Status.ERROR,
            message != null ? message : "Connection failed",
            errorCode,
            LocalDateTime.now(),
            this.lastSuccessfulConnection,
            newFailureCount,
            nextRetry,
            this.autoRetryEnabled
        );
    }
    
    /**
     * Keeps the current failure count, so a reconnect attempt neither resets nor raises it, and
     * schedules the retry one minute ahead.
     */
    public ConnectionStatus withReconnectionAttempt() {
        return new ConnectionStatus(
            Status.RECONNECTING,
            "Attempting to reconnect",
            null,
            LocalDateTime.now(),
            this.lastSuccessfulConnection,
            this.consecutiveFailures,
            LocalDateTime.now().plusMinutes(1),
            this.autoRetryEnabled
        );
    }
    
    /**
     * Reads this snapshot's autoRetryEnabled; when it is false, the new snapshot gets no retry
     * time.
     */
    private LocalDateTime calculateNextRetry(int failureCount) {
        if (!autoRetryEnabled) {
            return null;
        }
        
        // The exponent is capped at 4, so the delays for counts 1, 2, 3, 4 and 5 or more are 1, 2,
        // 4, 8 and 16 minutes; 16 is below 30, so the outer min never lowers it.
        int minutes = Math.min(30, (int) Math.pow(2, Math.min(failureCount - 1, 4)));
        return LocalDateTime.now().plusMinutes(minutes);
    }
    
    public boolean isReady() {
        return status.isOperational();
    }
    
    public boolean requiresUserAction() {
        return status.requiresUserAction();
    }
    
    public boolean isTemporary() {
        return status.isTemporary();
    }
    
    /**
     * True only once the retry time has passed, and only while fewer than 10 consecutive failures
     * have been recorded. For example, a snapshot from withFailure() at count 10 never retries.
     */
    public boolean shouldRetry() {
        return autoRetryEnabled && 
               nextRetryAt != null && 
               nextRetryAt.isBefore(LocalDateTime.now()) &&
               consecutiveFailures < 10;
    }
    
    /**
     * toMinutes() truncates, so 90 seconds left reports 1; a time already past gives a negative
     * duration, which is clamped to 0.
     */
    public Long getMinutesUntilNextRetry() {
        if (nextRetryAt == null) {
            return null;
        }
        
        long minutes = Duration.between(LocalDateTime.now(), nextRetryAt).toMinutes();
        return Math.max(0, minutes);
    }
    
    /**
     * Any CONNECTED or temporary status counts as healthy. Otherwise fewer than 5 failures is
     * enough, so ERROR with 4 failures is healthy and ERROR with 5 is not.
     */
    public boolean isHealthy() {
        return status.isOperational() || 
               status.isTemporary() || 
               consecutiveFailures < 5;
    }
    
    public Status getStatus() { return status; }
    public String getMessage() { return message; }
    public String getErrorCode() { return errorCode; }
    public LocalDateTime getLastChecked() { return lastChecked; }
    public LocalDateTime getLastSuccessfulConnection() { return lastSuccessfulConnection; }
    public Integer getConsecutiveFailures() { return consecutiveFailures; }
    public LocalDateTime getNextRetryAt() { return nextRetryAt; }
    public boolean isAutoRetryEnabled() { return autoRetryEnabled; }
    
    /**
     * Compares every field, timestamps included, so two connected() results made at different
     * instants are not equal; SocialAccount relies on this comparison to detect changes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnectionStatus that = (ConnectionStatus) o;
        return autoRetryEnabled == that.autoRetryEnabled &&
               status == that.status &&
               Objects.equals(message, that.message) &&
               Objects.equals(errorCode, that.errorCode) &&
               Objects.equals(lastChecked, that.lastChecked) &&
               Objects.equals(lastSuccessfulConnection, that.lastSuccessfulConnection) &&
               Objects.equals(consecutiveFailures, that.consecutiveFailures) &&
               Objects.equals(nextRetryAt, that.nextRetryAt);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(status, message, errorCode, lastChecked, lastSuccessfulConnection,
                          consecutiveFailures, nextRetryAt, autoRetryEnabled);
    }
    
    @Override
    public String toString() {
        return "ConnectionStatus{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", lastChecked=" + lastChecked +
                ", lastSuccessfulConnection=" + lastSuccessfulConnection +
                ", consecutiveFailures=" + consecutiveFailures +
                ", nextRetryAt=" + nextRetryAt +
                ", autoRetryEnabled=" + autoRetryEnabled +
                '}';
    }
}
