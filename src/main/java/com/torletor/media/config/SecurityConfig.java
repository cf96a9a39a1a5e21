/*
 * Sets up Spring Security for the HTTP API and supplies the password encoder. Each request passes
 * the CORS handling, then a JWT filter, then an authorization rule. That rule lets a fixed list of
 * auth, password-reset, email-verification, health, API-docs and error paths through and requires
 * authentication for everything else. Unauthenticated requests get a bare 401 status instead of a
 * redirect to a login page.
 */
package com.torletor.media.config;

import com.torletor.media.infrastructure.security.JwtAuthenticationFilter;
import com.torletor.media.infrastructure.security.JwtService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.cors.CorsConfigurationSource;

@Configuration
@EnableWebSecurity
@EnableMethodSecurity
public class SecurityConfig {
    
    /**
     * Supplies the CORS rules that the filter chain applies, so the chain cannot be built unless a
     * CorsConfigurationSource bean exists.
     */
    @Autowired
    private CorsConfigurationSource corsConfigurationSource;
    
    /**
     * Handed to the JwtAuthenticationFilter that is built inside filterChain.
     */
    @Autowired
    private JwtService jwtService;
    
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        http
            .cors(cors -> cors.configurationSource(corsConfigurationSource))
            .csrf(csrf -> csrf.disable())
            .addFilterBefore(new JwtAuthenticationFilter(jwtService), UsernamePasswordAuthenticationFilter.class)
            .authorizeHttpRequests(authz -> authz
                .requestMatchers("/api/v1/auth/login", "/api/v1/auth/register", "/api/v1/auth/refresh",
                    "/api/v1/users/reset-password", "/api/v1/users/confirm-password-reset",
                    "/api/v1/user-credentials/password-reset-token/*/validate",
                    "/api/v1/user-credentials/password-reset-token/*/reset",
                    "/api/v1/user-credentials/email-verification-token/*/validate",
                    "/api/v1/user-credentials/email-verification-token/*/verify",
                    "/api/v1/bots/health", "/api/v1/contents/health", "/api/v1/analytics/health",
                    "/swagger-ui.html", "/swagger-ui/**", "/v3/api-docs/**", "/error").permitAll()
                .anyRequest().authenticated()
            )
            .exceptionHandling(exceptions -> exceptions
                .authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED))
            )
            .headers(headers -> headers
                .frameOptions(frameOptions -> frameOptions.disable())
            );
        
        // HttpSecurity can be built only once, so it is configured fully before this call.
        return http.build();
    }
    
    @Bean
    public PasswordEncoder passwordEncoder() {
        // Uses BCrypt's default strength of 10, and matches() checks passwords against hashes that
        // this encoder produced.
        return new BCryptPasswordEncoder();
    }
}
