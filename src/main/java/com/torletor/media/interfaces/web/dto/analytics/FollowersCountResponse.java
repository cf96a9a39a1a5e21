package com.torletor.media.interfaces.web.dto.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response para contagem de seguidores por lista
 */
public record FollowersCountResponse(
    @JsonProperty("conta") String account,
    @JsonProperty("lista") String list,
    @JsonProperty("total_seguidores_lista") Integer totalFollowersList,
    @JsonProperty("total_seguidores_real") String realFollowersTotal,
    @JsonProperty("seguidores_armazenados") Integer storedFollowers
) {}
