/*
 * Represents a company post by one author, with content, type, optional category, attached media
 * ids, target social accounts and engagement counters, moving through a life cycle held in
 * PostStatus. A new post starts as DRAFT. scheduleFor switches between SCHEDULED and DRAFT, and
 * publish sets PUBLISHED and stamps publishedAt. markAsFailed forces FAILED and archive forces
 * ARCHIVED. unarchive returns the post to PUBLISHED or DRAFT depending on whether publishedAt was
 * ever set. Rule checks throw BusinessRuleViolationException before any field changes, each
 * successful mutator refreshes updatedAt, and collections are copied on entry and on exit.
 */
package com.torletor.media.domain.content.aggregate;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.content.valueobject.MediaId;
import com.torletor.media.domain.content.valueobject.PostContent;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.content.valueobject.PostStatus;
import com.torletor.media.domain.content.valueobject.PostType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Post extends AggregateRoot<PostId> {
    
    private CompanyId companyId;
    private UserId authorId;
    private ContentCategoryId categoryId;
    private PostContent content;
    private PostType postType;
    private PostStatus status;
    /**
     * Ordered list of attached media. addMedia refuses duplicates, and attachment order is kept.
     */
    private List<MediaId> mediaIds;
    /**
     * A set, so adding the same account twice has no effect, unlike media, where a duplicate
     * throws.
     */
    private Set<SocialAccountId> targetSocialAccounts;
    /**
     * Null until scheduleFor sets a time; publish clears it again.
     */
    private LocalDateTime scheduledFor;
    private LocalDateTime publishedAt;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    /**
     * Free-form text stored as given. Hashtags are read from the content instead, through
     * getHashtags.
     */
    private String tags;
    private boolean isPinned;
    private int viewCount;
    private int likeCount;
    private int shareCount;
    private int commentCount;
    
    // Constructor for new post creation
    public Post(CompanyId companyId, UserId authorId, PostContent content, 
                PostType postType, ContentCategoryId categoryId) {
        super(PostId.generate());
        this.companyId = validateCompanyId(companyId);
        this.authorId = validateAuthorId(authorId);
        this.content = validateContent(content);
        this.postType = validatePostType(postType);
        // The category may be null; it is not validated here or in updateCategory.
        this.categoryId = categoryId;
        this.status = PostStatus.DRAFT;
        this.mediaIds = new ArrayList<>();
        this.targetSocialAccounts = new HashSet<>();
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
        this.isPinned = false;
        this.viewCount = 0;
        this.likeCount = 0;
        this.shareCount = 0;
        this.commentCount = 0;
    }
    
    // Constructor for reconstitution from persistence
    public Post(PostId id, CompanyId companyId, UserId authorId, ContentCategoryId categoryId,
                PostContent content, PostType postType, PostStatus status, List<MediaId> mediaIds,
                Set<SocialAccountId> targetSocialAccounts, LocalDateTime scheduledFor,
                LocalDateTime publishedAt, LocalDateTime createdAt, LocalDateTime updatedAt,
                String tags, boolean isPinned, int viewCount, int likeCount, int shareCount, int commentCount) {
        // Stored values are assigned without the validate* checks. Null collections become empty
        // ones, and non-null ones are copied so the caller's list or set is not shared.
        super(id);
        this.companyId = companyId;
        this.authorId = authorId;
        this.categoryId = categoryId;
        this.content = content;
        this.postType = postType;
        this.status = status;
        this.mediaIds = mediaIds != null ? new ArrayList<>(mediaIds) : new ArrayList<>();
        this.targetSocialAccounts = targetSocialAccounts != null ? new HashSet<>(targetSocialAccounts) : new HashSet<>();
        this.scheduledFor = scheduledFor;
        this.publishedAt = publishedAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.tags = tags;
        this.isPinned = isPinned;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.shareCount = shareCount;
        this.commentCount = commentCount;
    }
    
    // Content management methods
    public void updateContent(PostContent content) {
        // Only content is locked once the status reports isPublished. Category, tags, media and
        // target accounts have no such check and can still change after publishing.
        if (status.isPublished()) {
            throw new BusinessRuleViolationException("Cannot update content of published post");
        }
        this.content = validateContent(content);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void updateCategory(ContentCategoryId categoryId) {
        this.categoryId = categoryId;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void addMedia(MediaId mediaId) {
        if (mediaId == null) {
            throw new BusinessRuleViolationException("Media ID cannot be null");
        }
        if (mediaIds.contains(mediaId)) {
            throw new BusinessRuleViolationException("Media already attached to post");
        }
        this.mediaIds.add(mediaId);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void removeMedia(MediaId mediaId) {
        // Removing an id that is not attached throws. List.remove(Object) drops the first equal
        // id.
        if (!mediaIds.contains(mediaId)) {
            throw new BusinessRuleViolationException("Media not attached to post");
        }
        this.mediaIds.remove(mediaId);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void addTargetSocialAccount(SocialAccountId socialAccountId) {
        if (socialAccountId == null) {
            throw new BusinessRuleViolationException("Social account ID cannot be null");
        }
        this.targetSocialAccounts.add(socialAccountId);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void removeTargetSocialAccount(SocialAccountId socialAccountId) {
        // Removing an absent account does nothing but still refreshes updatedAt.
        this.targetSocialAccounts.remove(socialAccountId);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void clearTargetSocialAccounts() {
        this.targetSocialAccounts.clear();
        this.updatedAt = LocalDateTime.now();
    }
    
    // Scheduling methods
    public void scheduleFor(LocalDateTime scheduledFor) {
        // The past-date test runs before the published test, so a published post given a past time
        // reports the date error. A time equal to now is not before now and passes. Passing null
        // unschedules: scheduledFor is cleared and the status returns to DRAFT.
        if (scheduledFor != null && scheduledFor.isBefore(LocalDateTime.now())) {
            throw new BusinessRuleViolationException("Cannot schedule post for past date");
        }
        if (status.isPublished()) {
            throw new BusinessRuleViolationException("Cannot reschedule published post");
        }
        this.scheduledFor = scheduledFor;
        this.status = scheduledFor != null ? PostStatus.SCHEDULED : PostStatus.DRAFT;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void publish() {
        // Only isPublished and the target-account set are checked here. status.canBePublished,
        // which isReadyForPublishing consults, is not called.
        if (status.isPublished()) {
            throw new BusinessRuleViolationException("Post is already published");
        }
        if (targetSocialAccounts.isEmpty()) {
            throw new BusinessRuleViolationException("Cannot publish post without target social accounts");
        }
        this.status = PostStatus.PUBLISHED;
        this.publishedAt = LocalDateTime.now();
        // Clearing the schedule keeps isScheduled and isScheduledFor false once the post is
        // published.
        this.scheduledFor = null;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void markAsFailed(String errorMessage) {
        // Sets FAILED from any status, with no precondition.
        this.status = PostStatus.FAILED;
        this.updatedAt = LocalDateTime.now();
    }
    
    // Archive methods
    public void archive() {
        // Archiving works from any status and leaves publishedAt, scheduledFor and isPinned
        // unchanged; unarchive relies on publishedAt still being there.
        this.status = PostStatus.ARCHIVED;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void unarchive() {
        if (!status.isArchived()) {
            throw new BusinessRuleViolationException("Post is not archived");
        }
        // publishedAt is the only record of an earlier publish. A post that was published and then
        // archived returns to PUBLISHED, while a post archived before it was ever published comes
        // back as DRAFT.
        this.status = publishedAt != null ? PostStatus.PUBLISHED : PostStatus.DRAFT;
        this.updatedAt = LocalDateTime.now();
    }
    
    // Pin methods
    public void pin() {
        // Pinning needs a published status, but unpin and archive make no status check.
        if (!status.isPublished()) {
            throw new BusinessRuleViolationException("Only published posts can be pinned");
        }
        this.isPinned = true;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void unpin() {
        this.isPinned = false;
        this.updatedAt = LocalDateTime.now();
    }
    
    // Tag methods
    public void updateTags(String tags) {
        this.tags = tags;
        this.updatedAt = LocalDateTime.now();
    }
    
    // Engagement metrics methods
    public void incrementViewCount() {
        // Adds one view per call. Unlike the other counters, the view count is never set directly.
        this.viewCount++;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void updateEngagementMetrics(int likeCount, int shareCount, int commentCount) {
        // Negative inputs are clamped to zero, so (5, -2, 0) stores likes 5, shares 0 and comments
        // 0. The values replace the stored counts rather than adding to them.
        this.likeCount = Math.max(0, likeCount);
        this.shareCount = Math.max(0, shareCount);
        this.commentCount = Math.max(0, commentCount);
        this.updatedAt = LocalDateTime.now();
    }
    
    // Business logic methods
    public boolean isScheduled() {
        // Needs both a scheduled status and a non-null time.
        return status.isScheduled() && scheduledFor != null;
    }
    
    public boolean isPublished() {
        return status.isPublished();
    }
    
    public boolean isDraft() {
        return status.isDraft();
    }
    
    public boolean isArchived() {
        return status.isArchived();
    }
    
    public boolean isFailed() {
        return status.isFailed();
    }
    
    public boolean hasMedia() {
        return !mediaIds.isEmpty();
    }
    
    public boolean hasTargetAccounts() {
        return !targetSocialAccounts.isEmpty();
    }
    
    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }
    
    public boolean wasCreatedBy(UserId userId) {
        return this.authorId.equals(userId);
    }
    
    public boolean isScheduledFor(LocalDateTime dateTime) {
        // Uses exact LocalDateTime equality, down to nanoseconds, with no window or truncation.
        return scheduledFor != null && scheduledFor.equals(dateTime);
    }
    
    public boolean isReadyForPublishing() {
        // Unlike publish, this also asks the status whether publishing is allowed, and it requires
        // at least one target account.
        return status.canBePublished() && hasTargetAccounts();
    }
    
    public List<String> getHashtags() {
        // Delegates to the content value object; the post keeps no separate hashtag list.
        return content.getHashtags();
    }
    
    public List<String> getMentions() {
        return content.getMentions();
    }
    
    // Validation methods
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    private UserId validateAuthorId(UserId authorId) {
        if (authorId == null) {
            throw new BusinessRuleViolationException("Author ID is required");
        }
        return authorId;
    }
    
    private PostContent validateContent(PostContent content) {
        if (content == null) {
            throw new BusinessRuleViolationException("Post content is required");
        }
        return content;
    }
    
    private PostType validatePostType(PostType postType) {
        if (postType == null) {
            throw new BusinessRuleViolationException("Post type is required");
        }
        return postType;
    }
    
    // Getters
    public CompanyId getCompanyId() { return companyId; }
    public UserId getAuthorId() { return authorId; }
    public ContentCategoryId getCategoryId() { return categoryId; }
    public PostContent getContent() { return content; }
    public PostType getPostType() { return postType; }
    public PostStatus getStatus() { return status; }
    public List<MediaId> getMediaIds() { return new ArrayList<>(mediaIds); }
    public Set<SocialAccountId> getTargetSocialAccounts() { return new HashSet<>(targetSocialAccounts); }
    public LocalDateTime getScheduledFor() { return scheduledFor; }
    public LocalDateTime getPublishedAt() { return publishedAt; }
    public LocalDateTime getCreatedAt() { return createdAt; }
    public LocalDateTime getUpdatedAt() { return updatedAt; }
    public String getTags() { return tags; }
    public boolean isPinned() { return isPinned; }
    public int getViewCount() { return viewCount; }
    public int getLikeCount() { return likeCount; }
    public int getShareCount() { return shareCount; }
    public int getCommentCount() { return commentCount; }
}
