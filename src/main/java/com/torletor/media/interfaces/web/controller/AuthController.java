/*
 * Maps each auth endpoint to one AuthService call and turns that service's exceptions into bare
 * status codes with no body. Login, refresh and me answer 401 on AuthenticationException, register
 * answers 409 on RegistrationException, and elsewhere other exceptions propagate. The me and
 * logout routes read the raw Authorization header through extractToken rather than using the
 * security context.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.exception.AuthenticationException;
import com.torletor.media.application.exception.RegistrationException;
import com.torletor.media.application.service.AuthService;
import com.torletor.media.interfaces.web.dto.auth.LoginRequest;
import com.torletor.media.interfaces.web.dto.auth.LoginResponse;
import com.torletor.media.interfaces.web.dto.auth.RegisterRequest;
import com.torletor.media.interfaces.web.dto.user.UserResponse;

import jakarta.validation.Valid;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sign-in routes over AuthService. Tokens go back as "Authorization: Bearer {accessToken}".
 */
@RestController
@RequestMapping("/api/v1/auth")
public class AuthController {

    private final AuthService authService;

    public AuthController(AuthService authService) {
        this.authService = authService;
    }

    /**
     * POST /api/v1/auth/login
     */
    @PostMapping("/login")
    public ResponseEntity<LoginResponse> login(@Valid @RequestBody LoginRequest request) {
        try {
            return ResponseEntity.ok(authService.signin(request));
        } catch (AuthenticationException e) {
            // Every AuthenticationException becomes the same empty 401, so the client cannot tell
            // a wrong password from any other sign-in failure.
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
    }

    /**
     * POST /api/v1/auth/register
     */
    @PostMapping("/register")
    public ResponseEntity<LoginResponse> register(@Valid @RequestBody RegisterRequest request) {
        try {
            // Success answers 201 with the same LoginResponse body type as login.
            return ResponseEntity.status(HttpStatus.CREATED).body(authService.signup(request));
        } catch (RegistrationException e) {
            // Any RegistrationException maps to 409 whatever its cause; bean validation failures
            // on the body are raised by @Valid before this method runs.
            return ResponseEntity.status(HttpStatus.CONFLICT).build();
        }
    }

    /**
     * POST /api/v1/auth/refresh with body {"refreshToken": "..."}
     */
    @PostMapping("/refresh")
    public ResponseEntity<LoginResponse> refresh(@RequestBody Map<String, String> body) {
        try {
            // A body without a refreshToken key yields null, which is passed on to the service
            // unchanged.
            return ResponseEntity.ok(authService.refreshToken(body.get("refreshToken")));
        } catch (AuthenticationException e) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
    }

    /**
     * GET /api/v1/auth/me
     */
    @GetMapping("/me")
    public ResponseEntity<UserResponse> me(@RequestHeader(value = "Authorization", required = false) String authHeader) {
        try {
            // extractToken throws inside the try block, so a missing or non-Bearer header also
            // answers 401.
            return ResponseEntity.ok(authService.getCurrentUser(extractToken(authHeader)));
        } catch (AuthenticationException e) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
    }

    /**
     * POST /api/v1/auth/logout
     */
    @PostMapping("/logout")
    public ResponseEntity<Void> logout(@RequestHeader(value = "Authorization", required = false) String authHeader) {
        try {
            authService.logout(extractToken(authHeader));
            return ResponseEntity.noContent().build();
        } catch (RuntimeException e) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
    }

    private String extractToken(String authHeader) {
        // Uses the same case-sensitive prefix rule as the security filter. A null header can reach
        // this point because both header parameters are optional.
        if (authHeader == null || !authHeader.startsWith("Bearer ")) {
            throw AuthenticationException.missingToken();
        }
        // 7 is the length of "Bearer "; nothing is trimmed, so any extra spaces stay part of the
        // token.
        return authHeader.substring(7);
    }
}
