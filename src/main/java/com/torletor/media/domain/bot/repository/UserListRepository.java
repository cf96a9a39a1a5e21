package com.torletor.media.domain.bot.repository;

import com.torletor.media.domain.bot.aggregate.UserList;
import com.torletor.media.domain.bot.valueobject.UserListId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * UserList Repository interface.
 * 
 * Defines the contract for UserList data access operations.
 */
public interface UserListRepository {
    
    /**
     * Saves a user list.
     */
    UserList save(UserList userList);
    
    /**
     * Finds a user list by its ID.
     */
    Optional<UserList> findById(UserListId id);
    
    /**
     * Finds all user lists for a company.
     */
    List<UserList> findByCompanyId(CompanyId companyId);
    
    /**
     * Finds user lists by company and creator.
     */
    List<UserList> findByCompanyIdAndCreatedBy(CompanyId companyId, UserId createdBy);
    
    /**
     * Finds active user lists for a company.
     */
    List<UserList> findActiveByCompanyId(CompanyId companyId);
    
    /**
     * Finds inactive user lists for a company.
     */
    List<UserList> findInactiveByCompanyId(CompanyId companyId);
    
    /**
     * Finds user lists by company updated after a certain time.
     */
    List<UserList> findByCompanyIdAndUpdatedAfter(CompanyId companyId, LocalDateTime afterTime);
    
    /**
     * Finds user lists that are empty.
     */
    List<UserList> findEmptyListsByCompanyId(CompanyId companyId);
    
    /**
     * Finds user lists that are full (reached max capacity).
     */
    List<UserList> findFullListsByCompanyId(CompanyId companyId);
    
    /**
     * Finds user lists containing a specific username.
     */
    List<UserList> findByCompanyIdContainingUser(CompanyId companyId, String username);
    
    /**
     * Finds user lists by company ordered by user count (descending).
     */
    List<UserList> findByCompanyIdOrderByUserCountDesc(CompanyId companyId);
    
    /**
     * Finds user lists by company ordered by creation date (newest first).
     */
    List<UserList> findByCompanyIdOrderByCreatedAtDesc(CompanyId companyId);
    
    /**
     * Checks if a user list with name exists for a company.
     */
    boolean existsByNameAndCompanyId(String name, CompanyId companyId);
    
    /**
     * Checks if a user list with name exists for a company (excluding specific list ID).
     */
    boolean existsByNameAndCompanyIdAndIdNot(String name, CompanyId companyId, UserListId excludeId);
    
    /**
     * Deletes a user list.
     */
    void delete(UserList userList);
    
    /**
     * Deletes a user list by ID.
     */
    void deleteById(UserListId id);
    
    /**
     * Counts user lists for a company.
     */
    long countByCompanyId(CompanyId companyId);
    
    /**
     * Counts active user lists for a company.
     */
    long countActiveByCompanyId(CompanyId companyId);
    
    /**
     * Counts empty user lists for a company.
     */
    long countEmptyByCompanyId(CompanyId companyId);
    
    /**
     * Gets total number of users across all lists for a company.
     */
    long getTotalUsersCountByCompanyId(CompanyId companyId);
    
    /**
     * Gets average number of users per list for a company.
     */
    int getAverageListSizeByCompanyId(CompanyId companyId);
}
