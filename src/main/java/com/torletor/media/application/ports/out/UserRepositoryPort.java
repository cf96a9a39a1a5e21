/*
 * Outbound persistence contract for User entities addressed by Long id or string UUID, with email,
 * company, role and account-state queries plus counts.
 */
package com.torletor.media.application.ports.out;

import com.torletor.media.domain.user.entities.User;
import com.torletor.media.domain.user.valueobjects.UserId;
import com.torletor.media.domain.user.valueobjects.UserRole;

import java.util.List;
import java.util.Optional;

/**
 * Repository Port para User seguindo Clean Architecture
 * Define contratos para gerenciamento de usuários
 */
public interface UserRepositoryPort {
    
    User save(User user);
    
    Optional<User> findById(Long id);
    
    Optional<User> findByUuid(String uuid);
    
    /**
     * Unwraps UserId to its string value and delegates to findByUuid.
     */
    default Optional<User> findByUserId(UserId userId) {
        return findByUuid(userId.getStringValue());
    }
    
    Optional<User> findByEmail(String email);
    
    List<User> findByCompanyId(Long companyId);
    
    List<User> findActiveByCompanyId(Long companyId);
    
    /**
     * Role filters take the RoleType nested in UserRole rather than UserRole itself.
     */
    List<User> findByRoleType(UserRole.RoleType roleType);
    
    List<User> findByCompanyIdAndRoleType(Long companyId, UserRole.RoleType roleType);
    
    List<User> findWithUnverifiedEmails();
    
    List<User> findWithLockedAccounts();
    
    List<User> findAllActive();
    
    long countByCompanyId(Long companyId);
    
    long countActiveByCompanyId(Long companyId);
    
    long count();
    
    long countActive();
    
    void deleteById(Long id);
    
    boolean existsByEmail(String email);
    
    boolean existsByUuid(String uuid);
    
    /**
     * Compares only active users, via countActiveByCompanyId, using >=, so 10 active users with
     * maxUsers 10 already returns true.
     */
    default boolean hasCompanyReachedUserLimit(Long companyId, int maxUsers) {
        return countActiveByCompanyId(companyId) >= maxUsers;
    }
}
