/*
 * Serves automation campaigns under /api/v1/automation-campaigns: create, read, list, update,
 * delete, lifecycle transitions, executions and statistics. Every operation is delegated to
 * AutomationCampaignApplicationService, and its DTOs are returned directly. Some handlers first
 * call getAuthenticatedUserInfo, which reads the Spring Security context and throws when no
 * authenticated principal is present. getCampaigns also uses the resolved company id to choose
 * whose campaigns are listed. Lifecycle changes are separate POST routes on the campaign id, and
 * list routes take a Spring Data Pageable of 20 items by default.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.campaign.command.CreateAutomationCampaignCommand;
import com.torletor.media.application.campaign.dto.AutomationCampaignDto;
import com.torletor.media.application.campaign.dto.CampaignExecutionDto;
import com.torletor.media.application.campaign.service.AutomationCampaignApplicationService;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;
import com.torletor.media.domain.user.valueobject.UserId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok's RequiredArgsConstructor generates the constructor over the two final fields, through
 * which Spring injects them.
 */
@RestController
@RequestMapping("/api/v1/automation-campaigns")
@Tag(name = "Automation Campaigns", description = "Automation campaign management operations")
@RequiredArgsConstructor
public class AutomationCampaignController {
    
    /**
     * All campaign reads, writes and state changes go through this service. Its exceptions are not
     * caught in this controller, so their HTTP mapping is left to Spring's exception handling.
     */
    private final AutomationCampaignApplicationService campaignService;
    /**
     * Used only in extractCompanyIdFromAuthentication, to read the caller's company id.
     */
    private final AuthenticationService authenticationService;
    
    @PostMapping
    @Operation(summary = "Create a new automation campaign")
    public ResponseEntity<AutomationCampaignDto> createCampaign(
            @Valid @RequestBody CreateAutomationCampaignCommand command) {
        
        // The returned info is discarded; the call is made for its exception, which stops creation
        // when the caller is not authenticated. The command is bean-validated before the body
        // runs, and success answers 201.
        getAuthenticatedUserInfo();
        AutomationCampaignDto created = campaignService.createCampaign(command);
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }
    
    @GetMapping("/{id}")
    @Operation(summary = "Get campaign by ID")
    public ResponseEntity<AutomationCampaignDto> getCampaignById(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        // As in createCampaign, the authentication call acts only as a guard before the lookup.
        getAuthenticatedUserInfo();
        AutomationCampaignDto campaign = campaignService.getCampaignById(id);
        return ResponseEntity.ok(campaign);
    }
    
    @GetMapping("/code/{campaignCode}")
    @Operation(summary = "Get campaign by code")
    public ResponseEntity<AutomationCampaignDto> getCampaignByCode(
            @Parameter(description = "Campaign code") @PathVariable String campaignCode) {
        
        AutomationCampaignDto campaign = campaignService.getCampaignByCode(campaignCode);
        return ResponseEntity.ok(campaign);
    }
    
    @GetMapping
    @Operation(summary = "Get campaigns with filtering and pagination")
    public ResponseEntity<Page<AutomationCampaignDto>> getCampaigns(
            @Parameter(description = "Company ID") @RequestParam(required = false) Long companyId,
            @Parameter(description = "Campaign status") @RequestParam(required = false) CampaignStatus status,
            @Parameter(description = "Campaign type") @RequestParam(required = false) CampaignType type,
            @Parameter(description = "Social account ID") @RequestParam(required = false) Long socialAccountId,
            @PageableDefault(size = 20) Pageable pageable) {
        
        // Get authenticated user info and validate company access
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Both branches yield the authenticated user's company. A matching companyId is kept,
        // since it is equal anyway, and a different or absent one is replaced. For example, a
        // request for company 7 by a user of company 3 lists company 3's campaigns.
        Long validatedCompanyId = companyId != null && companyId.equals(authInfo.companyId()) 
            ? companyId : authInfo.companyId();
        
        Page<AutomationCampaignDto> campaigns = campaignService.getCampaigns(
                validatedCompanyId, status, type, socialAccountId, pageable);
        
        return ResponseEntity.ok(campaigns);
    }
    
    @PutMapping("/{id}")
    @Operation(summary = "Update campaign")
    public ResponseEntity<AutomationCampaignDto> updateCampaign(
            @Parameter(description = "Campaign ID") @PathVariable Long id,
            @Valid @RequestBody AutomationCampaignDto campaignDto) {
        
        // The path id and the validated body both go to the service, which decides which fields of
        // the body are applied.
        AutomationCampaignDto updated = campaignService.updateCampaign(id, campaignDto);
        return ResponseEntity.ok(updated);
    }
    
    @PostMapping("/{id}/start")
    @Operation(summary = "Start campaign")
    public ResponseEntity<AutomationCampaignDto> startCampaign(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        // Each lifecycle route passes only the id; any rule about allowed transitions is applied
        // by the service, and the resulting campaign is returned with 200.
        AutomationCampaignDto campaign = campaignService.startCampaign(id);
        return ResponseEntity.ok(campaign);
    }
    
    @PostMapping("/{id}/pause")
    @Operation(summary = "Pause campaign")
    public ResponseEntity<AutomationCampaignDto> pauseCampaign(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        AutomationCampaignDto campaign = campaignService.pauseCampaign(id);
        return ResponseEntity.ok(campaign);
    }
    
    @PostMapping("/{id}/resume")
    @Operation(summary = "Resume campaign")
    public ResponseEntity<AutomationCampaignDto> resumeCampaign(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        AutomationCampaignDto campaign = campaignService.resumeCampaign(id);
        return ResponseEntity.ok(campaign);
    }
    
    @PostMapping("/{id}/complete")
    @Operation(summary = "Complete campaign")
    public ResponseEntity<AutomationCampaignDto> completeCampaign(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        AutomationCampaignDto campaign = campaignService.completeCampaign(id);
        return ResponseEntity.ok(campaign);
    }
    
    @PostMapping("/{id}/cancel")
    @Operation(summary = "Cancel campaign")
    public ResponseEntity<AutomationCampaignDto> cancelCampaign(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        AutomationCampaignDto campaign = campaignService.cancelCampaign(id);
        return ResponseEntity.ok(campaign);
    }
    
    @DeleteMapping("/{id}")
    @Operation(summary = "Delete campaign")
    public ResponseEntity<Void> deleteCampaign(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        // A successful delete answers 204 with no body.
        campaignService.deleteCampaign(id);
        return ResponseEntity.noContent().build();
    }
    
    @GetMapping("/{id}/executions")
    @Operation(summary = "Get campaign executions")
    public ResponseEntity<Page<CampaignExecutionDto>> getCampaignExecutions(
            @Parameter(description = "Campaign ID") @PathVariable Long id,
            @PageableDefault(size = 20) Pageable pageable) {
        
        // Executions are paged with the request's Pageable, 20 per page unless the caller sets a
        // size.
        Page<CampaignExecutionDto> executions = campaignService.getCampaignExecutions(id, pageable);
        return ResponseEntity.ok(executions);
    }
    
    @GetMapping("/{id}/statistics")
    @Operation(summary = "Get campaign statistics")
    public ResponseEntity<AutomationCampaignApplicationService.CampaignStatisticsDto> getCampaignStatistics(
            @Parameter(description = "Campaign ID") @PathVariable Long id) {
        
        // The campaign is loaded only to read its company id, and the statistics are computed for
        // that company. So two campaigns of the same company return the same figures.
        AutomationCampaignApplicationService.CampaignStatisticsDto statistics = 
                campaignService.getCampaignStatistics(campaignService.getCampaignById(id).getCompanyId());
        return ResponseEntity.ok(statistics);
    }
    
    @GetMapping("/company/{companyId}/statistics")
    @Operation(summary = "Get company campaigns statistics")
    public ResponseEntity<Map<String, Object>> getCompanyStatistics(
            @Parameter(description = "Company ID") @PathVariable Long companyId) {
        
        // Company statistics come back as a generic map, serialized as given.
        Map<String, Object> statistics = campaignService.getCompanyStatistics(companyId);
        return ResponseEntity.ok(statistics);
    }
    
    @GetMapping("/scheduled")
    @Operation(summary = "Get campaigns ready to start")
    public ResponseEntity<List<AutomationCampaignDto>> getScheduledCampaigns() {
        List<AutomationCampaignDto> campaigns = campaignService.getCampaignsReadyToStart();
        return ResponseEntity.ok(campaigns);
    }
    
    @GetMapping("/ending")
    @Operation(summary = "Get campaigns ready to end")
    public ResponseEntity<List<AutomationCampaignDto>> getEndingCampaigns() {
        
        // The authentication call again serves only as a guard before listing the campaigns that
        // are ready to end.
        getAuthenticatedUserInfo();
        List<AutomationCampaignDto> campaigns = campaignService.getCampaignsReadyToEnd();
        return ResponseEntity.ok(campaigns);
    }
    
    /**
     * Helper method to get authenticated user information
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        // When there is no Authentication, or it is not marked authenticated, a plain
        // RuntimeException is thrown. Otherwise both ids are read, and a failure in either
        // extraction propagates to the caller.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        
        if (authentication != null && authentication.isAuthenticated()) {
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            
            return new AuthenticatedUserInfo(UserId.of(userId), companyId);
        }
        
        throw new RuntimeException("User not authenticated");
    }
    
    /**
     * Extract user ID from authentication context
     */
    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // The principal name must be a decimal number; any other name makes Long.valueOf throw
        // NumberFormatException.
        return Long.valueOf(authentication.getName());
    }
    
    /**
     * Extract company ID from authentication context
     */
    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        // The authentication argument is not read here. The company id comes from
        // AuthenticationService's own view of the current user, converted by companyIdAsLong.
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }
    
    /**
     * Record to hold authenticated user information
     */
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
