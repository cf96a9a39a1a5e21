/*
 * Holds campaign targeting: lists of users, hashtags and locations to target, users to exclude,
 * and numeric filter criteria, with Lombok-generated accessors and builders.
 */
package com.torletor.media.domain.campaign.valueobject;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetConfiguration {

    private List<String> targetUsers;
    private List<String> targetHashtags;
    private List<String> targetLocations;
    private List<String> excludeUsers;
    private FilterCriteria filterCriteria;

    /**
     * Null and empty both yield false, so callers need no separate null check; the three checks
     * below behave the same way.
     */
    public boolean hasTargetUsers() {
        return targetUsers != null && !targetUsers.isEmpty();
    }

    public boolean hasTargetHashtags() {
        return targetHashtags != null && !targetHashtags.isEmpty();
    }

    public boolean hasTargetLocations() {
        return targetLocations != null && !targetLocations.isEmpty();
    }

    public boolean hasExcludeUsers() {
        return excludeUsers != null && !excludeUsers.isEmpty();
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FilterCriteria {
        /**
         * These are boxed types, so any criterion stays null when the builder leaves it unset.
         */
        private Integer minFollowers;
        private Integer maxFollowers;
        private Integer accountAge;
        private Double engagementRate;
    }
}
