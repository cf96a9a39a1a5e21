/*
 * Five script categories, from automation to content curation, as plain constants.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum ScriptTypeEntity {
    AUTOMATION, INTERACTION, ANALYTICS, MODERATION, CONTENT_CURATION
}
