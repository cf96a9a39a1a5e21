/*
 * Serves the interaction record REST endpoints by passing requests to
 * InteractionRecordApplicationService and limiting results to the caller's company. Each handler
 * first calls getAuthenticatedUserInfo, which reads the current Authentication and asks
 * AuthenticationService for the company id. Endpoints with a companyId path variable compare it
 * with the caller's company and return 403 before any service call when they differ. Endpoints
 * keyed by record or bot id fetch first and then filter by company. Role checks come from
 * @PreAuthorize, and only the interaction-types listing has none.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.interactionrecord.dto.CreateInteractionRecordDTO;
import com.torletor.media.application.interactionrecord.dto.InteractionRecordDTO;
import com.torletor.media.application.interactionrecord.service.InteractionRecordApplicationService;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.interactionrecord.service.InteractionRecordDomainService;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;
import com.torletor.media.domain.user.valueobject.UserId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.time.LocalDateTime;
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

/**
 * REST controller for interaction record operations.
 * 社交媒体交互记录REST API控制器
 */
@RestController
@RequestMapping("/api/v1/interaction-records")
@Tag(name = "Interaction Records", description = "API for managing social media interaction records")
@CrossOrigin(origins = "*", maxAge = 3600)
public class InteractionRecordController {

    /**
     * Holds the use-case layer that does all reads, writes, statistics and bot association. This
     * controller adds only the company checks around it.
     */
    private final InteractionRecordApplicationService applicationService;
    /**
     * Used only to look up the caller's company id. The user id is read from the Authentication
     * name instead.
     */
    private final AuthenticationService authenticationService;

    /**
     * Both collaborators arrive through constructor injection and are never reassigned.
     */
    public InteractionRecordController(InteractionRecordApplicationService applicationService,
                                       AuthenticationService authenticationService) {
        this.applicationService = applicationService;
        this.authenticationService = authenticationService;
    }

    /**
     * 创建交互记录
     */
    @PostMapping
    @Operation(summary = "Create a new interaction record")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<InteractionRecordDTO> createInteractionRecord(
            @Valid @RequestBody CreateInteractionRecordDTO dto) {
        
        // The result is discarded. The call is there so an unauthenticated request throws before
        // anything is created. No company check is applied to the incoming DTO here.
        getAuthenticatedUserInfo();
        
        InteractionRecordDTO created = applicationService.createInteractionRecord(dto);
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }

    /**
     * 根据ID获取交互记录
     */
    @GetMapping("/{id}")
    @Operation(summary = "Get interaction record by ID")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<InteractionRecordDTO> getById(
            @Parameter(description = "Interaction record ID") @PathVariable Long id) {
        
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // A record belonging to another company is filtered to empty, so it gets the same 404 as
        // an id that does not exist.
        Optional<InteractionRecordDTO> record = applicationService.getById(id)
                .filter(r -> authInfo.companyId().equals(r.companyId()));
        return record.map(ResponseEntity::ok)
                .orElse(ResponseEntity.notFound().build());
    }

    /**
     * 根据公司ID获取交互记录列表
     */
    @GetMapping("/company/{companyId}")
    @Operation(summary = "Get all interaction records for a company")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<InteractionRecordDTO>> getByCompanyId(
            @Parameter(description = "Company ID") @PathVariable Long companyId) {
        
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // 验证用户是否属于该公司
        if (!authInfo.companyId().equals(companyId)) {
            // Returns an empty 403 body, and the service is not queried at all.
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        List<InteractionRecordDTO> records = applicationService.getByCompanyId(companyId);
        return ResponseEntity.ok(records);
    }

    /**
     * 根据公司ID和日期范围获取交互记录
     */
    @GetMapping("/company/{companyId}/date-range")
    @Operation(summary = "Get interaction records by company and date range")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<InteractionRecordDTO>> getByCompanyIdAndDateRange(
            @Parameter(description = "Company ID") @PathVariable Long companyId,
            @Parameter(description = "Start date") @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime start,
            @Parameter(description = "End date") @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime end) {
        
        // Resolving the caller happens before the company check, so an unauthenticated request
        // throws rather than getting 403.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // 验证用户是否属于该公司
        if (!authInfo.companyId().equals(companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // start and end are bound from ISO date-time query strings such as yyyy-MM-ddTHH:mm:ss.
        // Their order is not checked here and is passed on unchanged.
        List<InteractionRecordDTO> records = applicationService.getByCompanyIdAndDateRange(companyId, start, end);
        return ResponseEntity.ok(records);
    }

    /**
     * 根据机器人ID获取交互记录
     */
    @GetMapping("/bot/{botId}")
    @Operation(summary = "Get interaction records by bot")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<InteractionRecordDTO>> getByBotId(
            @Parameter(description = "Bot ID") @PathVariable Long botId) {
        
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // The bot id carries no company, so ownership is enforced after the fetch. Records of
        // other companies are dropped silently, and a bot owned elsewhere yields 200 with an empty
        // list rather than 403.
        List<InteractionRecordDTO> records = applicationService.getByBotId(botId).stream()
                .filter(r -> authInfo.companyId().equals(r.companyId()))
                .toList();
        return ResponseEntity.ok(records);
    }

    /**
     * 根据交互类型获取记录
     */
    @GetMapping("/company/{companyId}/type/{interactionType}")
    @Operation(summary = "Get interaction records by company and interaction type")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<InteractionRecordDTO>> getByInteractionType(
            @Parameter(description = "Company ID") @PathVariable Long companyId,
            @Parameter(description = "Interaction type") @PathVariable InteractionType interactionType) {
        
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // 验证用户是否属于该公司
        if (!authInfo.companyId().equals(companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // interactionType is converted from the path segment to the enum by Spring. A name that
        // matches no constant fails binding before this method runs.
        List<InteractionRecordDTO> records = applicationService.getByInteractionType(companyId, interactionType);
        return ResponseEntity.ok(records);
    }

    /**
     * 获取统计数据
     */
    @GetMapping("/company/{companyId}/statistics")
    @Operation(summary = "Get interaction statistics for a company")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<InteractionRecordDomainService.InteractionStatistics> getStatistics(
            @Parameter(description = "Company ID") @PathVariable Long companyId,
            @Parameter(description = "Start date") @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime start,
            @Parameter(description = "End date") @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime end) {
        
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // 验证用户是否属于该公司
        if (!authInfo.companyId().equals(companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Returns the domain service's statistics type directly as the response body.
        InteractionRecordDomainService.InteractionStatistics stats = applicationService.getStatistics(companyId, start, end);
        return ResponseEntity.ok(stats);
    }

    /**
     * 获取最近的交互记录
     */
    @GetMapping("/company/{companyId}/recent")
    @Operation(summary = "Get recent interaction records for a company")
    @PreAuthorize("hasRole('USER') or hasRole('ADMIN')")
    public ResponseEntity<List<InteractionRecordDTO>> getRecentInteractions(
            @Parameter(description = "Company ID") @PathVariable Long companyId,
            @Parameter(description = "Limit") @RequestParam(defaultValue = "10") int limit) {
        
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // 验证用户是否属于该公司
        if (!authInfo.companyId().equals(companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // limit defaults to 10 when the parameter is absent and is forwarded without bounds
        // checking.
        List<InteractionRecordDTO> records = applicationService.getRecentInteractions(companyId, limit);
        return ResponseEntity.ok(records);
    }

    /**
     * 关联机器人名称和ID
     */
    @PutMapping("/company/{companyId}/associate-bot")
    @Operation(summary = "Associate interaction records with a bot")
    @PreAuthorize("hasRole('ADMIN') or hasRole('MANAGER')")
    public ResponseEntity<Void> associateWithBot(
            @Parameter(description = "Company ID") @PathVariable Long companyId,
            @Parameter(description = "Bot name") @RequestParam String botName,
            @Parameter(description = "Bot ID") @RequestParam Long botId) {
        
        // This endpoint allows ADMIN or MANAGER, unlike the USER-or-ADMIN read endpoints.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // 验证用户是否属于该公司
        if (!authInfo.companyId().equals(companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Association is done for the whole company by bot name. The response is 200 with no body.
        applicationService.associateWithBot(companyId, botName, botId);
        return ResponseEntity.ok().build();
    }

    /**
     * 删除交互记录（仅管理员）
     */
    @DeleteMapping("/{id}")
    @Operation(summary = "Delete interaction record")
    @PreAuthorize("hasRole('ADMIN')")
    public ResponseEntity<Void> deleteById(
            @Parameter(description = "Interaction record ID") @PathVariable Long id) {
        
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Forbidden only when the record exists and belongs to another company. If the lookup is
        // empty the delete still goes ahead, so deleting an unknown id reaches deleteById and
        // returns 204 if that call does not throw.
        if (applicationService.getById(id).filter(r -> !authInfo.companyId().equals(r.companyId())).isPresent()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        applicationService.deleteById(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * 获取所有可用的交互类型
     */
    @GetMapping("/interaction-types")
    @Operation(summary = "Get all available interaction types")
    public ResponseEntity<InteractionType[]> getInteractionTypes() {
        // No @PreAuthorize and no caller lookup, so this endpoint does not depend on company.
        // values() returns a fresh copy of the enum constants on each call.
        return ResponseEntity.ok(InteractionType.values());
    }

    // ==================== 辅助方法 ====================

    /**
     * 获取认证用户信息
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        // The security context is bound to the request thread, so this reads whatever the security
        // filters stored for the current request.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A null or unauthenticated Authentication falls through to the RuntimeException below.
        if (authentication != null && authentication.isAuthenticated()) {
            // 从认证信息中提取用户ID和公司ID（这里需要根据实际认证体系调整）
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            // The user id is wrapped in UserId while the company id stays a plain Long.
            // Controllers compare that Long against path variables with equals.
            return new AuthenticatedUserInfo(UserId.of(userId), companyId);
        }
        throw new RuntimeException("User not authenticated");
    }

    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // The principal name must be a decimal number. For example "42" gives 42L, while a
        // non-numeric name throws NumberFormatException.
        return Long.valueOf(authentication.getName());
    }

    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        // The Authentication argument is not read. The company id comes from
        // AuthenticationService's own view of the current user.
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    private boolean hasAdminRole() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // True when any granted authority string is exactly ROLE_ADMIN. It throws if there is no
        // Authentication in the context.
        return authentication.getAuthorities().stream()
                .anyMatch(authority -> authority.getAuthority().equals("ROLE_ADMIN"));
    }

    /**
     * 认证用户信息记录类
     */
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
