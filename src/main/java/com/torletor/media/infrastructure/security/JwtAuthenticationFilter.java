/*
 * Reads the bearer token on each request and asks JwtService to verify it as an access token. On
 * success it stores an authentication in SecurityContextHolder for the rest of the chain. Any
 * failure leaves the request unauthenticated, and the chain always continues either way.
 */
package com.torletor.media.infrastructure.security;

import com.torletor.media.application.exception.AuthenticationException;

import io.jsonwebtoken.Claims;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Turns a valid "Authorization: Bearer" access token into an authentication whose principal is the user id
 * as a String, with the authority ROLE_&lt;type&gt;. Requests without a valid token stay anonymous.
 */
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    private final JwtService jwtService;

    public JwtAuthenticationFilter(JwtService jwtService) {
        this.jwtService = jwtService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        // The prefix check is case-sensitive and needs exactly one space, so a lowercase "bearer"
        // or a missing header skips parsing entirely.
        if (header != null && header.startsWith("Bearer ")) {
            try {
                // Offset 7 is the length of "Bearer ", leaving the raw token. A refresh token is
                // refused here because parseAccessToken checks the kind claim.
                Claims claims = jwtService.parseAccessToken(header.substring(7));
                UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
                        String.valueOf(claims.get("userId")), null,
                        List.of(new SimpleGrantedAuthority("ROLE_" + claims.get("type"))));
                SecurityContextHolder.getContext().setAuthentication(authentication);
            } catch (AuthenticationException e) {
                // Only AuthenticationException is caught, which JwtService raises for malformed,
                // expired or wrong-kind tokens. Clearing removes any authentication already set
                // for this request.
                SecurityContextHolder.clearContext();
            }
        }
        chain.doFilter(request, response);
    }
}
