/*
 * Handles sign-in, self-registration, token refresh, current-user lookup and logout, issuing
 * access and refresh tokens through JwtService. Users are found by email alone in every flow.
 * Sign-in consults a separate credentials record for lockout and failed attempts, then checks the
 * user's status and email verification. Sign-up, sign-in and refresh return the same LoginResponse
 * shape, but refresh leaves out the user part. The class-level @Transactional makes each public
 * method transactional unless the method overrides it.
 */
package com.torletor.media.application.service;

import com.torletor.media.application.exception.AuthenticationException;
import com.torletor.media.application.exception.RegistrationException;
import com.torletor.media.domain.entity.UserCredentials;
import com.torletor.media.infrastructure.persistence.entity.UserEntity;
import com.torletor.media.infrastructure.persistence.entity.UserStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.UserTypeEntity;
import com.torletor.media.infrastructure.persistence.repository.UserJpaRepository;
import com.torletor.media.infrastructure.security.JwtService;
import com.torletor.media.interfaces.web.dto.auth.LoginRequest;
import com.torletor.media.interfaces.web.dto.auth.LoginResponse;
import com.torletor.media.interfaces.web.dto.auth.RegisterRequest;
import com.torletor.media.interfaces.web.dto.user.UserResponse;
import com.torletor.media.repository.UserCredentialsRepository;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serviço de autenticação e gerenciamento de usuários
 */
@Service
@Transactional
public class AuthService {
    
    private final UserJpaRepository userRepository;
    private final PasswordEncoder passwordEncoder;
    private final JwtService jwtService;
    /**
     * Credentials are a separate record looked up by user id. When a user has none, the lock
     * check, the attempt counting and the reset are all skipped.
     */
    private final UserCredentialsRepository userCredentialsRepository;
    
    @Autowired
    public AuthService(UserJpaRepository userRepository,
                      PasswordEncoder passwordEncoder,
                      JwtService jwtService,
                      UserCredentialsRepository userCredentialsRepository) {
        this.userRepository = userRepository;
        this.passwordEncoder = passwordEncoder;
        this.jwtService = jwtService;
        this.userCredentialsRepository = userCredentialsRepository;
    }
    
    /**
     * Autentica usuário com email e senha
     */
    @Transactional(noRollbackFor = AuthenticationException.class)
    public LoginResponse signin(LoginRequest request) {
        // Buscar usuário por email
        UserEntity user = userRepository.findByEmail(request.email())
            .orElseThrow(AuthenticationException::userNotFound);
        
        // Conta bloqueada por tentativas falhadas: nem a senha certa entra
        if (userCredentialsRepository.findByUserId(user.getId()).filter(UserCredentials::isAccountLocked).isPresent()) {
            // The lock is checked before the password, so a locked account is refused even with
            // the correct password.
            throw AuthenticationException.accountLocked();
        }
        
        // Verificar senha
        if (!passwordEncoder.matches(request.password(), user.getPasswordHash())) {
            // The attempt counter is saved before the exception is thrown. The counter still
            // commits because signin's transaction is set not to roll back on
            // AuthenticationException.
            handleFailedLogin(user);
            throw AuthenticationException.invalidCredentials();
        }
        // Attempts are reset after the password matches but before the status and verification
        // checks. A correct password therefore clears the counter even when login is refused
        // below.
        userCredentialsRepository.findByUserId(user.getId()).ifPresent(credentials -> {
            credentials.setFailedLoginAttempts(0);
            credentials.setLockedUntil(null);
            userCredentialsRepository.save(credentials);
        });
        
        // Verificar status do usuário
        if (user.getStatus() != UserStatusEntity.ACTIVE) {
            // Status is checked before email verification, so an inactive, unverified account
            // reports its status rather than the verification message.
            throw new AuthenticationException("Conta não está ativa. Status: " + user.getStatus());
        }
        
        // Verificar email confirmado
        if (!user.getEmailVerified()) {
            throw new AuthenticationException("E-mail não verificado. Verifique seu e-mail antes de fazer login.");
        }
        
        // Atualizar último acesso
        user.setLastAccessDate(LocalDateTime.now());
        // Last access is recorded only after every check has passed.
        userRepository.save(user);
        
        // Gerar tokens
        String accessToken = jwtService.generateAccessToken(
            user.getEmail(), user.getId(), user.getType().name());
        // The refresh token carries only the email, while the access token also carries the user
        // id and type name.
        String refreshToken = jwtService.generateRefreshToken(user.getEmail());
        
        // Mapear para DTO
        UserResponse userResponse = mapToUserResponse(user);
        
        // expiresIn comes from JwtService, so it tracks the access token's configured lifetime.
        return LoginResponse.builder()
            .accessToken(accessToken)
            .refreshToken(refreshToken)
            .tokenType("Bearer")
            .expiresIn(jwtService.getAccessTokenExpirationTime())
            .user(userResponse)
            .build();
    }
    
    /**
     * Registra um novo usuário
     */
    public LoginResponse signup(RegisterRequest request) {
        // Verificar se email já existe (em qualquer empresa, como o login o busca)
        Long companyId = request.companyId() != null ? request.companyId() : 1L;
        // The duplicate check runs across all companies because lookup is by email only, which
        // matches how signin finds users. companyId above falls back to 1 when the request gives
        // none.
        if (userRepository.findByEmail(request.email()).isPresent()) {
            throw RegistrationException.emailAlreadyExists();
        }
        
        // Criar novo usuário
        UserEntity user = new UserEntity();
        user.setName(request.name());
        user.setEmail(request.email());
        user.setPasswordHash(passwordEncoder.encode(request.password()));
        user.setCompanyId(companyId);
        // The requested role is capped by mapUserType, so self-registration can yield only USER or
        // VIEWER.
        user.setType(mapUserType(request.type()));
        user.setStatus(UserStatusEntity.PENDING);
        user.setEmailVerified(false);
        user.setCreatedAt(LocalDateTime.now());
        user.setUpdatedAt(LocalDateTime.now());
        
        // Salvar no banco
        UserEntity savedUser = userRepository.save(user);
        
        // Para simplificar, vamos ativar automaticamente após registro
        // Em produção, você pode enviar email de verificação
        savedUser.setEmailVerified(true);
        // The user is first stored as PENDING and unverified, then flipped to ACTIVE and verified
        // here. A new account can therefore pass signin's status and verification checks straight
        // away.
        savedUser.setStatus(UserStatusEntity.ACTIVE);
        userRepository.save(savedUser);
        
        // Gerar tokens
        String accessToken = jwtService.generateAccessToken(
            savedUser.getEmail(), savedUser.getId(), savedUser.getType().name());
        // The tokens are built from savedUser, whose id was assigned by the first save.
        String refreshToken = jwtService.generateRefreshToken(savedUser.getEmail());
        
        // Mapear para DTO
        UserResponse userResponse = mapToUserResponse(savedUser);
        
        return LoginResponse.builder()
            .accessToken(accessToken)
            .refreshToken(refreshToken)
            .tokenType("Bearer")
            .expiresIn(jwtService.getAccessTokenExpirationTime())
            .user(userResponse)
            .build();
    }
    
    /**
     * Renova token de acesso usando refresh token
     */
    public LoginResponse refreshToken(String refreshToken) {
        // Validar refresh token e extrair email
        String email = jwtService.extractEmailFromRefreshToken(refreshToken);
        
        // Buscar usuário
        UserEntity user = userRepository.findByEmail(email)
            .orElseThrow(AuthenticationException::userNotFound);
        
        // Verificar status
        if (user.getStatus() != UserStatusEntity.ACTIVE) {
            // Refresh requires only ACTIVE status. Unlike signin, the message does not include the
            // status.
            throw new AuthenticationException("Conta não está ativa");
        }
        
        // Gerar novos tokens
        String newAccessToken = jwtService.generateAccessToken(
            user.getEmail(), user.getId(), user.getType().name());
        // A new refresh token is issued on every refresh, alongside the new access token.
        String newRefreshToken = jwtService.generateRefreshToken(user.getEmail());
        
        // The user part is not set on this response.
        return LoginResponse.builder()
            .accessToken(newAccessToken)
            .refreshToken(newRefreshToken)
            .tokenType("Bearer")
            .expiresIn(jwtService.getAccessTokenExpirationTime())
            .build();
    }
    
    /**
     * Obtém informações do usuário atual
     */
    @Transactional(readOnly = true)
    public UserResponse getCurrentUser(String token) {
        // Extrair informações do token
        String email = jwtService.extractEmailFromAccessToken(token);
        
        // Buscar usuário completo do banco
        UserEntity user = userRepository.findByEmail(email)
            .orElseThrow(AuthenticationException::userNotFound);
        
        // This runs in a read-only transaction. userNotFound is thrown when the token's email
        // matches no user.
        return mapToUserResponse(user);
    }
    
    /**
     * Efetua logout
     */
    @Transactional
    public void logout(String token) {
        // Any failure here, whether a token that cannot be read or a missing user, is wrapped in a
        // RuntimeException with a fixed message.
        try {
            // Em implementação mais avançada, você poderia adicionar o token a uma blacklist
            // Por enquanto, apenas atualizamos o timestamp de última atividade
            String email = jwtService.extractEmailFromAccessToken(token);
            UserEntity user = userRepository.findByEmail(email)
                .orElseThrow(AuthenticationException::userNotFound);
            
            // Logout only updates updatedAt. Nothing here changes the token itself.
            user.setUpdatedAt(LocalDateTime.now());
            userRepository.save(user);
            
        } catch (Exception e) {
            throw new RuntimeException("Invalid token for logout", e);
        }
    }
    
    /**
     * Trata tentativa de login falhada: conta a tentativa e, ao atingir o máximo, bloqueia a conta
     */
    private void handleFailedLogin(UserEntity user) {
        // Counting, and any lock decision, happen inside recordFailedAttempt, and the updated
        // record is then saved. A user without a credentials record has no attempts counted.
        userCredentialsRepository.findByUserId(user.getId()).ifPresent(credentials -> {
            credentials.recordFailedAttempt();
            userCredentialsRepository.save(credentials);
        });
    }
    
    /**
     * Mapeia tipo de usuário string para enum (apenas tipos sem privilégios administrativos no auto-registro)
     */
    private UserTypeEntity mapUserType(String type) {
        if (type == null) {
            return UserTypeEntity.USER;
        }
        
        try {
            // Examples: "viewer" gives VIEWER. "admin" parses as ADMIN but falls through to USER.
            // "foo" throws IllegalArgumentException and also becomes USER.
            UserTypeEntity requested = UserTypeEntity.valueOf(type.toUpperCase());
            if (requested == UserTypeEntity.VIEWER) {
                return UserTypeEntity.VIEWER;
            }
            return UserTypeEntity.USER;
        } catch (IllegalArgumentException e) {
            return UserTypeEntity.USER; // Default
        }
    }
    
    /**
     * Mapeia UserEntity para UserResponse DTO
     */
    private UserResponse mapToUserResponse(UserEntity user) {
        // id and companyId are converted with toString, so both must be non-null. whatsappEnabled,
        // avatarUrl, position, department and deleted are fixed values, not read from the entity.
        return UserResponse.builder()
            .id(user.getId().toString())
            .companyId(user.getCompanyId().toString())
            .name(user.getName())
            .email(user.getEmail())
            .phone(user.getPhone())
            .whatsappEnabled(false)
            .avatarUrl(null)
            .position(null)
            .department(null)
            .registrationDate(user.getCreatedAt())
            .lastAccessDate(user.getLastAccessDate())
            .status(user.getStatus().name())
            .type(mapUserTypeToString(user.getType()))
            .emailVerified(user.getEmailVerified())
            .deleted(false)
            .createdAt(user.getCreatedAt())
            .updatedAt(user.getUpdatedAt())
            .build();
    }
    
    /**
     * Mapeia UserTypeEntity para string
     */
    private String mapUserTypeToString(UserTypeEntity userType) {
        // A switch expression without default compiles only when it covers every constant, so
        // UserTypeEntity has exactly these five. ADMIN is the one renamed, to "COMPANY_ADMIN".
        return switch (userType) {
            case SUPER_ADMIN -> "SUPER_ADMIN";
            case ADMIN -> "COMPANY_ADMIN";
            case MANAGER -> "MANAGER";
            case USER -> "USER";
            case VIEWER -> "VIEWER";
        };
    }
}
