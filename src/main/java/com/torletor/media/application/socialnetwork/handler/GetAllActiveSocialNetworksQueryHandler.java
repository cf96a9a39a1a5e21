/*
 * Lists every social network the repository reports as active, turning each aggregate into a
 * response DTO with the same mapping the other handlers use.
 */
package com.torletor.media.application.socialnetwork.handler;

import com.torletor.media.application.socialnetwork.dto.SocialNetworkResponseDto;
import com.torletor.media.application.socialnetwork.query.GetAllActiveSocialNetworksQuery;
import com.torletor.media.domain.socialnetwork.aggregate.SocialNetwork;
import com.torletor.media.domain.socialnetwork.repository.SocialNetworkRepository;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GetAllActiveSocialNetworksQueryHandler {
    
    private final SocialNetworkRepository socialNetworkRepository;
    
    public GetAllActiveSocialNetworksQueryHandler(SocialNetworkRepository socialNetworkRepository) {
        this.socialNetworkRepository = socialNetworkRepository;
    }
    
    /**
     * readOnly = true tells the transaction manager that this call writes nothing.
     */
    @Transactional(readOnly = true)
    public List<SocialNetworkResponseDto> handle(GetAllActiveSocialNetworksQuery query) {
        // The result keeps the order in which findAllActive returns records, and no active records
        // give an empty list rather than null.
        return socialNetworkRepository.findAllActive().stream()
            .map(this::mapToDto)
            .collect(Collectors.toList());
    }
    
    /**
     * Builds the DTO from the aggregate's platform type, display name, base URL, status,
     * capabilities and timestamps. apiVersion, scheduling, analytics and the two maps are fixed
     * values and are not read from the aggregate.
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
