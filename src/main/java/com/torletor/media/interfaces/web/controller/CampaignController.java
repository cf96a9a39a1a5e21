/*
 * Exposes campaign management over HTTP under /api/v1/campaigns and delegates every operation to
 * CampaignApplicationService. Access is gated per method by @PreAuthorize role expressions, and
 * most endpoints allow USER or ADMIN. Endpoints that take a user id also resolve the caller with
 * getAuthenticatedUserInfo and return 403 unless the requested id equals the caller's id or the
 * caller holds ROLE_ADMIN (checked by hasAdminRole). Endpoints keyed by campaign, bot, account or
 * date rely on the role check alone and pass their ids straight to the service. The lifecycle
 * endpoints (start, pause, resume, complete, cancel) each map to one service call.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.campaign.dto.BulkStatusChangeDTO;
import com.torletor.media.application.campaign.dto.CampaignDTO;
import com.torletor.media.application.campaign.dto.CreateCampaignDTO;
import com.torletor.media.application.campaign.dto.UpdateCampaignDTO;
import com.torletor.media.application.campaign.service.CampaignApplicationService;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.campaign.service.CampaignDomainService;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;
import com.torletor.media.domain.user.valueobject.UserId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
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

@RestController
@RequestMapping("/api/v1/campaigns")
@Tag(name = "Campaigns", description = "API for managing social media campaigns")
@CrossOrigin(origins = "*", maxAge = 3600)
public class CampaignController {

    /**
     * Performs all campaign reads, writes and state changes; the controller only adds access
     * checks and maps results to HTTP responses.
     */
    private final CampaignApplicationService applicationService;
    /**
     * Supplies only the caller's company id, through extractCompanyIdFromAuthentication.
     */
    private final AuthenticationService authenticationService;

    public CampaignController(CampaignApplicationService applicationService,
                              AuthenticationService authenticationService) {
        this.applicationService = applicationService;
        this.authenticationService = authenticationService;
    }

    /**
     * Answers 201 with the created campaign DTO.
     */
    @PostMapping
    @Operation(summary = "Create a new campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> createCampaign(
            @Valid @RequestBody CreateCampaignDTO dto) {

        // يمكنك استخدام userId من dto أو من token
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // Creation is driven by the request DTO alone; nothing from the resolved caller is passed
        // to the service.
        CampaignDTO created = applicationService.createCampaign(dto);
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }

    @GetMapping("/{id}")
    @Operation(summary = "Get campaign by ID")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> getCampaignById(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id) {
        // يمكنك التحقق إذا كان المستخدم يملك الصلاحية للوصول للكمبين
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // The Optional lets a missing id become 404 without an exception.
        Optional<CampaignDTO> campaign = applicationService.getCampaignById(id);
        // A present campaign maps to 200 with the DTO as the body; an empty Optional maps to 404
        // with no body.
        return campaign.map(ResponseEntity::ok)
                .orElse(ResponseEntity.notFound().build());
    }

    @PutMapping("/{id}")
    @Operation(summary = "Update campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> updateCampaign(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id,
            @Valid @RequestBody UpdateCampaignDTO dto) {
        // يمكنك التحقق من الصلاحية
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // The service returns the DTO directly rather than an Optional, so how a missing id is
        // reported is decided inside the service.
        CampaignDTO updated = applicationService.updateCampaign(id, dto);
        return ResponseEntity.ok(updated);
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Delete campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<Void> deleteCampaign(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id) {
        // يمكنك التحقق من الصلاحية قبل الحذف
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // 204 with no body once the service call returns.
        applicationService.deleteCampaign(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * Uses the ownership rule shared by every endpoint that takes a user id: the caller may read
     * their own campaigns, and only ROLE_ADMIN may read another user's.
     */
    @GetMapping("/user/{userId}")
    @Operation(summary = "Get all campaigns for a user")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> getCampaignsByUserId(
            @Parameter(description = "User ID")
            @PathVariable Long userId) {
        // تحقق إذا كان المستخدم يطلب كمبينات خاصته فقط
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // For example, caller 42 asking for /user/42 passes; asking for /user/7 passes only with
        // ROLE_ADMIN, because MANAGER does not count here.
        if (!authInfo.userId().value().equals(userId) && !hasAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        List<CampaignDTO> campaigns = applicationService.getCampaignsByUserId(userId);
        return ResponseEntity.ok(campaigns);
    }

    /**
     * Spring converts the status path segment to the enum before this method runs, so a name that
     * is not a constant fails the binding and never reaches the check below.
     */
    @GetMapping("/user/{userId}/status/{status}")
    @Operation(summary = "Get campaigns by user and status")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> getCampaignsByUserIdAndStatus(
            @Parameter(description = "User ID")
            @PathVariable Long userId,
            @Parameter(description = "Campaign status")
            @PathVariable CampaignInteractionStatus status) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // Same own-id-or-admin rule as getCampaignsByUserId.
        if (!authInfo.userId().value().equals(userId) && !hasAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        List<CampaignDTO> campaigns = applicationService.getCampaignsByUserIdAndStatus(userId, status);
        return ResponseEntity.ok(campaigns);
    }

    /**
     * interactionType is bound to CampaignInteractionType the same way status is, so the path text
     * must match a constant name.
     */
    @GetMapping("/user/{userId}/type/{interactionType}")
    @Operation(summary = "Get campaigns by user and interaction type")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> getCampaignsByUserIdAndInteractionType(
            @Parameter(description = "User ID")
            @PathVariable Long userId,
            @Parameter(description = "Interaction type")
            @PathVariable CampaignInteractionType interactionType) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // Same own-id-or-admin rule as getCampaignsByUserId.
        if (!authInfo.userId().value().equals(userId) && !hasAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        List<CampaignDTO> campaigns = applicationService.getCampaignsByUserIdAndInteractionType(userId, interactionType);
        return ResponseEntity.ok(campaigns);
    }

    @GetMapping("/bot/{botId}")
    @Operation(summary = "Get campaigns by bot")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> getCampaignsByBotId(
            @Parameter(description = "Bot ID")
            @PathVariable Long botId) {
        // No ownership comparison: any USER or ADMIN gets the service's result for any bot id.
        List<CampaignDTO> campaigns = applicationService.getCampaignsByBotId(botId);
        return ResponseEntity.ok(campaigns);
    }

    @GetMapping("/account/{accountNetworkId}")
    @Operation(summary = "Get campaigns by social account")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> getCampaignsByAccountNetworkId(
            @Parameter(description = "Account Network ID")
            @PathVariable Long accountNetworkId) {
        // As with getCampaignsByBotId, only the role annotation limits access.
        List<CampaignDTO> campaigns = applicationService.getCampaignsByAccountNetworkId(accountNetworkId);
        return ResponseEntity.ok(campaigns);
    }

    /**
     * This is the only endpoint that admits MANAGER, and a plain USER is refused by the annotation
     * before the body runs.
     */
    @GetMapping("/active")
    @Operation(summary = "Get all active campaigns")
    @PreAuthorize("hasRole('ADMIN') or hasRole('MANAGER')")
    public ResponseEntity<List<CampaignDTO>> getActiveCampaigns() {
        // للمدراء فقط
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Resolving the caller above still throws if no one is authenticated.
        List<CampaignDTO> campaigns = applicationService.getActiveCampaigns();
        return ResponseEntity.ok(campaigns);
    }

    /**
     * The date path segment must use ISO yyyy-MM-dd form to bind to LocalDate.
     */
    @GetMapping("/scheduled/{date}")
    @Operation(summary = "Get campaigns scheduled for a specific date")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> getCampaignsScheduledForDate(
            @Parameter(description = "Date")
            @PathVariable @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate date) {
        // Applies to all users' campaigns; no user filter or ownership check is applied.
        List<CampaignDTO> campaigns = applicationService.getCampaignsScheduledForDate(date);
        return ResponseEntity.ok(campaigns);
    }

    /**
     * startDate and endDate are required ISO date query parameters; if either is missing the
     * request fails before the method body runs.
     */
    @GetMapping("/user/{userId}/date-range")
    @Operation(summary = "Get campaigns by user and date range")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> getCampaignsByDateRange(
            @Parameter(description = "User ID")
            @PathVariable Long userId,
            @Parameter(description = "Start date")
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate startDate,
            @Parameter(description = "End date")
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate endDate) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // Same own-id-or-admin rule as getCampaignsByUserId; the dates are checked only by the
        // service.
        if (!authInfo.userId().value().equals(userId) && !hasAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        List<CampaignDTO> campaigns = applicationService.getCampaignsByDateRange(userId, startDate, endDate);
        return ResponseEntity.ok(campaigns);
    }

    /**
     * Whether the transition is allowed from the campaign's current state is left to the service.
     */
    @PostMapping("/{id}/start")
    @Operation(summary = "Start a campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> startCampaign(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id) {
        // Returns the campaign as the service reports it after starting.
        CampaignDTO campaign = applicationService.startCampaign(id);
        return ResponseEntity.ok(campaign);
    }

    @PostMapping("/{id}/pause")
    @Operation(summary = "Pause a campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> pauseCampaign(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id) {
        // Returns the campaign as the service reports it after pausing.
        CampaignDTO campaign = applicationService.pauseCampaign(id);
        return ResponseEntity.ok(campaign);
    }

    @PostMapping("/{id}/resume")
    @Operation(summary = "Resume a paused campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> resumeCampaign(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id) {
        // Returns the campaign as the service reports it after resuming.
        CampaignDTO campaign = applicationService.resumeCampaign(id);
        return ResponseEntity.ok(campaign);
    }

    @PostMapping("/{id}/complete")
    @Operation(summary = "Complete a campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> completeCampaign(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id) {
        // Returns the campaign as the service reports it after completion.
        CampaignDTO campaign = applicationService.completeCampaign(id);
        return ResponseEntity.ok(campaign);
    }

    @PostMapping("/{id}/cancel")
    @Operation(summary = "Cancel a campaign")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDTO> cancelCampaign(
            @Parameter(description = "Campaign ID")
            @PathVariable Long id) {
        // Returns the campaign as the service reports it after cancellation.
        CampaignDTO campaign = applicationService.cancelCampaign(id);
        return ResponseEntity.ok(campaign);
    }

    /**
     * The target user id comes from the userId query parameter, not from the token, and the
     * ownership check below compares the two.
     */
    @PostMapping("/bulk-status-change")
    @Operation(summary = "Bulk status change for multiple campaigns")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<CampaignDTO>> bulkStatusChange(
            @Valid @RequestBody BulkStatusChangeDTO dto,
            @Parameter(description = "User ID")
            @RequestParam Long userId) {
        // يمكن استخدام userId من token بدلاً من request param
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // A caller may change statuses for their own user id only, unless they hold ROLE_ADMIN.
        if (!authInfo.userId().value().equals(userId) && !hasAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        // Returns the list of DTOs the service produced for the bulk change.
        List<CampaignDTO> campaigns = applicationService.bulkStatusChange(dto, userId);
        return ResponseEntity.ok(campaigns);
    }

    @GetMapping("/user/{userId}/statistics")
    @Operation(summary = "Get campaign statistics for a user")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<CampaignDomainService.CampaignStatistics> getCampaignStatistics(
            @Parameter(description = "User ID")
            @PathVariable Long userId) {
        // تحقق إذا كان المستخدم يطلب إحصائيات خاصته فقط
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // Same own-id-or-admin rule as getCampaignsByUserId.
        if (!authInfo.userId().value().equals(userId) && !hasAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }

        // The body is the domain service's statistics type, which is serialized as it is.
        CampaignDomainService.CampaignStatistics stats = applicationService.getCampaignStatistics(userId);
        return ResponseEntity.ok(stats);
    }

    @GetMapping("/interaction-types")
    @Operation(summary = "Get all available interaction types")
    public ResponseEntity<CampaignInteractionType[]> getInteractionTypes() {
        return ResponseEntity.ok(applicationService.getInteractionTypes());
    }

    @GetMapping("/interaction-statuses")
    @Operation(summary = "Get all available interaction statuses")
    public ResponseEntity<CampaignInteractionStatus[]> getInteractionStatuses() {
        return ResponseEntity.ok(applicationService.getInteractionStatuses());
    }

    /**
     * Helper method to get authenticated user info
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        // A missing Authentication and one marked unauthenticated are both rejected.
        if (authentication != null && authentication.isAuthenticated()) {
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            return new AuthenticatedUserInfo(
                    UserId.of(userId),
                    companyId
            );
        }
        // Unchecked, so the response status depends on exception handling outside this controller.
        throw new RuntimeException("User not authenticated");
    }

    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // The principal name must parse as a Long; otherwise Long.valueOf throws
        // NumberFormatException.
        return Long.valueOf(authentication.getName());
    }

    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        // Ignores its argument and takes the company id from AuthenticationService.
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    /**
     * Check if user has admin role
     */
    private boolean hasAdminRole() {
        // Reads the authentication without a null check and relies on the earlier
        // getAuthenticatedUserInfo call to have thrown first.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Matches the exact authority "ROLE_ADMIN", which is the name hasRole('ADMIN') in the
        // annotations also checks.
        return authentication.getAuthorities().stream()
                .anyMatch(authority -> authority.getAuthority().equals("ROLE_ADMIN"));
    }

    /**
     * DTO to hold authenticated user information
     */
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
