package com.torletor.media.application.campaign.dto;

import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.time.LocalDate;
import java.time.LocalTime;

/**
 * Body of POST /api/v1/campaigns; the checks are those of the Campaign aggregate.
 */
public record CreateCampaignDTO(
    @NotBlank @Size(max = 50) String name,
    @Size(max = 255) String description,
    @NotNull Long userId,
    @NotNull Long accountNetworkId,
    @NotNull Long botId,
    Long scriptId,
    Long listId,
    @NotNull CampaignInteractionType typeInteration,
    String textInteration,
    LocalDate dateInteration,
    LocalTime hourInteration,
    LocalDate dateStart,
    LocalTime hourStart,
    LocalDate dateEnd,
    LocalTime hourEnd
) {
}
