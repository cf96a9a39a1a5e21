/*
 * Implements UserRepositoryPort as a stateless Spring component with no backing store: save
 * returns its argument, lookups by id, UUID or email come back empty, list queries return
 * immutable empty lists, counts are 0 and existence checks are false.
 */
package com.torletor.media.infrastructure.persistence.adapters;

import com.torletor.media.application.ports.out.UserRepositoryPort;
import com.torletor.media.domain.user.entities.User;
import com.torletor.media.domain.user.valueobjects.UserRole;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * No final fields, so Lombok's generated constructor takes no arguments.
 */
@Component
@RequiredArgsConstructor
public class UserRepositoryAdapter implements UserRepositoryPort {
    
    /**
     * Returns the given user object itself; nothing is stored, so a later findById or findByEmail
     * for it is still empty.
     */
    @Override
    public User save(User user) {
        // Stub implementation
        return user;
    }
    
    @Override
    public Optional<User> findById(Long id) {
        // Stub implementation
        return Optional.empty();
    }
    
    @Override
    public Optional<User> findByUuid(String uuid) {
        // Stub implementation
        return Optional.empty();
    }
    
    /**
     * Every email reads as not found, whatever its case and even if it is null.
     */
    @Override
    public Optional<User> findByEmail(String email) {
        // Stub implementation
        return Optional.empty();
    }
    
    @Override
    public List<User> findByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<User> findActiveByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<User> findByRoleType(UserRole.RoleType roleType) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<User> findByCompanyIdAndRoleType(Long companyId, UserRole.RoleType roleType) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<User> findWithUnverifiedEmails() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    /**
     * Reports no locked accounts, whatever lockout fields the users carry, since nothing is
     * queried.
     */
    @Override
    public List<User> findWithLockedAccounts() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<User> findAllActive() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public long countByCompanyId(Long companyId) {
        // Stub implementation
        return 0;
    }
    
    /**
     * Zero for every company, matching the empty findActiveByCompanyId result.
     */
    @Override
    public long countActiveByCompanyId(Long companyId) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long count() {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countActive() {
        // Stub implementation
        return 0;
    }
    
    /**
     * Returns normally for any id, whether existing, unknown or null.
     */
    @Override
    public void deleteById(Long id) {
        // Stub implementation
    }
    
    /**
     * Always false, so an email is never reported as registered, even right after save.
     */
    @Override
    public boolean existsByEmail(String email) {
        // Stub implementation
        return false;
    }
    
    @Override
    public boolean existsByUuid(String uuid) {
        // Stub implementation
        return false;
    }
}
