/*
 * Lists the lifecycle states of a post with the string stored for each, and answers which actions
 * each state allows. Two constructor flags mark publishable and published states; the remaining
 * checks compare against fixed sets of constants.
 */
package com.torletor.media.domain.content.valueobject;

/**
 * Post status enumeration
 */
public enum PostStatus {
    /**
     * canBePublished is true for SCHEDULED, PUBLISHING and PUBLISHED, while isPublished is true
     * only for PUBLISHED.
     */
    DRAFT("RASCUNHO", false, false),
    SCHEDULED("AGENDADO", true, false),
    PUBLISHING("PUBLICANDO", true, false),
    PUBLISHED("PUBLICADO", true, true),
    ERROR("ERRO", false, false),
    FAILED("FALHA", false, false),
    ARCHIVED("ARQUIVADO", false, false),
    CANCELLED("CANCELADO", false, false);

    private final String dbValue;
    private final boolean canBePublished;
    private final boolean isPublished;

    PostStatus(String dbValue, boolean canBePublished, boolean isPublished) {
        this.dbValue = dbValue;
        this.canBePublished = canBePublished;
        this.isPublished = isPublished;
    }

    public String getDbValue() {
        return dbValue;
    }

    public boolean canBePublished() {
        return canBePublished;
    }

    public boolean isPublished() {
        return isPublished;
    }

    /**
     * FAILED is left out here, so an ERROR post can be edited but a FAILED one cannot.
     */
    public boolean canBeEdited() {
        return this == DRAFT || this == SCHEDULED || this == ERROR;
    }

    public boolean canBeDeleted() {
        return this != PUBLISHING;
    }

    public boolean canBeScheduled() {
        return this == DRAFT;
    }

    public boolean canBeCancelled() {
        return this == SCHEDULED;
    }

    public boolean isInProgress() {
        return this == PUBLISHING;
    }

    public boolean hasError() {
        return this == ERROR;
    }

    /**
     * ARCHIVED is not counted as final, only PUBLISHED and CANCELLED.
     */
    public boolean isFinal() {
        return this == PUBLISHED || this == CANCELLED;
    }

    public boolean isDraft() {
        return this == DRAFT;
    }

    public boolean isScheduled() {
        return this == SCHEDULED;
    }

    /**
     * Covers both FAILED and ERROR, whereas hasError matches ERROR alone.
     */
    public boolean isFailed() {
        return this == FAILED || this == ERROR;
    }

    public boolean isArchived() {
        return this == ARCHIVED;
    }

    /**
     * Matching is exact and case-sensitive; any unmatched value, null included, throws
     * IllegalArgumentException.
     */
    public static PostStatus fromDbValue(String dbValue) {
        for (PostStatus status : values()) {
            if (status.dbValue.equals(dbValue)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown post status: " + dbValue);
    }
}
