/*
 * Lists reporting granularities, each with a stored text code and a fixed length in hours, where a
 * month counts as 720 hours and a year as 8760. The two neighbour methods step along the ladder
 * from HOURLY to YEARLY and clamp at each end. fromDbValue maps a stored code back to a constant.
 */
package com.torletor.media.domain.analytics.valueobject;

public enum TimePeriod {

    HOURLY("HORARIO", 1),
    DAILY("DIARIO", 24),
    WEEKLY("SEMANAL", 168),
    MONTHLY("MENSAL", 720),
    QUARTERLY("TRIMESTRAL", 2160),
    YEARLY("ANUAL", 8760);

    private final String dbValue;
    private final int hours;

    TimePeriod(String dbValue, int hours) {
        this.dbValue = dbValue;
        this.hours = hours;
    }

    public String getDbValue() {
        return dbValue;
    }

    public int getHours() {
        return hours;
    }

    /**
     * Integer division truncates, so HOURLY gives 0, MONTHLY 30, QUARTERLY 90 and YEARLY 365.
     */
    public int getDays() {
        return hours / 24;
    }

    public boolean isShortTerm() {
        return this == HOURLY || this == DAILY;
    }

    public boolean isMediumTerm() {
        return this == WEEKLY || this == MONTHLY;
    }

    public boolean isLongTerm() {
        return this == QUARTERLY || this == YEARLY;
    }

    public TimePeriod getNextLargerPeriod() {
        // The switch has no default, so adding a constant fails compilation until a case is added
        // here and in getNextSmallerPeriod.
        return switch (this) {
            case HOURLY -> DAILY;
            case DAILY -> WEEKLY;
            case WEEKLY -> MONTHLY;
            case MONTHLY -> QUARTERLY;
            case QUARTERLY -> YEARLY;
            case YEARLY -> YEARLY;
        };
    }

    public TimePeriod getNextSmallerPeriod() {
        return switch (this) {
            case HOURLY -> HOURLY;
            case DAILY -> HOURLY;
            case WEEKLY -> DAILY;
            case MONTHLY -> WEEKLY;
            case QUARTERLY -> MONTHLY;
            case YEARLY -> QUARTERLY;
        };
    }

    public static TimePeriod fromDbValue(String dbValue) {
        for (TimePeriod period : values()) {
            if (period.dbValue.equals(dbValue)) {
                return period;
            }
        }
        throw new IllegalArgumentException("Unknown time period: " + dbValue);
    }
}
