/*
 * Fixed set of campaign kinds, matched by identity and converted to and from text by constant
 * name.
 */
package com.torletor.media.domain.campaign.valueobject;

/**
 * Value Object representing the kind of an automation campaign, after the groups of ActionType.
 */
public enum CampaignType {
    FOLLOW,
    ENGAGEMENT,
    DIRECT_MESSAGE,
    SCRAPING,
    MIXED
}
