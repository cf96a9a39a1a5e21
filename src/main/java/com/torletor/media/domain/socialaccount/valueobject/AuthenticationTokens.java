/*
 * Holds an access token, an optional refresh token, an expiry, scopes and extra data, and requires
 * a non-blank access token. Expiry checks read the current clock, and needsRefresh combines expiry
 * with having a refresh token. withNewTokens builds a replacement that keeps the scopes, the extra
 * data and, when no new one is given, the old refresh token.
 */
package com.torletor.media.domain.socialaccount.valueobject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Value Object para tokens de autenticação
 */
public record AuthenticationTokens(
    String accessToken,
    String refreshToken,
    LocalDateTime expiresAt,
    List<String> scopes,
    Map<String, Object> additionalData
) {
    
    public AuthenticationTokens(
            String accessToken, 
            String refreshToken, 
            LocalDateTime expiresAt, 
            List<String> scopes, 
            Map<String, Object> additionalData) {
        if (accessToken == null || accessToken.trim().isEmpty()) {
            throw new IllegalArgumentException("Access token cannot be null or empty");
        }
        
        // Garantir que as coleções não sejam nulas
        scopes = scopes != null ? List.copyOf(scopes) : List.of();
        additionalData = additionalData != null ? Map.copyOf(additionalData) : Map.of();
        
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
        this.scopes = scopes;
        this.additionalData = additionalData;
    }
    
    public boolean isExpired() {
        // A null expiry means the tokens are never treated as expired.
        return expiresAt != null && expiresAt.isBefore(LocalDateTime.now());
    }
    
    public boolean hasScope(String scope) {
        return scopes.contains(scope);
    }
    
    public boolean hasRefreshToken() {
        return refreshToken != null && !refreshToken.trim().isEmpty();
    }
    
    public boolean needsRefresh() {
        return isExpired() && hasRefreshToken();
    }
    
    public AuthenticationTokens withNewTokens(
            String newAccessToken, 
            String newRefreshToken, 
            LocalDateTime newExpiresAt) {
        // The new access token goes through the same blank check, so a blank one throws here.
        return new AuthenticationTokens(
            newAccessToken,
            newRefreshToken != null ? newRefreshToken : this.refreshToken,
            newExpiresAt,
            this.scopes,
            this.additionalData
        );
    }
    
    public long getMinutesToExpiry() {
        if (expiresAt == null) return Long.MAX_VALUE;
        // The result is negative once expired; an expiry 90 seconds ago gives -1, because
        // toMinutes truncates.
        return Duration.between(LocalDateTime.now(), expiresAt).toMinutes();
    }
}
