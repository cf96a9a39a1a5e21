package com.torletor.media.application.campaign.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.time.LocalDate;
import java.time.LocalTime;

/**
 * Body of PUT /api/v1/campaigns/{id}: every field replaces the stored one.
 */
public record UpdateCampaignDTO(
    @NotBlank @Size(max = 50) String name,
    @Size(max = 255) String description,
    String textInteration,
    Long scriptId,
    Long listId,
    LocalDate dateInteration,
    LocalTime hourInteration,
    LocalDate dateStart,
    LocalTime hourStart,
    LocalDate dateEnd,
    LocalTime hourEnd
) {
}
