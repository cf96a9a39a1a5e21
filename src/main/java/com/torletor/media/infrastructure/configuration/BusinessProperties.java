package com.torletor.media.infrastructure.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Configuration properties for business rules.
 */
@ConfigurationProperties(prefix = "app.business")
public record BusinessProperties(
        int maxUsersPerCompany,
        int maxSocialAccountsPerUser,
        int maxPostsPerDay,
        int maxCampaignsPerCompany,
        int maxBotsPerCompany
) {
}
