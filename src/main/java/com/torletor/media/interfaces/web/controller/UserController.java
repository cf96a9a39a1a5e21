/*
 * Exposes the user REST endpoints under /api/v1/users. Write requests become commands, built by
 * UserDtoMapper or inline, and go to one handler each. Read requests go to UserQueryServiceImpl,
 * scoped by the caller's company id and usually the caller's own id. Returned User aggregates are
 * mapped to UserResponse. Every endpoint except the two password-reset ones first resolves the
 * caller through getAuthenticatedUserInfo, which reads the user id from the Spring Security
 * context and the company id from AuthenticationService.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.application.user.command.ConfirmPasswordResetCommand;
import com.torletor.media.application.user.command.CreateUserCommand;
import com.torletor.media.application.user.command.DeleteUserCommand;
import com.torletor.media.application.user.command.ResetPasswordCommand;
import com.torletor.media.application.user.command.RestoreUserCommand;
import com.torletor.media.application.user.command.UpdateUserCommand;
import com.torletor.media.application.user.dto.UserResponseDto;
import com.torletor.media.application.user.handler.ConfirmPasswordResetCommandHandler;
import com.torletor.media.application.user.handler.CreateUserCommandHandler;
import com.torletor.media.application.user.handler.DeleteUserCommandHandler;
import com.torletor.media.application.user.handler.ResetPasswordCommandHandler;
import com.torletor.media.application.user.handler.RestoreUserCommandHandler;
import com.torletor.media.application.user.handler.UpdateUserCommandHandler;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.user.query.UserQueryServiceImpl;
import com.torletor.media.interfaces.web.dto.user.ConfirmPasswordResetRequest;
import com.torletor.media.interfaces.web.dto.user.CreateUserRequest;
import com.torletor.media.interfaces.web.dto.user.ResetPasswordRequest;
import com.torletor.media.interfaces.web.dto.user.UpdateUserRequest;
import com.torletor.media.interfaces.web.dto.user.UserResponse;
import com.torletor.media.interfaces.web.mapper.UserDtoMapper;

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

/**
 * Controller REST para gerenciamento de usuários
 * 
 * Consultas filtradas pela empresa do usuário autenticado
 */
@RestController
@RequestMapping("/api/v1/users")
public class UserController {

    // Command Handlers
    private final CreateUserCommandHandler createUserCommandHandler;
    /**
     * Each command handler serves exactly one write endpoint. Create and update return the
     * handler's UserResponseDto as the body, while delete and restore return no body.
     */
    private final UpdateUserCommandHandler updateUserCommandHandler;
    private final DeleteUserCommandHandler deleteUserCommandHandler;
    private final RestoreUserCommandHandler restoreUserCommandHandler;
    private final ResetPasswordCommandHandler resetPasswordCommandHandler;
    private final ConfirmPasswordResetCommandHandler confirmPasswordResetCommandHandler;
    
    // Query Services
    private final UserQueryServiceImpl userQueryService;

    // Mappers
    private final UserDtoMapper userDtoMapper;
    /**
     * Used only to look up the caller's company id in extractCompanyIdFromAuthentication. The user
     * id itself comes from the Authentication name.
     */
    private final AuthenticationService authenticationService;

    /**
     * All nine collaborators are assigned to final fields through this single constructor, which
     * Spring uses for injection. A controller instance therefore never has a missing dependency
     * after construction.
     */
    public UserController(
            CreateUserCommandHandler createUserCommandHandler,
            UpdateUserCommandHandler updateUserCommandHandler,
            DeleteUserCommandHandler deleteUserCommandHandler,
            RestoreUserCommandHandler restoreUserCommandHandler,
            ResetPasswordCommandHandler resetPasswordCommandHandler,
            ConfirmPasswordResetCommandHandler confirmPasswordResetCommandHandler,
            UserQueryServiceImpl userQueryService,
            UserDtoMapper userDtoMapper,
            AuthenticationService authenticationService) {
        this.createUserCommandHandler = createUserCommandHandler;
        this.updateUserCommandHandler = updateUserCommandHandler;
        this.deleteUserCommandHandler = deleteUserCommandHandler;
        this.restoreUserCommandHandler = restoreUserCommandHandler;
        this.resetPasswordCommandHandler = resetPasswordCommandHandler;
        this.confirmPasswordResetCommandHandler = confirmPasswordResetCommandHandler;
        this.userQueryService = userQueryService;
        this.userDtoMapper = userDtoMapper;
        this.authenticationService = authenticationService;
    }

    /**
     * Criar novo usuário
     * 
     * POST /api/v1/users
     */
    @PostMapping
    public ResponseEntity<UserResponseDto> createUser(@Valid @RequestBody CreateUserRequest request) {
        // Resolving the caller first means an unauthenticated request throws before the request
        // body is mapped or any handler runs.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // The caller's id is passed into the command as the acting user, separate from the fields
        // that describe the new user.
        CreateUserCommand command = userDtoMapper.toCreateCommand(request, authInfo.userId());
        UserResponseDto response = createUserCommandHandler.handle(command);
        
        // Responds 201 Created with the handler's DTO as the body. No Location header is set.
        return ResponseEntity.status(HttpStatus.CREATED).body(response);
    }

    /**
     * Obter usuário por ID
     * 
     * GET /api/v1/users/{id}
     */
    @GetMapping("/{id}")
    public ResponseEntity<UserResponse> getUserById(@PathVariable Long id) {
        // The caller's id and company are both needed below, so the lookup can be restricted to
        // what this caller may see.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        UserId userId = UserId.of(id);
        // An empty result covers both a nonexistent id and an id the caller may not access. Both
        // cases throw the same RuntimeException message, so the response does not reveal which one
        // happened.
        User user = userQueryService.findByIdWithSecurity(
            userId, 
            authInfo.userId().value(), 
            authInfo.companyId()
        ).orElseThrow(() -> new RuntimeException("User not found or access denied"));
        
        UserResponse response = userDtoMapper.toResponse(user);
        return ResponseEntity.ok(response);
    }

    /**
     * Obter perfil do usuário autenticado
     * 
     * GET /api/v1/users/profile
     */
    @GetMapping("/profile")
    public ResponseEntity<UserResponse> getCurrentUserProfile() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Looks up the caller's own record by their id within their company, so no path id is
        // involved.
        User user = userQueryService.findOwnProfile(authInfo.userId(), authInfo.companyId())
            .orElseThrow(() -> new RuntimeException("User profile not found"));
        
        UserResponse response = userDtoMapper.toResponse(user);
        return ResponseEntity.ok(response);
    }

    /**
     * Listar todos os usuários da empresa com paginação
     * 
     * GET /api/v1/users
     */
    @GetMapping
    public ResponseEntity<Page<UserResponse>> getAllUsers(Pageable pageable) {
        // The Pageable is built by Spring Data from the page, size and sort query parameters. For
        // example, ?page=1&size=20 asks for the 21st to 40th users.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // The company id limits the result to one company. The caller's id is passed along so the
        // query service can apply its own visibility rules.
        Page<User> users = userQueryService.findAllByCompany(
            authInfo.companyId(), 
            authInfo.userId().value(),
            pageable
        );
        
        // Page.map converts only the content and keeps the page number, size and total count.
        // Clients therefore still see correct paging metadata.
        Page<UserResponse> response = users.map(userDtoMapper::toResponse);
        return ResponseEntity.ok(response);
    }

    /**
     * Listar usuários por status
     * 
     * GET /api/v1/users/status/{status}
     */
    @GetMapping("/status/{status}")
    public ResponseEntity<Page<UserResponse>> getUsersByStatus(
            @PathVariable String status,
            Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // The status arrives as a raw path string and is passed through unchanged. Any parsing or
        // validation of its value happens in the query service.
        Page<User> users = userQueryService.findByCompanyAndStatus(
            authInfo.companyId(), 
            status,
            authInfo.userId().value(),
            pageable
        );
        
        Page<UserResponse> response = users.map(userDtoMapper::toResponse);
        return ResponseEntity.ok(response);
    }

    /**
     * Listar usuários por tipo
     * 
     * GET /api/v1/users/type/{userType}
     */
    @GetMapping("/type/{userType}")
    public ResponseEntity<Page<UserResponse>> getUsersByType(
            @PathVariable String userType,
            Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Same flow as the status filter, with the raw userType path string passed to the query
        // service unchanged.
        Page<User> users = userQueryService.findByCompanyAndUserType(
            authInfo.companyId(), 
            userType,
            authInfo.userId().value(),
            pageable
        );
        
        Page<UserResponse> response = users.map(userDtoMapper::toResponse);
        return ResponseEntity.ok(response);
    }

    /**
     * Listar usuários subordinados
     * 
     * GET /api/v1/users/subordinates
     */
    @GetMapping("/subordinates")
    public ResponseEntity<Page<UserResponse>> getSubordinates(Pageable pageable) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Subordinates are looked up relative to the caller's id inside the caller's company. Two
        // callers in the same company can therefore get different pages.
        Page<User> users = userQueryService.findSubordinates(
            authInfo.companyId(), 
            authInfo.userId().value(),
            pageable
        );
        
        Page<UserResponse> response = users.map(userDtoMapper::toResponse);
        return ResponseEntity.ok(response);
    }

    /**
     * Atualizar usuário existente
     * 
     * PUT /api/v1/users/{id}
     */
    @PutMapping("/{id}")
    public ResponseEntity<UserResponseDto> updateUser(
            @PathVariable Long id,
            @Valid @RequestBody UpdateUserRequest request) {
        // The caller's identity is resolved before the path id is used, so an unauthenticated
        // update fails before any mapping.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        UserId userId = UserId.of(id);
        // The target user comes only from the path id, while the body supplies the changed fields.
        // The caller's id travels with them as the acting user.
        UpdateUserCommand command = userDtoMapper.toUpdateCommand(userId, request, authInfo.userId());
        UserResponseDto response = updateUserCommandHandler.handle(command);
        
        return ResponseEntity.ok(response);
    }

    /**
     * Excluir usuário
     * 
     * DELETE /api/v1/users/{id}
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteUser(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        UserId userId = UserId.of(id);
        // Built inline without the mapper, because only the target id and the acting user's id are
        // needed.
        DeleteUserCommand command = new DeleteUserCommand(userId, authInfo.userId());
        deleteUserCommandHandler.handle(command);
        
        // A successful delete answers 204 No Content, whereas restore below answers 200 with an
        // empty body.
        return ResponseEntity.noContent().build();
    }

    /**
     * Restaurar usuário excluído
     * 
     * POST /api/v1/users/{id}/restore
     */
    @PostMapping("/{id}/restore")
    public ResponseEntity<Void> restoreUser(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        UserId userId = UserId.of(id);
        // Mirrors delete: the target id plus the acting user's id, with any restore rules left to
        // the handler.
        RestoreUserCommand command = new RestoreUserCommand(userId, authInfo.userId());
        restoreUserCommandHandler.handle(command);
        
        return ResponseEntity.ok().build();
    }

    /**
     * Verificar se email já existe na empresa
     * 
     * GET /api/v1/users/check-email?email={email}
     */
    @GetMapping("/check-email")
    public ResponseEntity<Boolean> checkEmailExists(@RequestParam String email) {
        // Only the company id is used from the resolved caller. The caller still has to be
        // authenticated for the check to run.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Existence is checked within the caller's company only. An email used only in another
        // company yields false.
        boolean exists = userQueryService.existsByEmailAndCompany(email, authInfo.companyId());
        return ResponseEntity.ok(exists);
    }

    /**
     * Verificar se CPF já existe na empresa
     * 
     * GET /api/v1/users/check-cpf?cpf={cpf}
     */
    @GetMapping("/check-cpf")
    public ResponseEntity<Boolean> checkCpfExists(@RequestParam String cpf) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Same company-scoped check as for email. The CPF string is passed exactly as received,
        // with no formatting applied here.
        boolean exists = userQueryService.existsByCpfAndCompany(cpf, authInfo.companyId());
        return ResponseEntity.ok(exists);
    }

    /**
     * Contar usuários na empresa
     * 
     * GET /api/v1/users/count
     */
    @GetMapping("/count")
    public ResponseEntity<Long> getUserCount() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        
        // Unlike the email and CPF checks, the count also receives the caller's id, so the query
        // service can scope the count to that caller.
        long count = userQueryService.countByCompany(authInfo.companyId(), authInfo.userId().value());
        return ResponseEntity.ok(count);
    }

    /**
     * Solicitar redefinição de senha
     * 
     * POST /api/v1/users/reset-password
     */
    @PostMapping("/reset-password")
    public ResponseEntity<Void> resetPassword(@Valid @RequestBody ResetPasswordRequest request) {
        // No caller lookup happens here. The command carries just the email from the body, and the
        // endpoint answers 200 with no body unless the handler throws.
        ResetPasswordCommand command = new ResetPasswordCommand(request.email());
        resetPasswordCommandHandler.handle(command);
        
        return ResponseEntity.ok().build();
    }

    /**
     * Confirmar redefinição de senha
     * 
     * POST /api/v1/users/confirm-password-reset
     */
    @PostMapping("/confirm-password-reset")
    public ResponseEntity<Void> confirmPasswordReset(@Valid @RequestBody ConfirmPasswordResetRequest request) {
        // The token and the new password are forwarded as received. Checking the token and storing
        // the password are left entirely to the handler.
        ConfirmPasswordResetCommand command = new ConfirmPasswordResetCommand(
            request.token(), 
            request.newPassword()
        );
        confirmPasswordResetCommandHandler.handle(command);
        
        return ResponseEntity.ok().build();
    }

    // Helper methods

    /**
     * Obter informações do usuário autenticado do SecurityContext
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        // The security context is read at call time, so this must run on the request's own thread
        // after Spring Security has populated it.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A missing Authentication or one reporting isAuthenticated() false ends in a
        // RuntimeException instead of a partial identity.
        if (authentication != null && authentication.isAuthenticated()) {
            // User id and company id come from two different sources: the Authentication object
            // and AuthenticationService. Both must describe the same caller for company scoping to
            // match.
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            // Only the user id is wrapped in UserId. The company id stays a plain Long because the
            // query service takes it that way.
            return new AuthenticatedUserInfo(UserId.of(userId), companyId);
        }
        throw new RuntimeException("User not authenticated");
    }

    /**
     * Extrair ID do usuário do contexto de segurança
     */
    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // The principal name must hold a decimal user id. A name such as "abc" makes Long.valueOf
        // throw NumberFormatException, which propagates out of the endpoint.
        return Long.valueOf(authentication.getName());
    }

    /**
     * Extrair ID da empresa do contexto de segurança
     */
    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        // The company id is taken from AuthenticationService's own current-user information rather
        // than from the Authentication argument.
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    /**
     * Record para informações do usuário autenticado
     */
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
