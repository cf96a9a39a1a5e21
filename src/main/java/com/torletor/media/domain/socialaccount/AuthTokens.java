package com.torletor.media.domain.socialaccount;

import com.torletor.media.domain.shared.BaseValueObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Objects;

/**
 * AuthTokens value object representing authentication tokens and expiration information
 * for social media platform access. This handles the lifecycle of OAuth tokens
 * and refresh mechanisms.
 */
public final class AuthTokens extends BaseValueObject {

    private final String accessToken;
    private final String refreshToken;
    private final String tokenType;
    private final LocalDateTime expiresAt;
    private final LocalDateTime refreshExpiresAt;
    private final String scope;
    private final boolean isLongLived;

    // Constructor
    public AuthTokens(String accessToken, String refreshToken, String tokenType,
                      LocalDateTime expiresAt, LocalDateTime refreshExpiresAt,
                      String scope, boolean isLongLived) {
        this.accessToken = validateAccessToken(accessToken);
        this.refreshToken = refreshToken; // Can be null for some platforms
        this.tokenType = validateTokenType(tokenType);
        this.expiresAt = expiresAt;
        this.refreshExpiresAt = refreshExpiresAt;
        this.scope = scope;
        this.isLongLived = isLongLived;

        validate();
    }

    /**
     * Validates access token is not null or empty
     */
    private String validateAccessToken(String accessToken) {
        if (accessToken == null || accessToken.trim().isEmpty()) {
            throw new IllegalArgumentException("Access token cannot be null or empty");
        }
        // The 2000-char limit applies to the untrimmed input, so surrounding whitespace counts
        // toward it.
        if (accessToken.length() > 2000) {
            throw new IllegalArgumentException("Access token cannot exceed 2000 characters");
        }
        return accessToken.trim();
    }

    /**
     * Validates token type
     */
    private String validateTokenType(String tokenType) {
        if (tokenType == null || tokenType.trim().isEmpty()) {
            // A blank or null type falls back to "Bearer", so tokenType is never null and
            // getAuthorizationHeader always has a prefix.
            return "Bearer"; // Default to Bearer
        }
        return tokenType.trim();
    }

    /**
     * Every constructor path ends here, including the with* copies, so any copy whose expiry is
     * more than five minutes past is rejected. The five-minute grace lets a token that lapses just
     * before construction still pass.
     */
    @Override
    public void validate() {
        // Business rule: Expiration dates should make sense
        if (expiresAt != null && expiresAt.isBefore(LocalDateTime.now().minusMinutes(5))) {
            throw new IllegalArgumentException("Token expiration cannot be in the past");
        }

        // Business rule: Refresh expiration should be after access token expiration (if both exist)
        if (refreshExpiresAt != null && expiresAt != null &&
                refreshExpiresAt.isBefore(expiresAt)) {
            throw new IllegalArgumentException("Refresh token expiration should be after access token expiration");
        }

        // Business rule: Long-lived tokens shouldn't expire too soon
        if (isLongLived && expiresAt != null &&
                expiresAt.isBefore(LocalDateTime.now().plusDays(30))) {
            throw new IllegalArgumentException("Long-lived tokens should expire after at least 30 days");
        }
    }

    /**
     * Creates short-lived tokens; a refresh token, if given, expires after 60 days
     */
    public static AuthTokens createShortLived(String accessToken, String refreshToken,
                                              String scope, int expiresInSeconds) {
        // A negative expiresInSeconds beyond the five-minute grace makes the constructor throw.
        LocalDateTime expiresAt = LocalDateTime.now().plusSeconds(expiresInSeconds);
        // The refresh expiry is fixed at 60 days from now whenever a refresh token is passed,
        // whatever expiresInSeconds is.
        LocalDateTime refreshExpiresAt = refreshToken != null ? LocalDateTime.now().plusDays(60) : null;

        return new AuthTokens(accessToken, refreshToken, "Bearer",
                expiresAt, refreshExpiresAt, scope, false);
    }

    /**
     * Creates long-lived tokens
     */
    public static AuthTokens createLongLived(String accessToken, String scope, int expiresInSeconds) {
        // Zero or negative seconds mean no expiry; any positive value under 30 days (2,592,000
        // seconds) fails the long-lived check.
        LocalDateTime expiresAt = expiresInSeconds > 0
                ? LocalDateTime.now().plusSeconds(expiresInSeconds)
                : null; // No expiration provided

        return new AuthTokens(accessToken, null, "Bearer",
                expiresAt, null, scope, true);
    }

    /**
     * Creates tokens that don't expire
     */
    public static AuthTokens createNonExpiring(String accessToken, String scope) {
        return new AuthTokens(accessToken, null, "Bearer",
                null, null, scope, true);
    }

    /**
     * Checks if the access token is expired
     */
    public boolean isExpired() {
        // Unlike validate, no grace period applies here; a null expiry never expires.
        return expiresAt != null && expiresAt.isBefore(LocalDateTime.now());
    }

    /**
     * Checks if the access token will expire within the given minutes
     */
    public boolean willExpireWithin(int minutes) {
        // With minutes at zero this matches isExpired.
        return expiresAt != null &&
                expiresAt.isBefore(LocalDateTime.now().plusMinutes(minutes));
    }

    /**
     * Checks if refresh token is expired
     */
    public boolean isRefreshTokenExpired() {
        return refreshExpiresAt != null && refreshExpiresAt.isBefore(LocalDateTime.now());
    }

    /**
     * Checks if tokens can be refreshed
     */
    public boolean canBeRefreshed() {
        // A refresh token with no known expiry is treated as always usable.
        return refreshToken != null && !isRefreshTokenExpired();
    }

    /**
     * Returns time until access token expires in seconds
     */
    public Long getSecondsUntilExpiration() {
        if (expiresAt == null) {
            return null; // Never expires
        }
        long seconds = Duration.between(LocalDateTime.now(), expiresAt).getSeconds();
        // The result is clamped at zero, so an expired token reports 0 rather than a negative
        // count.
        return Math.max(0, seconds);
    }

    /**
     * Creates new tokens with updated access token (after refresh)
     */
    public AuthTokens withNewAccessToken(String newAccessToken, int expiresInSeconds) {
        // A non-positive expiresInSeconds keeps the old expiry; if that is more than five minutes
        // past, the constructor throws.
        LocalDateTime newExpiresAt = expiresInSeconds > 0
                ? LocalDateTime.now().plusSeconds(expiresInSeconds)
                : this.expiresAt;

        return new AuthTokens(newAccessToken, this.refreshToken, this.tokenType,
                newExpiresAt, this.refreshExpiresAt, this.scope, this.isLongLived);
    }

    /**
     * Creates new tokens with updated refresh token
     */
    public AuthTokens withNewRefreshToken(String newRefreshToken, int refreshExpiresInSeconds) {
        // The same rule applies to the refresh expiry, and the new value must still not precede
        // the access token's expiry.
        LocalDateTime newRefreshExpiresAt = refreshExpiresInSeconds > 0
                ? LocalDateTime.now().plusSeconds(refreshExpiresInSeconds)
                : this.refreshExpiresAt;

        return new AuthTokens(this.accessToken, newRefreshToken, this.tokenType,
                this.expiresAt, newRefreshExpiresAt, this.scope, this.isLongLived);
    }

    /**
     * Returns the authorization header value
     */
    public String getAuthorizationHeader() {
        return tokenType + " " + accessToken;
    }

    /**
     * Checks if token has specific scope
     */
    public boolean hasScope(String requiredScope) {
        if (scope == null || requiredScope == null) {
            return false;
        }
        // Scopes may be separated by commas, whitespace or both, and matching ignores case, so
        // "read, WRITE" grants "write".
        String[] scopes = scope.split("[,\\s]+"); // Split by comma or whitespace
        for (String s : scopes) {
            if (s.trim().equalsIgnoreCase(requiredScope.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if token has all required scopes
     */
    public boolean hasAllScopes(String... requiredScopes) {
        // No required scopes means success, even when the token has no scope.
        if (requiredScopes == null || requiredScopes.length == 0) {
            return true;
        }
        for (String requiredScope : requiredScopes) {
            if (!hasScope(requiredScope)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a masked version of the access token for logging
     */
    public String getMaskedAccessToken() {
        // Tokens of 8 chars or fewer are fully hidden; longer ones show only the first and last 4,
        // so 12 chars yield "abcd...wxyz".
        if (accessToken.length() <= 8) {
            return "***";
        }
        return accessToken.substring(0, 4) + "..." + accessToken.substring(accessToken.length() - 4);
    }

    // Getters
    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public String getTokenType() { return tokenType; }
    public LocalDateTime getExpiresAt() { return expiresAt; }
    public LocalDateTime getRefreshExpiresAt() { return refreshExpiresAt; }
    public String getScope() { return scope; }
    public boolean isLongLived() { return isLongLived; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuthTokens that = (AuthTokens) o;
        // Equality compares the raw token values, while toString prints only the masked form.
        return isLongLived == that.isLongLived &&
                Objects.equals(accessToken, that.accessToken) &&
                Objects.equals(refreshToken, that.refreshToken) &&
                Objects.equals(tokenType, that.tokenType) &&
                Objects.equals(expiresAt, that.expiresAt) &&
                Objects.equals(refreshExpiresAt, that.refreshExpiresAt) &&
                Objects.equals(scope, that.scope);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessToken, refreshToken, tokenType, expiresAt,
                refreshExpiresAt, scope, isLongLived);
    }

    @Override
    public String toString() {
        return "AuthTokens{" +
                "accessToken='" + getMaskedAccessToken() + '\'' +
                ", hasRefreshToken=" + (refreshToken != null) +
                ", tokenType='" + tokenType + '\'' +
                ", expiresAt=" + expiresAt +
                ", refreshExpiresAt=" + refreshExpiresAt +
                ", scope='" + scope + '\'' +
                ", isLongLived=" + isLongLived +
                ", isExpired=" + isExpired() +
                '}';
    }
}
