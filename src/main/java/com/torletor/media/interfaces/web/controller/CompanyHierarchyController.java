package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.service.CompanyHierarchyService;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.BranchStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.BranchTypeEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Company Hierarchy Controller - Hierarchy Management REST API
 * 
 * RESPONSIBILITIES:
 * - Company hierarchy management endpoints
 * - Matriz/Filial operations
 * - Hierarchy navigation (parent/children)
 * - Regional organization and statistics
 * 
 * ENDPOINTS:
 * - GET /api/companies/hierarchy/matriz - List all Matriz companies
 * - GET /api/companies/hierarchy/{companyId}/children - Get direct children
 * - GET /api/companies/hierarchy/level/{level} - Get companies by hierarchy level
 * - GET /api/companies/hierarchy/region/{region} - Get companies by region
 * - GET /api/companies/hierarchy/type/{branchType} - Get companies by branch type
 * - POST /api/companies/hierarchy/matriz - Create new Matriz
 * - POST /api/companies/hierarchy/{parentId}/filial - Create new Filial
 * - PUT /api/companies/hierarchy/{filialId}/move/{newParentId} - Move Filial
 * - PUT /api/companies/hierarchy/{filialId}/promote - Promote to Matriz
 * - PUT /api/companies/hierarchy/{companyId}/status/{newStatus} - Change branch status
 * - GET /api/companies/hierarchy/{companyId}/stats - Get hierarchy statistics
 * - GET /api/companies/hierarchy/distribution/region - Get regional distribution
 * - GET /api/companies/hierarchy/search - Search companies with filters
 */
@RestController
@RequestMapping("/api/companies/hierarchy")
@CrossOrigin(origins = "*")
public class CompanyHierarchyController {

    @Autowired
    private CompanyHierarchyService companyHierarchyService;

    @Autowired
    private AuthenticationService authenticationService;

    /**
     * Get all Matrix companies
     */
    @GetMapping("/matriz")
    public ResponseEntity<List<CompanyEntity>> getAllMatrizCompanies() {
        // Require an authenticated user
        getAuthenticatedUserInfo();
        
        // Check if user has SUPER_ADMIN role
        if (!hasSuperAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Get all Matrix companies
        List<CompanyEntity> matrices = companyHierarchyService.getAllMatrizCompanies();
        
        return ResponseEntity.ok(matrices);
    }

    /**
     * Get direct children of a company
     */
    @GetMapping("/{companyId}/children")
    public ResponseEntity<List<CompanyEntity>> getDirectChildren(@PathVariable Long companyId) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Check if user has access to this company
        if (!hasAccessToCompany(companyId, authInfo.companyId())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Get direct children
        List<CompanyEntity> children = companyHierarchyService.getDirectChildren(companyId);
        
        return ResponseEntity.ok(children);
    }

    /**
     * Get companies by hierarchy level
     */
    @GetMapping("/level/{level}")
    public ResponseEntity<List<CompanyEntity>> getCompaniesByLevel(@PathVariable Integer level) {
        // Require an authenticated user
        getAuthenticatedUserInfo();
        
        // Check if user has SUPER_ADMIN role
        if (!hasSuperAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Get companies by level
        List<CompanyEntity> companies = companyHierarchyService.getCompaniesByHierarchyLevel(level);
        
        return ResponseEntity.ok(companies);
    }

    /**
     * Get companies by region
     */
    @GetMapping("/region/{region}")
    public ResponseEntity<List<CompanyEntity>> getCompaniesByRegion(@PathVariable String region) {
        // Require an authenticated user
        getAuthenticatedUserInfo();
        
        // Check if user has SUPER_ADMIN role
        if (!hasSuperAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Get companies by region
        List<CompanyEntity> companies = companyHierarchyService.getCompaniesByRegion(region);
        
        return ResponseEntity.ok(companies);
    }

    /**
     * Get companies by branch type
     */
    @GetMapping("/type/{branchType}")
    public ResponseEntity<List<CompanyEntity>> getCompaniesByBranchType(@PathVariable BranchTypeEntity branchType) {
        // Require an authenticated user
        getAuthenticatedUserInfo();
        
        // Check if user has SUPER_ADMIN role
        if (!hasSuperAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Get companies by branch type
        List<CompanyEntity> companies = companyHierarchyService.getCompaniesByBranchType(branchType);
        
        return ResponseEntity.ok(companies);
    }

    /**
     * Create new Matrix company
     */
    @PostMapping("/matriz")
    public ResponseEntity<CompanyEntity> createMatriz(@RequestBody CreateMatrizRequest request) {
        // Require an authenticated SUPER_ADMIN user
        getAuthenticatedUserInfo();
        if (!hasSuperAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Create Matrix
        CompanyEntity matriz = companyHierarchyService.createMatriz(
            request.name, request.email, request.cnpj, request.region
        );
        
        return ResponseEntity.ok(matriz);
    }

    /**
     * Create new Filial under a parent
     */
    @PostMapping("/{parentId}/filial")
    public ResponseEntity<CompanyEntity> createFilial(
            @PathVariable Long parentId, 
            @RequestBody CreateFilialRequest request) {
        // Check if user has access to the parent company
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        if (!hasAccessToCompany(parentId, authInfo.companyId())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Create Filial
        CompanyEntity filial = companyHierarchyService.createFilial(
            parentId, request.name, request.email, request.cnpj, 
            request.branchCode, request.region, request.branchType
        );
        
        return ResponseEntity.ok(filial);
    }

    /**
     * Move Filial to new parent
     */
    @PutMapping("/{filialId}/move/{newParentId}")
    public ResponseEntity<CompanyEntity> moveFilial(
            @PathVariable Long filialId, 
            @PathVariable Long newParentId) {
        // Check if user has access to both companies
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        if (!hasAccessToCompany(filialId, authInfo.companyId())
                || !hasAccessToCompany(newParentId, authInfo.companyId())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Move Filial
        CompanyEntity movedFilial = companyHierarchyService.moveFilial(filialId, newParentId);
        
        return ResponseEntity.ok(movedFilial);
    }

    /**
     * Promote Filial to Matrix
     */
    @PutMapping("/{filialId}/promote")
    public ResponseEntity<CompanyEntity> promoteToMatriz(@PathVariable Long filialId) {
        // Check if user has access to this company
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        if (!hasAccessToCompany(filialId, authInfo.companyId())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Promote to Matrix
        CompanyEntity promotedCompany = companyHierarchyService.promoteToMatriz(filialId);
        
        return ResponseEntity.ok(promotedCompany);
    }

    /**
     * Change branch status
     */
    @PutMapping("/{companyId}/status/{newStatus}")
    public ResponseEntity<CompanyEntity> changeBranchStatus(
            @PathVariable Long companyId, 
            @PathVariable BranchStatusEntity newStatus) {
        // Check if user has access to this company
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        if (!hasAccessToCompany(companyId, authInfo.companyId())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Change status
        CompanyEntity updatedCompany = companyHierarchyService.changeBranchStatus(companyId, newStatus);
        
        return ResponseEntity.ok(updatedCompany);
    }

    /**
     * Get hierarchy statistics
     */
    @GetMapping("/{companyId}/stats")
    public ResponseEntity<CompanyHierarchyService.HierarchyStats> getHierarchyStats(@PathVariable Long companyId) {
        // Check if user has access to this company
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        if (!hasAccessToCompany(companyId, authInfo.companyId())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Get hierarchy stats
        CompanyHierarchyService.HierarchyStats stats = companyHierarchyService.getHierarchyStats(companyId);
        
        return ResponseEntity.ok(stats);
    }

    /**
     * Get regional distribution
     */
    @GetMapping("/distribution/region")
    public ResponseEntity<List<Object[]>> getRegionalDistribution() {
        // Require an authenticated SUPER_ADMIN user
        getAuthenticatedUserInfo();
        if (!hasSuperAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Get regional distribution
        List<Object[]> distribution = companyHierarchyService.getRegionalDistribution();
        
        return ResponseEntity.ok(distribution);
    }

    /**
     * Search companies with filters
     */
    @GetMapping("/search")
    public ResponseEntity<List<CompanyEntity>> searchCompanies(
            @RequestParam(required = false) BranchTypeEntity branchType,
            @RequestParam(required = false) String region,
            @RequestParam(required = false) BranchStatusEntity branchStatus,
            @RequestParam(required = false) Integer minLevel,
            @RequestParam(required = false) Integer maxLevel) {
        // Require an authenticated SUPER_ADMIN user
        getAuthenticatedUserInfo();
        if (!hasSuperAdminRole()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        
        // Search companies
        List<CompanyEntity> companies = companyHierarchyService.searchCompanies(
            branchType, region, branchStatus, minLevel, maxLevel
        );
        
        return ResponseEntity.ok(companies);
    }

    // ===== DTOs =====

    public static class CreateMatrizRequest {
        public String name;
        public String email;
        public String cnpj;
        public String region;
    }

    public static class CreateFilialRequest {
        public String name;
        public String email;
        public String cnpj;
        public String branchCode;
        public String region;
        public BranchTypeEntity branchType;
    }

    // ===== Security Helper Methods =====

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
        return Long.valueOf(authentication.getName());
    }

    /**
     * Extract company ID from the authentication
     */
    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    /**
     * Check if user has SUPER_ADMIN role
     */
    private boolean hasSuperAdminRole() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication.getAuthorities().stream()
                .anyMatch(authority -> authority.getAuthority().equals("ROLE_SUPER_ADMIN"));
    }

    /**
     * Check if user has ADMIN role
     */
    private boolean hasAdminRole() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication.getAuthorities().stream()
                .anyMatch(authority -> authority.getAuthority().equals("ROLE_ADMIN"));
    }

    /**
     * Check if user has access to a specific company
     */
    private boolean hasAccessToCompany(Long targetCompanyId, Long userCompanyId) {
        // Own company or one of its branches, or any company for SUPER_ADMIN
        return companyHierarchyService.isInHierarchy(targetCompanyId, userCompanyId) || hasSuperAdminRole();
    }

    // Authenticated user's ids
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
