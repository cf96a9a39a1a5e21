/*
 * Wraps a user list's numeric identifier and keeps it strictly positive. The String factory parses
 * with Long.valueOf, so "0" or "-3" parse but are then rejected by the check.
 */
package com.torletor.media.domain.bot.valueobject;

import java.util.Objects;

public record UserListId(Long value) {

    public UserListId {
        Objects.requireNonNull(value, "User List ID cannot be null");
        if (value <= 0) {
            throw new IllegalArgumentException("User List ID must be positive");
        }
    }

    public static UserListId of(Long value) {
        return new UserListId(value);
    }

    public static UserListId of(String value) {
        return new UserListId(Long.valueOf(value));
    }

    public static UserListId generate() {
        // No ID is generated here
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
