/*
 * Registers InteractionRecordDomainService as a Spring bean, building it directly from the
 * InteractionRecordRepository bean that Spring injects as the method parameter.
 */
package com.torletor.media.infrastructure.config;

import com.torletor.media.domain.interactionrecord.repository.InteractionRecordRepository;
import com.torletor.media.domain.interactionrecord.service.InteractionRecordDomainService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InteractionRecordConfiguration {

    /**
     * Spring resolves the parameter by type, so context startup fails if no matching
     * InteractionRecordRepository bean can be found.
     */
    @Bean
    public InteractionRecordDomainService interactionRecordDomainService(InteractionRecordRepository interactionRecordRepository) {
        return new InteractionRecordDomainService(interactionRecordRepository);
    }

}
