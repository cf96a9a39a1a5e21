package com.torletor.media.application.ports;

import com.torletor.media.domain.shared.enums.UserRole;
import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.user.User;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Repository port for User aggregate following hexagonal architecture
 * Defines the contract for user persistence operations
 */
public interface UserRepository {

    /**
     * Save a user
     */
    User save(User user);

    /**
     * Find user by ID
     */
    Optional<User> findById(UUID id);

    /**
     * Find user by CPF
     */
    Optional<User> findByCpf(String cpf);

    /**
     * Find user by email
     */
    Optional<User> findByEmail(String email);

    /**
     * Find user by username
     */
    Optional<User> findByUsername(String username);

    /**
     * Find user by login
     */
    Optional<User> findByLogin(String login);

    /**
     * Check if user exists by CPF
     */
    boolean existsByCpf(String cpf);

    /**
     * Check if user exists by email
     */
    boolean existsByEmail(String email);

    /**
     * Check if user exists by username
     */
    boolean existsByUsername(String username);

    /**
     * Check if user exists by email within company
     */
    boolean existsByEmailAndCompanyId(String email, UUID companyId);

    /**
     * Find all users of a company
     */
    List<User> findByCompanyId(UUID companyId);

    /**
     * Find users by company and role
     */
    List<User> findByCompanyIdAndRole(UUID companyId, UserRole role);

    /**
     * Find users by company and status
     */
    List<User> findByCompanyIdAndStatus(UUID companyId, UserStatus status);

    /**
     * Find users with filters
     */
    List<User> findWithFilters(UUID companyId, UserRole role, UserStatus status, 
                              String searchTerm, int page, int size, String sortBy, String sortDir);

    /**
     * Count users with filters
     */
    long countWithFilters(UUID companyId, UserRole role, UserStatus status, String searchTerm);

    /**
     * Find users by role
     */
    List<User> findByRole(UserRole role);

    /**
     * Find users by status
     */
    List<User> findByStatus(UserStatus status);

    /**
     * Find users by manager
     */
    List<User> findByManagerId(UUID managerId);

    /**
     * Find active users by company
     */
    List<User> findActiveUsersByCompany(UUID companyId);

    /**
     * Find users by name containing
     */
    List<User> findByCompanyIdAndFullNameContaining(UUID companyId, String fullName);

    /**
     * Count users by company
     */
    long countByCompanyId(UUID companyId);

    /**
     * Count active users by company
     */
    long countActiveUsersByCompanyId(UUID companyId);

    /**
     * Count users by status within company
     */
    long countByCompanyIdAndStatus(UUID companyId, UserStatus status);

    /**
     * Count users by role within company
     */
    long countByCompanyIdAndRole(UUID companyId, UserRole role);

    /**
     * Delete user by ID
     */
    void deleteById(UUID id);

    /**
     * Find all users
     */
    List<User> findAll();
}
