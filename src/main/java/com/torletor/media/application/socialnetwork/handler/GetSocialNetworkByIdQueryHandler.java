/*
 * Looks up one social network by id and maps it to a response DTO, returning an empty Optional to
 * the caller when no record has that id.
 */
package com.torletor.media.application.socialnetwork.handler;

import com.torletor.media.application.socialnetwork.dto.SocialNetworkResponseDto;
import com.torletor.media.application.socialnetwork.query.GetSocialNetworkByIdQuery;
import com.torletor.media.domain.socialnetwork.aggregate.SocialNetwork;
import com.torletor.media.domain.socialnetwork.repository.SocialNetworkRepository;

import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GetSocialNetworkByIdQueryHandler {
    
    private final SocialNetworkRepository socialNetworkRepository;
    
    public GetSocialNetworkByIdQueryHandler(SocialNetworkRepository socialNetworkRepository) {
        this.socialNetworkRepository = socialNetworkRepository;
    }
    
    /**
     * Runs in a read-only transaction. A missing id yields Optional.empty() instead of the
     * BusinessRuleViolationException that the update handler throws in the same case.
     */
    @Transactional(readOnly = true)
    public Optional<SocialNetworkResponseDto> handle(GetSocialNetworkByIdQuery query) {
        // Optional.map calls mapToDto only when findById found a record, so the mapper never
        // receives a missing aggregate.
        return socialNetworkRepository.findById(query.socialNetworkId())
            .map(this::mapToDto);
    }
    
    /**
     * Uses the same field mapping as the other handlers: name and description come from the
     * platform type, and the id is the string form of the identifier's value.
     */
    private SocialNetworkResponseDto mapToDto(SocialNetwork socialNetwork) {
        return SocialNetworkResponseDto.builder()
            .id(socialNetwork.getId().value().toString())
            .name(socialNetwork.getPlatformType().getCode())
            .displayName(socialNetwork.getDisplayName())
            .description(socialNetwork.getPlatformType().getDisplayName())
            .baseUrl(socialNetwork.getBaseUrl())
            .apiVersion("v1") // Default value
            .active(socialNetwork.isActive())
            .supportsPosting(socialNetwork.getCapabilities().supportsPosts())
            .supportsScheduling(false) // Default value
            .supportsAnalytics(false)  // Default value
            .maxPostLength(socialNetwork.getCapabilities().characterLimitPost())
            .supportedMediaTypes(socialNetwork.getCapabilities().supportedMediaFormats())
            .authConfig(Map.of()) // Default empty map
            .apiLimits(Map.of()) // Default empty map
            .createdAt(socialNetwork.getCreatedAt())
            .updatedAt(socialNetwork.getUpdatedAt())
            .build();
    }
}
