/*
 * Sets up HTTP security. CORS rules come from the injected configuration source, and CSRF
 * protection is switched off. A JWT filter is placed ahead of the username-password filter, every
 * request is permitted by the authorization rules, and frame-options headers are turned off. It
 * also supplies a BCrypt password encoder bean.
 */
package com.torletor.media.config;

import com.torletor.media.infrastructure.security.JwtAuthenticationFilter;
import com.torletor.media.infrastructure.security.JwtService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.cors.CorsConfigurationSource;

@Configuration
@EnableWebSecurity
public class SecurityConfig {
    
    @Autowired
    private CorsConfigurationSource corsConfigurationSource;
    
    @Autowired
    private JwtService jwtService;
    
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        // The JWT filter is built here with the injected JwtService rather than taken from the
        // context, and it runs before UsernamePasswordAuthenticationFilter on each request.
        http
            .cors(cors -> cors.configurationSource(corsConfigurationSource))
            .csrf(csrf -> csrf.disable())
            .addFilterBefore(new JwtAuthenticationFilter(jwtService), UsernamePasswordAuthenticationFilter.class)
            .authorizeHttpRequests(authz -> authz
                .anyRequest().permitAll()
            )
            .headers(headers -> headers
                .frameOptions(frameOptions -> frameOptions.disable())
            );
        
        return http.build();
    }
    
    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt salts every hash, so encoding the same password twice yields different strings;
        // stored hashes must be checked with matches, never with equals.
        return new BCryptPasswordEncoder();
    }
}
