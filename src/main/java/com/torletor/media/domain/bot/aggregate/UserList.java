package com.torletor.media.domain.bot.aggregate;

import com.torletor.media.domain.bot.valueobject.UserListId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * UserList Aggregate Root.
 * 
 * Represents a list of social media users that can be targeted by bots.
 * Contains business logic for managing user lists according to DDD and business rules.
 */
public class UserList extends AggregateRoot<UserListId> {
    
    /**
     * companyId, createdBy and name are validated only for new lists; reconstructed ones take
     * stored values as they are.
     */
    private CompanyId companyId;
    private UserId createdBy;
    private String name;
    private String description;
    /**
     * Usernames and ids are kept in separate sets with no pairing between them.
     */
    private Set<String> socialUsernames;
    private Set<String> socialUserIds;
    private boolean isActive;
    private String criteria; // Selection criteria
    private int maxUsers;
    /**
     * lastUpdatedAt tracks membership changes only; updatedAt tracks every change.
     */
    private LocalDateTime lastUpdatedAt;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    
    /**
     * Constructor for creating new UserList.
     */
    public UserList(CompanyId companyId, UserId createdBy, String name, String description) {
        super(UserListId.generate());
        this.companyId = validateCompanyId(companyId);
        this.createdBy = validateCreatedBy(createdBy);
        this.name = validateName(name);
        this.description = description;
        this.socialUsernames = new HashSet<>();
        this.socialUserIds = new HashSet<>();
        this.isActive = true;
        // Within the 1 to 100,000 range that updateMaxUsers enforces.
        this.maxUsers = 10000; // Default limit
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
        this.lastUpdatedAt = LocalDateTime.now();
    }
    
    /**
     * Constructor for reconstructing UserList from persistence.
     */
    public UserList(UserListId id, CompanyId companyId, UserId createdBy, String name,
                   String description, Set<String> socialUsernames, Set<String> socialUserIds,
                   boolean isActive, String criteria, int maxUsers, LocalDateTime lastUpdatedAt,
                   LocalDateTime createdAt, LocalDateTime updatedAt) {
        super(id);
        this.companyId = companyId;
        this.createdBy = createdBy;
        this.name = name;
        this.description = description;
        // Copies the given sets, so later changes to the caller's sets do not reach this list. A
        // null set becomes empty.
        this.socialUsernames = socialUsernames != null ? new HashSet<>(socialUsernames) : new HashSet<>();
        this.socialUserIds = socialUserIds != null ? new HashSet<>(socialUserIds) : new HashSet<>();
        this.isActive = isActive;
        this.criteria = criteria;
        this.maxUsers = maxUsers;
        this.lastUpdatedAt = lastUpdatedAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
    
    /**
     * Updates list information.
     */
    public void updateInfo(String name, String description) {
        this.name = validateName(name);
        this.description = description;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Updates list selection criteria.
     */
    public void updateCriteria(String criteria) {
        this.criteria = criteria;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Sets maximum users limit.
     */
    public void updateMaxUsers(int maxUsers) {
        // Limits are enforced only here; the persistence constructor accepts any stored value,
        // including zero or negative.
        if (maxUsers <= 0) {
            throw new BusinessRuleViolationException("Max users must be positive");
        }
        
        if (maxUsers > 100000) {
            throw new BusinessRuleViolationException("Max users cannot exceed 100,000");
        }
        
        this.maxUsers = maxUsers;
        
        // If current users exceed new limit, we allow it but prevent adding more
        
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Adds a user to the list by username and optional ID.
     */
    public void addUser(String username, String userId) {
        if (username == null || username.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Username cannot be empty");
        }
        
        // Capacity is checked before the duplicate check, so re-adding an existing username to a
        // full list still throws. Only usernames count toward the limit, never ids.
        if (socialUsernames.size() >= maxUsers) {
            throw new BusinessRuleViolationException(
                "User list has reached maximum capacity: " + maxUsers);
        }
        
        // Usernames are matched trimmed and lower-cased; ids are only trimmed, so their case
        // matters.
        boolean usernameAdded = socialUsernames.add(username.trim().toLowerCase());
        boolean userIdAdded = false;
        
        if (userId != null) {
            userIdAdded = socialUserIds.add(userId.trim());
        }
        
        // Timestamps move only when one of the sets actually grew.
        if (usernameAdded || userIdAdded) {
            this.lastUpdatedAt = LocalDateTime.now();
            this.updatedAt = LocalDateTime.now();
        }
    }
    
    /**
     * Adds multiple users at once.
     */
    public void addUsers(List<String> usernames) {
        if (usernames == null || usernames.isEmpty()) {
            return;
        }
        
        // The whole input counts against free slots before blanks and duplicates are dropped. With
        // maxUsers 10, 8 stored and 3 names of which one is already present, the call throws even
        // though only 2 would be new. Nothing is added when it throws.
        int availableSlots = maxUsers - socialUsernames.size();
        if (usernames.size() > availableSlots) {
            throw new BusinessRuleViolationException(
                String.format("Cannot add %d users. Only %d slots available", 
                    usernames.size(), availableSlots));
        }
        
        boolean anyAdded = false;
        for (String username : usernames) {
            if (username != null && !username.trim().isEmpty()) {
                boolean added = socialUsernames.add(username.trim().toLowerCase());
                if (added) {
                    anyAdded = true;
                }
            }
        }
        
        if (anyAdded) {
            this.lastUpdatedAt = LocalDateTime.now();
            this.updatedAt = LocalDateTime.now();
        }
    }
    
    /**
     * Removes a user from the list by username.
     */
    public void removeUser(String username) {
        if (username == null || username.trim().isEmpty()) {
            return;
        }
        
        boolean removed = socialUsernames.remove(username.trim().toLowerCase());
        
        if (removed) {
            this.lastUpdatedAt = LocalDateTime.now();
            this.updatedAt = LocalDateTime.now();
        }
    }
    
    /**
     * Removes a user from the list by user ID.
     */
    public void removeUserById(String userId) {
        // Touches only the id set; a username stored with this id stays.
        if (userId == null || userId.trim().isEmpty()) {
            return;
        }
        
        boolean removed = socialUserIds.remove(userId.trim());
        
        if (removed) {
            this.lastUpdatedAt = LocalDateTime.now();
            this.updatedAt = LocalDateTime.now();
        }
    }
    
    /**
     * Removes multiple users at once.
     */
    public void removeUsers(List<String> usernames) {
        if (usernames == null || usernames.isEmpty()) {
            return;
        }
        
        boolean anyRemoved = false;
        for (String username : usernames) {
            if (username != null && !username.trim().isEmpty()) {
                boolean removed = socialUsernames.remove(username.trim().toLowerCase());
                if (removed) {
                    anyRemoved = true;
                }
            }
        }
        
        if (anyRemoved) {
            this.lastUpdatedAt = LocalDateTime.now();
            this.updatedAt = LocalDateTime.now();
        }
    }
    
    /**
     * Clears all users from the list.
     */
    public void clearUsers() {
        // Clears both sets, unlike the single removals, which each touch one set.
        if (!socialUsernames.isEmpty() || !socialUserIds.isEmpty()) {
            socialUsernames.clear();
            socialUserIds.clear();
            this.lastUpdatedAt = LocalDateTime.now();
            this.updatedAt = LocalDateTime.now();
        }
    }
    
    /**
     * Activates the list.
     */
    public void activate() {
        // Not idempotent: calling it on an active list throws.
        if (this.isActive) {
            throw new BusinessRuleViolationException("User list is already active");
        }
        
        this.isActive = true;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Deactivates the list.
     */
    public void deactivate() {
        // Not idempotent: calling it on an inactive list throws.
        if (!this.isActive) {
            throw new BusinessRuleViolationException("User list is already inactive");
        }
        
        this.isActive = false;
        this.updatedAt = LocalDateTime.now();
    }
    
    /**
     * Checks if a username is in the list.
     */
    public boolean containsUser(String username) {
        if (username == null || username.trim().isEmpty()) {
            return false;
        }
        return socialUsernames.contains(username.trim().toLowerCase());
    }
    
    /**
     * Checks if a user ID is in the list.
     */
    public boolean containsUserId(String userId) {
        if (userId == null || userId.trim().isEmpty()) {
            return false;
        }
        return socialUserIds.contains(userId.trim());
    }
    
    /**
     * Checks if the list is empty (no users at all).
     */
    public boolean isEmpty() {
        // Counts ids too, so a list holding only ids is not empty while getUserCount() is 0.
        return socialUsernames.isEmpty() && socialUserIds.isEmpty();
    }
    
    /**
     * Checks if the list has reached maximum capacity.
     */
    public boolean isFull() {
        return socialUsernames.size() >= maxUsers;
    }
    
    /**
     * Gets the total number of users in the list.
     */
    public int getUserCount() {
        // Usernames only; ids are not counted.
        return socialUsernames.size();
    }
    
    /**
     * Gets the number of available slots.
     */
    public int getAvailableSlots() {
        // Negative when maxUsers was lowered below the current count, e.g. 120 usernames with
        // maxUsers 100 gives -20.
        return maxUsers - socialUsernames.size();
    }
    
    /**
     * Gets the percentage of capacity used.
     */
    public double getFillPercentage() {
        // Only a reconstructed list can have maxUsers 0; this guard avoids dividing by zero.
        if (maxUsers == 0) {
            return 0.0;
        }
        // 50 usernames with maxUsers 200 gives 25.0. This exceeds 100 when the limit was lowered
        // below the current count.
        return (socialUsernames.size() / (double) maxUsers) * 100.0;
    }
    
    /**
     * Checks if the list belongs to a specific company.
     */
    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }
    
    /**
     * Checks if the list was created by a specific user.
     */
    public boolean wasCreatedBy(UserId userId) {
        return this.createdBy.equals(userId);
    }
    
    /**
     * Checks if the list can accommodate additional users.
     */
    public boolean canAddUsers(int count) {
        // Uses the same usernames-only count as addUsers(). A true result does not cover
        // duplicates, which addUsers() still counts.
        return socialUsernames.size() + count <= maxUsers;
    }
    
    /**
     * Gets all usernames as a list.
     */
    public List<String> getUsernamesList() {
        // A copy, so callers cannot change the set. Order follows HashSet iteration and is not
        // stable.
        return new ArrayList<>(socialUsernames);
    }
    
    /**
     * Gets all user IDs as a list.
     */
    public List<String> getUserIdsList() {
        return new ArrayList<>(socialUserIds);
    }
    
    /**
     * Checks if the list has been recently updated.
     */
    public boolean hasRecentActivity(int hours) {
        // Uses lastUpdatedAt, which changes only on membership changes, so renames and criteria
        // edits do not count. It can be null only on a reconstructed list.
        if (lastUpdatedAt == null) {
            return false;
        }
        return lastUpdatedAt.isAfter(LocalDateTime.now().minusHours(hours));
    }
    
    // Validation methods
    
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    private UserId validateCreatedBy(UserId createdBy) {
        if (createdBy == null) {
            throw new BusinessRuleViolationException("Created by user ID is required");
        }
        return createdBy;
    }
    
    private String validateName(String name) {
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessRuleViolationException("User list name is required");
        }
        // Length is checked before trimming, so surrounding spaces count toward the 100-character
        // limit even though the stored name is trimmed.
        if (name.length() > 100) {
            throw new BusinessRuleViolationException("User list name must not exceed 100 characters");
        }
        return name.trim();
    }
    
    // Getters
    
    public CompanyId getCompanyId() {
        return companyId;
    }
    
    public UserId getCreatedBy() {
        return createdBy;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public Set<String> getSocialUsernames() {
        return new HashSet<>(socialUsernames); // Return copy for immutability
    }
    
    public Set<String> getSocialUserIds() {
        return new HashSet<>(socialUserIds); // Return copy for immutability
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    public String getCriteria() {
        return criteria;
    }
    
    public int getMaxUsers() {
        return maxUsers;
    }
    
    public LocalDateTime getLastUpdatedAt() {
        return lastUpdatedAt;
    }
    
    public LocalDateTime getCreatedAt() {
        return createdAt;
    }
    
    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }
}
