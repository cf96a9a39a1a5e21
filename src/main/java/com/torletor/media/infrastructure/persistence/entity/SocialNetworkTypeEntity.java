/*
 * Seven social networks, from INSTAGRAM to THREADS, as plain constants.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum SocialNetworkTypeEntity {
    INSTAGRAM, FACEBOOK, TWITTER, LINKEDIN, YOUTUBE, TIKTOK, THREADS
}
