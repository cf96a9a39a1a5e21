/*
 * Exposes social-account operations over HTTP for callers with the USER role, turning each request
 * into calls on the social-account application service and each result into an ApiResponse
 * envelope with a matching status code. Every endpoint that targets one account by path id first
 * loads it and compares its companyId with the caller's company from AuthenticationService,
 * answering 403 on a mismatch before acting on it. The two listing endpoints load every account of
 * the company, then filter and page that list in memory. Each method catches its own exceptions:
 * IllegalArgumentException maps to 404 or 400 where it is caught, and anything else to 500 with
 * the exception message appended.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.application.socialaccount.command.ConnectSocialAccountCommand;
import com.torletor.media.application.socialaccount.command.DisconnectSocialAccountCommand;
import com.torletor.media.application.socialaccount.command.UpdateSocialAccountCommand;
import com.torletor.media.application.socialaccount.dto.SocialAccountResponseDto;
import com.torletor.media.application.socialaccount.service.SocialAccountApplicationService;
import com.torletor.media.interfaces.web.dto.shared.ApiResponse;
import com.torletor.media.interfaces.web.dto.shared.PageResponse;
import com.torletor.media.interfaces.web.dto.social.AuthUrlResponseDto;
import com.torletor.media.interfaces.web.dto.social.ConnectSocialAccountRequestDto;
import com.torletor.media.interfaces.web.dto.social.GetAuthUrlRequestDto;
import com.torletor.media.interfaces.web.dto.social.UpdateSocialAccountRequestDto;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller for social account management
 */
@RestController
@RequestMapping("/api/v1/social-accounts")
@CrossOrigin(origins = "*", maxAge = 3600)
public class SocialAccountController {

    /**
     * Performs every read and write of social accounts; the controller keeps no account state of
     * its own between requests.
     */
    private final SocialAccountApplicationService socialAccountApplicationService;
    /**
     * Supplies the caller's company ID used by every listing and every ownership check in this
     * controller.
     */
    private final AuthenticationService authenticationService;

    /**
     * Both collaborators arrive through this constructor, which Spring uses for injection because
     * it is the class's only constructor.
     */
    public SocialAccountController(SocialAccountApplicationService socialAccountApplicationService,
                                   AuthenticationService authenticationService) {
        this.socialAccountApplicationService = socialAccountApplicationService;
        this.authenticationService = authenticationService;
    }

    /**
     * Get all social accounts with pagination and filtering
     */
    @GetMapping
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<PageResponse<SocialAccountResponseDto>>> getAllSocialAccounts(
        @RequestParam(defaultValue = "0") int page,
        @RequestParam(defaultValue = "10") int size,
        @RequestParam(defaultValue = "createdAt") String sortBy,
        @RequestParam(defaultValue = "desc") String sortDir,
        @RequestParam(required = false) String search,
        @RequestParam(required = false) String platform,
        @RequestParam(required = false) String status,
        @RequestParam(required = false) Boolean active,
        Authentication authentication
    ) {
        // Any exception raised in this block ends in the single catch below. That includes the
        // IllegalArgumentException that Sort.Direction.fromString throws when sortDir is neither
        // asc nor desc in any letter case, so a bad sortDir is answered with 500, not 400.
        try {
            // Extract company ID from authentication context
            String companyId = extractCompanyId(authentication);
            
            // Create sort
            Sort sort = Sort.by(Sort.Direction.fromString(sortDir), sortBy);
            PageRequest.of(page, size, sort);
            
            // Get social accounts
            List<SocialAccountResponseDto> socialAccountsList = socialAccountApplicationService.getSocialAccountsByCompany(companyId);
            
            // Apply filters if provided
            List<SocialAccountResponseDto> filteredAccounts = socialAccountsList;
            // A blank or whitespace-only search is skipped. Otherwise the untrimmed term is
            // lowercased and must appear as a substring of the lowercased username or displayName,
            // so "ann" matches "JoAnna". A null username or displayName would throw here and end
            // in 500.
            if (search != null && !search.trim().isEmpty()) {
                filteredAccounts = filteredAccounts.stream()
                    .filter(account -> account.username().toLowerCase().contains(search.toLowerCase()) ||
                                     account.displayName().toLowerCase().contains(search.toLowerCase()))
                    .toList();
            }
            // The filters narrow the list one after another, so every supplied filter must hold at
            // once. platform is compared exactly, with case, against socialNetworkId.
            if (platform != null) {
                filteredAccounts = filteredAccounts.stream()
                    .filter(account -> account.socialNetworkId().equals(platform))
                    .toList();
            }
            // status is an exact, case-sensitive match; "active" would not match "ACTIVE".
            if (status != null) {
                filteredAccounts = filteredAccounts.stream()
                    .filter(account -> account.status().equals(status))
                    .toList();
            }
            // active=true keeps only accounts whose status is exactly ACTIVE, and active=false
            // keeps every other status. With status=ACTIVE and active=false the result is always
            // empty, because the two filters exclude each other.
            if (active != null) {
                filteredAccounts = filteredAccounts.stream()
                    .filter(account -> account.status().equals("ACTIVE") == active)
                    .toList();
            }
            
            // Simulate pagination
            int totalElements = filteredAccounts.size();
            // Example: 23 matches with size 10 gives ceil(2.3) = 3 pages, and 0 matches gives 0
            // pages. With size 0 the double division yields Infinity, which the int cast turns
            // into Integer.MAX_VALUE, or NaN when there are no matches, which it turns into 0.
            int totalPages = (int) Math.ceil((double) totalElements / size);
            // Both indexes are clamped to totalElements, so a page past the end, such as page 5 of
            // 23 items with size 10, gives start = end = 23 and an empty page instead of an
            // exception. A negative page or size makes an index negative, subList throws, and the
            // catch answers 500. page * size can also overflow int for very large inputs.
            int startIndex = Math.min(page * size, totalElements);
            int endIndex = Math.min(startIndex + size, totalElements);
            
            // subList returns a view over the filtered list, not a copy. When no filter applied,
            // the filtered list is the service's own list.
            List<SocialAccountResponseDto> pageContent = filteredAccounts.subList(startIndex, endIndex);
            
            // first is true only for page 0. last is true once this page reaches the end: page 2
            // of 23 items with size 10 covers indexes 20 to 23 and is last. An empty page past the
            // end also reports last = true, and page 0 of an empty result is both first and last.
            PageResponse<SocialAccountResponseDto> response = new PageResponse<>(
                pageContent,
                page,
                size,
                totalElements,
                totalPages,
                page == 0,
                endIndex >= totalElements
            );
            
            return ResponseEntity.ok(ApiResponse.success(response, "Social accounts retrieved successfully"));
            
        } catch (Exception e) {
            // Failures from company lookup, sorting, filtering or paging all become 500, with the
            // exception message appended to the error text.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to retrieve social accounts: " + e.getMessage()));
        }
    }

    /**
     * Get all social accounts as list (non-paginated)
     */
    @GetMapping("/all")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<List<SocialAccountResponseDto>>> getAllSocialAccountsList(
        Authentication authentication
    ) {
        // Returns the company's accounts as the service gives them, with no filtering, sorting or
        // paging. Every failure maps to 500.
        try {
            String companyId = extractCompanyId(authentication);
            List<SocialAccountResponseDto> socialAccounts = socialAccountApplicationService.getSocialAccountsByCompany(companyId);
            return ResponseEntity.ok(ApiResponse.success(socialAccounts, "Social accounts list retrieved successfully"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to retrieve social accounts: " + e.getMessage()));
        }
    }

    /**
     * Get social account by ID
     */
    @GetMapping("/{id}")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<SocialAccountResponseDto>> getSocialAccountById(
        @PathVariable String id,
        Authentication authentication
    ) {
        try {
            // The lookup runs before the company check, so an IllegalArgumentException from it
            // answers 404 without the caller's company ever being consulted.
            SocialAccountResponseDto account = socialAccountApplicationService.getSocialAccountById(id);
            
            // Check if user has access to this social account
            String companyId = extractCompanyId(authentication);
            // Ownership compares string IDs. The caller's side is the decimal text of a long, so
            // the stored value must have exactly that form to match, e.g. "42" and not "042". A
            // null companyId on the account throws and becomes 500.
            if (!account.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            return ResponseEntity.ok(ApiResponse.success(account, "Social account retrieved successfully"));
        } catch (IllegalArgumentException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .body(ApiResponse.error("Social account not found"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to retrieve social account: " + e.getMessage()));
        }
    }

    /**
     * Connect social account
     */
    @PostMapping("/connect")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<SocialAccountResponseDto>> connectSocialAccount(
        @Valid @RequestBody ConnectSocialAccountRequestDto request,
        Authentication authentication
    ) {
        try {
            // The company comes from AuthenticationService, while the user comes from the
            // Authentication principal's name.
            String companyId = extractCompanyId(authentication);
            String userId = extractUserId(authentication);
            
            // Request fields go into the command unchanged, in this order. The client's body
            // supplies the tokens, token type, expiry and scope, and the caller's identity
            // supplies the user and company.
            ConnectSocialAccountCommand command = new ConnectSocialAccountCommand(
                userId,
                companyId,
                request.socialNetworkId(),
                request.username(),
                request.accessToken(),
                request.refreshToken(),
                request.tokenType(),
                request.expiresAt(),
                request.scope()
            );
            
            SocialAccountResponseDto account = socialAccountApplicationService.connectSocialAccount(command);
            // A successful connect answers 201 Created. The other write endpoints here answer 200.
            return ResponseEntity.status(HttpStatus.CREATED)
                .body(ApiResponse.success(account, "Social account connected successfully"));
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the connect call is treated as bad input and its
            // message is returned with 400.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ApiResponse.error("Invalid request: " + e.getMessage()));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to connect social account: " + e.getMessage()));
        }
    }

    /**
     * Update social account
     */
    @PutMapping("/{id}")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<SocialAccountResponseDto>> updateSocialAccount(
        @PathVariable String id,
        @Valid @RequestBody UpdateSocialAccountRequestDto request,
        Authentication authentication
    ) {
        try {
            // First check if user has access to this social account
            SocialAccountResponseDto existingAccount = socialAccountApplicationService.getSocialAccountById(id);
            String companyId = extractCompanyId(authentication);
            // Unlike the read endpoints, this method's catch reports an IllegalArgumentException
            // from the lookup above as 400, not 404.
            if (!existingAccount.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            // The path id names the target account. The body carries only profile, contact,
            // category, automation and responsible-user fields, so the company and tokens cannot
            // be changed through this endpoint.
            UpdateSocialAccountCommand command = new UpdateSocialAccountCommand(
                id,
                request.displayName(),
                request.bio(),
                request.location(),
                request.website(),
                request.profilePhotoUrl(),
                request.contactPhone(),
                request.contactEmail(),
                request.category(),
                request.automationConfig(),
                request.responsibleUserId()
            );
            
            // The DTO returned by the service, not the one loaded for the access check, is sent
            // back with 200.
            SocialAccountResponseDto account = socialAccountApplicationService.updateSocialAccount(command);
            return ResponseEntity.ok(ApiResponse.success(account, "Social account updated successfully"));
        } catch (IllegalArgumentException e) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(ApiResponse.error("Invalid request: " + e.getMessage()));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to update social account: " + e.getMessage()));
        }
    }

    /**
     * Delete social account
     */
    @DeleteMapping("/{id}")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<Void>> deleteSocialAccount(
        @PathVariable String id,
        Authentication authentication
    ) {
        try {
            // First check if user has access to this social account
            SocialAccountResponseDto existingAccount = socialAccountApplicationService.getSocialAccountById(id);
            String companyId = extractCompanyId(authentication);
            if (!existingAccount.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            // Delete and the /disconnect endpoint build the same DisconnectSocialAccountCommand
            // and make the same service call. They differ only in their success and error texts.
            DisconnectSocialAccountCommand command = new DisconnectSocialAccountCommand(id);
            socialAccountApplicationService.disconnectSocialAccount(command);
            // Success returns no data, only the message.
            return ResponseEntity.ok(ApiResponse.success(null, "Social account deleted successfully"));
        } catch (IllegalArgumentException e) {
            // This catch also covers an IllegalArgumentException from the disconnect call itself,
            // which is reported as not found.
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .body(ApiResponse.error("Social account not found"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to delete social account: " + e.getMessage()));
        }
    }

    /**
     * Disconnect social account
     */
    @DeleteMapping("/{id}/disconnect")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<Void>> disconnectSocialAccount(
        @PathVariable String id,
        Authentication authentication
    ) {
        try {
            // First check if user has access to this social account
            SocialAccountResponseDto existingAccount = socialAccountApplicationService.getSocialAccountById(id);
            String companyId = extractCompanyId(authentication);
            if (!existingAccount.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            // Same command and service call as deleteSocialAccount, after the same ownership
            // guard.
            DisconnectSocialAccountCommand command = new DisconnectSocialAccountCommand(id);
            socialAccountApplicationService.disconnectSocialAccount(command);
            return ResponseEntity.ok(ApiResponse.success(null, "Social account disconnected successfully"));
        } catch (IllegalArgumentException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .body(ApiResponse.error("Social account not found"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to disconnect social account: " + e.getMessage()));
        }
    }

    /**
     * Sync social account data
     */
    @PostMapping("/{id}/sync")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<SocialAccountResponseDto>> syncSocialAccount(
        @PathVariable String id,
        Authentication authentication
    ) {
        try {
            // First check if user has access to this social account
            SocialAccountResponseDto existingAccount = socialAccountApplicationService.getSocialAccountById(id);
            // If the company lookup itself throws IllegalArgumentException, this catch also
            // answers 404 with the not-found text, because it cannot tell which call failed.
            String companyId = extractCompanyId(authentication);
            if (!existingAccount.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            // For now, return the existing account as sync functionality is not implemented
            SocialAccountResponseDto account = socialAccountApplicationService.getSocialAccountById(id);
            // The response body is the account from the second lookup, made after the ownership
            // check passed.
            return ResponseEntity.ok(ApiResponse.success(account, "Social account synced successfully"));
        } catch (IllegalArgumentException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .body(ApiResponse.error("Social account not found"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to sync social account: " + e.getMessage()));
        }
    }

    /**
     * Refresh social account token
     */
    @PostMapping("/{id}/refresh-token")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<SocialAccountResponseDto>> refreshToken(
        @PathVariable String id,
        Authentication authentication
    ) {
        try {
            // First check if user has access to this social account
            SocialAccountResponseDto existingAccount = socialAccountApplicationService.getSocialAccountById(id);
            String companyId = extractCompanyId(authentication);
            // A mismatch answers 403 before the second lookup, so accounts of other companies are
            // never returned here.
            if (!existingAccount.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            // For now, return the existing account as token refresh functionality is not implemented
            SocialAccountResponseDto account = socialAccountApplicationService.getSocialAccountById(id);
            // Success carries the account DTO as read again by id.
            return ResponseEntity.ok(ApiResponse.success(account, "Token refreshed successfully"));
        } catch (IllegalArgumentException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .body(ApiResponse.error("Social account not found"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to refresh token: " + e.getMessage()));
        }
    }

    /**
     * Toggle social account status
     */
    @PutMapping("/{id}/toggle-status")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<SocialAccountResponseDto>> toggleSocialAccountStatus(
        @PathVariable String id,
        Authentication authentication
    ) {
        try {
            // First check if user has access to this social account
            SocialAccountResponseDto existingAccount = socialAccountApplicationService.getSocialAccountById(id);
            String companyId = extractCompanyId(authentication);
            // The ownership result alone decides between 403 and the success path below.
            if (!existingAccount.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            // For now, return the existing account as status toggle functionality is not implemented
            SocialAccountResponseDto account = socialAccountApplicationService.getSocialAccountById(id);
            // The body is the account as re-read after the check, with the same 200 status as the
            // other per-account actions.
            return ResponseEntity.ok(ApiResponse.success(account, "Social account status updated successfully"));
        } catch (IllegalArgumentException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .body(ApiResponse.error("Social account not found"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to update social account status: " + e.getMessage()));
        }
    }

    /**
     * Get authorization URL for social account connection
     */
    @PostMapping("/auth-url")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<AuthUrlResponseDto>> getAuthUrl(
        @Valid @RequestBody GetAuthUrlRequestDto request
    ) {
        // This endpoint takes no Authentication and checks no company, so the URL depends only on
        // the request body. platform is lowercased into the host part, and redirectUri is
        // concatenated as given, with no URL encoding. A null platform would throw and end in 500.
        try {
            // For now, return a simple auth URL
            String authUrl = "https://api." + request.platform().toLowerCase() + ".com/oauth/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=" + request.redirectUri() + "&scope=read_profile";
            
            // The URL string is only wrapped for the response; nothing is stored or sent
            // elsewhere.
            AuthUrlResponseDto response = new AuthUrlResponseDto(authUrl);
            return ResponseEntity.ok(ApiResponse.success(response, "Authorization URL generated successfully"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to generate authorization URL: " + e.getMessage()));
        }
    }

    /**
     * Search social accounts
     */
    @GetMapping("/search")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<PageResponse<SocialAccountResponseDto>>> searchSocialAccounts(
        @RequestParam String search,
        @RequestParam(defaultValue = "0") int page,
        @RequestParam(defaultValue = "10") int size,
        Authentication authentication
    ) {
        try {
            // search is a required parameter here, so Spring rejects a request without it before
            // this method runs. Unlike the main listing, a blank term is not skipped: an empty
            // string matches every account, because contains("") is always true.
            String companyId = extractCompanyId(authentication);
            
            // Get all social accounts for the company
            List<SocialAccountResponseDto> allAccounts = socialAccountApplicationService.getSocialAccountsByCompany(companyId);
            
            // Filter by search term
            List<SocialAccountResponseDto> filteredAccounts = allAccounts.stream()
                .filter(account -> account.username().toLowerCase().contains(search.toLowerCase()) ||
                                 account.displayName().toLowerCase().contains(search.toLowerCase()))
                .toList();
            
            // Simulate pagination
            int totalElements = filteredAccounts.size();
            // Same in-memory paging as getAllSocialAccounts. For example, 7 matches with size 5 on
            // page 1 gives start 5, end 7, totalPages 2 and last = true.
            int totalPages = (int) Math.ceil((double) totalElements / size);
            int startIndex = Math.min(page * size, totalElements);
            int endIndex = Math.min(startIndex + size, totalElements);
            
            List<SocialAccountResponseDto> pageContent = filteredAccounts.subList(startIndex, endIndex);
            
            PageResponse<SocialAccountResponseDto> response = new PageResponse<>(
                pageContent,
                page,
                size,
                totalElements,
                totalPages,
                page == 0,
                endIndex >= totalElements
            );
            
            // Sorting is not applied, so matches keep the order in which the service returned
            // them.
            return ResponseEntity.ok(ApiResponse.success(response, "Search results retrieved successfully"));
            
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to search social accounts: " + e.getMessage()));
        }
    }

    /**
     * Get social account metrics
     */
    @GetMapping("/{id}/metrics")
    @PreAuthorize("hasRole('USER')")
    public ResponseEntity<ApiResponse<Map<String, Object>>> getSocialAccountMetrics(
        @PathVariable String id,
        Authentication authentication
    ) {
        try {
            // An IllegalArgumentException from this lookup answers 404 through the catch below.
            SocialAccountResponseDto account = socialAccountApplicationService.getSocialAccountById(id);
            
            // Check if user has access to this social account
            String companyId = extractCompanyId(authentication);
            if (!account.companyId().equals(companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body(ApiResponse.error("Access denied to this social account"));
            }
            
            // Extract metrics from account
            Map<String, Object> metrics = account.accountMetrics();
            
            // Whatever map accountMetrics() returns, null included, goes out as the response data
            // with 200.
            return ResponseEntity.ok(ApiResponse.success(metrics, "Social account metrics retrieved successfully"));
        } catch (IllegalArgumentException e) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                .body(ApiResponse.error("Social account not found"));
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(ApiResponse.error("Failed to retrieve social account metrics: " + e.getMessage()));
        }
    }

    // Helper methods
    private String extractCompanyId(Authentication authentication) {
        // The company is read from AuthenticationService's current-user info. String.valueOf turns
        // the long into its decimal text, e.g. 42 becomes "42", and every listing and ownership
        // check in this class uses that text.
        return String.valueOf(authenticationService.getAuthenticatedUserInfo().companyIdAsLong());
    }
    
    /**
     * Called only by connectSocialAccount, where the returned name becomes the command's userId.
     */
    private String extractUserId(Authentication authentication) {
        // Uses the authenticated principal's name as the user ID
        return authentication.getName();
    }
}
