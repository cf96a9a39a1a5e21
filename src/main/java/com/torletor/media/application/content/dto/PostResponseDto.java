/*
 * Holds a post's response data as a PostResponseDto that can only be made through its nested
 * Builder. Callers get a Builder from builder(), set any subset of fields by chained calls, then
 * call build(), whose private constructor copies each builder field into a final field. No field
 * is checked or required. Every value, including the lists and the set, comes back from the
 * getters exactly as it was passed in.
 */
package com.torletor.media.application.content.dto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

/**
 * Response DTO for Post operations.
 * 
 * This DTO contains the response data for post-related operations.
 */
public class PostResponseDto {
    
    /**
     * Reference-typed fields hold whatever the builder had when build() ran, so any that were
     * never set are null here.
     */
    private final String id;
    private final String companyId;
    private final String authorId;
    private final String categoryId;
    private final String title;
    private final String content;
    private final String postType;
    private final String status;
    /**
     * Stored by reference, not copied: later changes to the list passed into the builder also show
     * through getMediaIds, and likewise for the other collections.
     */
    private final List<String> mediaIds;
    private final Set<String> targetSocialAccountIds;
    private final LocalDateTime scheduledFor;
    private final LocalDateTime publishedAt;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;
    private final String tags;
    /**
     * Primitive fields cannot be null, so a builder that never calls isPinned or a count setter
     * yields false and 0.
     */
    private final boolean isPinned;
    private final int viewCount;
    private final int likeCount;
    private final int shareCount;
    private final int commentCount;
    private final List<String> hashtags;
    private final List<String> mentions;
    
    // Private constructor for builder pattern
    private PostResponseDto(Builder builder) {
        // Reads the builder at the moment build() runs, so setter calls made on that builder
        // afterwards do not change this instance.
        this.id = builder.id;
        this.companyId = builder.companyId;
        this.authorId = builder.authorId;
        this.categoryId = builder.categoryId;
        this.title = builder.title;
        this.content = builder.content;
        this.postType = builder.postType;
        this.status = builder.status;
        this.mediaIds = builder.mediaIds;
        this.targetSocialAccountIds = builder.targetSocialAccountIds;
        this.scheduledFor = builder.scheduledFor;
        this.publishedAt = builder.publishedAt;
        this.createdAt = builder.createdAt;
        this.updatedAt = builder.updatedAt;
        this.tags = builder.tags;
        this.isPinned = builder.isPinned;
        this.viewCount = builder.viewCount;
        this.likeCount = builder.likeCount;
        this.shareCount = builder.shareCount;
        this.commentCount = builder.commentCount;
        this.hashtags = builder.hashtags;
        this.mentions = builder.mentions;
    }
    
    // Builder pattern implementation
    public static Builder builder() {
        // Each call returns a fresh builder whose references are all null, isPinned false and
        // every count 0.
        return new Builder();
    }
    
    // Getters
    public String getId() { return id; }
    public String getCompanyId() { return companyId; }
    public String getAuthorId() { return authorId; }
    public String getCategoryId() { return categoryId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getPostType() { return postType; }
    public String getStatus() { return status; }
    public List<String> getMediaIds() { return mediaIds; }
    public Set<String> getTargetSocialAccountIds() { return targetSocialAccountIds; }
    public LocalDateTime getScheduledFor() { return scheduledFor; }
    public LocalDateTime getPublishedAt() { return publishedAt; }
    public LocalDateTime getCreatedAt() { return createdAt; }
    public LocalDateTime getUpdatedAt() { return updatedAt; }
    public String getTags() { return tags; }
    /**
     * Named isPinned rather than getIsPinned, following the JavaBeans form for a boolean property.
     */
    public boolean isPinned() { return isPinned; }
    public int getViewCount() { return viewCount; }
    public int getLikeCount() { return likeCount; }
    public int getShareCount() { return shareCount; }
    public int getCommentCount() { return commentCount; }
    public List<String> getHashtags() { return hashtags; }
    public List<String> getMentions() { return mentions; }
    
    /**
     * Builder class for PostResponseDto.
     */
    public static class Builder {
        /**
         * Mirrors the DTO's fields one for one; these hold the defaults that build() copies when a
         * setter is never called.
         */
        private String id;
        private String companyId;
        private String authorId;
        private String categoryId;
        private String title;
        private String content;
        private String postType;
        private String status;
        private List<String> mediaIds;
        private Set<String> targetSocialAccountIds;
        private LocalDateTime scheduledFor;
        private LocalDateTime publishedAt;
        private LocalDateTime createdAt;
        private LocalDateTime updatedAt;
        private String tags;
        private boolean isPinned;
        private int viewCount;
        private int likeCount;
        private int shareCount;
        private int commentCount;
        private List<String> hashtags;
        private List<String> mentions;
        
        /**
         * Every setter stores its argument without checks and returns this for chaining; calling
         * one twice keeps the last value, e.g. id("a") then id("b") builds with id "b".
         */
        public Builder id(String id) {
            this.id = id;
            return this;
        }
        
        public Builder companyId(String companyId) {
            this.companyId = companyId;
            return this;
        }
        
        public Builder authorId(String authorId) {
            this.authorId = authorId;
            return this;
        }
        
        public Builder categoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }
        
        public Builder title(String title) {
            this.title = title;
            return this;
        }
        
        public Builder content(String content) {
            this.content = content;
            return this;
        }
        
        public Builder postType(String postType) {
            this.postType = postType;
            return this;
        }
        
        public Builder status(String status) {
            this.status = status;
            return this;
        }
        
        /**
         * Keeps the caller's list itself, so two DTOs built from the same builder share one list
         * instance.
         */
        public Builder mediaIds(List<String> mediaIds) {
            this.mediaIds = mediaIds;
            return this;
        }
        
        public Builder targetSocialAccountIds(Set<String> targetSocialAccountIds) {
            this.targetSocialAccountIds = targetSocialAccountIds;
            return this;
        }
        
        public Builder scheduledFor(LocalDateTime scheduledFor) {
            this.scheduledFor = scheduledFor;
            return this;
        }
        
        public Builder publishedAt(LocalDateTime publishedAt) {
            this.publishedAt = publishedAt;
            return this;
        }
        
        public Builder createdAt(LocalDateTime createdAt) {
            this.createdAt = createdAt;
            return this;
        }
        
        public Builder updatedAt(LocalDateTime updatedAt) {
            this.updatedAt = updatedAt;
            return this;
        }
        
        public Builder tags(String tags) {
            this.tags = tags;
            return this;
        }
        
        /**
         * Takes a primitive, so passing a null Boolean unboxes and throws NullPointerException
         * before the builder changes.
         */
        public Builder isPinned(boolean isPinned) {
            this.isPinned = isPinned;
            return this;
        }
        
        /**
         * Counts are not range-checked, so a negative number is stored as given.
         */
        public Builder viewCount(int viewCount) {
            this.viewCount = viewCount;
            return this;
        }
        
        public Builder likeCount(int likeCount) {
            this.likeCount = likeCount;
            return this;
        }
        
        public Builder shareCount(int shareCount) {
            this.shareCount = shareCount;
            return this;
        }
        
        public Builder commentCount(int commentCount) {
            this.commentCount = commentCount;
            return this;
        }
        
        public Builder hashtags(List<String> hashtags) {
            this.hashtags = hashtags;
            return this;
        }
        
        public Builder mentions(List<String> mentions) {
            this.mentions = mentions;
            return this;
        }
        
        /**
         * May be called more than once; each call makes a new DTO from the builder's current
         * values, so build(), then title("x"), then build() gives two DTOs that differ only in
         * title.
         */
        public PostResponseDto build() {
            return new PostResponseDto(this);
        }
    }
}
