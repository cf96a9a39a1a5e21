/*
 * Immutable wrapper of a campaign's Long id, built through of and compared by value.
 */
package com.torletor.media.domain.campaign.valueobject;

import lombok.Value;

/**
 * Value Object representing an automation campaign identifier.
 */
@Value(staticConstructor = "of")
public class AutomationCampaignId {
    Long value;
}
