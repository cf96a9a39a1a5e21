/*
 * Immutable user settings; time zone and language are required but not checked for format.
 */
package com.torletor.media.domain.user.valueobject;

import java.util.Map;
import java.util.Objects;

/**
 * Personal settings of a user: time zone, language and free-form preferences.
 */
public record UserConfiguration(String timezone, String language, Map<String, Object> preferences) {

    public UserConfiguration {
        Objects.requireNonNull(timezone, "Timezone cannot be null");
        Objects.requireNonNull(language, "Language cannot be null");
        // Map.copyOf makes an unmodifiable copy and throws on a null key or value, while a null
        // map becomes empty.
        preferences = preferences == null ? Map.of() : Map.copyOf(preferences);
    }

    public static UserConfiguration defaultConfig() {
        return new UserConfiguration("America/Sao_Paulo", "pt-BR", Map.of());
    }
}
