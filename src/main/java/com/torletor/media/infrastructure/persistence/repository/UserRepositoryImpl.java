/*
 * Adapts the domain user repository onto a Spring Data JPA repository, converting each entity to
 * and from the domain User through the mapper. Most lookups are scoped by the authenticated
 * caller. The caller's id is read from the Spring Security principal, and the caller's company id
 * is loaded by fetching that caller's own row. Email, token and super admin lookups, delete and
 * the total count do not touch the security context. List queries ask for one page of size
 * Integer.MAX_VALUE and flatten it into a list. Domain status and type enums are translated to
 * entity enums before querying.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.repository.UserRepository;
import com.torletor.media.domain.user.valueobject.Cpf;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.UserEntity;
import com.torletor.media.infrastructure.persistence.entity.UserStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.UserTypeEntity;
import com.torletor.media.infrastructure.persistence.mapper.UserEntityMapper;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Repository;

/**
 * Implementação do repositório de usuários para a camada de infraestrutura
 */
@Repository
public class UserRepositoryImpl implements UserRepository {

    /**
     * Receives every query; the domain methods here only choose arguments and map results.
     */
    private final UserJpaRepository userJpaRepository;
    private final UserEntityMapper userEntityMapper;

    public UserRepositoryImpl(UserJpaRepository userJpaRepository, UserEntityMapper userEntityMapper) {
        this.userJpaRepository = userJpaRepository;
        this.userEntityMapper = userEntityMapper;
    }
    
    /**
     * Obtém o ID do usuário autenticado atual do contexto de segurança
     */
    private Long getCurrentUserId() {
        // The principal must be a String holding a numeric id, e.g. "42" becomes 42L. A
        // non-numeric string makes Long.valueOf throw NumberFormatException, and a principal of
        // any other type falls through to the RuntimeException.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.getPrincipal() instanceof String) {
            return Long.valueOf((String) authentication.getPrincipal());
        }
        throw new RuntimeException("No authenticated user found");
    }
    
    /**
     * Obtém o companyId do usuário autenticado atual
     */
    private Long getCurrentUserCompanyId() {
        // Costs one extra database read per call. If the caller's row exists but its company id is
        // null, map yields an empty Optional, so that case throws the same exception as a missing
        // user.
        Long userId = getCurrentUserId();
        return userJpaRepository.findById(userId)
            .map(UserEntity::getCompanyId)
            .orElseThrow(() -> new RuntimeException("User not found or no company associated"));
    }

    @Override
    public User save(User user) {
        // Returns the mapping of what save hands back rather than of the input, so values set
        // during persistence, such as a generated id, reach the caller.
        UserEntity entity = userEntityMapper.toEntity(user);
        UserEntity savedEntity = userJpaRepository.save(entity);
        return userEntityMapper.toDomain(savedEntity);
    }

    @Override
    public Optional<User> findById(UserId id) {
        // Plain primary-key lookup with no company or caller filtering.
        return userJpaRepository.findById(id.value())
            .map(userEntityMapper::toDomain);
    }

    @Override
    public Optional<User> findByEmail(Email email) {
        // Usado no login/autenticação, sem filtro por empresa
        return userJpaRepository.findByEmailForAuthentication(email.value())
            .map(userEntityMapper::toDomain);
    }

    @Override
    public Optional<User> findByCpf(Cpf cpf) {
        // Confined to the caller's company, so a CPF held only by a user in another company yields
        // an empty Optional.
        Long companyId = getCurrentUserCompanyId();
        return userJpaRepository.findByCpfAndCompanyId(cpf.value(), companyId)
            .map(userEntityMapper::toDomain);
    }

    @Override
    public boolean existsByEmail(Email email) {
        // This check is company-scoped, whereas findByEmail searches all companies.
        Long companyId = getCurrentUserCompanyId();
        return userJpaRepository.existsByEmailAndCompanyId(email.value(), companyId);
    }

    @Override
    public boolean existsByCpf(Cpf cpf) {
        Long companyId = getCurrentUserCompanyId();
        return userJpaRepository.existsByCpfAndCompanyId(cpf.value(), companyId);
    }

    @Override
    public List<User> findByCompany(CompanyId companyId) {
        // The company comes from the argument, not from the caller's row. The caller's id is still
        // passed as the requesting user.
        Long userId = getCurrentUserId();
        // Page 0 with Integer.MAX_VALUE as the size returns every match in a single page.
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        return userJpaRepository.findByCompanyIdAndRequestingUserId(companyId.value(), userId, pageable)
            .stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<User> findByStatus(UserStatus status) {
        // getCurrentUserCompanyId already resolves the caller id internally, so the security
        // context is read twice and the database once.
        Long companyId = getCurrentUserCompanyId();
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        return userJpaRepository.findByCompanyIdAndStatusAndRequestingUserId(
            companyId,
            mapToEntityStatus(status), 
            userId, 
            pageable
        ).stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<User> findByType(UserType type) {
        Long companyId = getCurrentUserCompanyId();
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        return userJpaRepository.findByCompanyIdAndUserTypeAndRequestingUserId(
            companyId,
            mapToEntityType(type), 
            userId, 
            pageable
        ).stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<User> findByCompanyAndStatus(CompanyId companyId, UserStatus status) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        // Same query as findByStatus, but with the company given by the argument instead of the
        // caller's company.
        return userJpaRepository.findByCompanyIdAndStatusAndRequestingUserId(
            companyId.value(),
            mapToEntityStatus(status), 
            userId, 
            pageable
        ).stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<User> findByCompanyAndType(CompanyId companyId, UserType type) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        return userJpaRepository.findByCompanyIdAndUserTypeAndRequestingUserId(
            companyId.value(),
            mapToEntityType(type), 
            userId, 
            pageable
        ).stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<User> findActiveUsers() {
        Long companyId = getCurrentUserCompanyId();
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        // Here "active" means the deleted flag is false. It does not mean the ACTIVE status, so
        // SUSPENDED or BLOCKED users that are not deleted are included.
        return userJpaRepository.findByCompanyIdAndDeletedAndRequestingUserId(companyId, false, userId, pageable)
            .stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public List<User> findByParentUser(UserId parentUserId) {
        Long companyId = getCurrentUserCompanyId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        // Restricted to the caller's company; unlike the other list queries, no requesting-user id
        // is passed.
        return userJpaRepository.findSubordinates(companyId, parentUserId.value(), pageable)
            .stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    @Override
    public Optional<User> findByVerificationToken(String token) {
        // Token lookups ignore the security context. By the derived-query name, they match only
        // rows whose deleted flag is false.
        return userJpaRepository.findByVerificationTokenAndDeletedFalse(token)
            .map(userEntityMapper::toDomain);
    }

    @Override
    public Optional<User> findByPasswordResetToken(String token) {
        return userJpaRepository.findByPasswordResetTokenAndDeletedFalse(token)
            .map(userEntityMapper::toDomain);
    }

    @Override
    public void delete(UserId id) {
        // Removes the row through deleteById rather than setting a deleted flag.
        userJpaRepository.deleteById(id.value());
    }

    @Override
    public long countUsers() {
        // Counts every row in the table, across all companies and including deleted ones.
        return userJpaRepository.count();
    }

    @Override
    public long countActiveUsers() {
        Long companyId = getCurrentUserCompanyId();
        Long userId = getCurrentUserId();
        // Count counterpart of findActiveUsers, with the same deleted=false and caller arguments.
        return userJpaRepository.countByCompanyIdAndDeletedAndRequestingUserId(companyId, false, userId);
    }

    @Override
    public long countByCompany(CompanyId companyId) {
        Long userId = getCurrentUserId();
        return userJpaRepository.countByCompanyIdAndRequestingUserId(companyId.value(), userId);
    }

    @Override
    public long countByType(UserType type) {
        Long companyId = getCurrentUserCompanyId();
        Long userId = getCurrentUserId();
        return userJpaRepository.countByCompanyIdAndUserTypeAndRequestingUserId(companyId, mapToEntityType(type), userId);
    }

    @Override
    public boolean existsSuperAdmin() {
        // Checked across the whole table, with no company or caller argument.
        return userJpaRepository.existsSuperAdminGlobally();
    }

    @Override
    public Optional<User> findSuperAdmin() {
        return userJpaRepository.findSuperAdminGlobally()
            .map(userEntityMapper::toDomain);
    }

    @Override
    public boolean existsByTypeAndCompany(UserType type, CompanyId companyId) {
        Long userId = getCurrentUserId();
        return userJpaRepository.existsByCompanyIdAndUserTypeAndRequestingUserId(companyId.value(), mapToEntityType(type), userId);
    }

    // Métodos auxiliares adicionais
    public List<User> findAllActive() {
        // Runs the same query with the same arguments as findActiveUsers.
        Long companyId = getCurrentUserCompanyId();
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        return userJpaRepository.findByCompanyIdAndDeletedAndRequestingUserId(companyId, false, userId, pageable)
            .stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    public List<User> findActiveByCompany(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE); // Buscar todos
        // Like findActiveUsers, but takes the company from the argument.
        return userJpaRepository.findByCompanyIdAndDeletedAndRequestingUserId(companyId.value(), false, userId, pageable)
            .stream()
            .map(userEntityMapper::toDomain)
            .collect(Collectors.toList());
    }

    // Métodos auxiliares para mapear enums entre domínio e infraestrutura
    private UserStatusEntity mapToEntityStatus(UserStatus status) {
        // The switch expression must cover every UserStatus constant, so adding a constant without
        // a case here fails compilation. A null status throws NullPointerException.
        return switch (status) {
            case ACTIVE -> UserStatusEntity.ACTIVE;
            case INACTIVE -> UserStatusEntity.INACTIVE;
            case SUSPENDED -> UserStatusEntity.SUSPENDED;
            case PENDING -> UserStatusEntity.PENDING;
            case BLOCKED -> UserStatusEntity.BLOCKED;
        };
    }

    private UserTypeEntity mapToEntityType(UserType type) {
        // Same exhaustive one-to-one mapping for user types; a null type throws
        // NullPointerException.
        return switch (type) {
            case SUPER_ADMIN -> UserTypeEntity.SUPER_ADMIN;
            case ADMIN -> UserTypeEntity.ADMIN;
            case MANAGER -> UserTypeEntity.MANAGER;
            case USER -> UserTypeEntity.USER;
            case VIEWER -> UserTypeEntity.VIEWER;
        };
    }
}
