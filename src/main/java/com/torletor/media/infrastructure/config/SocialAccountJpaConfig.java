package com.torletor.media.infrastructure.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;

/**
 * JPA configuration that scans the persistence and domain entity packages for entities.
 */
@Configuration
@EntityScan(basePackages = {
    "com.torletor.media.infrastructure.persistence",
    "com.torletor.media.domain.entity"
})
public class SocialAccountJpaConfig {
    // This class exists to explicitly configure entity scanning
}
