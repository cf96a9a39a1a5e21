/*
 * Mutable schedule holder, filled through the Lombok builder or setters. Its two checks compare
 * the current clock against optional date bounds and time-of-day bounds, and a null bound allows
 * everything. The limit fields are only carried here, never read.
 */
package com.torletor.media.domain.campaign.valueobject;

import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Value Object representing when, and how much, a campaign may act. An unset bound places no
 * restriction.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScheduleConfiguration {

    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private LocalTime workingHoursStart;
    private LocalTime workingHoursEnd;
    private Integer dailyLimit;
    private Integer hourlyLimit;
    private Integer actionsPerHour;

    public boolean isWithinSchedulePeriod() {
        LocalDateTime now = LocalDateTime.now();
        // Both date bounds are inclusive, so at exactly startDate or exactly endDate the period
        // still counts as active.
        return (startDate == null || !now.isBefore(startDate)) && (endDate == null || !now.isAfter(endDate));
    }

    public boolean isWithinWorkingHours() {
        // Working hours apply only when both ends are set; if either is null, any time of day
        // passes.
        if (workingHoursStart == null || workingHoursEnd == null) {
            return true;
        }
        LocalTime now = LocalTime.now();
        // Start is inclusive and end is exclusive, so a window of 09:00 to 18:00 admits 09:00 but
        // not 18:00.
        return !now.isBefore(workingHoursStart) && now.isBefore(workingHoursEnd);
    }
}
