/*
 * Exposes social account operations over HTTP under /api/social-accounts. Each handler binds path,
 * query and body values, hands them unchanged to the injected SocialAccountService, and wraps the
 * returned DTO, page, list, count or flag in a ResponseEntity. Paged endpoints default to page 0
 * and size 10 and return the service's PageResponse as is. The controller keeps no state besides
 * the service reference, so handlers can be called in any order. Only the stale-metrics handler
 * computes a value itself, its cutoff time.
 */
package com.torletor.media.controller;

import com.torletor.media.domain.entity.SocialAccount;
import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.SocialAccountDto;
import com.torletor.media.service.SocialAccountService;

import jakarta.validation.Valid;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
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
 * Every mapping below is relative to this base path, so the handler mapped to "/{id}/sync" answers
 * POST /api/social-accounts/42/sync with id 42.
 */
@RestController
@RequestMapping("/api/social-accounts")
public class SocialAccountController {
    
    /**
     * Field-injected service that performs all lookups, writes and aggregation; every handler
     * delegates to it, and no handler catches what it throws, so its exceptions reach the client
     * through the framework's error handling.
     */
    @Autowired
    private SocialAccountService socialAccountService;
    
    // CRUD Operations
    @GetMapping
    public ResponseEntity<PageResponse<SocialAccountDto>> getAllSocialAccounts(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Omitting both query parameters requests page 0 with 10 items; the values are forwarded
        // without range checks, so limits on negative or oversized values are left to the service.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAllSocialAccounts(page, size);
        return ResponseEntity.ok(accounts);
    }
    
    /**
     * The id path segment must convert to a Long; a segment such as "abc" fails binding before the
     * service is called.
     */
    @GetMapping("/{id}")
    public ResponseEntity<SocialAccountDto> getSocialAccountById(@PathVariable Long id) {
        // The 200 response carries whatever the service returns; this handler adds no not-found
        // check of its own.
        SocialAccountDto account = socialAccountService.getSocialAccountById(id);
        return ResponseEntity.ok(account);
    }
    
    @PostMapping
    public ResponseEntity<SocialAccountDto> createSocialAccount(@Valid @RequestBody SocialAccountDto socialAccountDto) {
        SocialAccountDto createdAccount = socialAccountService.createSocialAccount(socialAccountDto);
        // Responds 201 Created with the DTO returned by the service as body; no Location header is
        // set.
        return ResponseEntity.status(HttpStatus.CREATED).body(createdAccount);
    }
    
    /**
     * The path id is passed alongside the validated body rather than copied into it, leaving how
     * the two are combined to the service.
     */
    @PutMapping("/{id}")
    public ResponseEntity<SocialAccountDto> updateSocialAccount(
            @PathVariable Long id,
            @Valid @RequestBody SocialAccountDto socialAccountDto) {
        SocialAccountDto updatedAccount = socialAccountService.updateSocialAccount(id, socialAccountDto);
        return ResponseEntity.ok(updatedAccount);
    }
    
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteSocialAccount(@PathVariable Long id) {
        socialAccountService.deleteSocialAccount(id);
        // On success the response is 204 No Content with an empty body; nothing about the deleted
        // account is returned.
        return ResponseEntity.noContent().build();
    }
    
    // Relationship Queries
    @GetMapping("/company/{companyId}")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsByCompany(
            @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Relationship queries take the owning entity's id from the path and page the matching
        // accounts with the same defaults as the full listing.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsByCompany(companyId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/company/{companyId}/active")
    public ResponseEntity<PageResponse<SocialAccountDto>> getActiveAccountsByCompany(
            @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // The literal suffixes "active" and "connected" each map to their own service filter, so
        // adding another filter means a new suffix and a new service call.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getActiveAccountsByCompany(companyId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/company/{companyId}/connected")
    public ResponseEntity<PageResponse<SocialAccountDto>> getConnectedAccountsByCompany(
            @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        PageResponse<SocialAccountDto> accounts = socialAccountService.getConnectedAccountsByCompany(companyId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/social-network/{socialNetworkId}")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsBySocialNetwork(
            @PathVariable Long socialNetworkId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsBySocialNetwork(socialNetworkId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/user/{responsibleUserId}")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsByResponsibleUser(
            @PathVariable Long responsibleUserId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // The only query keyed by the responsible user's id; no company scope is applied at this
        // layer.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsByResponsibleUser(responsibleUserId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    // Search Operations
    @GetMapping("/search")
    public ResponseEntity<PageResponse<SocialAccountDto>> searchAccountsByUsername(
            @RequestParam String username,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // username is a required query parameter, so a request omitting it is rejected before the
        // service runs; unlike the search below, no company id is involved.
        PageResponse<SocialAccountDto> accounts = socialAccountService.searchAccountsByUsername(username, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/company/{companyId}/search")
    public ResponseEntity<PageResponse<SocialAccountDto>> searchAccountsByNameOrUsername(
            @PathVariable Long companyId,
            @RequestParam String searchTerm,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Company-scoped search: the company comes from the path and the required searchTerm from
        // the query string, both forwarded unchanged.
        PageResponse<SocialAccountDto> accounts = socialAccountService.searchAccountsByNameOrUsername(companyId, searchTerm, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    // Status Operations
    @GetMapping("/company/{companyId}/status/{status}")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsByConnectionStatus(
            @PathVariable Long companyId,
            @PathVariable SocialAccount.ConnectionStatus status,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Spring converts the status segment to the SocialAccount.ConnectionStatus constant with
        // exactly that name; a segment matching no constant fails conversion, so the service only
        // ever receives a real enum value.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsByConnectionStatus(companyId, status, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    // Performance Operations
    @GetMapping("/engagement-range")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsByEngagementRange(
            @RequestParam Double minEngagement,
            @RequestParam Double maxEngagement,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Both bounds are required query parameters and are forwarded as given, for example
        // minEngagement=2.5&maxEngagement=5.0; omitting either fails binding.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsByEngagementRange(minEngagement, maxEngagement, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/followers-range")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsByFollowersRange(
            @RequestParam Integer minFollowers,
            @RequestParam Integer maxFollowers,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Same shape as the engagement range but with Integer bounds, so a decimal such as 1500.5
        // fails binding before the service is called.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsByFollowersRange(minFollowers, maxFollowers, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/company/{companyId}/top-followers")
    public ResponseEntity<PageResponse<SocialAccountDto>> getTopAccountsByFollowers(
            @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Ordering is left entirely to the service; page 0 with size 10 asks for the first ten
        // entries of whatever order it applies.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getTopAccountsByFollowers(companyId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/company/{companyId}/top-engagement")
    public ResponseEntity<PageResponse<SocialAccountDto>> getTopAccountsByEngagement(
            @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        PageResponse<SocialAccountDto> accounts = socialAccountService.getTopAccountsByEngagement(companyId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    // Aggregation Operations
    @GetMapping("/company/{companyId}/total-followers")
    public ResponseEntity<Long> getTotalFollowersByCompany(@PathVariable Long companyId) {
        // The total is sent as a bare JSON number rather than wrapped in an object, and the same
        // holds for the average below and the count endpoints.
        Long totalFollowers = socialAccountService.getTotalFollowersByCompany(companyId);
        return ResponseEntity.ok(totalFollowers);
    }
    
    @GetMapping("/company/{companyId}/average-engagement")
    public ResponseEntity<Double> getAverageEngagementByCompany(@PathVariable Long companyId) {
        Double averageEngagement = socialAccountService.getAverageEngagementByCompany(companyId);
        return ResponseEntity.ok(averageEngagement);
    }
    
    @GetMapping("/reaching-follower-targets")
    public ResponseEntity<List<SocialAccountDto>> getAccountsReachingFollowerTargets() {
        // Unlike most listings here, this endpoint takes no paging parameters and returns the
        // service's whole list in one response.
        List<SocialAccountDto> accounts = socialAccountService.getAccountsReachingFollowerTargets();
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/reaching-engagement-targets")
    public ResponseEntity<List<SocialAccountDto>> getAccountsReachingEngagementTargets() {
        List<SocialAccountDto> accounts = socialAccountService.getAccountsReachingEngagementTargets();
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/company/{companyId}/summary")
    public ResponseEntity<List<Object[]>> getConnectedAccountsSummaryByCompany(@PathVariable Long companyId) {
        // Each row is an untyped Object array serialized as a JSON array, so clients depend on the
        // column order the service produces; changing that order changes the response shape.
        List<Object[]> summary = socialAccountService.getConnectedAccountsSummaryByCompany(companyId);
        return ResponseEntity.ok(summary);
    }
    
    // Action Endpoints
    @PostMapping("/{id}/connect")
    public ResponseEntity<SocialAccountDto> connectAccount(
            @PathVariable Long id,
            @RequestBody Map<String, Object> connectionData) {
        // The JSON body binds to a free-form Map with no @Valid, so its keys and value types are
        // interpreted only by the service.
        SocialAccountDto account = socialAccountService.connectAccount(id, connectionData);
        return ResponseEntity.ok(account);
    }
    
    @PostMapping("/{id}/disconnect")
    public ResponseEntity<SocialAccountDto> disconnectAccount(@PathVariable Long id) {
        // Needs no request body; the path id alone identifies the account, and the updated DTO
        // comes back with 200.
        SocialAccountDto account = socialAccountService.disconnectAccount(id);
        return ResponseEntity.ok(account);
    }
    
    @PostMapping("/{id}/sync")
    public ResponseEntity<SocialAccountDto> syncAccount(@PathVariable Long id) {
        SocialAccountDto syncedAccount = socialAccountService.syncAccount(id);
        return ResponseEntity.ok(syncedAccount);
    }
    
    @PostMapping("/company/{companyId}/sync-all")
    public ResponseEntity<List<SocialAccountDto>> syncAccountsForCompany(@PathVariable Long companyId) {
        // Syncs every account of the company in one request and returns the list of resulting
        // DTOs, where the single-account sync above returns one DTO.
        List<SocialAccountDto> syncedAccounts = socialAccountService.syncAccountsForCompany(companyId);
        return ResponseEntity.ok(syncedAccounts);
    }
    
    @GetMapping("/needing-sync")
    public ResponseEntity<List<SocialAccountDto>> getAccountsNeedingSync() {
        // Takes no parameters; which accounts need syncing is decided entirely by the service.
        List<SocialAccountDto> accounts = socialAccountService.getAccountsNeedingSync();
        return ResponseEntity.ok(accounts);
    }
    
    // Validation Operations
    @GetMapping("/check-account-code")
    public ResponseEntity<Boolean> checkAccountCodeExists(@RequestParam String accountCode) {
        // Answers 200 with a bare true or false body in both cases, never 404, for a code lookup
        // that creates nothing.
        boolean exists = socialAccountService.existsByAccountCode(accountCode);
        return ResponseEntity.ok(exists);
    }
    
    @GetMapping("/check-username")
    public ResponseEntity<Boolean> checkUsernameExists(
            @RequestParam Long companyId,
            @RequestParam Long socialNetworkId,
            @RequestParam String username) {
        // All three query parameters are required, and the check combines company, social network
        // and username, so the same username under another network or company is a separate case.
        boolean exists = socialAccountService.existsByCompanyAndSocialNetworkAndUsername(companyId, socialNetworkId, username);
        return ResponseEntity.ok(exists);
    }
    
    @PutMapping("/{id}/metrics")
    public ResponseEntity<SocialAccountDto> updateAccountMetrics(
            @PathVariable Long id,
            @RequestBody Map<String, Object> metrics) {
        // Uses PUT with a free-form metrics map; as with connect, the map's keys are read by the
        // service and no bean validation applies.
        SocialAccountDto account = socialAccountService.updateAccountMetrics(id, metrics);
        return ResponseEntity.ok(account);
    }
    
    @GetMapping("/low-performing")
    public ResponseEntity<List<SocialAccountDto>> getLowPerformingAccounts() {
        List<SocialAccountDto> accounts = socialAccountService.getLowPerformingAccounts();
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/stale-metrics")
    public ResponseEntity<List<SocialAccountDto>> getAccountsWithStaleMetrics(
            @RequestParam(required = false) String cutoffDateStr) {
        // cutoffDateStr is optional. When present it must be ISO local date-time text with a time
        // part, otherwise LocalDateTime.parse throws DateTimeParseException and the request fails.
        // When absent the cutoff is the server's current local time minus seven days, so a call at
        // noon uses noon one week earlier.
        LocalDateTime cutoffDate = cutoffDateStr != null ? 
            LocalDateTime.parse(cutoffDateStr) : 
            LocalDateTime.now().minusDays(7);
        // The service receives only the resolved cutoff, never the raw string, so it cannot tell
        // the default apart from an explicit value.
        List<SocialAccountDto> accounts = socialAccountService.getAccountsWithStaleMetrics(cutoffDate);
        return ResponseEntity.ok(accounts);
    }
    
    // Account Type and Verification
    @GetMapping("/verified")
    public ResponseEntity<PageResponse<SocialAccountDto>> getVerifiedAccounts(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // Takes no company id, unlike the business-accounts query below, so any scoping is up to
        // the service.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getVerifiedAccounts(page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/company/{companyId}/business")
    public ResponseEntity<PageResponse<SocialAccountDto>> getBusinessAccounts(
            @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        PageResponse<SocialAccountDto> accounts = socialAccountService.getBusinessAccounts(companyId, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/type/{accountType}")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsByType(
            @PathVariable String accountType,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // accountType stays a raw String here, unlike the enum-typed connection status, so any
        // text is accepted and its meaning is left to the service; businessCategory below works
        // the same way.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsByType(accountType, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/category/{businessCategory}")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsByCategory(
            @PathVariable String businessCategory,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsByCategory(businessCategory, page, size);
        return ResponseEntity.ok(accounts);
    }
    
    @GetMapping("/sync-errors")
    public ResponseEntity<PageResponse<SocialAccountDto>> getAccountsWithSyncErrors(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size) {
        // No company filter applies; the paging defaults match the other listings.
        PageResponse<SocialAccountDto> accounts = socialAccountService.getAccountsWithSyncErrors(page, size);
        return ResponseEntity.ok(accounts);
    }
    
    // Statistics
    @GetMapping("/company/{companyId}/count")
    public ResponseEntity<Long> countAccountsByCompany(@PathVariable Long companyId) {
        // Counts every account of the company, while the next two endpoints narrow the count to
        // active and to connected accounts.
        Long count = socialAccountService.countAccountsByCompany(companyId);
        return ResponseEntity.ok(count);
    }
    
    @GetMapping("/company/{companyId}/count-active")
    public ResponseEntity<Long> countActiveAccountsByCompany(@PathVariable Long companyId) {
        Long count = socialAccountService.countActiveAccountsByCompany(companyId);
        return ResponseEntity.ok(count);
    }
    
    @GetMapping("/company/{companyId}/count-connected")
    public ResponseEntity<Long> countConnectedAccountsByCompany(@PathVariable Long companyId) {
        Long count = socialAccountService.countConnectedAccountsByCompany(companyId);
        return ResponseEntity.ok(count);
    }
    
    @GetMapping("/social-network/{socialNetworkId}/count")
    public ResponseEntity<Long> countAccountsBySocialNetwork(@PathVariable Long socialNetworkId) {
        // Counts by social network id rather than by company, mirroring the social-network listing
        // above.
        Long count = socialAccountService.countAccountsBySocialNetwork(socialNetworkId);
        return ResponseEntity.ok(count);
    }
}
