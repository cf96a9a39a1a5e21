/*
 * Spring Data JPA repository for User entities keyed by Long, combining name-derived lookups with
 * JPQL queries for search, counting and filtering by company, type, department and position.
 * Deletion is a deleted flag rather than row removal, and only some methods respect it. Every JPQL
 * query here adds deleted = false, while derived methods such as findByEmail, findByCompanyId,
 * findByType, findByStatus and findByManagerId also return deleted rows. Callers pick paging and
 * sorting through the Pageable they pass; only findTopUsersByLastAccess fixes its own order.
 */
package com.torletor.media.repository;

import com.torletor.media.domain.entity.User;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * findActiveUsers and countActiveUsersByCompany compare status with the literal 'ACTIVE', so they
 * match only rows whose stored status is that exact text. The two containment searches wrap the
 * term in % and lower-case both sides, so "ann" matches "Joanne". A % or _ typed by a caller acts
 * as a wildcard, and an empty term matches every non-deleted user whose field is not null.
 * findTopUsersByLastAccess returns a List but still applies the Pageable's size and offset;
 * PageRequest.of(0, 10) gives the ten most recently active users that have a lastAccessDate.
 */
@Repository
public interface UserRepository extends JpaRepository<User, Long> {
    
    /**
     * Find user by email address
     */
    Optional<User> findByEmail(String email);
    
    /**
     * Find user by user code
     */
    Optional<User> findByUserCode(String userCode);
    
    /**
     * Check if email exists
     */
    boolean existsByEmail(String email);
    
    /**
     * Check if user code exists
     */
    boolean existsByUserCode(String userCode);
    
    /**
     * Find all users by company ID
     */
    Page<User> findByCompanyId(Long companyId, Pageable pageable);
    
    /**
     * Find users by type
     */
    Page<User> findByType(User.UserType type, Pageable pageable);
    
    /**
     * Find users by status
     */
    Page<User> findByStatus(User.UserStatus status, Pageable pageable);
    
    /**
     * Find users that are not deleted
     */
    Page<User> findByDeletedFalse(Pageable pageable);
    
    /**
     * Find active and not deleted users
     */
    @Query("SELECT u FROM User u WHERE u.status = 'ACTIVE' AND u.deleted = false")
    Page<User> findActiveUsers(Pageable pageable);
    
    /**
     * Find users by name containing search term (case-insensitive)
     */
    @Query("SELECT u FROM User u WHERE LOWER(u.name) LIKE LOWER(CONCAT('%', :name, '%')) AND u.deleted = false")
    Page<User> findByNameContainingIgnoreCase(@Param("name") String name, Pageable pageable);
    
    /**
     * Find users by email containing search term
     */
    @Query("SELECT u FROM User u WHERE LOWER(u.email) LIKE LOWER(CONCAT('%', :email, '%')) AND u.deleted = false")
    Page<User> findByEmailContainingIgnoreCase(@Param("email") String email, Pageable pageable);
    
    /**
     * Find users by company ID and email
     */
    @Query("SELECT u FROM User u WHERE u.companyId = :companyId AND u.email = :email AND u.deleted = false")
    Optional<User> findByCompanyIdAndEmail(@Param("companyId") Long companyId, @Param("email") String email);
    
    /**
     * Find users by manager ID
     */
    Page<User> findByManagerId(Long managerId, Pageable pageable);
    
    /**
     * Find users by parent user ID
     */
    Page<User> findByParentUserId(Long parentUserId, Pageable pageable);
    
    /**
     * Find users by organizational level
     */
    Page<User> findByOrganizationalLevel(Integer organizationalLevel, Pageable pageable);
    
    /**
     * Find verified users
     */
    Page<User> findByProfileVerifiedTrue(Pageable pageable);
    
    /**
     * Find users with WhatsApp enabled
     */
    Page<User> findByWhatsappEnabledTrue(Pageable pageable);
    
    /**
     * Find users registered after a specific date
     */
    @Query("SELECT u FROM User u WHERE u.registrationDate > :date AND u.deleted = false")
    List<User> findByRegistrationDateAfter(@Param("date") LocalDateTime date);
    
    /**
     * Find users with recent last access
     */
    @Query("SELECT u FROM User u WHERE u.lastAccessDate > :date AND u.deleted = false")
    List<User> findUsersWithRecentAccess(@Param("date") LocalDateTime date);
    
    /**
     * Find users by company and user type
     */
    @Query("SELECT u FROM User u WHERE u.type = :type AND u.companyId = :companyId AND u.deleted = false")
    Page<User> findByTypeAndCompanyId(@Param("type") User.UserType type, @Param("companyId") Long companyId, Pageable pageable);
    
    /**
     * Count users by type
     */
    @Query("SELECT COUNT(u) FROM User u WHERE u.type = :type AND u.deleted = false")
    Long countByType(@Param("type") User.UserType type);
    
    /**
     * Count active users by company
     */
    @Query("SELECT COUNT(u) FROM User u WHERE u.companyId = :companyId AND u.status = 'ACTIVE' AND u.deleted = false")
    Long countActiveUsersByCompany(@Param("companyId") Long companyId);
    
    /**
     * Find users ordered by most recent access
     */
    @Query("SELECT u FROM User u WHERE u.lastAccessDate IS NOT NULL AND u.deleted = false ORDER BY u.lastAccessDate DESC")
    List<User> findTopUsersByLastAccess(Pageable pageable);
    
    /**
     * Find users by department
     */
    @Query("SELECT u FROM User u WHERE u.department = :department AND u.deleted = false")
    Page<User> findByDepartment(@Param("department") String department, Pageable pageable);
    
    /**
     * Find users by position
     */
    @Query("SELECT u FROM User u WHERE u.position = :position AND u.deleted = false")
    Page<User> findByPosition(@Param("position") String position, Pageable pageable);
}
