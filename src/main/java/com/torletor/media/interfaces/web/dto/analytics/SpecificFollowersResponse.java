package com.torletor.media.interfaces.web.dto.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response para seguidores específicos
 */
public record SpecificFollowersResponse(
    @JsonProperty("tipo") String type,
    @JsonProperty("username") String username,
    @JsonProperty("posicao") Integer position
) {}
