/*
 * Immutable record of a bot's limits, daily time window, hashtag targets, exclusion keywords and
 * free-form settings, validated in the compact constructor. The presets and every with method
 * build a new instance through that constructor, so each change passes the same checks again.
 * BotSchedulingService reads the delay, the hourly and daily limits, the start time and
 * isWithinOperatingHours to decide whether a bot may run now and when it runs next.
 * shouldExcludeContent and matchesTargetHashtags filter content against the keyword and hashtag
 * lists.
 */
package com.torletor.media.domain.bot.valueobject;

import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Value object representing bot configuration settings
 */
public record BotConfiguration(
        Map<String, Object> settings,
        int maxActionsPerHour,
        int maxActionsPerDay,
        LocalTime startTime,
        LocalTime endTime,
        List<String> targetHashtags,
        List<String> excludeKeywords,
        boolean respectRateLimits,
        int delayBetweenActions
) {

    public BotConfiguration {
        // Null inputs become empty mutable collections, while non-null ones are copied into
        // unmodifiable ones by Map.copyOf or List.copyOf. Those copies throw NullPointerException
        // on any null key, value or element, and later edits to the caller's collection do not
        // show through.
        settings = settings != null ? Map.copyOf(settings) : new HashMap<>();
        targetHashtags = targetHashtags != null ? List.copyOf(targetHashtags) : new ArrayList<>();
        excludeKeywords = excludeKeywords != null ? List.copyOf(excludeKeywords) : new ArrayList<>();

        // Business rule validations
        if (maxActionsPerHour < 0) {
            throw new BusinessRuleViolationException("Max actions per hour cannot be negative");
        }

        if (maxActionsPerDay < 0) {
            throw new BusinessRuleViolationException("Max actions per day cannot be negative");
        }

        if (delayBetweenActions < 0) {
            throw new BusinessRuleViolationException("Delay between actions cannot be negative");
        }

        // A zero on either side skips this check, so 20 per hour with 0 per day passes, while 20
        // per hour with 10 per day throws.
        if (maxActionsPerHour > 0 && maxActionsPerDay > 0 && maxActionsPerHour > maxActionsPerDay) {
            throw new BusinessRuleViolationException("Daily limit should be consistent with hourly limit");
        }
    }

    /**
     * Each of the three presets keeps the hourly limit under the daily one and the start before
     * the end, so each one passes the constructor checks and uses the same-day branch of
     * isWithinOperatingHours.
     */
    public static BotConfiguration defaultConfiguration() {
        return new BotConfiguration(
                new HashMap<>(),
                10, // max actions per hour
                100, // max actions per day
                LocalTime.of(9, 0), // start time
                LocalTime.of(18, 0), // end time
                new ArrayList<>(),
                new ArrayList<>(),
                true, // respect rate limits
                30 // delay between actions in seconds
        );
    }

    public static BotConfiguration aggressive() {
        return new BotConfiguration(
                new HashMap<>(),
                20, // max actions per hour
                300, // max actions per day
                LocalTime.of(8, 0), // start time
                LocalTime.of(20, 0), // end time
                new ArrayList<>(),
                new ArrayList<>(),
                true, // respect rate limits
                15 // delay between actions in seconds
        );
    }

    public static BotConfiguration conservative() {
        return new BotConfiguration(
                new HashMap<>(),
                5, // max actions per hour
                50, // max actions per day
                LocalTime.of(10, 0), // start time
                LocalTime.of(16, 0), // end time
                new ArrayList<>(),
                new ArrayList<>(),
                true, // respect rate limits
                60 // delay between actions in seconds
        );
    }

    public boolean isWithinOperatingHours(LocalTime currentTime) {
        // With either bound null, calculateNextExecution never takes its wait-for-opening path.
        if (startTime == null || endTime == null) {
            return true; // No time restrictions
        }

        // Both ends are inclusive. If start equals end, the check falls to the overnight branch,
        // where every time matches. For 22:00 to 06:00, 03:00 is before the start but not after
        // the end, so it is inside; 12:00 fails both tests and is outside.
        if (startTime.isBefore(endTime)) {
            // Normal case: 9:00 - 18:00
            return !currentTime.isBefore(startTime) && !currentTime.isAfter(endTime);
        } else {
            // Overnight case: 22:00 - 06:00
            return !currentTime.isBefore(startTime) || !currentTime.isAfter(endTime);
        }
    }

    public boolean hasTargetHashtags() {
        return !targetHashtags.isEmpty();
    }

    public boolean hasExcludeKeywords() {
        return !excludeKeywords.isEmpty();
    }

    public boolean shouldExcludeContent(String content) {
        if (content == null || excludeKeywords.isEmpty()) {
            return false;
        }

        // Matching is by substring after lowercasing with the default locale, so the keyword "cat"
        // also excludes "Concatenate".
        String lowerContent = content.toLowerCase();
        return excludeKeywords.stream()
                .anyMatch(keyword -> lowerContent.contains(keyword.toLowerCase()));
    }

    /**
     * With no targets every list matches, including a null or empty one. With targets, a null or
     * empty list never matches. Content hashtags and target entries are compared ignoring case.
     */
    public boolean matchesTargetHashtags(List<String> contentHashtags) {
        if (targetHashtags.isEmpty() || contentHashtags == null || contentHashtags.isEmpty()) {
            return targetHashtags.isEmpty(); // If no targets specified, all are valid
        }

        // One content hashtag equal to any target is enough, and the cost grows with content size
        // times target count.
        return contentHashtags.stream()
                .anyMatch(hashtag -> targetHashtags.stream().anyMatch(target -> target.equalsIgnoreCase(hashtag)));
    }

    public Object getSetting(String key) {
        return settings.get(key);
    }

    public String getStringSetting(String key, String defaultValue) {
        Object value = settings.get(key);
        // The check is on the exact stored type, so a missing key, a Long or the String "5" all
        // make getIntegerSetting return the default.
        return value instanceof String ? (String) value : defaultValue;
    }

    public Integer getIntegerSetting(String key, Integer defaultValue) {
        Object value = settings.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public Boolean getBooleanSetting(String key, Boolean defaultValue) {
        Object value = settings.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    // Create a new configuration with updated settings
    public BotConfiguration withSetting(String key, Object value) {
        // Copying before the put leaves this instance unchanged. A null value makes the
        // constructor's Map.copyOf throw.
        Map<String, Object> newSettings = new HashMap<>(settings);
        newSettings.put(key, value);

        return new BotConfiguration(
                newSettings,
                maxActionsPerHour,
                maxActionsPerDay,
                startTime,
                endTime,
                targetHashtags,
                excludeKeywords,
                respectRateLimits,
                delayBetweenActions
        );
    }

    /**
     * The new limits go through the constructor checks again, so withRateLimits(50, 40) throws.
     */
    public BotConfiguration withRateLimits(int maxPerHour, int maxPerDay) {
        return new BotConfiguration(
                settings,
                maxPerHour,
                maxPerDay,
                startTime,
                endTime,
                targetHashtags,
                excludeKeywords,
                respectRateLimits,
                delayBetweenActions
        );
    }

    /**
     * Passing null for either bound removes the time window altogether.
     */
    public BotConfiguration withOperatingHours(LocalTime start, LocalTime end) {
        return new BotConfiguration(
                settings,
                maxActionsPerHour,
                maxActionsPerDay,
                start,
                end,
                targetHashtags,
                excludeKeywords,
                respectRateLimits,
                delayBetweenActions
        );
    }

    /**
     * A null list becomes an empty one, after which matchesTargetHashtags accepts every list.
     */
    public BotConfiguration withTargetHashtags(List<String> hashtags) {
        return new BotConfiguration(
                settings,
                maxActionsPerHour,
                maxActionsPerDay,
                startTime,
                endTime,
                hashtags,
                excludeKeywords,
                respectRateLimits,
                delayBetweenActions
        );
    }
}
