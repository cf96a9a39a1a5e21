package com.torletor.media.application.campaign.dto;

import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * A campaign in the answers of /api/v1/campaigns.
 */
public record CampaignDTO(
    Long id,
    String name,
    String description,
    Long userId,
    Long accountNetworkId,
    Long botId,
    Long scriptId,
    Long listId,
    CampaignInteractionType typeInteration,
    CampaignInteractionStatus statusInteration,
    LocalDate dateInteration,
    LocalTime hourInteration,
    String textInteration,
    LocalDate dateStart,
    LocalTime hourStart,
    LocalDate dateEnd,
    LocalTime hourEnd,
    LocalDateTime createdAt,
    LocalDateTime updatedAt,
    Long version
) {
}
