/*
 * Links one post to one media item by their raw ids, with a display position and a primary flag.
 * The postId and mediaId fields are the only writable foreign keys. The lazy Post and Media
 * associations reuse the same columns read-only, so setting them alone never changes a stored
 * link. The static factories fill in defaults for null input. The persist and update hooks fill
 * remaining nulls and reject a non-positive position before any row is written.
 */
package com.torletor.media.domain.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.DynamicUpdate;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(
    name = "post_media",
    schema = "core_business",
    uniqueConstraints = {
        @UniqueConstraint(
            name = "chk_post_media_post_media_unique",
            columnNames = {"post_id", "media_id"}
        )
    },
    indexes = {
        @Index(name = "idx_post_media_post_id",        columnList = "post_id"),
        @Index(name = "idx_post_media_media_id",       columnList = "media_id"),
        @Index(name = "idx_post_media_display_order",   columnList = "display_order"),
        @Index(name = "idx_post_media_is_primary",      columnList = "is_primary")
    }
)
@DynamicUpdate
@EntityListeners(AuditingEntityListener.class)
public class PostMedia {

    // ── Primary Key ───────────────────────────────────────────────────────────
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // ── Foreign Keys ──────────────────────────────────────────────────────────

    @Column(name = "post_id", nullable = false)
    private Long postId;

    // Setting the media association does not fill this column, because that join column is marked
    // not insertable and not updatable, so callers must set the id itself.
    @Column(name = "media_id", nullable = false)
    private Long mediaId;

    // ── Business Fields ───────────────────────────────────────────────────────

    @Column(name = "display_order", nullable = false, columnDefinition = "integer default 1")
    private Integer displayOrder = 1;

    // The field initializer covers objects built with the no-args constructor; the column default
    // only affects rows the database inserts without a value.
    @Column(name = "is_primary", nullable = false, columnDefinition = "boolean default false")
    private Boolean isPrimary = false;

    // ── Audit Fields ──────────────────────────────────────────────────────────

    @CreatedDate
    @Column(name = "created_at", nullable = false, updatable = false)
    private LocalDateTime createdAt;

    // ── Relationships ─────────────────────────────────────────────────────────

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "post_id", referencedColumnName = "id",
            insertable = false, updatable = false)
    private Post post;

    // Read-only view of the media row named by mediaId; loaded lazily on first access.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "media_id", referencedColumnName = "id",
            insertable = false, updatable = false)
    private Media media;

    // ── Business Methods ──────────────────────────────────────────────────────

    /**
     * Check if this media is the primary media for its post
     */
    public boolean isPrimaryMedia() {
        // A null flag counts as not primary instead of failing on unboxing.
        return isPrimary != null && isPrimary;
    }

    /**
     * Set this media as primary for the post
     */
    public void setAsPrimary() {
        // Only this link changes; other links of the same post keep their flags, so holding a
        // single primary per post is left to the caller.
        this.isPrimary = true;
    }

    /**
     * Remove primary status
     */
    public void removePrimaryStatus() {
        this.isPrimary = false;
    }

    /**
     * Check if display order is valid (positive number)
     */
    public boolean hasValidDisplayOrder() {
        return displayOrder != null && displayOrder > 0;
    }

    /**
     * Update display order with validation
     */
    public void updateDisplayOrder(Integer newOrder) {
        // For example, 0 or -3 throw and 2 is stored; the old value stays on failure.
        if (newOrder == null || newOrder <= 0) {
            throw new IllegalArgumentException("Display order must be positive");
        }
        this.displayOrder = newOrder;
    }

    /**
     * Check if this post-media relationship is valid
     */
    public boolean isValidRelationship() {
        // Ids 5 and 9 with order 2 give true; the same ids with order 0 give false.
        return postId != null && mediaId != null && hasValidDisplayOrder();
    }

    /**
     * Get relationship description
     */
    public String getRelationshipDescription() {
        // A null id or order is printed as "null" rather than causing an error.
        return String.format("PostMedia[post=%d, media=%d, order=%d, primary=%s]", 
            postId, mediaId, displayOrder, isPrimary);
    }

    /**
     * Check if this media can be set as primary
     */
    public boolean canSetAsPrimary() {
        return isValidRelationship();
    }

    /**
     * Move media up in display order
     */
    public void moveUp() {
        // The position never drops below 1: 3 becomes 2, while 1 stays 1. No neighbouring link is
        // shifted.
        if (displayOrder != null && displayOrder > 1) {
            this.displayOrder = displayOrder - 1;
        }
    }

    /**
     * Move media down in display order
     */
    public void moveDown() {
        // There is no upper bound, so 4 becomes 5 even if no link sits at 5; a null order stays
        // null.
        if (displayOrder != null) {
            this.displayOrder = displayOrder + 1;
        }
    }

    /**
     * Move to first position
     */
    public void moveToFirst() {
        this.displayOrder = 1;
    }

    // ── Static Factory Methods ────────────────────────────────────────────────

    /**
     * Create a new PostMedia relationship
     */
    public static PostMedia create(Long postId, Long mediaId, Integer displayOrder, Boolean isPrimary) {
        PostMedia postMedia = new PostMedia();
        postMedia.setPostId(postId);
        postMedia.setMediaId(mediaId);
        // Only null is replaced here; an order of 0 is kept and is rejected later by prePersist.
        postMedia.setDisplayOrder(displayOrder != null ? displayOrder : 1);
        postMedia.setIsPrimary(isPrimary != null ? isPrimary : false);
        return postMedia;
    }

    /**
     * Create a primary media relationship
     */
    public static PostMedia createPrimary(Long postId, Long mediaId) {
        // A primary link is always placed at position 1.
        return create(postId, mediaId, 1, true);
    }

    /**
     * Create a secondary media relationship
     */
    public static PostMedia createSecondary(Long postId, Long mediaId, Integer displayOrder) {
        return create(postId, mediaId, displayOrder, false);
    }

    // ── Lifecycle Hooks ───────────────────────────────────────────────────────

    @PrePersist
    public void prePersist() {

        // Covers the case where the auditing listener did not set the creation time.
        if (createdAt == null) {
            createdAt = LocalDateTime.now();
        }
        if (displayOrder == null) {
            displayOrder = 1;
        }
        if (isPrimary == null) {
            isPrimary = false;
        }
        // Validation
        if (displayOrder <= 0) {
            // Throwing here stops the insert, so a link with order 0 or below is never saved.
            throw new IllegalStateException("Display order must be positive");
        }

    }

    @PreUpdate
    public void preUpdate() {

        // A null order passes this check, and the non-null column constraint is left to reject it.
        if (displayOrder != null && displayOrder <= 0) {
            throw new IllegalStateException("Display order must be positive");
        }
    }
}
