package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.company.command.CreateCompanyCommand;
import com.torletor.media.application.company.command.UpdateCompanyCommand;
import com.torletor.media.application.company.dto.CompanyResponseDto;
import com.torletor.media.application.company.handler.CreateCompanyCommandHandler;
import com.torletor.media.application.company.handler.UpdateCompanyCommandHandler;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.company.aggregate.Company;
import com.torletor.media.domain.company.repository.CompanyRepository;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.company.query.CompanyQueryServiceImpl;
import com.torletor.media.interfaces.web.dto.company.CompanyResponse;
import com.torletor.media.interfaces.web.dto.company.CreateCompanyRequest;
import com.torletor.media.interfaces.web.dto.company.UpdateCompanyRequest;
import com.torletor.media.interfaces.web.mapper.CompanyDtoMapper;

import jakarta.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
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

@RestController
@RequestMapping("/api/v1/companies")
public class CompanyController {

    private final CreateCompanyCommandHandler createCompanyHandler;
    private final UpdateCompanyCommandHandler updateCompanyHandler;
    private final CompanyQueryServiceImpl companyQueryService;
    private final CompanyDtoMapper companyDtoMapper;
    private final CompanyRepository companyRepository;
    private final AuthenticationService authenticationService;

    public CompanyController(
            CreateCompanyCommandHandler createCompanyHandler,
            UpdateCompanyCommandHandler updateCompanyHandler,
            CompanyQueryServiceImpl companyQueryService,
            CompanyDtoMapper companyDtoMapper,
            CompanyRepository companyRepository,
            AuthenticationService authenticationService) {
        this.createCompanyHandler = createCompanyHandler;
        this.updateCompanyHandler = updateCompanyHandler;
        this.companyQueryService = companyQueryService;
        this.companyDtoMapper = companyDtoMapper;
        this.companyRepository = companyRepository;
        this.authenticationService = authenticationService;
    }

    /**
     * Create a new company
     * POST /api/v1/companies
     */
    @PostMapping
    public ResponseEntity<CompanyResponseDto> createCompany(@Valid @RequestBody CreateCompanyRequest request) {
        // Convert to application command
        CreateCompanyCommand command = companyDtoMapper.toCreateCommand(request);
        
        // Execute command
        CompanyResponseDto response = createCompanyHandler.handle(command);
        
        return ResponseEntity.status(HttpStatus.CREATED).body(response);
    }

    /**
     * Get company by ID (with security validation)
     * GET /api/v1/companies/{id}
     */
    @GetMapping("/{id}")
    public ResponseEntity<CompanyResponse> getCompany(@PathVariable String id) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Convert string ID to CompanyId
        CompanyId companyId = CompanyId.of(Long.valueOf(id));
        
        // Use query service with security validation
        Company company = companyQueryService.findByIdWithSecurity(companyId, authInfo.getUserIdAsLong())
                .orElseThrow(() -> new RuntimeException("Company not found or access denied"));
        
        // Convert domain entity to response DTO
        CompanyResponse response = companyDtoMapper.toResponse(company);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Get user's own company
     * GET /api/v1/companies/my-company
     */
    @GetMapping("/my-company")
    public ResponseEntity<CompanyResponse> getMyCompany() {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Use query service to get user's own company
        Company company = companyQueryService.findOwnCompany(authInfo.getUserIdAsLong())
                .orElseThrow(() -> new RuntimeException("Company not found"));
        
        // Convert domain entity to response DTO
        CompanyResponse response = companyDtoMapper.toResponse(company);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Get all companies (SUPER_ADMIN only)
     * GET /api/v1/companies?page=0&size=10&sort=createdAt,desc
     */
    @GetMapping
    public ResponseEntity<Page<CompanyResponse>> getAllCompanies(Pageable pageable) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Use query service with SUPER_ADMIN validation
        Page<Company> companies = companyQueryService.findAllBySuperAdmin(authInfo.userId().value(), pageable);
        
        // Convert domain entities to response DTOs
        Page<CompanyResponse> response = companies.map(companyDtoMapper::toResponse);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Update company
     * PUT /api/v1/companies/{id}
     */
    @PutMapping("/{id}")
    public ResponseEntity<CompanyResponseDto> updateCompany(
            @PathVariable String id, 
            @Valid @RequestBody UpdateCompanyRequest request) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Convert string ID to CompanyId
        CompanyId companyId = CompanyId.of(Long.valueOf(id));
        
        // Security validation: ensure the user may access the company
        companyQueryService.findByIdWithSecurity(companyId, authInfo.userId().value())
                .orElseThrow(() -> new RuntimeException("Company not found or access denied"));
        
        // Convert to application command with updated info
        UpdateCompanyCommand command = companyDtoMapper.toUpdateCommand(companyId, request);
        
        // Execute command
        CompanyResponseDto response = updateCompanyHandler.handle(command);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Delete company
     * DELETE /api/v1/companies/{id}
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteCompany(@PathVariable String id) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Convert string ID to CompanyId
        CompanyId companyId = CompanyId.of(Long.valueOf(id));
        
        // Security validation: ensure the user may access the company
        companyQueryService.findByIdWithSecurity(companyId, authInfo.userId().value())
                .orElseThrow(() -> new RuntimeException("Company not found or access denied"));
        
        // Delete the company row, then answer NO_CONTENT
        companyRepository.delete(companyId);
        return ResponseEntity.noContent().build();
    }

    /**
     * Search companies by name (SUPER_ADMIN only)
     * GET /api/v1/companies/search?name=xyz&page=0&size=10
     */
    @GetMapping("/search")
    public ResponseEntity<Page<CompanyResponse>> searchCompanies(
            @RequestParam String name, 
            Pageable pageable) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Use query service with SUPER_ADMIN validation
        Page<Company> companies = companyQueryService.searchByNameAndSuperAdmin(name, authInfo.userId().value(), pageable);
        
        // Convert domain entities to response DTOs
        Page<CompanyResponse> response = companies.map(companyDtoMapper::toResponse);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Get companies by status (SUPER_ADMIN only)
     * GET /api/v1/companies/status/{status}?page=0&size=10
     */
    @GetMapping("/status/{status}")
    public ResponseEntity<Page<CompanyResponse>> getCompaniesByStatus(
            @PathVariable String status, 
            Pageable pageable) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Use query service with SUPER_ADMIN validation
        Page<Company> companies = companyQueryService.findByStatusAndSuperAdmin(status, authInfo.userId().value(), pageable);
        
        // Convert domain entities to response DTOs
        Page<CompanyResponse> response = companies.map(companyDtoMapper::toResponse);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Get companies by plan (SUPER_ADMIN only)
     * GET /api/v1/companies/plan/{plan}?page=0&size=10
     */
    @GetMapping("/plan/{plan}")
    public ResponseEntity<Page<CompanyResponse>> getCompaniesByPlan(
            @PathVariable String plan, 
            Pageable pageable) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Use query service with SUPER_ADMIN validation
        Page<Company> companies = companyQueryService.findByPlanAndSuperAdmin(plan, authInfo.userId().value(), pageable);
        
        // Convert domain entities to response DTOs
        Page<CompanyResponse> response = companies.map(companyDtoMapper::toResponse);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Check if email exists (utility endpoint)
     * GET /api/v1/companies/check-email?email=test@example.com
     */
    @GetMapping("/check-email")
    public ResponseEntity<Boolean> checkEmailExists(@RequestParam String email) {
        boolean exists = companyQueryService.existsByEmail(email);
        return ResponseEntity.ok(exists);
    }

    /**
     * Validate user belongs to company (utility endpoint)
     * GET /api/v1/companies/{companyId}/validate-user
     */
    @GetMapping("/{companyId}/validate-user")
    public ResponseEntity<Boolean> validateUserBelongsToCompany(@PathVariable Long companyId) {
        // Extract user info from the security context
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Validate user belongs to company
        boolean belongs = companyQueryService.userBelongsToCompany(authInfo.userId().value(), companyId);
        
        return ResponseEntity.ok(belongs);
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
        return Long.valueOf(authentication.getName());
    }

    /**
     * Extract company ID from the authentication
     */
    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    // Authenticated user's ids
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {
        public Long getUserIdAsLong() {
            return userId.value();
        }
    }
}
