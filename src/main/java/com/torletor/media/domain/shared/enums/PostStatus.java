package com.torletor.media.domain.shared.enums;

/**
 * Lifecycle state of a post. Each constant carries a label, a description, a final flag and an
 * edit flag.
 */
public enum PostStatus {

    /**
     * The final flag does not mean there are no outgoing transitions: PUBLISHED is final yet may
     * still move to ARCHIVED.
     */
    DRAFT("Draft", "Post is being created or edited", false, true),
    SCHEDULED("Scheduled", "Post is scheduled for future publication", false, true),
    PUBLISHING("Publishing", "Post is currently being published", false, false),
    PUBLISHED("Published", "Post has been successfully published", true, false),
    FAILED("Failed", "Post publication failed", false, true),
    ARCHIVED("Archived", "Post has been archived", true, false);

    private final String displayName;
    private final String description;
    private final boolean isFinal;
    private final boolean canBeEdited;

    PostStatus(String displayName, String description, boolean isFinal, boolean canBeEdited) {
        this.displayName = displayName;
        this.description = description;
        this.isFinal = isFinal;
        this.canBeEdited = canBeEdited;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Check if this is a final status
     */
    public boolean isFinal() {
        return isFinal;
    }

    /**
     * Check if posts in this status can be edited
     */
    public boolean canBeEdited() {
        return canBeEdited;
    }

    /**
     * Check if posts in this status can be published
     */
    public boolean canBePublished() {
        // These switches have no default, so adding a constant without a case here fails to
        // compile.
        return switch (this) {
            case DRAFT, FAILED -> true;
            case SCHEDULED, PUBLISHING, PUBLISHED, ARCHIVED -> false;
        };
    }

    /**
     * Check if posts in this status can be scheduled
     */
    public boolean canBeScheduled() {
        return switch (this) {
            case DRAFT, FAILED -> true;
            case SCHEDULED, PUBLISHING, PUBLISHED, ARCHIVED -> false;
        };
    }

    /**
     * Check if posts in this status can be deleted
     */
    public boolean canBeDeleted() {
        return switch (this) {
            case DRAFT, SCHEDULED, FAILED, ARCHIVED -> true;
            case PUBLISHING, PUBLISHED -> false;
        };
    }

    /**
     * Check if posts in this status can be archived
     */
    public boolean canBeArchived() {
        return switch (this) {
            case PUBLISHED -> true;
            case DRAFT, SCHEDULED, PUBLISHING, FAILED, ARCHIVED -> false;
        };
    }

    /**
     * Check if this status requires user attention
     */
    public boolean needsAttention() {
        return this == FAILED;
    }

    /**
     * Get the possible status transitions from current status
     */
    public PostStatus[] getPossibleTransitions() {
        // A new array is built on each call, so callers may change it without affecting later
        // calls. ARCHIVED returns an empty array and therefore accepts no transition.
        return switch (this) {
            case DRAFT -> new PostStatus[]{SCHEDULED, PUBLISHED, FAILED};
            case SCHEDULED -> new PostStatus[]{DRAFT, PUBLISHING, FAILED};
            case PUBLISHING -> new PostStatus[]{PUBLISHED, FAILED};
            case PUBLISHED -> new PostStatus[]{ARCHIVED};
            case FAILED -> new PostStatus[]{DRAFT, SCHEDULED, PUBLISHED};
            case ARCHIVED -> new PostStatus[]{};
        };
    }

    /**
     * Check if transition to target status is allowed
     */
    public boolean canTransitionTo(PostStatus targetStatus) {
        // Null targets and same-state targets are always rejected, so a status never transitions
        // to itself.
        if (targetStatus == null || targetStatus == this) {
            return false;
        }

        // Linear scan over at most three entries.
        var allowedTransitions = getPossibleTransitions();
        for (PostStatus allowed : allowedTransitions) {
            if (allowed == targetStatus) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get color code for UI representation
     */
    public String getColorCode() {
        // Values are "#RRGGBB" hex strings for the UI.
        return switch (this) {
            case DRAFT -> "#6B7280";      // Gray
            case SCHEDULED -> "#3B82F6";  // Blue
            case PUBLISHING -> "#F59E0B"; // Yellow
            case PUBLISHED -> "#10B981";  // Green
            case FAILED -> "#EF4444";     // Red
            case ARCHIVED -> "#8B5CF6";   // Purple
        };
    }

    /**
     * Get icon name for UI representation
     */
    public String getIconName() {
        return switch (this) {
            case DRAFT -> "draft";
            case SCHEDULED -> "schedule";
            case PUBLISHING -> "publish";
            case PUBLISHED -> "published";
            case FAILED -> "error";
            case ARCHIVED -> "archive";
        };
    }
}
