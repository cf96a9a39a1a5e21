/*
 * Maps user type and status values one-to-one between the domain enums and the persistence entity
 * enums, and answers role questions from those types. Each converter passes null through as null
 * and otherwise uses an exhaustive switch, so both directions stay symmetric as long as the two
 * enums keep the same constants. The access and modify checks build on isAdmin and isSuperAdmin:
 * admin types always pass, and anyone else passes only when they own the resource.
 */
package com.torletor.media.application.shared.utils;

import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.infrastructure.persistence.entity.UserStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.UserTypeEntity;

/**
 * Utility class for converting between domain enums and entity enums.
 */
public class EnumConversionUtils {
    
    /**
     * Converts domain UserType to infrastructure UserTypeEntity.
     *
     * @param userType the domain UserType
     * @return the corresponding UserTypeEntity, or null if input is null
     */
    public static UserTypeEntity toUserTypeEntity(UserType userType) {
        // Switching on a null enum throws NullPointerException, so null must be returned before
        // the switch is reached.
        if (userType == null) {
            return null;
        }
        
        // The switch expression has no default branch, so it must list every UserType constant;
        // adding a constant without a case stops this from compiling.
        return switch (userType) {
            case SUPER_ADMIN -> UserTypeEntity.SUPER_ADMIN;
            case ADMIN -> UserTypeEntity.ADMIN;
            case MANAGER -> UserTypeEntity.MANAGER;
            case USER -> UserTypeEntity.USER;
            case VIEWER -> UserTypeEntity.VIEWER;
        };
    }
    
    /**
     * Converts infrastructure UserTypeEntity to domain UserType.
     *
     * @param userTypeEntity the UserTypeEntity
     * @return the corresponding domain UserType, or null if input is null
     */
    public static UserType fromUserTypeEntity(UserTypeEntity userTypeEntity) {
        if (userTypeEntity == null) {
            return null;
        }
        
        // Inverse of toUserTypeEntity, so a round trip returns the starting value: MANAGER goes to
        // UserTypeEntity.MANAGER and back to MANAGER.
        return switch (userTypeEntity) {
            case SUPER_ADMIN -> UserType.SUPER_ADMIN;
            case ADMIN -> UserType.ADMIN;
            case MANAGER -> UserType.MANAGER;
            case USER -> UserType.USER;
            case VIEWER -> UserType.VIEWER;
        };
    }
    
    /**
     * Converts domain UserStatus to infrastructure UserStatusEntity.
     *
     * @param userStatus the domain UserStatus
     * @return the corresponding UserStatusEntity, or null if input is null
     */
    public static UserStatusEntity toUserStatusEntity(UserStatus userStatus) {
        if (userStatus == null) {
            return null;
        }
        
        // Same exhaustive pattern as the type mapping; every UserStatus constant needs a matching
        // UserStatusEntity case here and in fromUserStatusEntity.
        return switch (userStatus) {
            case ACTIVE -> UserStatusEntity.ACTIVE;
            case INACTIVE -> UserStatusEntity.INACTIVE;
            case PENDING -> UserStatusEntity.PENDING;
            case SUSPENDED -> UserStatusEntity.SUSPENDED;
            case BLOCKED -> UserStatusEntity.BLOCKED;
        };
    }
    
    /**
     * Converts infrastructure UserStatusEntity to domain UserStatus.
     *
     * @param userStatusEntity the UserStatusEntity
     * @return the corresponding domain UserStatus, or null if input is null
     */
    public static UserStatus fromUserStatusEntity(UserStatusEntity userStatusEntity) {
        if (userStatusEntity == null) {
            return null;
        }
        
        return switch (userStatusEntity) {
            case ACTIVE -> UserStatus.ACTIVE;
            case INACTIVE -> UserStatus.INACTIVE;
            case PENDING -> UserStatus.PENDING;
            case SUSPENDED -> UserStatus.SUSPENDED;
            case BLOCKED -> UserStatus.BLOCKED;
        };
    }
    
    /**
     * Checks if a UserType represents an admin user type.
     *
     * @param userType the domain UserType
     * @return true if the user type is ADMIN or SUPER_ADMIN
     */
    public static boolean isAdmin(UserType userType) {
        // A null userType matches neither constant and yields false, so a missing type counts as
        // non-admin.
        return userType == UserType.ADMIN || userType == UserType.SUPER_ADMIN;
    }
    
    /**
     * Checks if a UserTypeEntity represents an admin user type.
     *
     * @param userTypeEntity the UserTypeEntity
     * @return true if the user type is ADMIN or SUPER_ADMIN
     */
    public static boolean isAdmin(UserTypeEntity userTypeEntity) {
        return userTypeEntity == UserTypeEntity.ADMIN || userTypeEntity == UserTypeEntity.SUPER_ADMIN;
    }
    
    /**
     * Checks if a UserType represents a super admin user type.
     *
     * @param userType the domain UserType
     * @return true if the user type is SUPER_ADMIN
     */
    public static boolean isSuperAdmin(UserType userType) {
        return userType == UserType.SUPER_ADMIN;
    }
    
    /**
     * Checks if a UserTypeEntity represents a super admin user type.
     *
     * @param userTypeEntity the UserTypeEntity
     * @return true if the user type is SUPER_ADMIN
     */
    public static boolean isSuperAdmin(UserTypeEntity userTypeEntity) {
        return userTypeEntity == UserTypeEntity.SUPER_ADMIN;
    }
    
    /**
     * Gets all admin user types as entity enums.
     *
     * @return array of admin UserTypeEntity values
     */
    public static UserTypeEntity[] getAdminTypes() {
        // Builds a new array on every call, so a caller that changes its copy does not affect
        // later calls.
        return new UserTypeEntity[]{UserTypeEntity.ADMIN, UserTypeEntity.SUPER_ADMIN};
    }
    
    /**
     * Gets all admin user types as string array.
     *
     * @return array of admin user type strings
     */
    public static String[] getAdminTypesAsStrings() {
        // Literal names spelled like the ADMIN and SUPER_ADMIN constants; they are not derived
        // from the enum, so a renamed constant must be updated here by hand.
        return new String[]{"ADMIN", "SUPER_ADMIN"};
    }
    
    /**
     * Validates if a user type can access a specific resource.
     * Admin users can access all resources, regular users only their own.
     *
     * @param userType the domain UserType of the requesting user
     * @param resourceOwnerId the ID of the resource owner
     * @param requestingUserId the ID of the user requesting access
     * @return true if access is allowed
     */
    public static boolean canAccessResource(UserType userType, Long resourceOwnerId, Long requestingUserId) {
        // Admins can access everything
        if (isAdmin(userType)) {
            // Admins skip the owner check even when both ids are null. Any other type, null
            // included, reaches the owner check: owner 7 with requester 7 allows, owner 7 with
            // requester null denies, and a null owner always denies because equals is never called
            // on it.
            return true;
        }
        
        // Regular users can only access their own resources
        return resourceOwnerId != null && resourceOwnerId.equals(requestingUserId);
    }
    
    /**
     * Validates if a user type can modify a specific resource.
     * Only admins and the resource owner can modify resources.
     *
     * @param userType the domain UserType of the requesting user
     * @param resourceOwnerId the ID of the resource owner
     * @param requestingUserId the ID of the user requesting modification
     * @return true if modification is allowed
     */
    public static boolean canModifyResource(UserType userType, Long resourceOwnerId, Long requestingUserId) {
        // Super admins can modify everything
        if (isSuperAdmin(userType)) {
            // Together with the ADMIN branch below, this admits exactly the types isAdmin accepts,
            // so for any input this method returns the same result as canAccessResource.
            return true;
        }
        
        // Admins can modify everything
        if (userType == UserType.ADMIN) {
            return true;
        }
        
        // Regular users can only modify their own resources
        return resourceOwnerId != null && resourceOwnerId.equals(requestingUserId);
    }
}
