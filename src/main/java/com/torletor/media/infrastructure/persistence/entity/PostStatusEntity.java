/*
 * Post lifecycle states, each paired with a Portuguese label that fromValue maps back to its
 * constant.
 */
package com.torletor.media.infrastructure.persistence.entity;

import lombok.Getter;

@Getter
public enum PostStatusEntity {
    DRAFT("RASCUNHO"),
    SCHEDULED("AGENDADO"),
    PUBLISHING("PUBLICANDO"),
    PUBLISHED("PUBLICADO"),
    ERROR("ERRO"),
    FAILED("FALHA"),
    ARCHIVED("ARQUIVADO"),
    CANCELLED("CANCELADO");

    private final String value;

    PostStatusEntity(String value) {
        this.value = value;
    }

    /**
     * Scans the constants for an exact, case-sensitive label match: "PUBLICADO" gives PUBLISHED,
     * while "PUBLISHED" or null finds nothing and throws IllegalArgumentException.
     */
    public static PostStatusEntity fromValue(String value) {
        for (PostStatusEntity status : PostStatusEntity.values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown post status: " + value);
    }
}
