package com.torletor.media.application.socialnetwork.query;

// Query record for getting all active social networks
public record GetAllActiveSocialNetworksQuery() {
}
