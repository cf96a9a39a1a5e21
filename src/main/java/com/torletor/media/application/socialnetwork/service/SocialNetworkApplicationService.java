/*
 * Thin facade that routes each social network use case to its own handler. Commands pass through
 * unchanged, while the two read methods first wrap their arguments in query records. The service
 * holds no state beyond the four injected handlers and adds no logic of its own, so results and
 * exceptions are exactly what the handlers produce.
 */
package com.torletor.media.application.socialnetwork.service;

import com.torletor.media.application.socialnetwork.command.CreateSocialNetworkCommand;
import com.torletor.media.application.socialnetwork.command.UpdateSocialNetworkCommand;
import com.torletor.media.application.socialnetwork.dto.SocialNetworkResponseDto;
import com.torletor.media.application.socialnetwork.handler.CreateSocialNetworkCommandHandler;
import com.torletor.media.application.socialnetwork.handler.GetAllActiveSocialNetworksQueryHandler;
import com.torletor.media.application.socialnetwork.handler.GetSocialNetworkByIdQueryHandler;
import com.torletor.media.application.socialnetwork.handler.UpdateSocialNetworkCommandHandler;
import com.torletor.media.application.socialnetwork.query.GetAllActiveSocialNetworksQuery;
import com.torletor.media.application.socialnetwork.query.GetSocialNetworkByIdQuery;
import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

// Social Network Application Service
@Service
public class SocialNetworkApplicationService {
    
    private final CreateSocialNetworkCommandHandler createSocialNetworkCommandHandler;
    private final UpdateSocialNetworkCommandHandler updateSocialNetworkCommandHandler;
    private final GetSocialNetworkByIdQueryHandler getSocialNetworkByIdQueryHandler;
    private final GetAllActiveSocialNetworksQueryHandler getAllActiveSocialNetworksQueryHandler;
    
    /**
     * This is the only constructor, so Spring injects all four handlers through it, and the final
     * fields cannot change once the service is built.
     */
    public SocialNetworkApplicationService(
            CreateSocialNetworkCommandHandler createSocialNetworkCommandHandler,
            UpdateSocialNetworkCommandHandler updateSocialNetworkCommandHandler,
            GetSocialNetworkByIdQueryHandler getSocialNetworkByIdQueryHandler,
            GetAllActiveSocialNetworksQueryHandler getAllActiveSocialNetworksQueryHandler) {
        this.createSocialNetworkCommandHandler = createSocialNetworkCommandHandler;
        this.updateSocialNetworkCommandHandler = updateSocialNetworkCommandHandler;
        this.getSocialNetworkByIdQueryHandler = getSocialNetworkByIdQueryHandler;
        this.getAllActiveSocialNetworksQueryHandler = getAllActiveSocialNetworksQueryHandler;
    }
    
    public SocialNetworkResponseDto createSocialNetwork(CreateSocialNetworkCommand command) {
        // Nothing is validated here; any exception from the handler reaches the caller unchanged.
        return createSocialNetworkCommandHandler.handle(command);
    }
    
    public SocialNetworkResponseDto updateSocialNetwork(UpdateSocialNetworkCommand command) {
        return updateSocialNetworkCommandHandler.handle(command);
    }
    
    public Optional<SocialNetworkResponseDto> getSocialNetworkById(SocialNetworkId socialNetworkId) {
        // The id goes into a GetSocialNetworkByIdQuery without checks, and an empty Optional from
        // the handler is returned as is, so callers must handle the not-found case.
        return getSocialNetworkByIdQueryHandler.handle(new GetSocialNetworkByIdQuery(socialNetworkId));
    }
    
    public List<SocialNetworkResponseDto> getAllActiveSocialNetworks() {
        // The query record has no components, so a fresh instance per call carries no data and
        // only selects the handler's behaviour.
        return getAllActiveSocialNetworksQueryHandler.handle(new GetAllActiveSocialNetworksQuery());
    }
}
