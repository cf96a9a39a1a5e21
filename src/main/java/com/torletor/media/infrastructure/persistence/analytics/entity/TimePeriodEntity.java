/*
 * Pairs each time period granularity with its stored database string and resolves a stored string
 * back to its constant, throwing IllegalArgumentException when the input is null or nothing
 * matches exactly.
 */
package com.torletor.media.infrastructure.persistence.analytics.entity;

public enum TimePeriodEntity {
    HOURLY("HORARIO"),
    DAILY("DIARIO"),
    WEEKLY("SEMANAL"),
    MONTHLY("MENSAL"),
    QUARTERLY("TRIMESTRAL"),
    YEARLY("ANUAL");

    private final String dbValue;

    TimePeriodEntity(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    public static TimePeriodEntity fromDbValue(String dbValue) {
        for (TimePeriodEntity period : values()) {
            if (period.dbValue.equals(dbValue)) {
                return period;
            }
        }
        throw new IllegalArgumentException("Unknown time period: " + dbValue);
    }
}
