package com.torletor.media.interfaces.web.dto.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response para contagem total de seguidores por lista
 */
public record TotalFollowersResponse(
    @JsonProperty("conta") String account,
    @JsonProperty("nome_conta") String displayName,
    @JsonProperty("lista") String list,
    @JsonProperty("total_seguidores_lista") Integer totalFollowersList,
    @JsonProperty("total_seguidores_real") String realFollowersTotal,
    @JsonProperty("seguidores_armazenados") Integer storedFollowers,
    @JsonProperty("ultima_atualizacao") String lastUpdate
) {}
