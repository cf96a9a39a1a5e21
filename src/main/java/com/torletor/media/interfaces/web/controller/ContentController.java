/*
 * Exposes REST endpoints for creating, reading, updating and deleting posts, turning HTTP input
 * into application commands and handing them to ContentApplicationService. Each handler except
 * health first resolves the caller through getAuthenticatedUserInfo, which combines the user id
 * held in the Spring security context with the company id supplied by AuthenticationService. Reads
 * by id, updates and deletes first pass through isPostOfOtherCompany, which loads the post and
 * compares its company with the caller's before the real operation runs. List endpoints ask the
 * service for every post of the caller's company or of the caller as author.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.content.command.CreatePostCommand;
import com.torletor.media.application.content.command.DeletePostCommand;
import com.torletor.media.application.content.command.UpdatePostCommand;
import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.application.content.service.ContentApplicationService;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.interfaces.web.dto.content.CreateContentRequest;

import jakarta.validation.Valid;

import java.util.List;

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
     * Carries every post operation; the same service also supplies the post loaded for the company
     * check.
     */
    private final ContentApplicationService contentApplicationService;
    /**
     * Used only to read the caller's company id.
     */
    private final AuthenticationService authenticationService;

    public ContentController(ContentApplicationService contentApplicationService,
                             AuthenticationService authenticationService) {
        this.contentApplicationService = contentApplicationService;
        this.authenticationService = authenticationService;
    }

    /**
     * Create a new content
     * POST /api/v1/contents
     */
    @PostMapping
    public ResponseEntity<PostResponseDto> createContent(@Valid @RequestBody CreateContentRequest request) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Company and author come from the authenticated caller, never from the request body, so a
        // new post is always created under the caller's own company; the response status is 201
        // rather than 200.
        return ResponseEntity.status(HttpStatus.CREATED).body(contentApplicationService.createPost(new CreatePostCommand(
            request.content(), CompanyId.of(authInfo.companyId()), authInfo.userId(), request.postType(),
            categoryId(request), request.mediaIds(), request.targetSocialAccountIds(), request.scheduledFor(),
            request.tags())));
    }

    /**
     * Get content by ID
     * GET /api/v1/contents/{id}
     */
    @GetMapping("/{id}")
    public ResponseEntity<PostResponseDto> getContent(@PathVariable Long id) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Runs before the service call so a post belonging to another company gets 403 and the
        // service is not asked for it.
        if (isPostOfOtherCompany(id, authInfo)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // The numeric path id is passed to the service as its decimal string, for example 42
        // becomes "42".
        return ResponseEntity.ok(contentApplicationService.getPostById(String.valueOf(id)));
    }

    /**
     * Get all contents for the user's company
     * GET /api/v1/contents
     */
    @GetMapping
    public ResponseEntity<List<PostResponseDto>> getAllContents() {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // The caller's company id is sent as a string, with null, 0 and Integer.MAX_VALUE as the
        // fixed remaining arguments, so the request carries no paging input of its own.
        return ResponseEntity.ok(contentApplicationService.getPostsByCompany(
            String.valueOf(authInfo.companyId()), null, 0, Integer.MAX_VALUE));
    }

    /**
     * Get the user's own contents
     * GET /api/v1/contents/my-contents
     */
    @GetMapping("/my-contents")
    public ResponseEntity<List<PostResponseDto>> getMyContents() {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Same fixed arguments as the company listing, but keyed by the caller's user id, so only
        // posts of this author are returned.
        return ResponseEntity.ok(contentApplicationService.getPostsByAuthor(
            String.valueOf(authInfo.userId().value()), null, 0, Integer.MAX_VALUE));
    }

    /**
     * Update content
     * PUT /api/v1/contents/{id}
     */
    @PutMapping("/{id}")
    public ResponseEntity<PostResponseDto> updateContent(
            @PathVariable Long id, 
            @Valid @RequestBody CreateContentRequest request) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Same company check as the read, so an update never reaches a post of another company.
        if (isPostOfOtherCompany(id, authInfo)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // The update command holds no company or author, so an update cannot move a post to
        // another company; the request type is the same one used for creation.
        return ResponseEntity.ok(contentApplicationService.updatePost(new UpdatePostCommand(
            PostId.of(id), request.title(), request.content(), categoryId(request), request.mediaIds(),
            request.targetSocialAccountIds(), request.scheduledFor(), request.tags(), request.isPinned())));
    }

    /**
     * Delete content
     * DELETE /api/v1/contents/{id}
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteContent(@PathVariable Long id) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // The delete is skipped with 403 when the post belongs to another company.
        if (isPostOfOtherCompany(id, authInfo)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // Answers 204 with no body once the service returns.
        contentApplicationService.deletePost(new DeletePostCommand(PostId.of(id)));
        return ResponseEntity.noContent().build();
    }

    /**
     * Get contents by category
     * GET /api/v1/contents/category/{categoryId}
     */
    @GetMapping("/category/{categoryId}")
    public ResponseEntity<List<PostResponseDto>> getContentsByCategory(@PathVariable Long categoryId) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Loads every post of the company and filters in memory by comparing strings: category 7
        // becomes "7" and keeps only posts whose getCategoryId() equals "7"; a post with a null
        // category never matches.
        return ResponseEntity.ok(contentApplicationService.getPostsByCompany(
                String.valueOf(authInfo.companyId()), null, 0, Integer.MAX_VALUE).stream()
            .filter(post -> String.valueOf(categoryId).equals(post.getCategoryId()))
            .toList());
    }

    /**
     * Health check endpoint
     * GET /api/v1/contents/health
     */
    @GetMapping("/health")
    public ResponseEntity<String> health() {
        // Needs no authentication lookup and always answers with this fixed text.
        return ResponseEntity.ok("Content service is healthy");
    }

    /**
     * Extract authenticated user information from the security context
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        // Reads the authentication bound to the current request thread; a null or unauthenticated
        // value leads to the exception below.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        
        if (authentication != null && authentication.isAuthenticated()) {
            // Extract user ID and company ID from the authentication
            Long userId = extractUserIdFromAuthentication(authentication);
            // The company id comes from AuthenticationService, not from the authentication object
            // passed in.
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            
            return new AuthenticatedUserInfo(UserId.of(userId), companyId);
        }
        
        // Thrown for a missing or unauthenticated principal, so no handler that resolves the
        // caller runs without one.
        throw new RuntimeException("User not authenticated");
    }

    /**
     * Extract user ID from the authentication
     */
    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // The principal name must be a decimal user id; Long.valueOf throws NumberFormatException
        // for any other name.
        return Long.valueOf(authentication.getName());
    }

    /**
     * Extract company ID from the authentication
     */
    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    /**
     * True when the post exists and belongs to a company other than the user's
     */
    private boolean isPostOfOtherCompany(Long id, AuthenticatedUserInfo authInfo) {
        // Compares as strings: a caller in company 3 and a post with company id "5" yields true,
        // so the caller gets 403.
        try {
            return !String.valueOf(authInfo.companyId())
                .equals(contentApplicationService.getPostById(String.valueOf(id)).getCompanyId());
        } catch (RuntimeException e) {
            // A RuntimeException from the lookup yields false, so the caller goes on and the
            // following service call decides the outcome.
            return false; // no such post
        }
    }

    /**
     * Maps an absent category to null so the commands carry no category rather than an id built
     * from null.
     */
    private ContentCategoryId categoryId(CreateContentRequest request) {
        return request.categoryId() != null ? ContentCategoryId.of(request.categoryId()) : null;
    }

    // Authenticated user's ids
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
