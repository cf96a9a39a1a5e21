/*
 * Immutable set of per-user display and notification preferences, with two nested immutable types
 * for notifications and the dashboard. The constructor replaces each null argument with a default
 * and then validates, so an instance exists only after passing the language, timezone and
 * date-format checks. Changes go through the with* methods, each of which copies the other four
 * fields into a new instance and therefore runs the same defaulting and validation. Equality and
 * hashing cover all five fields, including the nested objects.
 */
package com.torletor.media.domain.user;

import com.torletor.media.domain.shared.BaseValueObject;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * User configuration value object for personal preferences.
 */
@Getter
public final class UserConfiguration extends BaseValueObject {

    private final String language;
    private final ZoneId timezone;
    private final String dateFormat;
    private final NotificationPreferences notificationPreferences;
    private final DashboardConfiguration dashboardConfiguration;

    public UserConfiguration(String language, ZoneId timezone, String dateFormat,
                             NotificationPreferences notificationPreferences,
                             DashboardConfiguration dashboardConfiguration) {
        // Null means default, but any supplied language must still match the xx-XX pattern in
        // validate(), so "en" throws while null becomes "pt-BR".
        this.language = language != null ? language : "pt-BR";
        // Because timezone and both nested objects are always defaulted here, the null branches
        // for them in validate() cannot fire for a constructed instance.
        this.timezone = timezone != null ? timezone : ZoneId.of("America/Sao_Paulo");
        this.dateFormat = dateFormat != null ? dateFormat : "DD/MM/YYYY";
        this.notificationPreferences = notificationPreferences != null ?
                notificationPreferences : NotificationPreferences.defaultPreferences();
        this.dashboardConfiguration = dashboardConfiguration != null ?
                dashboardConfiguration : DashboardConfiguration.defaultConfiguration();

        // This calls the parent class implementation, then the validate() override below.
        super.validate();
        validate();
    }

    /**
     * Creates default user configuration.
     */
    public static UserConfiguration defaultConfiguration() {
        // Passes the same values the constructor uses for nulls, so the result equals new
        // UserConfiguration(null, null, null, null, null).
        return new UserConfiguration(
                "pt-BR",
                ZoneId.of("America/Sao_Paulo"),
                "DD/MM/YYYY",
                NotificationPreferences.defaultPreferences(),
                DashboardConfiguration.defaultConfiguration()
        );
    }

    /**
     * Creates a new configuration with updated language.
     */
    public UserConfiguration withLanguage(String newLanguage) {
        // Passing null resets the language to "pt-BR" through the constructor's defaulting rather
        // than clearing it; the same holds for every with* method and its field.
        return new UserConfiguration(newLanguage, this.timezone, this.dateFormat,
                this.notificationPreferences, this.dashboardConfiguration);
    }

    /**
     * Creates a new configuration with updated timezone.
     */
    public UserConfiguration withTimezone(ZoneId newTimezone) {
        return new UserConfiguration(this.language, newTimezone, this.dateFormat,
                this.notificationPreferences, this.dashboardConfiguration);
    }

    /**
     * Creates a new configuration with updated date format.
     */
    public UserConfiguration withDateFormat(String newDateFormat) {
        return new UserConfiguration(this.language, this.timezone, newDateFormat,
                this.notificationPreferences, this.dashboardConfiguration);
    }

    /**
     * Creates a new configuration with updated notification preferences.
     */
    public UserConfiguration withNotificationPreferences(NotificationPreferences newPreferences) {
        return new UserConfiguration(this.language, this.timezone, this.dateFormat,
                newPreferences, this.dashboardConfiguration);
    }

    /**
     * Creates a new configuration with updated dashboard configuration.
     */
    public UserConfiguration withDashboardConfiguration(DashboardConfiguration newDashboard) {
        return new UserConfiguration(this.language, this.timezone, this.dateFormat,
                this.notificationPreferences, newDashboard);
    }

    @Override
    public void validate() {
        // Exactly two lowercase letters, a hyphen and two uppercase letters: "en-US" passes, while
        // "en-us" and "eng-US" throw.
        if (language == null || !language.matches("[a-z]{2}-[A-Z]{2}")) {
            throw new IllegalArgumentException("Language must be in format 'xx-XX' (e.g., 'pt-BR')");
        }

        if (timezone == null) {
            throw new IllegalArgumentException("Timezone cannot be null");
        }

        // Any non-blank string is accepted as the format; its content is not checked.
        if (dateFormat == null || dateFormat.trim().isEmpty()) {
            throw new IllegalArgumentException("Date format cannot be null or empty");
        }

        // Validate nested objects
        if (notificationPreferences != null) {
            notificationPreferences.validate();
        }

        if (dashboardConfiguration != null) {
            dashboardConfiguration.validate();
        }
    }

    /**
     * Compares the exact class and all five fields; the nested objects compare field by field
     * through their Lombok-generated equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        UserConfiguration that = (UserConfiguration) obj;
        return Objects.equals(language, that.language) &&
                Objects.equals(timezone, that.timezone) &&
                Objects.equals(dateFormat, that.dateFormat) &&
                Objects.equals(notificationPreferences, that.notificationPreferences) &&
                Objects.equals(dashboardConfiguration, that.dashboardConfiguration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, timezone, dateFormat, notificationPreferences, dashboardConfiguration);
    }

    @Override
    public String toString() {
        return "UserConfiguration{" +
                "language='" + language + '\'' +
                ", timezone=" + timezone +
                ", dateFormat='" + dateFormat + '\'' +
                ", notificationPreferences=" + notificationPreferences +
                ", dashboardConfiguration=" + dashboardConfiguration +
                '}';
    }

    // Nested value objects

    /**
     * Notification preferences for user.
     */
    @Getter
    @EqualsAndHashCode
    public static final class NotificationPreferences {
        /**
         * The constructor takes the ten flags in field order, channels first and then per-event
         * and report flags, so argument position alone decides which flag each value sets.
         */
        private final boolean emailNotifications;
        private final boolean pushNotifications;
        private final boolean smsNotifications;
        private final boolean postPublished;
        private final boolean postFailed;
        private final boolean accountDisconnected;
        private final boolean botCompleted;
        private final boolean botFailed;
        private final boolean weeklyReport;
        private final boolean monthlyReport;

        public NotificationPreferences(boolean emailNotifications, boolean pushNotifications,
                                       boolean smsNotifications, boolean postPublished,
                                       boolean postFailed, boolean accountDisconnected,
                                       boolean botCompleted, boolean botFailed,
                                       boolean weeklyReport, boolean monthlyReport) {
            this.emailNotifications = emailNotifications;
            this.pushNotifications = pushNotifications;
            this.smsNotifications = smsNotifications;
            this.postPublished = postPublished;
            this.postFailed = postFailed;
            this.accountDisconnected = accountDisconnected;
            this.botCompleted = botCompleted;
            this.botFailed = botFailed;
            this.weeklyReport = weeklyReport;
            this.monthlyReport = monthlyReport;
        }

        /**
         * Turns on email and push plus every per-event alert, and leaves SMS and both reports off.
         */
        public static NotificationPreferences defaultPreferences() {
            return new NotificationPreferences(
                    true,  // email
                    true,  // push
                    false, // sms
                    true,  // postPublished
                    true,  // postFailed
                    true,  // accountDisconnected
                    true,  // botCompleted
                    true,  // botFailed
                    false, // weeklyReport
                    false  // monthlyReport
            );
        }

        public void validate() {
            // All boolean values are valid
        }
    }

    /**
     * Dashboard configuration preferences.
     */
    @Getter
    @EqualsAndHashCode
    public static final class DashboardConfiguration {
        private final String defaultView;
        private final int itemsPerPage;
        private final boolean showWelcomeMessage;
        private final List<String> favoriteMetrics;
        private final Set<String> hiddenWidgets;

        public DashboardConfiguration(String defaultView, int itemsPerPage, boolean showWelcomeMessage,
                                      List<String> favoriteMetrics, Set<String> hiddenWidgets) {
            // Null view and null metrics fall back to defaults; a missing hiddenWidgets becomes an
            // empty set.
            this.defaultView = defaultView != null ? defaultView : "overview";
            // Zero or negative falls back to 20, but values above 100 are stored and then rejected
            // by validate(): 0 becomes 20, while 150 is kept and throws.
            this.itemsPerPage = itemsPerPage > 0 ? itemsPerPage : 20;
            this.showWelcomeMessage = showWelcomeMessage;
            // Supplied collections are copied, so later changes to the caller's list or set do not
            // reach this object; the null fallback for metrics is a fixed-size list from
            // Arrays.asList.
            this.favoriteMetrics = favoriteMetrics != null ?
                    new ArrayList<>(favoriteMetrics) : Arrays.asList("followers", "engagement", "reach");
            this.hiddenWidgets = hiddenWidgets != null ?
                    new HashSet<>(hiddenWidgets) : new HashSet<>();
        }

        /**
         * Uses the same values as the constructor's null fallbacks.
         */
        public static DashboardConfiguration defaultConfiguration() {
            return new DashboardConfiguration(
                    "overview",
                    20,
                    true,
                    Arrays.asList("followers", "engagement", "reach"),
                    new HashSet<>()
            );
        }

        /**
         * Enforces a non-blank view, 1 to 100 items per page and at most 10 favourite metrics,
         * with no limit on hiddenWidgets; this constructor does not call it,
         * UserConfiguration.validate() does.
         */
        public void validate() {
            if (defaultView == null || defaultView.trim().isEmpty()) {
                throw new IllegalArgumentException("Default view cannot be null or empty");
            }
            if (itemsPerPage <= 0 || itemsPerPage > 100) {
                throw new IllegalArgumentException("Items per page must be between 1 and 100");
            }
            if (favoriteMetrics.size() > 10) {
                throw new IllegalArgumentException("Cannot have more than 10 favorite metrics");
            }
        }
    }
}
