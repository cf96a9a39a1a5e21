/*
 * Four availability states for a social network, as plain constants.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum SocialNetworkStatusEntity {
    ACTIVE, INACTIVE, DISCONTINUED, MAINTENANCE
}
