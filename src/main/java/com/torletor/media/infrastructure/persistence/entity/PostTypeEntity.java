/*
 * Post formats, each paired with a label string that fromValue resolves back to its constant.
 */
package com.torletor.media.infrastructure.persistence.entity;

import lombok.Getter;

@Getter
public enum PostTypeEntity {
    FEED("FEED"),
    STORY("STORY"),
    REEL("REEL"),
    VIDEO("VIDEO"),
    /**
     * This is the only label that differs from its constant name, so fromValue("CAROUSEL") throws
     * while valueOf("CAROUSEL") works.
     */
    CAROUSEL("CARROSSEL"),
    LIVE("LIVE");

    private final String value;

    PostTypeEntity(String value) {
        this.value = value;
    }

    public static PostTypeEntity fromValue(String value) {
        for (PostTypeEntity type : PostTypeEntity.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown post type: " + value);
    }
}
