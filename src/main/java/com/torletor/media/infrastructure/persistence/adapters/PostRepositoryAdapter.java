/*
 * Implements PostRepositoryPort as a stateless Spring component backed by no storage. Save hands
 * back its argument, each finder returns Optional.empty() or an immutable empty list, each counter
 * returns 0, existsByUuid returns false and deleteById does nothing. No argument is read, so null
 * ids, statuses or time ranges are accepted without error.
 */
package com.torletor.media.infrastructure.persistence.adapters;

import com.torletor.media.application.ports.out.PostRepositoryPort;
import com.torletor.media.domain.post.entities.Post;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Lombok produces a no-argument constructor here because the class declares no final fields.
 */
@Component
@RequiredArgsConstructor
public class PostRepositoryAdapter implements PostRepositoryPort {
    
    /**
     * The returned post is the argument itself, so no id or other stored state is assigned on the
     * way back.
     */
    @Override
    public Post save(Post post) {
        // Stub implementation
        return post;
    }
    
    /**
     * Every id, existing or not, reads as not found.
     */
    @Override
    public Optional<Post> findById(Long id) {
        // Stub implementation
        return Optional.empty();
    }
    
    @Override
    public Optional<Post> findByUuid(String uuid) {
        // Stub implementation
        return Optional.empty();
    }
    
    @Override
    public List<Post> findByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findActiveByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    /**
     * Lists come from Collections.emptyList(), which is immutable, so a caller that adds to a
     * returned list gets an UnsupportedOperationException.
     */
    @Override
    public List<Post> findByStatus(Post.PostStatus status) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findByCompanyIdAndStatus(Long companyId, Post.PostStatus status) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findByPostType(Post.PostType postType) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findByCreatedByUserId(Long userId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    /**
     * No post is ever reported as due, so nothing that relies on this method finds publishing
     * work.
     */
    @Override
    public List<Post> findScheduledPostsReadyToPublish() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    /**
     * The window bounds are not checked, so a start after the end, or null bounds, still return an
     * empty list instead of failing.
     */
    @Override
    public List<Post> findScheduledBetween(Instant startTime, Instant endTime) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findPendingApproval() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findPendingApprovalByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findPublishedPosts() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findPublishedPostsByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findFailedPosts() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findFailedPostsByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findByCampaignId(Long campaignId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findPublishedBetween(Instant startDate, Instant endDate) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    /**
     * The result does not depend on the company or either date.
     */
    @Override
    public List<Post> findPublishedBetweenByCompanyId(Long companyId, Instant startDate, Instant endDate) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findRecentByCompanyId(Long companyId) {
        // Stub implementation
        return Collections.emptyList();
    }
    
    @Override
    public List<Post> findAllActive() {
        // Stub implementation
        return Collections.emptyList();
    }
    
    /**
     * Counts stay at 0 and agree with the empty finders, for example countByCompanyId(7) is 0 and
     * findByCompanyId(7) is empty.
     */
    @Override
    public long countByCompanyId(Long companyId) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countActiveByCompanyId(Long companyId) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countByStatus(Post.PostStatus status) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countByCompanyIdAndStatus(Long companyId, Post.PostStatus status) {
        // Stub implementation
        return 0;
    }
    
    /**
     * No month boundary is computed; the value is 0 whatever the current date.
     */
    @Override
    public long countPublishedThisMonthByCompanyId(Long companyId) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countScheduledByCompanyId(Long companyId) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countPendingApprovalByCompanyId(Long companyId) {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long count() {
        // Stub implementation
        return 0;
    }
    
    @Override
    public long countActive() {
        // Stub implementation
        return 0;
    }
    
    /**
     * Deleting any id, existing or not, returns normally and changes nothing.
     */
    @Override
    public void deleteById(Long id) {
        // Stub implementation
    }
    
    /**
     * Always false, so no UUID is ever reported as taken.
     */
    @Override
    public boolean existsByUuid(String uuid) {
        // Stub implementation
        return false;
    }
}
