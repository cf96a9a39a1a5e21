package com.torletor.media.infrastructure.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Configuration;

/**
 * JPA configuration that scans the persistence package for entities.
 */
@Configuration
@EntityScan(basePackages = {
    "com.torletor.media.infrastructure.persistence"
})
public class SocialAccountJpaConfig {
    // This class exists to explicitly configure entity scanning
}
