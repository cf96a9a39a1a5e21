/*
 * Body returned by login, register and refresh; unset builder fields stay null, or zero for
 * expiresIn.
 */
package com.torletor.media.interfaces.web.dto.auth;

import com.torletor.media.interfaces.web.dto.user.UserResponse;

import lombok.Builder;

@Builder
public record LoginResponse(
    String accessToken,
    String refreshToken,
    String tokenType,
    long expiresIn,
    UserResponse user
) {
}
