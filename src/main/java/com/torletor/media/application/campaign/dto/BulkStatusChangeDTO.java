package com.torletor.media.application.campaign.dto;

import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;

import jakarta.validation.constraints.NotNull;

import java.util.List;

/**
 * Body of POST /api/v1/campaigns/bulk-status-change.
 */
public record BulkStatusChangeDTO(
    @NotNull List<Long> campaignIds,
    @NotNull CampaignInteractionStatus newStatus
) {
}
