package com.torletor.media.domain.bot.service;

import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.valueobject.BotConfiguration;
import com.torletor.media.domain.bot.valueobject.BotType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * Domain service for bot scheduling and execution management logic
 */
public class BotSchedulingService {

    /**
     * Returns null for an inactive bot. Outside operating hours the result is the next start time.
     * Otherwise the result depends on the bot type. Times come from the system clock.
     */
    public LocalDateTime calculateNextExecution(Bot bot) {
        if (!bot.isActive()) {
            return null;
        }

        BotConfiguration config = bot.getConfiguration();
        LocalDateTime now = LocalDateTime.now();

        // Check if we're within operating hours
        if (!config.isWithinOperatingHours(now.toLocalTime())) {
            return calculateNextOperatingTime(config, now);
        }

        // Calculate next execution based on bot type and limits
        return calculateNextExecutionBasedOnLimits(bot, config, now);
    }

    /**
     * Both bot checks must pass before the clock is read. Operating hours are compared against
     * local time in the system default zone.
     */
    public boolean canExecuteNow(Bot bot) {
        if (!bot.isActive() || !bot.isReadyToRun()) {
            return false;
        }

        BotConfiguration config = bot.getConfiguration();
        LocalTime now = LocalTime.now();

        return config.isWithinOperatingHours(now);
    }

    /**
     * With a base of 30 and a limit of 10, 7 actions give 0.7 and 45 seconds, and 9 actions give
     * 60. Exactly 6 stays at 30 because both bounds are strict. With a zero hourly limit, any
     * positive count divides to infinity and doubles the delay, while zero actions give NaN and
     * keep the base.
     */
    public int calculateDelayBetweenActions(BotConfiguration config, int actionsPerformedInHour) {
        int baseDelay = config.delayBetweenActions();

        // Dynamic delay adjustment based on usage
        double usagePercentage = (double) actionsPerformedInHour / config.maxActionsPerHour();

        if (usagePercentage > 0.8) {
            // If using >80% of hourly limit, increase delay
            return baseDelay * 2;
        } else if (usagePercentage > 0.6) {
            // If using >60% of hourly limit, moderately increase delay
            return (int) (baseDelay * 1.5);
        }

        return baseDelay;
    }

    /**
     * Limits count as reached at equality, so a zero limit reports exceeded even with no actions.
     */
    public boolean hasExceededRateLimit(Bot bot, int actionsInLastHour, int actionsToday) {
        BotConfiguration config = bot.getConfiguration();

        return actionsInLastHour >= config.maxActionsPerHour() ||
                actionsToday >= config.maxActionsPerDay();
    }

    /**
     * Checks run in this order and the first failing rule throws.
     */
    public void validateBotConfiguration(BotType botType, BotConfiguration config) {
        if (botType.requiresTargetAccounts() && config.maxActionsPerHour() == 0) {
            throw new BusinessRuleViolationException(
                    "Bot type " + botType + " requires action limits to be configured");
        }

        if (botType.isEngagementBot() && config.delayBetweenActions() < 10) {
            throw new BusinessRuleViolationException(
                    "Engagement bots must have at least 10 seconds delay between actions");
        }

        if (botType == BotType.FOLLOWER && config.maxActionsPerDay() > 500) {
            throw new BusinessRuleViolationException(
                    "Follower bots should not exceed 500 actions per day to avoid platform limits");
        }
    }

    /**
     * With a start of 09:00, a time of 20:00 gives 09:00 the next day and 07:00 gives 09:00 today.
     * A start exactly equal to now also moves to the next day.
     */
    private LocalDateTime calculateNextOperatingTime(BotConfiguration config, LocalDateTime now) {
        LocalTime startTime = config.startTime();
        if (startTime == null) {
            // No specific start time, try again in an hour
            return now.plusHours(1);
        }

        LocalDateTime nextStart = now.toLocalDate().atTime(startTime);

        // If start time has passed today, schedule for tomorrow
        if (nextStart.isBefore(now) || nextStart.equals(now)) {
            nextStart = nextStart.plusDays(1);
        }

        return nextStart;
    }

    /**
     * Order matters here. HASHTAG_TRACKER can run continuously, so it returns at the first check,
     * and the hourly branch applies only to ANALYTICS.
     */
    private LocalDateTime calculateNextExecutionBasedOnLimits(Bot bot, BotConfiguration config, LocalDateTime now) {
        // Base execution interval based on delay between actions
        int delaySeconds = config.delayBetweenActions();

        // For bots that run continuously
        if (bot.getBotType().canRunContinuously()) {
            return now.plusSeconds(delaySeconds);
        }

        // For scheduled bots (like content scheduler)
        if (bot.getBotType() == BotType.SCHEDULER) {
            return calculateOptimalPostingTime(now);
        }

        // For analytics and other periodic bots
        if (bot.getBotType().isAnalyticsBot()) {
            return now.plusHours(1); // Run analytics every hour
        }

        // Default: use configured delay
        return now.plusSeconds(delaySeconds);
    }

    /**
     * The hour comparison is strict, so 09:00 and 09:45 both give 13:00, and any time from 18:00
     * on gives 09:00 the next day. Operating hours are not consulted.
     */
    private LocalDateTime calculateOptimalPostingTime(LocalDateTime now) {
        // Simple logic for optimal posting times
        int hour = now.getHour();

        // Peak hours for social media: 9 AM, 1 PM, 6 PM
        int[] peakHours = {9, 13, 18};

        for (int peakHour : peakHours) {
            if (hour < peakHour) {
                return now.toLocalDate().atTime(peakHour, 0);
            }
        }

        // If no peak hour today, schedule for 9 AM tomorrow
        return now.toLocalDate().plusDays(1).atTime(9, 0);
    }
}
