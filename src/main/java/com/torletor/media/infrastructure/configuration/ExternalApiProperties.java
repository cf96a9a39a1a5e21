/*
 * Binds settings under app.external-apis into an immutable record through its constructor: three
 * shared values for timeouts, retries and pool size, plus one nested record per platform. Each
 * nested record is filled from its own sub-key, for example
 * app.external-apis.instagram.requests-per-hour, using Spring Boot's relaxed kebab-case names.
 */
package com.torletor.media.infrastructure.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Configuration properties for external API integrations.
 */
@ConfigurationProperties(prefix = "app.external-apis")
public record ExternalApiProperties(
        int timeoutSeconds,
        int maxRetries,
        int connectionPoolSize,
        Instagram instagram,
        Facebook facebook,
        Twitter twitter,
        Linkedin linkedin
) {
    
    /**
     * The four platform records have identical fields, so a new limit has to be added to each
     * record and to each platform's properties.
     */
    public record Instagram(
            int requestsPerHour,
            int requestsPerDay,
            int postsPerHour
    ) {
    }
    
    public record Facebook(
            int requestsPerHour,
            int requestsPerDay,
            int postsPerHour
    ) {
    }
    
    public record Twitter(
            int requestsPerHour,
            int requestsPerDay,
            int postsPerHour
    ) {
    }
    
    public record Linkedin(
            int requestsPerHour,
            int requestsPerDay,
            int postsPerHour
    ) {
    }
}
