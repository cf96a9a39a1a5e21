/*
 * Registers a new social network: handle rejects a duplicate name or platform type, builds
 * capabilities and the aggregate from the command, saves it, and maps the saved aggregate to a
 * response DTO. Both checks run before the aggregate is built, so a duplicate throws
 * BusinessRuleViolationException before anything reaches save. The DTO mapping matches the one in
 * the query and update handlers.
 */
package com.torletor.media.application.socialnetwork.handler;

import com.torletor.media.application.socialnetwork.command.CreateSocialNetworkCommand;
import com.torletor.media.application.socialnetwork.dto.SocialNetworkResponseDto;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.socialnetwork.aggregate.SocialNetwork;
import com.torletor.media.domain.socialnetwork.repository.SocialNetworkRepository;
import com.torletor.media.domain.socialnetwork.valueobject.PlatformCapabilities;
import com.torletor.media.domain.socialnetwork.valueobject.PlatformType;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CreateSocialNetworkCommandHandler {
    
    private final SocialNetworkRepository socialNetworkRepository;
    
    public CreateSocialNetworkCommandHandler(SocialNetworkRepository socialNetworkRepository) {
        this.socialNetworkRepository = socialNetworkRepository;
    }
    
    /**
     * Only supportsPosting, maxPostLength and supportedMediaTypes from the command reach the
     * capabilities; the other capability flags and the second limit are fixed constants. The
     * command's name is used for the duplicate check but is not passed to SocialNetwork.create.
     */
    public SocialNetworkResponseDto handle(CreateSocialNetworkCommand command) {
        // Validate if social network with same name already exists
        validateNameNotExists(command.name());
        
        // Validate if social network with same platform type already exists
        validatePlatformNotExists(command.platformType());
        
        // Create platform capabilities
        PlatformCapabilities capabilities = new PlatformCapabilities(
            command.supportsPosting(),  // supportsPosts
            false,
            true,
            false,
            false,
            false,
            command.maxPostLength(),    // characterLimitPost
            500,
            command.supportedMediaTypes() // supportedMediaFormats
        );
        
        // Create social network aggregate
        SocialNetwork socialNetwork = SocialNetwork.create(
            command.platformType(),
            command.displayName(),
            command.baseUrl(),
            capabilities
        );
        
        // Save social network
        SocialNetwork savedSocialNetwork = socialNetworkRepository.save(socialNetwork);
        
        // Maps the instance returned by save rather than the one built above, so the DTO reflects
        // whatever the repository hands back.
        return mapToDto(savedSocialNetwork);
    }
    
    /**
     * Throws when the repository reports an existing record with this name; the name is passed as
     * given, with no trimming or case change here.
     */
    private void validateNameNotExists(String name) {
        if (socialNetworkRepository.existsByName(name)) {
            throw new BusinessRuleViolationException(
                "Social network with name already exists: " + name);
        }
    }
    
    /**
     * The second uniqueness rule allows at most one social network for each PlatformType.
     */
    private void validatePlatformNotExists(PlatformType platformType) {
        if (socialNetworkRepository.existsByPlatformType(platformType)) {
            throw new BusinessRuleViolationException(
                "Social network with platform type already exists: " + platformType);
        }
    }
    
    /**
     * The DTO name is the platform type's code and its description is the platform type's display
     * name, so both follow platformType rather than the command's name and description. Map.of()
     * gives empty immutable maps.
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
