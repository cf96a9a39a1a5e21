/*
 * Models a social media post as a mutable entity that carries both a lifecycle status (DRAFT,
 * SCHEDULED, PUBLISHED, FAILED, ARCHIVED, with PUBLISHING also checked) and a separate
 * string-valued approval status. The constructor validates the required fields and sets defaults.
 * Most editing methods first compare the new value with the current one and call validateCanModify
 * only when something would change. They then call markAsModified once per call. Engagement
 * counters feed calculateEngagementRate, which is recomputed whenever a counter changes. Sets and
 * the mentions list are copied on the way in and again in the getters.
 */
package com.torletor.media.domain.content;

import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.PostStatus;
import com.torletor.media.domain.shared.enums.PostType;
import com.torletor.media.domain.shared.enums.SocialPlatform;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Post Entity
 *
 * A Post represents content that will be published to one or more social media platforms.
 */
public class Post extends BaseEntity {

    /**
     * Required and non-null after the public constructor; also one of the fields used by equals
     * and hashCode.
     */
    private UUID companyId;
    private UUID userId;
    private UUID contentCategoryId;
    private PostType postType;
    /**
     * Starts as DRAFT; PUBLISHED and PUBLISHING are the only statuses that make validateCanModify
     * reject edits.
     */
    private PostStatus status;

    // Content fields
    private String content;
    private String caption;
    private String hashtags;
    /**
     * Never holds more than 10 IDs when filled through addMedia; being a Set, duplicate IDs are
     * ignored.
     */
    private Set<UUID> mediaIds; // Asset IDs attached to this post

    // Platform targeting
    private Set<SocialPlatform> targetPlatforms;

    // Scheduling
    private LocalDateTime scheduledAt;
    private LocalDateTime publishedAt;
    private LocalDateTime expiresAt;

    // Promotion
    private boolean isPromoted;
    private String promotionBudget;
    private String targetAudience;

    // Location and links
    private String location;
    private String link;
    private String callToAction;

    // Interaction settings
    private boolean enableComments;
    private boolean enableSharing;

    // Approval workflow
    private String approvalStatus;
    /**
     * Set together with approvedAt by approve and cleared together with it by reject.
     */
    private UUID approvedByUserId;
    private LocalDateTime approvedAt;
    /**
     * Shared by reject and markAsPublishFailed, so it holds either an approval rejection or a
     * publish failure reason, whichever was written last.
     */
    private String rejectionReason;

    // Metadata
    private Integer priority;
    private String campaignId;
    private String notes;

    // Mentions and repost tracking
    private List<String> mentions;
    private String sourceUrl;
    private boolean isRepost;
    private UUID originalPostId;

    // Platform integration data
    private String instagramData;
    private String facebookData;
    private String twitterData;
    private String linkedinData;

    // Analytics data
    private Long totalLikes;
    private Long totalComments;
    private Long totalShares;
    private Long totalViews;
    /**
     * Derived percentage, rounded to two decimals, kept in step with the four counters by
     * updateEngagementMetrics.
     */
    private Double engagementRate;

    /**
     * Leaves every field at its Java default, so the collections and status stay null until
     * something else fills them.
     */
    protected Post() {
        super();
    }

    /**
     * Creates a new Post with required fields
     */
    public Post(UUID companyId, UUID userId, PostType postType, String content, Set<SocialPlatform> targetPlatforms) {
        // The validators run in order and the first failing one throws IllegalArgumentException;
        // content is stored trimmed and the platform set is copied, so later changes to the
        // caller's set do not reach the post.
        super();
        this.companyId = validateCompanyId(companyId);
        this.userId = validateUserId(userId);
        this.postType = validatePostType(postType);
        this.content = validateContent(content);
        this.targetPlatforms = validateTargetPlatforms(targetPlatforms);
        this.status = PostStatus.DRAFT;
        this.mediaIds = new HashSet<>();
        this.mentions = new ArrayList<>();
        this.enableComments = true;
        this.enableSharing = true;
        this.isPromoted = false;
        this.isRepost = false;
        this.priority = 5; // Default priority
        // A new post starts PENDING, which validateCanPublish accepts, so publishNow works without
        // approve ever being called.
        this.approvalStatus = "PENDING";
        this.totalLikes = 0L;
        this.totalComments = 0L;
        this.totalShares = 0L;
        this.totalViews = 0L;
        this.engagementRate = 0.0;
    }

    // Validation methods
    private UUID validateCompanyId(UUID companyId) {
        if (companyId == null) {
            throw new IllegalArgumentException("Company ID cannot be null");
        }
        return companyId;
    }

    private UUID validateUserId(UUID userId) {
        if (userId == null) {
            throw new IllegalArgumentException("User ID cannot be null");
        }
        return userId;
    }

    private PostType validatePostType(PostType postType) {
        if (postType == null) {
            throw new IllegalArgumentException("Post type cannot be null");
        }
        return postType;
    }

    /**
     * The 10,000 limit is checked on the untrimmed input, so 9,998 characters plus three trailing
     * spaces (10,001) are rejected even though the trimmed text would fit.
     */
    private String validateContent(String content) {
        if (content == null || content.trim().isEmpty()) {
            throw new IllegalArgumentException("Post content cannot be null or empty");
        }
        if (content.length() > 10000) {
            throw new IllegalArgumentException("Post content cannot exceed 10,000 characters");
        }
        return content.trim();
    }

    private Set<SocialPlatform> validateTargetPlatforms(Set<SocialPlatform> platforms) {
        if (platforms == null || platforms.isEmpty()) {
            throw new IllegalArgumentException("At least one target platform must be specified");
        }
        // Copies the input so the entity owns its own set.
        return new HashSet<>(platforms);
    }

    // Content management
    public void updateContent(String content, String caption) {
        boolean changed = false;

        if (content != null) {
            String validatedContent = validateContent(content);
            // Compares against the trimmed value, so adding or removing surrounding whitespace
            // alone is not a change.
            if (!this.content.equals(validatedContent)) {
                validateCanModify();
                this.content = validatedContent;
                changed = true;
            }
        }

        if (caption != null) {
            // Like content, the caption limit applies before trimming.
            if (caption.length() > 2200) {
                throw new IllegalArgumentException("Caption cannot exceed 2200 characters");
            }
            String newCaption = caption.trim();
            if (!java.util.Objects.equals(this.caption, newCaption)) {
                validateCanModify();
                // A caption that trims to empty is stored as null.
                this.caption = newCaption.isEmpty() ? null : newCaption;
                changed = true;
            }
        }

        // markAsModified is called once even when both content and caption change.
        if (changed) {
            markAsModified();
        }
    }

    /**
     * Null clears the hashtags. Unlike the caption, a blank string is stored as an empty string
     * rather than null.
     */
    public void updateHashtags(String hashtags) {
        if (hashtags != null && hashtags.length() > 1000) {
            throw new IllegalArgumentException("Hashtags cannot exceed 1000 characters");
        }

        String newHashtags = hashtags != null ? hashtags.trim() : null;
        if (!java.util.Objects.equals(this.hashtags, newHashtags)) {
            validateCanModify();
            this.hashtags = newHashtags;
            markAsModified();
        }
    }

    public void addMedia(UUID mediaId) {
        if (mediaId == null) {
            throw new IllegalArgumentException("Media ID cannot be null");
        }
        // The modify check comes before the size check, so on a published post this throws the
        // modification error regardless of the set's size.
        validateCanModify();
        // The cap is checked before add, so with 10 items even re-adding an ID already present
        // throws.
        if (this.mediaIds.size() >= 10) {
            throw new IllegalStateException("Cannot add more than 10 media items to a post");
        }
        if (this.mediaIds.add(mediaId)) {
            markAsModified();
        }
    }

    /**
     * A null or unknown ID is a no-op and skips the modify check entirely.
     */
    public void removeMedia(UUID mediaId) {
        if (mediaId != null && this.mediaIds.contains(mediaId)) {
            validateCanModify();
            this.mediaIds.remove(mediaId);
            markAsModified();
        }
    }

    public void updateTargetPlatforms(Set<SocialPlatform> platforms) {
        Set<SocialPlatform> validatedPlatforms = validateTargetPlatforms(platforms);
        // Set equality ignores order, so passing the same platforms in a different set is not a
        // change.
        if (!this.targetPlatforms.equals(validatedPlatforms)) {
            validateCanModify();
            this.targetPlatforms = validatedPlatforms;
            markAsModified();
        }
    }

    // Scheduling
    public void schedule(LocalDateTime scheduledAt) {
        if (scheduledAt == null) {
            throw new IllegalArgumentException("Scheduled time cannot be null");
        }
        // The buffer is measured from the call time and the test is strict: at 12:00, 12:04 is
        // rejected and 12:05 is accepted.
        if (scheduledAt.isBefore(LocalDateTime.now().plusMinutes(5))) {
            throw new IllegalArgumentException("Scheduled time must be at least 5 minutes in the future");
        }

        validateCanModify();
        this.scheduledAt = scheduledAt;
        // Since only PUBLISHED and PUBLISHING are blocked, this also reschedules an already
        // scheduled post and moves FAILED or ARCHIVED posts straight to SCHEDULED; approval status
        // is not checked here.
        this.status = PostStatus.SCHEDULED;
        markAsModified();
    }

    /**
     * Refuses only already-published posts and rejected approvals. It works from SCHEDULED,
     * FAILED, ARCHIVED or PUBLISHING and drops any pending schedule.
     */
    public void publishNow() {
        validateCanPublish();
        this.status = PostStatus.PUBLISHED;
        this.publishedAt = LocalDateTime.now();
        this.scheduledAt = null; // Clear scheduled time
        markAsModified();
    }

    /**
     * Performs no checks and, unlike publishNow, leaves scheduledAt in place, so the planned time
     * stays recorded.
     */
    public void markAsPublished() {
        this.status = PostStatus.PUBLISHED;
        this.publishedAt = LocalDateTime.now();
        markAsModified();
    }

    /**
     * No check on status or reason; a null reason simply clears rejectionReason.
     */
    public void markAsPublishFailed(String reason) {
        this.status = PostStatus.FAILED;
        this.rejectionReason = reason;
        markAsModified();
    }

    public void cancel() {
        if (this.status != PostStatus.SCHEDULED) {
            throw new IllegalStateException("Only scheduled posts can be cancelled");
        }

        // Returning to DRAFT and clearing the time makes isScheduled false and
        // getMinutesUntilPublish return null.
        this.status = PostStatus.DRAFT;
        this.scheduledAt = null;
        markAsModified();
    }

    /**
     * Allowed from any status, including PUBLISHED.
     */
    public void archive() {
        this.status = PostStatus.ARCHIVED;
        markAsModified();
    }

    /**
     * Accepts only ARCHIVED posts and always returns them to DRAFT; scheduledAt and publishedAt
     * are kept as they were.
     */
    @Override
    public void restore() {
        if (this.status != PostStatus.ARCHIVED) {
            throw new IllegalStateException("Only archived posts can be restored");
        }

        this.status = PostStatus.DRAFT;
        markAsModified();
    }

    // Approval workflow
    public void submitForApproval() {
        // Resets the status to PENDING without clearing approvedByUserId or approvedAt from an
        // earlier approval.
        validateCanModify();
        this.approvalStatus = "PENDING";
        markAsModified();
    }

    /**
     * Has no status check, so a published or archived post can still be approved; it also clears
     * any earlier rejection or failure reason.
     */
    public void approve(UUID approvedByUserId) {
        if (approvedByUserId == null) {
            throw new IllegalArgumentException("Approver user ID cannot be null");
        }

        this.approvalStatus = "APPROVED";
        this.approvedByUserId = approvedByUserId;
        this.approvedAt = LocalDateTime.now();
        this.rejectionReason = null;
        markAsModified();
    }

    /**
     * Stores the trimmed reason and clears the approver fields, so isApproved and
     * validateCanPublish then reject the post.
     */
    public void reject(String reason) {
        if (reason == null || reason.trim().isEmpty()) {
            throw new IllegalArgumentException("Rejection reason cannot be null or empty");
        }

        this.approvalStatus = "REJECTED";
        this.rejectionReason = reason.trim();
        this.approvedByUserId = null;
        this.approvedAt = null;
        markAsModified();
    }

    // Category and classification
    public void updateCategory(UUID contentCategoryId) {
        // Null is accepted and clears the category.
        if (!java.util.Objects.equals(this.contentCategoryId, contentCategoryId)) {
            validateCanModify();
            this.contentCategoryId = contentCategoryId;
            markAsModified();
        }
    }

    // Settings and options
    public void updateSettings(boolean enableComments, boolean enableSharing,
                             String location, String link, String callToAction) {
        // validateCanModify depends only on the status, which this method never changes, so on a
        // published post it throws at the first differing field before any assignment, and no
        // partial update is left behind.
        boolean changed = false;

        if (this.enableComments != enableComments) {
            validateCanModify();
            this.enableComments = enableComments;
            changed = true;
        }
        if (this.enableSharing != enableSharing) {
            validateCanModify();
            this.enableSharing = enableSharing;
            changed = true;
        }
        if (!java.util.Objects.equals(this.location, location)) {
            validateCanModify();
            this.location = location;
            changed = true;
        }
        if (!java.util.Objects.equals(this.link, link)) {
            validateCanModify();
            this.link = link;
            changed = true;
        }
        if (!java.util.Objects.equals(this.callToAction, callToAction)) {
            validateCanModify();
            this.callToAction = callToAction;
            changed = true;
        }

        if (changed) {
            markAsModified();
        }
    }

    /**
     * Has no validateCanModify call, so promotion settings can change on published or publishing
     * posts; the values are stored without checks.
     */
    public void updatePromotion(boolean isPromoted, String promotionBudget, String targetAudience) {
        boolean changed = false;

        if (this.isPromoted != isPromoted) {
            this.isPromoted = isPromoted;
            changed = true;
        }
        if (!java.util.Objects.equals(this.promotionBudget, promotionBudget)) {
            this.promotionBudget = promotionBudget;
            changed = true;
        }
        if (!java.util.Objects.equals(this.targetAudience, targetAudience)) {
            this.targetAudience = targetAudience;
            changed = true;
        }

        if (changed) {
            markAsModified();
        }
    }

    // Analytics and metrics
    public void updateEngagementMetrics(Long likes, Long comments, Long shares, Long views) {
        boolean changed = false;

        if (likes != null && !likes.equals(this.totalLikes)) {
            this.totalLikes = likes;
            changed = true;
        }
        if (comments != null && !comments.equals(this.totalComments)) {
            this.totalComments = comments;
            changed = true;
        }
        if (shares != null && !shares.equals(this.totalShares)) {
            this.totalShares = shares;
            changed = true;
        }
        if (views != null && !views.equals(this.totalViews)) {
            this.totalViews = views;
            changed = true;
        }

        if (changed) {
            // The rate is recomputed only when some counter actually changed.
            this.engagementRate = calculateEngagementRate();
            markAsModified();
        }
    }

    /**
     * Example: 4 likes, 2 comments and 1 share over 300 views gives 7 / 300 * 100 = 2.333…, and
     * rounding 233.33 to 233 then dividing gives 2.33; engagement above the view count yields
     * rates over 100.
     */
    private Double calculateEngagementRate() {
        // Zero or missing views returns 0.0 instead of dividing by zero.
        if (this.totalViews == null || this.totalViews == 0) {
            return 0.0;
        }

        // Missing counters count as zero in the sum.
        long totalEngagement = (this.totalLikes != null ? this.totalLikes : 0) +
                              (this.totalComments != null ? this.totalComments : 0) +
                              (this.totalShares != null ? this.totalShares : 0);

        double rate = (double) totalEngagement / this.totalViews * 100.0;
        return Math.round(rate * 100.0) / 100.0; // Round to 2 decimal places
    }

    // Business validation rules
    private void validateCanModify() {
        if (this.status == PostStatus.PUBLISHED || this.status == PostStatus.PUBLISHING) {
            throw new IllegalStateException("Cannot modify published or publishing posts");
        }
    }

    private void validateCanPublish() {
        if (this.status == PostStatus.PUBLISHED) {
            throw new IllegalStateException("Post is already published");
        }
        // Only a REJECTED (or any other non-PENDING, non-APPROVED) approval status blocks
        // publishing here.
        if (!"APPROVED".equals(this.approvalStatus) && !"PENDING".equals(this.approvalStatus)) {
            throw new IllegalStateException("Post must be approved before publishing");
        }
        if (this.content == null || this.content.trim().isEmpty()) {
            throw new IllegalStateException("Post content is required for publishing");
        }
    }

    // Convenience methods
    public boolean isReadyToPublish() {
        return this.status == PostStatus.SCHEDULED &&
               "APPROVED".equals(this.approvalStatus) &&
               this.scheduledAt != null &&
               this.scheduledAt.isBefore(LocalDateTime.now());
    }

    public boolean isPublished() {
        return this.status == PostStatus.PUBLISHED;
    }

    public boolean isScheduled() {
        return this.status == PostStatus.SCHEDULED && this.scheduledAt != null;
    }

    public boolean needsApproval() {
        return "PENDING".equals(this.approvalStatus);
    }

    public boolean isApproved() {
        return "APPROVED".equals(this.approvalStatus);
    }

    public boolean targetsPlatform(SocialPlatform platform) {
        return this.targetPlatforms.contains(platform);
    }

    /**
     * Null when nothing is scheduled. toMinutes truncates, so 90 seconds away gives 1, and past
     * times clamp to 0.
     */
    public Long getMinutesUntilPublish() {
        if (this.scheduledAt == null) {
            return null;
        }
        long minutes = java.time.Duration.between(LocalDateTime.now(), this.scheduledAt).toMinutes();
        return Math.max(0, minutes);
    }

    /**
     * The threshold is inclusive: a rate of exactly 2.0 counts as good.
     */
    public boolean hasGoodEngagement() {
        return this.engagementRate != null && this.engagementRate >= 2.0; // 2% threshold
    }

    // Getters

    public UUID getCompanyId() { return companyId; }
    public UUID getUserId() { return userId; }
    public UUID getContentCategoryId() { return contentCategoryId; }
    public PostType getPostType() { return postType; }
    public PostStatus getStatus() { return status; }
    public String getContent() { return content; }
    public String getCaption() { return caption; }
    public String getHashtags() { return hashtags; }
    /**
     * Returns a copy, so callers must use addMedia and removeMedia to change attachments.
     */
    public Set<UUID> getMediaIds() { return new HashSet<>(mediaIds); }
    public Set<SocialPlatform> getTargetPlatforms() { return new HashSet<>(targetPlatforms); }
    public LocalDateTime getScheduledAt() { return scheduledAt; }
    public LocalDateTime getPublishedAt() { return publishedAt; }
    public LocalDateTime getExpiresAt() { return expiresAt; }
    public boolean isPromoted() { return isPromoted; }
    public String getPromotionBudget() { return promotionBudget; }
    public String getTargetAudience() { return targetAudience; }
    public String getLocation() { return location; }
    public String getLink() { return link; }
    public String getCallToAction() { return callToAction; }
    public boolean isEnableComments() { return enableComments; }
    public boolean isEnableSharing() { return enableSharing; }
    public String getApprovalStatus() { return approvalStatus; }
    public UUID getApprovedByUserId() { return approvedByUserId; }
    public LocalDateTime getApprovedAt() { return approvedAt; }
    public String getRejectionReason() { return rejectionReason; }
    public Integer getPriority() { return priority; }
    public String getCampaignId() { return campaignId; }
    public String getNotes() { return notes; }
    public List<String> getMentions() { return new ArrayList<>(mentions); }
    public String getSourceUrl() { return sourceUrl; }
    public boolean isRepost() { return isRepost; }
    public UUID getOriginalPostId() { return originalPostId; }
    public Long getTotalLikes() { return totalLikes; }
    public Long getTotalComments() { return totalComments; }
    public Long getTotalShares() { return totalShares; }
    public Long getTotalViews() { return totalViews; }
    public Double getEngagementRate() { return engagementRate; }

    // Equals and HashCode
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        Post post = (Post) o;
        return Objects.equals(companyId, post.companyId) &&
               Objects.equals(content, post.content) &&
               Objects.equals(scheduledAt, post.scheduledAt);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so the hash changes with content or schedule; a post
        // used as a hash key should not be edited while stored.
        return Objects.hash(super.hashCode(), companyId, content, scheduledAt);
    }

    @Override
    public String toString() {
        // Leaves out content, caption and other text fields, so post bodies do not appear in the
        // string.
        return "Post{" +
                "id=" + getId() +
                ", companyId=" + companyId +
                ", postType=" + postType +
                ", status=" + status +
                ", targetPlatforms=" + targetPlatforms +
                ", scheduledAt=" + scheduledAt +
                ", publishedAt=" + publishedAt +
                '}';
    }
}
