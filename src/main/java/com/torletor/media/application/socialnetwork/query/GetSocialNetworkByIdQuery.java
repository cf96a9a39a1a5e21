package com.torletor.media.application.socialnetwork.query;

import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;

// Query record for getting social network by ID
public record GetSocialNetworkByIdQuery(SocialNetworkId socialNetworkId) {
}
