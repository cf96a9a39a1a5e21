/*
 * Immutable wrapper of an execution's Long id, built through of and compared by value.
 */
package com.torletor.media.domain.campaign.valueobject;

import lombok.Value;

/**
 * Value Object representing a campaign execution identifier.
 */
@Value(staticConstructor = "of")
public class CampaignExecutionId {
    Long value;
}
