package com.torletor.media.domain.campaign.service;

import com.torletor.media.domain.campaign.aggregate.Campaign;
import com.torletor.media.domain.campaign.repository.CampaignRepository;
import com.torletor.media.domain.campaign.valueobject.CampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Domain service for Campaign-related business logic that doesn't belong to a single entity.
 * This service contains business rules that require repository data.
 */
@Service
public class CampaignDomainService {

    private final CampaignRepository campaignRepository;

    public CampaignDomainService(CampaignRepository campaignRepository) {
        this.campaignRepository = campaignRepository;
    }

    /**
     * Validates if a campaign can be created for the user.
     * Business rules:
     * - User cannot have more than 50 active campaigns
     * - Campaign name must be unique for the user
     */
    public void validateCampaignCreation(Campaign campaign) {
        // The name check comes before the limit check, so a duplicate name is reported first.
        if (campaignRepository.existsByUserIdAndName(campaign.getUserId(), campaign.getName())) {
            throw new BusinessRuleViolationException("A campaign with this name already exists for the user");
        }

        // Only RUNNING campaigns count toward the limit. WAIT and PAUSED campaigns do not.
        long activeCampaigns = campaignRepository.countByUserIdAndStatus(
                campaign.getUserId(), 
                CampaignInteractionStatus.RUNNING
        );
        
        // The new campaign is not counted yet: with 49 running, creation passes, and with 50 it
        // fails.
        if (activeCampaigns >= 50) {
            throw new BusinessRuleViolationException("User has reached the maximum limit of 50 active campaigns");
        }
    }

    /**
     * Validates if a campaign can be modified.
     * Business rules:
     * - Cannot modify campaign if its current status does not allow it
     * - Cannot change name to an existing one for the user
     */
    public void validateCampaignUpdate(Campaign existingCampaign, String newName) {
        // Check if name is being changed and if the new name already exists
        if (!existingCampaign.getName().equals(newName)) {
            // The name is skipped when it is unchanged, so a campaign never collides with itself.
            // existingCampaign.getName() must be non-null.
            if (campaignRepository.existsByUserIdAndName(existingCampaign.getUserId(), newName)) {
                throw new BusinessRuleViolationException("A campaign with this name already exists for the user");
            }
        }

        // Current status must allow modification
        if (!existingCampaign.canBeModified()) {
            // This is reached only after the name check, so a duplicate name is reported even when
            // the status also forbids changes.
            throw new BusinessRuleViolationException(
                "Campaign cannot be modified in current status: " + existingCampaign.getStatusInteration()
            );
        }
    }

    /**
     * Validates if a campaign can be deleted.
     * Business rules:
     * - Cannot delete active campaigns (must be stopped first)
     */
    public void validateCampaignDeletion(Campaign campaign) {
        if (campaign.isActive()) {
            throw new BusinessRuleViolationException("Cannot delete an active campaign. Please stop it first.");
        }
    }

    /**
     * Gets campaigns that should be automatically started based on their schedule.
     */
    public List<Campaign> getCampaignsToAutoStart() {
        // Local time with no zone. The repository compares schedules against this instant.
        LocalDateTime now = LocalDateTime.now();
        return campaignRepository.findCampaignsToStart(now);
    }

    /**
     * Gets campaigns that should be automatically stopped based on their schedule.
     */
    public List<Campaign> getCampaignsToAutoStop() {
        LocalDateTime now = LocalDateTime.now();
        return campaignRepository.findCampaignsToStop(now);
    }

    /**
     * Gets campaign statistics for a user.
     */
    public CampaignStatistics getCampaignStatistics(UserId userId) {
        // Six separate queries, so the counts may disagree if campaigns change between calls.
        // Other statuses are not broken out, so the parts need not sum to the total.
        long totalCampaigns = campaignRepository.countByUserId(userId);
        long activeCampaigns = campaignRepository.countByUserIdAndStatus(userId, CampaignInteractionStatus.RUNNING);
        long waitingCampaigns = campaignRepository.countByUserIdAndStatus(userId, CampaignInteractionStatus.WAIT);
        long pausedCampaigns = campaignRepository.countByUserIdAndStatus(userId, CampaignInteractionStatus.PAUSED);
        long completedCampaigns = campaignRepository.countByUserIdAndStatus(userId, CampaignInteractionStatus.COMPLETED);
        long cancelledCampaigns = campaignRepository.countByUserIdAndStatus(userId, CampaignInteractionStatus.CANCELLED);

        return new CampaignStatistics(totalCampaigns, activeCampaigns, waitingCampaigns, 
                                    pausedCampaigns, completedCampaigns, cancelledCampaigns);
    }

    /**
     * Validates if multiple campaigns can be updated in a bulk operation.
     */
    public void validateBulkStatusChange(List<CampaignId> campaignIds, CampaignInteractionStatus newStatus, UserId userId) {
        // Stops at the first failing campaign without modifying anything. An empty list passes.
        for (CampaignId campaignId : campaignIds) {
            Campaign campaign = campaignRepository.findById(campaignId)
                    .orElseThrow(() -> new BusinessRuleViolationException("Campaign not found: " + campaignId));
            
            // Ownership is checked before the transition, so a foreign campaign is refused
            // regardless of its status.
            if (!campaign.belongsToUser(userId)) {
                throw new BusinessRuleViolationException("User does not have permission to modify this campaign");
            }

            if (!campaign.getStatusInteration().canTransitionTo(newStatus)) {
                throw new BusinessRuleViolationException(
                    String.format("Cannot transition campaign %s from %s to %s", 
                                campaignId, campaign.getStatusInteration(), newStatus)
                );
            }
        }
    }

    /**
     * Statistics about a user's campaigns.
     */
    public record CampaignStatistics(
            long totalCampaigns,
            long activeCampaigns,
            long waitingCampaigns,
            long pausedCampaigns,
            long completedCampaigns,
            long cancelledCampaigns
    ) {
        public double getCompletionRate() {
            // A zero total returns 0.0 instead of dividing by zero. The result is a percentage: 3
            // completed of 12 gives 25.0.
            if (totalCampaigns == 0) return 0.0;
            return (double) completedCampaigns / totalCampaigns * 100.0;
        }

        public double getCancellationRate() {
            // Same guard and scale as the completion rate: 1 cancelled of 4 gives 25.0.
            if (totalCampaigns == 0) return 0.0;
            return (double) cancelledCampaigns / totalCampaigns * 100.0;
        }
    }
}
