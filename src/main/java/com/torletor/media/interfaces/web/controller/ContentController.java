package com.torletor.media.interfaces.web.controller;

import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.interfaces.web.dto.content.CreateContentRequest;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/contents")
public class ContentController {

    /**
     * Create a new content
     * POST /api/v1/contents
     */
    @PostMapping
    public ResponseEntity<String> createContent(@Valid @RequestBody CreateContentRequest request) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        return ResponseEntity.status(HttpStatus.CREATED).body(
            "Content created successfully by user: " + authInfo.userId().value() + " in company: " + authInfo.companyId()
        );
    }

    /**
     * Get content by ID
     * GET /api/v1/contents/{id}
     */
    @GetMapping("/{id}")
    public ResponseEntity<String> getContent(@PathVariable Long id) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        return ResponseEntity.ok(
            "Content with ID: " + id + " for user: " + authInfo.userId().value() + " in company: " + authInfo.companyId()
        );
    }

    /**
     * Get all contents for the user's company
     * GET /api/v1/contents
     */
    @GetMapping
    public ResponseEntity<String> getAllContents() {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        return ResponseEntity.ok(
            "All contents for user: " + authInfo.userId().value() + " in company: " + authInfo.companyId()
        );
    }

    /**
     * Get the user's own contents
     * GET /api/v1/contents/my-contents
     */
    @GetMapping("/my-contents")
    public ResponseEntity<String> getMyContents() {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        return ResponseEntity.ok(
            "Contents created by user: " + authInfo.userId().value() + " in company: " + authInfo.companyId()
        );
    }

    /**
     * Update content
     * PUT /api/v1/contents/{id}
     */
    @PutMapping("/{id}")
    public ResponseEntity<String> updateContent(
            @PathVariable Long id, 
            @Valid @RequestBody CreateContentRequest request) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        return ResponseEntity.ok(
            "Content " + id + " updated by user: " + authInfo.userId().value() + " in company: " + authInfo.companyId()
        );
    }

    /**
     * Delete content
     * DELETE /api/v1/contents/{id}
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<String> deleteContent(@PathVariable Long id) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        return ResponseEntity.ok(
            "Content " + id + " deleted by user: " + authInfo.userId().value() + " in company: " + authInfo.companyId()
        );
    }

    /**
     * Get contents by category
     * GET /api/v1/contents/category/{categoryId}
     */
    @GetMapping("/category/{categoryId}")
    public ResponseEntity<String> getContentsByCategory(@PathVariable Long categoryId) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        return ResponseEntity.ok(
            "Contents in category " + categoryId + " for company: " + authInfo.companyId()
        );
    }

    /**
     * Health check endpoint
     * GET /api/v1/contents/health
     */
    @GetMapping("/health")
    public ResponseEntity<String> health() {
        return ResponseEntity.ok("Content service is healthy");
    }

    /**
     * Extract authenticated user information from the security context
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        
        if (authentication != null && authentication.isAuthenticated()) {
            // Extract user ID and company ID from the authentication
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            
            return new AuthenticatedUserInfo(UserId.of(userId), companyId);
        }
        
        throw new RuntimeException("User not authenticated");
    }

    /**
     * Extract user ID from the authentication
     */
    private Long extractUserIdFromAuthentication(Authentication authentication) {
        return 1L; // Placeholder
    }

    /**
     * Extract company ID from the authentication
     */
    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        return 1L; // Placeholder
    }

    // Authenticated user's ids
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
