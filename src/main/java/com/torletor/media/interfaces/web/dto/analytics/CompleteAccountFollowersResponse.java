package com.torletor.media.interfaces.web.dto.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response para análise completa de seguidores de uma conta
 */
public record CompleteAccountFollowersResponse(
    @JsonProperty("conta_instagram") String instagramAccount,
    @JsonProperty("nome_conta") String accountName,
    @JsonProperty("total_seguidores_reais") String realFollowersTotal,
    @JsonProperty("nome_lista") String listName,
    @JsonProperty("total_na_lista") Integer totalInList,
    @JsonProperty("username_seguidor") String followerUsername
) {}
