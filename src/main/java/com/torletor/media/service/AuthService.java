/*
 * Declares authentication: a login request yields a login response, and per-user sessions can be
 * validated, ended or refreshed.
 */
package com.torletor.media.service;

import com.torletor.media.dto.LoginRequest;
import com.torletor.media.dto.LoginResponse;

public interface AuthService {
    
    LoginResponse authenticate(LoginRequest loginRequest);
    
    boolean logout(Long userId);
    
    boolean validateSession(Long userId, String sessionToken);
    
    String refreshToken(String refreshToken);
}
