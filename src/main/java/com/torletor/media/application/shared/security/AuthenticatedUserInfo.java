/*
 * Carries an authenticated user's ids, type, username and active flag as an immutable record, and
 * unwraps the id value objects to Long for callers that work with raw ids; its admin checks ignore
 * userType.
 */
package com.torletor.media.application.shared.security;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.user.valueobject.UserId;

/**
 * Authenticated user information value object.
 * Contains all necessary user data for authorization decisions.
 */
public record AuthenticatedUserInfo(
    UserId userId,
    CompanyId companyId,
    UserType userType,
    String username,
    boolean isActive
) {
    /**
     * Administrative privileges are not derived here; always returns false.
     */
    public boolean isAdmin() {
        return false;
    }
    
    /**
     * Super administrative privileges are not derived here; always returns false.
     */
    public boolean isSuperAdmin() {
        return false;
    }
    
    /**
     * Gets the user ID as Long.
     */
    public Long getUserIdAsLong() {
        // Unwraps the value object; a record built with a null userId throws NullPointerException
        // here.
        return userId.value();
    }
    
    /**
     * Converts company ID to Long.
     */
    public Long companyIdAsLong() {
        return companyId.value();
    }
}
