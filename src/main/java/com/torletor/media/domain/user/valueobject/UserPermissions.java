/*
 * Immutable set of permission names; a lookup is an exact, case-sensitive string match.
 */
package com.torletor.media.domain.user.valueobject;

import java.util.Set;

/**
 * Named permissions granted to a user.
 */
public record UserPermissions(Set<String> permissions) {

    public UserPermissions {
        // Set.copyOf drops duplicates and throws on a null element, while a null set becomes
        // empty.
        permissions = permissions == null ? Set.of() : Set.copyOf(permissions);
    }

    public static UserPermissions empty() {
        return new UserPermissions(Set.of());
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
