/*
 * Signs both token kinds with one HMAC key built from the Base64 secret. A custom kind claim is
 * written at creation and compared on parsing, so a refresh token cannot pass as an access token
 * or the other way round. Every parse failure is turned into AuthenticationException, which the
 * filter and the controller catch.
 */
package com.torletor.media.infrastructure.security;

import com.torletor.media.application.exception.AuthenticationException;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.util.Date;
import java.util.Map;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Issues and reads the HMAC-signed access and refresh tokens. The subject is the e-mail; an access token
 * also carries the user id and type.
 */
@Service
public class JwtService {

    /**
     * Claim name that separates access tokens from refresh tokens; generate writes it and parse
     * compares it.
     */
    private static final String TOKEN_KIND = "kind";

    private final SecretKey key;
    private final long accessTokenExpiration;
    private final long refreshTokenExpiration;

    public JwtService(@Value("${jwt.secret}") String secret,
                      @Value("${jwt.access-token-expiration}") long accessTokenExpiration,
                      @Value("${jwt.refresh-token-expiration}") long refreshTokenExpiration) {
        // The secret must be Base64 text. Keys.hmacShaKeyFor rejects keys shorter than 256 bits,
        // which makes bean creation fail at startup.
        this.key = Keys.hmacShaKeyFor(Decoders.BASE64.decode(secret));
        this.accessTokenExpiration = accessTokenExpiration;
        this.refreshTokenExpiration = refreshTokenExpiration;
    }

    public String generateAccessToken(String email, Long userId, String type) {
        // Map.of throws NullPointerException if userId or type is null, so an access token cannot
        // be issued without both.
        return generate(email, Map.of(TOKEN_KIND, "access", "userId", userId, "type", type), accessTokenExpiration);
    }

    public String generateRefreshToken(String email) {
        return generate(email, Map.of(TOKEN_KIND, "refresh"), refreshTokenExpiration);
    }

    /**
     * Lifetime of an access token, in seconds.
     */
    public long getAccessTokenExpirationTime() {
        return accessTokenExpiration;
    }

    public String extractEmailFromAccessToken(String token) {
        return parseAccessToken(token).getSubject();
    }

    public String extractEmailFromRefreshToken(String token) {
        return parse(token, "refresh").getSubject();
    }

    /**
     * Claims of a valid access token; throws AuthenticationException when the token is invalid or expired.
     */
    public Claims parseAccessToken(String token) {
        return parse(token, "access");
    }

    private String generate(String email, Map<String, Object> claims, long lifetimeSeconds) {
        // The lifetime is given in seconds and converted to milliseconds; for example, 900 gives
        // an expiry 900000 ms after issue.
        long now = System.currentTimeMillis();
        return Jwts.builder()
                .subject(email)
                .claims(claims)
                .issuedAt(new Date(now))
                .expiration(new Date(now + lifetimeSeconds * 1000))
                .signWith(key)
                .compact();
    }

    private Claims parse(String token, String kind) {
        try {
            // The parser checks the signature and expiry before returning the payload, so a token
            // signed with another key fails here.
            Claims claims = Jwts.parser().verifyWith(key).build().parseSignedClaims(token).getPayload();
            // The kind check runs only after the signature is verified, so a validly signed token
            // of the wrong kind is reported as invalid rather than expired.
            if (!kind.equals(claims.get(TOKEN_KIND))) {
                throw AuthenticationException.invalidToken();
            }
            return claims;
        } catch (ExpiredJwtException e) {
            throw AuthenticationException.tokenExpired();
        } catch (JwtException | IllegalArgumentException e) {
            throw AuthenticationException.invalidToken();
        }
    }
}
