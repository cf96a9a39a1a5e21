/*
 * Applies an update to an existing social network: handle loads the aggregate by id, switches its
 * activation status when the command gives one, saves it and maps the result to a response DTO. Of
 * the command's optional fields, only active is applied here.
 */
package com.torletor.media.application.socialnetwork.handler;

import com.torletor.media.application.socialnetwork.command.UpdateSocialNetworkCommand;
import com.torletor.media.application.socialnetwork.dto.SocialNetworkResponseDto;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.socialnetwork.aggregate.SocialNetwork;
import com.torletor.media.domain.socialnetwork.repository.SocialNetworkRepository;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UpdateSocialNetworkCommandHandler {
    
    private final SocialNetworkRepository socialNetworkRepository;
    
    public UpdateSocialNetworkCommandHandler(SocialNetworkRepository socialNetworkRepository) {
        this.socialNetworkRepository = socialNetworkRepository;
    }
    
    /**
     * An unknown id throws BusinessRuleViolationException with the id in the message before any
     * save. When active is null, the aggregate is still saved and returned with its state
     * unchanged.
     */
    public SocialNetworkResponseDto handle(UpdateSocialNetworkCommand command) {
        // Find existing social network
        SocialNetwork socialNetwork = socialNetworkRepository.findById(command.socialNetworkId())
            .orElseThrow(() -> new BusinessRuleViolationException(
                "Social network not found with ID: " + command.socialNetworkId()));
        
        // Apply the activation status if one was given
        if (command.active() != null) {
            // Unboxing cannot meet null here because the null case was excluded just above; true
            // calls activate and false calls deactivate.
            if (command.active()) {
                socialNetwork.activate();
            } else {
                socialNetwork.deactivate();
            }
        }
        
        // Save updated social network
        SocialNetwork updatedSocialNetwork = socialNetworkRepository.save(socialNetwork);
        
        // Maps the instance returned by save, so the DTO shows the repository's view after the
        // change.
        return mapToDto(updatedSocialNetwork);
    }
    
    /**
     * Uses the same mapping as the create and query handlers, so an update returns the same DTO
     * shape as a lookup.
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
