/*
 * Maps a post row of core_business.posts with its ordered media list and its target accounts. The
 * target accounts exist both as a collection table and as an array column, and a lifecycle
 * callback keeps the second in step with the first. The engagement counters and the pin flag start
 * at zero or false on a new entity.
 */
package com.torletor.media.infrastructure.persistence.entity;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "posts", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class PostEntity {

    /**
     * Generated by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "author_id", nullable = false)
    private Long authorId;

    @Column(name = "category_id")
    private Long categoryId;

    @Column(name = "content_text", columnDefinition = "TEXT")
    private String contentText;

    @Enumerated(EnumType.STRING)
    @Column(name = "post_type", nullable = false, length = 20)
    private PostTypeEntity postType;

    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    private PostStatusEntity status;

    /**
     * OrderColumn stores each media id's list index in position, so the order the list was given
     * in survives a reload. The same media id may appear twice.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "post_media_ids", schema = "core_business", joinColumns = @JoinColumn(name = "post_id"))
    @OrderColumn(name = "position")
    @Column(name = "media_id")
    private List<Long> mediaIds = new ArrayList<>();

    /**
     * A set, so repeated account ids collapse to one row, and its iteration order is undefined.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "post_target_social_accounts", schema = "core_business",
            joinColumns = @JoinColumn(name = "post_id"))
    @Column(name = "social_account_id")
    private Set<Long> targetSocialAccountIds = new HashSet<>();

    /**
     * The same target accounts as a bigint[] column, which the native SQL of the analytics reads;
     * set from targetSocialAccountIds on every write.
     */
    @JdbcTypeCode(SqlTypes.ARRAY)
    @Column(name = "target_social_accounts", columnDefinition = "bigint[]")
    private Long[] targetSocialAccounts;

    @Column(name = "scheduled_for")
    private LocalDateTime scheduledFor;

    @Column(name = "published_at")
    private LocalDateTime publishedAt;

    @Column(name = "created_at", nullable = false)
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    @Column(name = "tags", length = 500)
    private String tags;

    @Column(name = "is_pinned", nullable = false)
    private Boolean isPinned = false;

    /**
     * The counters default to 0L so the non-null columns are filled for a new post.
     */
    @Column(name = "view_count", nullable = false)
    private Long viewCount = 0L;

    @Column(name = "like_count", nullable = false)
    private Long likeCount = 0L;

    @Column(name = "share_count", nullable = false)
    private Long shareCount = 0L;

    @Column(name = "comment_count", nullable = false)
    private Long commentCount = 0L;

    /**
     * Runs before insert and before update, rebuilding the array from the set each time. The set
     * {3, 7} becomes a two-element array in the set's iteration order, and an empty set gives an
     * empty array.
     */
    @PrePersist
    @PreUpdate
    void copyTargetSocialAccounts() {
        targetSocialAccounts = targetSocialAccountIds.toArray(Long[]::new);
    }
}
