package com.torletor.media.interfaces.web.dto.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response para seguidores por lista
 */
public record FollowersByListResponse(
    @JsonProperty("lista_nome") String listName,
    @JsonProperty("descricao") String description,
    @JsonProperty("username_seguidor") String followerUsername,
    @JsonProperty("total_seguidores") Integer totalFollowers
) {}
