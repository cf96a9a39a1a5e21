/*
 * Immutable automation switches for like, follow, comment and direct message, with daily and
 * hourly action limits and free-form custom settings. The constructor validates the limits and
 * freezes the settings map. withCustomSetting returns a new instance instead of changing this one.
 */
package com.torletor.media.domain.socialaccount.valueobject;

import java.util.HashMap;
import java.util.Map;

/**
 * Value Object para configurações de automação
 */
public record AutomationConfiguration(
    boolean autoLikeEnabled,
    boolean autoFollowEnabled,
    boolean autoCommentEnabled,
    boolean autoDirectMessageEnabled,
    int dailyActionLimit,
    int hourlyActionLimit,
    Map<String, Object> customSettings
) {
    
    public AutomationConfiguration {
        if (dailyActionLimit < 0) {
            throw new IllegalArgumentException("Daily action limit cannot be negative");
        }
        if (hourlyActionLimit < 0) {
            throw new IllegalArgumentException("Hourly action limit cannot be negative");
        }
        // This check applies only when the daily limit is positive: daily 0 with hourly 10 is
        // accepted, while daily 50 with hourly 60 throws.
        if (hourlyActionLimit > dailyActionLimit && dailyActionLimit > 0) {
            throw new IllegalArgumentException("Hourly limit cannot exceed daily limit");
        }
        
        // Garantir que o mapa não seja null
        customSettings = customSettings != null ? Map.copyOf(customSettings) : Map.of();
    }
    
    public static AutomationConfiguration disabled() {
        return new AutomationConfiguration(false, false, false, false, 0, 0, Map.of());
    }
    
    /**
     * Each preset sets the hourly cap to one fifth of the daily cap (50/10, 100/20, 200/40), and
     * none of them enables direct messages.
     */
    public static AutomationConfiguration conservative() {
        return new AutomationConfiguration(true, false, false, false, 50, 10, Map.of());
    }
    
    public static AutomationConfiguration moderate() {
        return new AutomationConfiguration(true, true, false, false, 100, 20, Map.of());
    }
    
    public static AutomationConfiguration aggressive() {
        return new AutomationConfiguration(true, true, true, false, 200, 40, Map.of());
    }
    
    public boolean hasAnyAutomationEnabled() {
        return autoLikeEnabled || autoFollowEnabled || autoCommentEnabled || autoDirectMessageEnabled;
    }
    
    public boolean hasActionLimits() {
        return dailyActionLimit > 0 || hourlyActionLimit > 0;
    }
    
    public Object getCustomSetting(String key) {
        return customSettings.get(key);
    }
    
    /**
     * Returns null both when the key is absent and when the value has another type, e.g. an
     * Integer asked for as String.
     */
    public <T> T getCustomSetting(String key, Class<T> type) {
        Object value = customSettings.get(key);
        if (value != null && type.isInstance(value)) {
            return type.cast(value);
        }
        return null;
    }
    
    public AutomationConfiguration withCustomSetting(String key, Object value) {
        // The mutable copy allows adding or replacing the key; the constructor then copies it
        // again, so a null value throws there.
        Map<String, Object> newSettings = new HashMap<>(customSettings);
        newSettings.put(key, value);
        return new AutomationConfiguration(
            autoLikeEnabled, autoFollowEnabled, autoCommentEnabled, 
            autoDirectMessageEnabled, dailyActionLimit, hourlyActionLimit, newSettings
        );
    }
}
