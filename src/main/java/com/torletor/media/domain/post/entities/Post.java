/*
 * Holds one company's social post as a JPA entity in the core_business.posts table, and moves it
 * through a publishing workflow driven by postStatus. create builds a DRAFT post. When
 * approvalRequired is set, submitForApproval, approve and reject form the approval loop, and
 * schedule accepts only an APPROVED post. startPublishing checks canBePublished before moving to
 * PUBLISHING, and markAsPublished or markAsFailed records the outcome. The approver, approval time
 * and rejection reason are set and cleared together, so only the latest decision is kept.
 * Analytics totals are overwritten as a set, and the rate methods derive percentages from them.
 */
package com.torletor.media.domain.post.entities;

import com.torletor.media.domain.company.valueobjects.CompanyId;
import com.torletor.media.domain.post.valueobjects.PostContent;
import com.torletor.media.domain.post.valueobjects.PostId;
import com.torletor.media.domain.shared.entities.BaseEntity;
import com.torletor.media.domain.shared.valueobjects.Text;
import com.torletor.media.domain.user.valueobjects.UserId;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok supplies the no-arg constructor JPA needs and accessors for fields that have no
 * hand-written ones; create is the factory that fills every required column.
 */
@Entity
@Table(name = "posts", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class Post extends BaseEntity {

    /**
     * Filled once from a new PostId in create; the column is not updatable, so later writes to
     * this field never reach the database.
     */
    @Column(name = "post_uuid", nullable = false, unique = true, updatable = false)
    private String postUuid;

    /**
     * Kept as a raw Long; getCompanyId wraps it into a CompanyId through its string form.
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "created_by_user_id", nullable = false)
    private Long createdByUserId;

    /**
     * Text embeds a field named value, and the override maps that field to a 255-character title
     * column; a null Text leaves the column null.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "value", column = @Column(name = "title", length = 255))
    })
    private Text title;

    @Embedded
    private PostContent content;

    @Column(name = "post_type", nullable = false, length = 20)
    @Enumerated(EnumType.STRING)
    private PostType postType;

    /**
     * Defaults to DRAFT, so rows built through the no-arg constructor also satisfy the non-null
     * column. Values are stored by enum name, so renaming a constant breaks existing rows.
     */
    @Column(name = "post_status", nullable = false, length = 20)
    @Enumerated(EnumType.STRING)
    private PostStatus postStatus = PostStatus.DRAFT;

    /**
     * Set only by schedule and cleared by cancel; isReadyToPublish compares it against the current
     * time.
     */
    @Column(name = "scheduled_for")
    private Instant scheduledFor;

    /**
     * Written only by markAsPublished.
     */
    @Column(name = "published_at")
    private Instant publishedAt;

    // Media
    @Column(name = "media_urls", length = 2000)
    private String mediaUrls; // Comma-separated URLs

    @Column(name = "media_type", length = 20)
    @Enumerated(EnumType.STRING)
    private MediaType mediaType;

    @Column(name = "link_url", length = 500)
    private String linkUrl;

    @Column(name = "link_title", length = 255)
    private String linkTitle;

    @Column(name = "link_description", length = 500)
    private String linkDescription;

    @Column(name = "link_image_url", length = 500)
    private String linkImageUrl;

    // Campaign relationship
    @Column(name = "campaign_id")
    private Long campaignId;

    // Approval workflow
    @Column(name = "approval_required", nullable = false)
    private Boolean approvalRequired = false;

    /**
     * Set by approve; cleared by reject, submitForApproval and any content update that resets the
     * workflow.
     */
    @Column(name = "approved_by_user_id")
    private Long approvedByUserId;

    @Column(name = "approved_at")
    private Instant approvedAt;

    /**
     * Non-null only after reject; approve, submitForApproval and a workflow reset clear it again.
     */
    @Column(name = "rejection_reason", length = 500)
    private String rejectionReason;

    // Publishing settings
    @Column(name = "auto_publish", nullable = false)
    private Boolean autoPublish = true;

    /**
     * setPriority enforces the 1–10 range, and the default of 5 falls inside it.
     */
    @Column(name = "priority", nullable = false)
    private Integer priority = 5; // 1-10 scale

    // Tags and metadata
    @Column(name = "tags", length = 1000)
    private String tags;

    @Column(name = "notes", length = 2000)
    private String notes;

    // Analytics preferences
    @Column(name = "analytics_enabled", nullable = false)
    private Boolean analyticsEnabled = true;

    @Column(name = "comment_enabled", nullable = false)
    private Boolean commentEnabled = true;

    // Boost and paid promotion
    @Column(name = "boost_eligible", nullable = false)
    private Boolean boostEligible = false;

    /**
     * configureBoost stores this without any range check.
     */
    @Column(name = "boost_budget")
    private Double boostBudget;

    @Column(name = "boost_duration_days")
    private Integer boostDurationDays;

    @Column(name = "target_audience", length = 1000)
    private String targetAudience;

    @Column(name = "geo_targeting", length = 500)
    private String geoTargeting;

    @Column(name = "age_targeting", length = 100)
    private String ageTargeting;

    // Performance metrics (aggregated)
    @Column(name = "total_reach")
    private Long totalReach = 0L;

    /**
     * All seven totals are replaced together by updateAnalytics; impressions is the denominator
     * for both rate methods.
     */
    @Column(name = "total_impressions")
    private Long totalImpressions = 0L;

    @Column(name = "total_engagements")
    private Long totalEngagements = 0L;

    @Column(name = "total_clicks")
    private Long totalClicks = 0L;

    @Column(name = "total_shares")
    private Long totalShares = 0L;

    @Column(name = "total_comments")
    private Long totalComments = 0L;

    @Column(name = "total_likes")
    private Long totalLikes = 0L;

    // Factory method
    public static Post create(Long companyId, Long createdByUserId, String title,
                              String content, PostType postType, Boolean approvalRequired) {
        Post post = new Post();
        // Each call generates a fresh PostId and stores its string form; getPostId parses the
        // string back.
        post.postUuid = PostId.newPostId().getStringValue();
        post.companyId = Objects.requireNonNull(companyId, "Company ID cannot be null");
        post.createdByUserId = Objects.requireNonNull(createdByUserId, "Created by user ID cannot be null");
        // A null title stays null, and getDisplayTitle then falls back to a content preview.
        post.title = title != null ? Text.shortText(title) : null;
        post.content = PostContent.of(content);
        post.postType = Objects.requireNonNull(postType, "Post type cannot be null");
        // A null flag becomes false, so the non-null approval_required column is always filled.
        post.approvalRequired = approvalRequired != null ? approvalRequired : false;
        post.postStatus = PostStatus.DRAFT;
        return post;
    }

    // Domain methods
    public PostId getPostId() {
        // Builds a new PostId from the stored string on every call.
        return PostId.of(this.postUuid);
    }

    public CompanyId getCompanyId() {
        // The Long goes through String.valueOf because CompanyId is built from a string here.
        return CompanyId.of(String.valueOf(this.companyId));
    }

    public UserId getCreatedByUserId() {
        return UserId.of(String.valueOf(this.createdByUserId));
    }

    /**
     * Replaces title, content and type, then may roll the approval workflow back. If postType is
     * null, the exception is thrown after title and content have already been replaced.
     */
    public void updateContent(String title, String content, PostType postType) {
        this.title = title != null ? Text.shortText(title) : null;
        this.content = PostContent.of(content);
        this.postType = Objects.requireNonNull(postType, "Post type cannot be null");

        // Reset approval status after a content update
        if (this.postStatus == PostStatus.APPROVED || this.postStatus == PostStatus.REJECTED
                || (this.postStatus == PostStatus.SCHEDULED && this.approvalRequired)) {
            // Example: an APPROVED post with approvalRequired goes back to PENDING_APPROVAL, and
            // its approver, time and reason are cleared. A SCHEDULED post without approval keeps
            // its status and time, and DRAFT or PUBLISHED posts are left untouched.
            this.postStatus = this.approvalRequired ? PostStatus.PENDING_APPROVAL : PostStatus.DRAFT;
            this.approvedByUserId = null;
            this.approvedAt = null;
            this.rejectionReason = null;
        }
    }

    /**
     * Stores the comma-joined string as given; getMediaUrlsArray splits it later.
     */
    public void updateMedia(String mediaUrls, MediaType mediaType) {
        this.mediaUrls = mediaUrls;
        this.mediaType = mediaType;
    }

    /**
     * Overwrites all four link fields, so passing nulls clears them.
     */
    public void updateLink(String linkUrl, String linkTitle,
                           String linkDescription, String linkImageUrl) {
        this.linkUrl = linkUrl;
        this.linkTitle = linkTitle;
        this.linkDescription = linkDescription;
        this.linkImageUrl = linkImageUrl;
    }

    public void schedule(Instant scheduledFor) {
        // A null time throws NullPointerException here; a time equal to now passes, because only
        // strictly earlier times are refused.
        if (scheduledFor.isBefore(Instant.now())) {
            throw new IllegalArgumentException("Cannot schedule post in the past");
        }

        // For approval-required posts this also blocks rescheduling: once scheduled, the status is
        // SCHEDULED rather than APPROVED, so a second call throws. Otherwise the current status is
        // not checked.
        if (this.approvalRequired && this.postStatus != PostStatus.APPROVED) {
            throw new IllegalStateException("Post must be approved before scheduling");
        }

        this.scheduledFor = scheduledFor;
        this.postStatus = PostStatus.SCHEDULED;
    }

    public void submitForApproval() {
        if (!this.approvalRequired) {
            throw new IllegalStateException("Post does not require approval");
        }

        // Any earlier decision is wiped so that approve or reject starts fresh; this can be called
        // from any status.
        this.postStatus = PostStatus.PENDING_APPROVAL;
        this.approvedByUserId = null;
        this.approvedAt = null;
        this.rejectionReason = null;
    }

    public void approve(Long approvedByUserId) {
        if (!this.approvalRequired) {
            throw new IllegalStateException("Post does not require approval");
        }

        // Only PENDING_APPROVAL is accepted, so approving twice in a row throws on the second
        // call.
        if (this.postStatus != PostStatus.PENDING_APPROVAL) {
            throw new IllegalStateException("Post is not pending approval");
        }

        this.postStatus = PostStatus.APPROVED;
        // The approver id is stored without a null check.
        this.approvedByUserId = approvedByUserId;
        this.approvedAt = Instant.now();
        this.rejectionReason = null;
    }

    public void reject(String rejectionReason) {
        if (!this.approvalRequired) {
            throw new IllegalStateException("Post does not require approval");
        }

        if (this.postStatus != PostStatus.PENDING_APPROVAL) {
            throw new IllegalStateException("Post is not pending approval");
        }

        this.postStatus = PostStatus.REJECTED;
        // A reason is mandatory, and any earlier approval is cleared so that both decision fields
        // never coexist.
        this.rejectionReason = Objects.requireNonNull(rejectionReason, "Rejection reason cannot be null");
        this.approvedByUserId = null;
        this.approvedAt = null;
    }

    /**
     * Intended to be followed by markAsPublished or markAsFailed to close the PUBLISHING state.
     */
    public void startPublishing() {
        if (!canBePublished()) {
            throw new IllegalStateException("Post cannot be published in current state");
        }

        this.postStatus = PostStatus.PUBLISHING;
    }

    /**
     * Applies no status check; publishedAt takes the current time on each call.
     */
    public void markAsPublished() {
        this.postStatus = PostStatus.PUBLISHED;
        this.publishedAt = Instant.now();
    }

    /**
     * Leaves scheduledFor and publishedAt as they were.
     */
    public void markAsFailed() {
        this.postStatus = PostStatus.FAILED;
    }

    public void cancel() {
        if (this.postStatus != PostStatus.SCHEDULED) {
            throw new IllegalStateException("Only scheduled posts can be cancelled");
        }

        this.postStatus = PostStatus.CANCELLED;
        // Clearing the time makes isReadyToPublish false even if the status is changed again
        // later.
        this.scheduledFor = null;
    }

    /**
     * Example: DRAFT without approval gives true, while DRAFT with approvalRequired gives false
     * until approved. PENDING_APPROVAL, REJECTED, PUBLISHING, PUBLISHED, FAILED and CANCELLED all
     * give false.
     */
    public boolean canBePublished() {
        return (this.postStatus == PostStatus.DRAFT && !this.approvalRequired) ||
                this.postStatus == PostStatus.APPROVED ||
                this.postStatus == PostStatus.SCHEDULED;
    }

    public boolean isPublished() {
        return this.postStatus == PostStatus.PUBLISHED;
    }

    public boolean isScheduled() {
        return this.postStatus == PostStatus.SCHEDULED;
    }

    public boolean isReadyToPublish() {
        // True only for a SCHEDULED post whose time is strictly in the past; a post scheduled for
        // exactly now waits.
        return isScheduled() && this.scheduledFor != null &&
                this.scheduledFor.isBefore(Instant.now());
    }

    public void updateAnalytics(Long reach, Long impressions, Long engagements,
                                Long clicks, Long shares, Long comments, Long likes) {
        // Each total is replaced, not added to, and a null argument resets that total to 0.
        this.totalReach = reach != null ? reach : 0L;
        this.totalImpressions = impressions != null ? impressions : 0L;
        this.totalEngagements = engagements != null ? engagements : 0L;
        this.totalClicks = clicks != null ? clicks : 0L;
        this.totalShares = shares != null ? shares : 0L;
        this.totalComments = comments != null ? comments : 0L;
        this.totalLikes = likes != null ? likes : 0L;
    }

    public void configureBoost(Double budget, Integer durationDays,
                               String targetAudience, String geoTargeting, String ageTargeting) {
        // Marks the post boost-eligible on every call; nothing in this class sets it back to
        // false.
        this.boostEligible = true;
        this.boostBudget = budget;
        this.boostDurationDays = durationDays;
        this.targetAudience = targetAudience;
        this.geoTargeting = geoTargeting;
        this.ageTargeting = ageTargeting;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPriority(Integer priority) {
        // A null priority fails with NullPointerException when it is unboxed for the comparison.
        if (priority < 1 || priority > 10) {
            throw new IllegalArgumentException("Priority must be between 1 and 10");
        }
        this.priority = priority;
    }

    public String getDisplayTitle() {
        if (this.title != null && !this.title.getValue().isEmpty()) {
            return this.title.getValue();
        }
        // Used when the title is absent or empty; the preview is capped at 50 characters by
        // PostContent.
        return this.content.getPreview(50);
    }

    public String[] getMediaUrlsArray() {
        // String.split drops trailing empty strings, so "a,b," gives two entries, while an empty
        // string gives one empty entry. Spaces around URLs are kept.
        return this.mediaUrls != null ? this.mediaUrls.split(",") : new String[0];
    }

    public double getEngagementRate() {
        // Zero impressions return 0.0 to avoid dividing by zero.
        if (this.totalImpressions == 0) {
            return 0.0;
        }
        // Example: 25 engagements over 200 impressions gives 0.125 × 100 = 12.5.
        return ((double) this.totalEngagements / this.totalImpressions) * 100.0;
    }

    public double getClickThroughRate() {
        if (this.totalImpressions == 0) {
            return 0.0;
        }
        // Example: 3 clicks over 150 impressions gives 0.02 × 100 = 2.0.
        return ((double) this.totalClicks / this.totalImpressions) * 100.0;
    }

    // Getter methods for external access
    public String getPostUuid() {
        return this.postUuid;
    }

    public String getTitle() {
        // Unwraps the embedded Text, so callers see a plain string or null.
        return this.title != null ? this.title.getValue() : null;
    }

    public String getContent() {
        // Relies on PostContent.toString to produce the text.
        return this.content != null ? this.content.toString() : null;
    }

    public PostType getPostType() {
        return this.postType;
    }

    public PostStatus getPostStatus() {
        return this.postStatus;
    }

    public Boolean getApprovalRequired() {
        return this.approvalRequired;
    }

    public LocalDateTime getScheduledFor() {
        // Converts using the JVM's default zone, so the result depends on the server's zone
        // setting; getScheduledForInstant returns the raw instant instead.
        return this.scheduledFor != null ? LocalDateTime.ofInstant(this.scheduledFor, ZoneId.systemDefault()) : null;
    }

    public Instant getScheduledForInstant() {
        return this.scheduledFor;
    }

    // Setter methods for external access
    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public void setAutoPublish(Boolean autoPublish) {
        this.autoPublish = autoPublish;
    }

    @Override
    public String toString() {
        // getId and isActive come from BaseEntity; the title shown is the display title, so a post
        // without a title shows its content preview.
        return String.format("Post{id=%s, uuid='%s', title='%s', status=%s, type=%s, active=%s}",
                getId(), postUuid, getDisplayTitle(), postStatus, postType, isActive());
    }

    // Enums
    public enum PostType {
        /**
         * Stored by name in the 20-character post_type column; the descriptions are labels only.
         */
        TEXT("Text post"),
        IMAGE("Image post"),
        VIDEO("Video post"),
        LINK("Link post"),
        POLL("Poll post"),
        STORY("Story post"),
        CAROUSEL("Carousel post"),
        REEL("Reel/Short video");

        private final String description;

        PostType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum PostStatus {
        /**
         * Transitions between these values are enforced only by the workflow methods above.
         */
        DRAFT("Draft - not published"),
        SCHEDULED("Scheduled for publishing"),
        PENDING_APPROVAL("Pending approval"),
        APPROVED("Approved for publishing"),
        REJECTED("Rejected by approver"),
        PUBLISHING("Currently being published"),
        PUBLISHED("Successfully published"),
        FAILED("Publishing failed"),
        CANCELLED("Cancelled by user");

        private final String description;

        PostStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum MediaType {
        /**
         * Stored by name in the media_type column; updateMedia accepts any of these, or null.
         */
        NONE("No media"),
        IMAGE("Images"),
        VIDEO("Videos"),
        GIF("GIF animation"),
        AUDIO("Audio files"),
        DOCUMENT("Documents");

        private final String description;

        MediaType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
