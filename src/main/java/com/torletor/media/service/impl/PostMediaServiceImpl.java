/*
 * Manages the links between posts and media items, where each stored row ties a post id to a media
 * id with a display order and a primary flag. Creation paths go through createPostMedia, which
 * rejects a pair that already exists, fills a missing order and clears the post's other primaries.
 * deletePostMedia shifts later orders down and picks a new primary. Batch, copy, merge and import
 * methods loop over createPostMedia or updatePostMedia, log each item's exception and keep going.
 * The class is transactional and its read methods are read-only; internal calls go through this
 * instance rather than the Spring proxy, so they join the caller's transaction.
 */
package com.torletor.media.service.impl;

import com.torletor.media.domain.entity.PostMedia;
import com.torletor.media.dto.PostMediaDto;
import com.torletor.media.mapper.PostMediaMapper;
import com.torletor.media.repository.PostMediaRepository;
import com.torletor.media.service.PostMediaService;

import jakarta.persistence.criteria.Predicate;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of PostMediaService for managing post-media relationships.
 * 
 * This implementation provides management of the relationships between
 * posts and media assets.
 * 
 * Features:
 * - Full CRUD operations for post-media relationships
 * - Display order management with normalization
 * - Primary media handling with validation
 * - Bulk operations
 * - Media reordering and movement operations
 * - Relationship copying and duplication
 * - Integrity validation and cleanup
 * - Analytics and statistics
 * - Import/export functionality
 */
@Service
@RequiredArgsConstructor
@Slf4j
@Transactional
public class PostMediaServiceImpl implements PostMediaService {
    
    /**
     * Besides derived finders, this repository supplies bulk updates (clearing primaries, shifting
     * and normalizing orders) and aggregate queries that return Object[] rows. searchPostMedia
     * hands it a criteria lambda, so it also serves specification-based findAll. Both fields are
     * final and set through the constructor Lombok generates.
     */
    private final PostMediaRepository postMediaRepository;
    /**
     * Converts between entity and DTO. Its updateEntity writes DTO fields onto an already loaded
     * entity, so which fields an update changes is decided there.
     */
    private final PostMediaMapper postMediaMapper;
    
    // ========== CREATION OPERATIONS ==========
    
    @Override
    public PostMediaDto createPostMedia(PostMediaDto postMediaDto) {
        // The order of steps matters. The duplicate check comes first, so a rejected pair changes
        // nothing. The order is then filled, and other primaries are cleared before the save so
        // the new row is not cleared with them.
        log.info("Creating post-media relationship: post={}, media={}", 
                postMediaDto.getPostId(), postMediaDto.getMediaId());
        
        // Check if relationship already exists
        if (relationshipExists(postMediaDto.getPostId(), postMediaDto.getMediaId())) {
            // The loops in the batch, add, copy, duplicate and import methods catch this exception
            // and skip a pair that is already linked.
            throw new IllegalArgumentException("Post-media relationship already exists");
        }
        
        // Auto-assign display order if not provided
        if (postMediaDto.getDisplayOrder() == null) {
            // The computed order is written back into the caller's DTO, so the caller's object
            // carries it after the call. If getNextDisplayOrder returns 4, the row is saved with
            // order 4.
            postMediaDto.setDisplayOrder(getNextDisplayOrder(postMediaDto.getPostId()));
        }
        
        // Handle primary media constraints
        if (Boolean.TRUE.equals(postMediaDto.getIsPrimary())) {
            // This runs before the save, so the bulk clear only touches rows already stored and
            // the new row keeps its flag. A null or false isPrimary skips it because
            // Boolean.TRUE.equals is false for both.
            removePrimaryStatusFromPost(postMediaDto.getPostId());
        }
        
        PostMedia entity = postMediaMapper.toEntity(postMediaDto);
        PostMedia saved = postMediaRepository.save(entity);
        
        log.info("Created post-media relationship with ID: {}", saved.getId());
        return postMediaMapper.toDto(saved);
    }
    
    /**
     * Each DTO goes through createPostMedia on its own, so duplicate and primary rules apply per
     * item. A failing item is logged and dropped, so the result can be shorter than the input and
     * its positions need not match the input's.
     */
    @Override
    public List<PostMediaDto> createPostMediaBatch(List<PostMediaDto> postMediaDtos) {
        log.info("Creating {} post-media relationships in batch", postMediaDtos.size());
        
        List<PostMediaDto> results = new ArrayList<>();
        for (PostMediaDto dto : postMediaDtos) {
            try {
                PostMediaDto created = createPostMedia(dto);
                results.add(created);
            } catch (Exception e) {
                log.error("Failed to create post-media relationship: {}", dto, e);
                // Continue with other relationships
            }
        }
        
        log.info("Successfully created {} out of {} post-media relationships", 
                results.size(), postMediaDtos.size());
        return results;
    }
    
    // ========== READ, UPDATE AND DELETE OPERATIONS ==========
    
    @Override
    @Transactional(readOnly = true)
    public Optional<PostMediaDto> getPostMediaById(Long id) {
        log.debug("Fetching post-media relationship by ID: {}", id);
        return postMediaRepository.findById(id)
                .map(postMediaMapper::toDto);
    }
    
    /**
     * Throws IllegalArgumentException for an unknown id. Other rows' primary flags are cleared
     * only when the DTO asks for primary and this row is not primary yet; a null or false
     * isPrimary leaves them alone. What happens to this row's own flag is left to the mapper.
     */
    @Override
    public PostMediaDto updatePostMedia(Long id, PostMediaDto postMediaDto) {
        log.info("Updating post-media relationship: {}", id);
        
        PostMedia existing = postMediaRepository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("PostMedia not found: " + id));
        
        // Handle primary media constraints
        if (Boolean.TRUE.equals(postMediaDto.getIsPrimary()) && !existing.isPrimaryMedia()) {
            removePrimaryStatusFromPost(existing.getPostId());
        }
        
        // The entity loaded above is changed in place and then saved, so fields the mapper leaves
        // alone keep their stored values.
        postMediaMapper.updateEntity(existing, postMediaDto);
        PostMedia saved = postMediaRepository.save(existing);
        
        log.info("Updated post-media relationship: {}", id);
        return postMediaMapper.toDto(saved);
    }
    
    /**
     * Throws IllegalArgumentException for an unknown id. After the row is gone, the post's later
     * rows are shifted relative to the removed order. If the removed row was primary, a new
     * primary is chosen from the first remaining row by order.
     */
    @Override
    public void deletePostMedia(Long id) {
        log.info("Deleting post-media relationship: {}", id);
        
        PostMedia existing = postMediaRepository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("PostMedia not found: " + id));
        
        // These locals are kept for the two follow-up steps, which both work on the removed row's
        // post.
        Long postId = existing.getPostId();
        Integer displayOrder = existing.getDisplayOrder();
        
        // Only the post and the removed order reach the shift call, so the shift works from the
        // removed position and is not affected by the delete itself.
        postMediaRepository.delete(existing);
        
        // Maintain display order consistency
        postMediaRepository.decrementDisplayOrdersAfter(postId, displayOrder);
        
        // Auto-assign new primary if needed
        if (existing.isPrimaryMedia()) {
            // The flag is read from the in-memory entity that was just deleted. A post left with
            // no rows gets no primary, and autoAssignPrimaryMedia then returns empty.
            autoAssignPrimaryMedia(postId);
        }
        
        log.info("Deleted post-media relationship: {}", id);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Page<PostMediaDto> getAllPostMedia(Pageable pageable) {
        log.debug("Fetching all post-media relationships with pagination");
        return postMediaRepository.findAll(pageable)
                .map(postMediaMapper::toDto);
    }
    
    // ========== POST-BASED OPERATIONS ==========
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> getMediaForPost(Long postId) {
        log.debug("Fetching media for post: {}", postId);
        return postMediaRepository.findByPostIdOrderByDisplayOrder(postId)
                .stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public Page<PostMediaDto> getMediaForPost(Long postId, Pageable pageable) {
        log.debug("Fetching media for post with pagination: {}", postId);
        return postMediaRepository.findByPostIdOrderByDisplayOrder(postId, pageable)
                .map(postMediaMapper::toDto);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Optional<PostMediaDto> getPrimaryMediaForPost(Long postId) {
        log.debug("Fetching primary media for post: {}", postId);
        return postMediaRepository.findPrimaryByPostId(postId)
                .map(postMediaMapper::toDto);
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> getSecondaryMediaForPost(Long postId) {
        log.debug("Fetching secondary media for post: {}", postId);
        return postMediaRepository.findSecondaryByPostId(postId)
                .stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    /**
     * A null displayOrder is replaced by the post's next order. A null isPrimary reaches
     * createPostMedia and is treated there as not primary. Duplicate rejection and primary
     * clearing also happen there.
     */
    @Override
    public PostMediaDto addMediaToPost(Long postId, Long mediaId, Integer displayOrder, Boolean isPrimary) {
        log.info("Adding media {} to post {} with order {} and primary status {}", 
                mediaId, postId, displayOrder, isPrimary);
        
        PostMediaDto dto = PostMediaDto.create(postId, mediaId,
                displayOrder != null ? displayOrder : getNextDisplayOrder(postId), isPrimary);
        return createPostMedia(dto);
    }
    
    /**
     * The next order is read once, and item i is given nextOrder + i, so a failed item leaves a
     * hole. With next order 4 and ids [a, b, c], where b is already linked, a is saved at 4 and c
     * at 6.
     */
    @Override
    public List<PostMediaDto> addMultipleMediaToPost(Long postId, List<Long> mediaIds) {
        log.info("Adding {} media files to post {}", mediaIds.size(), postId);
        
        List<PostMediaDto> results = new ArrayList<>();
        Integer nextOrder = getNextDisplayOrder(postId);
        
        for (int i = 0; i < mediaIds.size(); i++) {
            Long mediaId = mediaIds.get(i);
            // Because of the &&, postHasPrimaryMedia is queried only for the first item. If that
            // first item fails to save, no later item in this call becomes primary.
            Boolean isPrimary = i == 0 && !postHasPrimaryMedia(postId); // First media becomes primary if no primary exists
            
            PostMediaDto dto = PostMediaDto.create(postId, mediaId, nextOrder + i, isPrimary);
            try {
                PostMediaDto created = createPostMedia(dto);
                results.add(created);
            } catch (Exception e) {
                log.error("Failed to add media {} to post {}", mediaId, postId, e);
            }
        }
        
        return results;
    }
    
    /**
     * Removal goes through deletePostMedia, so the order shift and primary reassignment run as
     * well. A pair that is not linked is only logged, with no exception.
     */
    @Override
    public void removeMediaFromPost(Long postId, Long mediaId) {
        log.info("Removing media {} from post {}", mediaId, postId);
        
        Optional<PostMedia> relationship = postMediaRepository.findByPostIdAndMediaId(postId, mediaId);
        if (relationship.isPresent()) {
            deletePostMedia(relationship.get().getId());
        } else {
            log.warn("Post-media relationship not found: post={}, media={}", postId, mediaId);
        }
    }
    
    /**
     * This is a single bulk delete by post id with no order shift or primary step, since the post
     * keeps no rows. moveMediaFromPost, duplicatePostMediaStructure and
     * importPostMediaRelationships call it.
     */
    @Override
    public void removeAllMediaFromPost(Long postId) {
        log.info("Removing all media from post: {}", postId);
        postMediaRepository.deleteByPostId(postId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Long countMediaForPost(Long postId) {
        return postMediaRepository.countByPostId(postId);
    }
    
    /**
     * Derived from the count query, so any number above zero gives true.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean postHasMedia(Long postId) {
        return countMediaForPost(postId) > 0;
    }
    
    @Override
    @Transactional(readOnly = true)
    public boolean postHasPrimaryMedia(Long postId) {
        return postMediaRepository.hasPrimaryMedia(postId);
    }
    
    // ========== MEDIA-BASED OPERATIONS ==========
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> getPostsUsingMedia(Long mediaId) {
        log.debug("Fetching posts using media: {}", mediaId);
        return postMediaRepository.findByMediaId(mediaId)
                .stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> getPostsWherePrimary(Long mediaId) {
        log.debug("Fetching posts where media {} is primary", mediaId);
        return postMediaRepository.findPostsWherePrimary(mediaId)
                .stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public Long countPostsUsingMedia(Long mediaId) {
        return postMediaRepository.countByMediaId(mediaId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public boolean mediaIsUsed(Long mediaId) {
        return countPostsUsingMedia(mediaId) > 0;
    }
    
    /**
     * The full list of rows where the media is primary is loaded and mapped only to test whether
     * it is empty.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean mediaIsUsedAsPrimary(Long mediaId) {
        return !getPostsWherePrimary(mediaId).isEmpty();
    }
    
    /**
     * This bulk delete by media id skips the per-post order shift and primary reassignment that
     * deletePostMedia does. Affected posts keep their remaining orders as stored. A post that lost
     * its primary stays without one until setPrimaryMedia or autoAssignPrimaryMedia runs for it.
     */
    @Override
    public void removeMediaFromAllPosts(Long mediaId) {
        log.info("Removing media {} from all posts", mediaId);
        postMediaRepository.deleteByMediaId(mediaId);
    }
    
    // ========== PRIMARY MEDIA OPERATIONS ==========
    
    @Override
    public PostMediaDto setPrimaryMedia(Long postId, Long mediaId) {
        // Primaries are cleared before the target row is loaded and flagged, so the clear cannot
        // undo the new flag. A missing pair throws IllegalArgumentException after the clear. Being
        // a runtime exception, it triggers Spring's default rollback when this is the outermost
        // transactional call.
        log.info("Setting media {} as primary for post {}", mediaId, postId);
        
        // Remove primary status from all media in the post
        removePrimaryStatusFromPost(postId);
        
        // Set the specified media as primary
        PostMedia relationship = postMediaRepository.findByPostIdAndMediaId(postId, mediaId)
                .orElseThrow(() -> new IllegalArgumentException(
                    "Post-media relationship not found: post=" + postId + ", media=" + mediaId));
        
        relationship.setAsPrimary();
        PostMedia saved = postMediaRepository.save(relationship);
        
        log.info("Set media {} as primary for post {}", mediaId, postId);
        return postMediaMapper.toDto(saved);
    }
    
    @Override
    public void removePrimaryStatusFromPost(Long postId) {
        log.debug("Removing primary status from all media in post: {}", postId);
        postMediaRepository.removePrimaryStatusFromPost(postId);
    }
    
    @Override
    public Optional<PostMediaDto> autoAssignPrimaryMedia(Long postId) {
        log.info("Auto-assigning primary media for post: {}", postId);
        
        // A post that already has a primary keeps it as its one primary; only a post without one
        // gets its first item in display order.
        List<PostMedia> mediaList = postMediaRepository.findByPostIdOrderByDisplayOrder(postId);
        Optional<PostMedia> primary = mediaList.stream().filter(PostMedia::isPrimaryMedia).findFirst();
        if (primary.isPresent()) {
            // No save happens on this path; the stored primary is returned unchanged.
            return primary.map(postMediaMapper::toDto);
        }
        // A post with no rows gets an empty Optional and nothing is written. Otherwise the
        // lowest-ordered row is flagged and saved.
        if (!mediaList.isEmpty()) {
            PostMedia first = mediaList.get(0);
            first.setAsPrimary();
            PostMedia saved = postMediaRepository.save(first);
            
            log.info("Auto-assigned media {} as primary for post {}", first.getMediaId(), postId);
            return Optional.of(postMediaMapper.toDto(saved));
        }
        
        return Optional.empty();
    }
    
    @Override
    @Transactional(readOnly = true)
    public boolean validatePrimaryMediaConstraints(Long postId) {
        // A post with no primary also passes. For three rows with two flagged, the filtered list
        // has size 2 and the method returns false.
        List<PostMedia> primaryMedia = postMediaRepository.findByPostIdOrderByDisplayOrder(postId)
                .stream()
                .filter(PostMedia::isPrimaryMedia)
                .collect(Collectors.toList());
        
        return primaryMedia.size() <= 1;
    }
    
    // ========== DISPLAY ORDER OPERATIONS ==========
    
    @Override
    public List<PostMediaDto> reorderPostMedia(Long postId, List<Long> mediaIdsInOrder) {
        // The order comes from the list index plus one. Ids not linked to the post are skipped but
        // still use up their index, so [7, 99, 8] with 99 unlinked gives 7 order 1 and 8 order 3.
        // Rows not in the list keep their old order and may then share a number with a listed row.
        log.info("Reordering media for post {}: {}", postId, mediaIdsInOrder);
        
        List<PostMediaDto> results = new ArrayList<>();
        for (int i = 0; i < mediaIdsInOrder.size(); i++) {
            Long mediaId = mediaIdsInOrder.get(i);
            Optional<PostMedia> relationship = postMediaRepository.findByPostIdAndMediaId(postId, mediaId);
            
            if (relationship.isPresent()) {
                PostMedia entity = relationship.get();
                entity.setDisplayOrder(i + 1);
                PostMedia saved = postMediaRepository.save(entity);
                results.add(postMediaMapper.toDto(saved));
            }
        }
        
        log.info("Reordered {} media files for post {}", results.size(), postId);
        return results;
    }
    
    /**
     * Swaps orders with the row holding the order just below this one. At order 1, or when no row
     * holds order minus one because of a gap, nothing changes and the current state is returned.
     * For example, rows at 2 and 3 become 3 and 2.
     */
    @Override
    public PostMediaDto moveMediaUp(Long postId, Long mediaId) {
        log.info("Moving media {} up in post {}", mediaId, postId);
        
        PostMedia relationship = postMediaRepository.findByPostIdAndMediaId(postId, mediaId)
                .orElseThrow(() -> new IllegalArgumentException("Relationship not found"));
        
        if (relationship.getDisplayOrder() > 1) {
            Optional<PostMedia> previousMedia = postMediaRepository.findByPostIdAndDisplayOrder(
                postId, relationship.getDisplayOrder() - 1);
            
            if (previousMedia.isPresent()) {
                // Swap orders
                Integer currentOrder = relationship.getDisplayOrder();
                relationship.setDisplayOrder(currentOrder - 1);
                previousMedia.get().setDisplayOrder(currentOrder);
                
                // The neighbour is saved before the moved row, and only the moved row's saved
                // state is returned.
                postMediaRepository.save(previousMedia.get());
                PostMedia saved = postMediaRepository.save(relationship);
                return postMediaMapper.toDto(saved);
            }
        }
        
        return postMediaMapper.toDto(relationship);
    }
    
    /**
     * There is no upper bound check: the last row finds no row at order plus one and is returned
     * unchanged. A gap after this row has the same effect.
     */
    @Override
    public PostMediaDto moveMediaDown(Long postId, Long mediaId) {
        log.info("Moving media {} down in post {}", mediaId, postId);
        
        PostMedia relationship = postMediaRepository.findByPostIdAndMediaId(postId, mediaId)
                .orElseThrow(() -> new IllegalArgumentException("Relationship not found"));
        
        Optional<PostMedia> nextMedia = postMediaRepository.findByPostIdAndDisplayOrder(
            postId, relationship.getDisplayOrder() + 1);
        
        if (nextMedia.isPresent()) {
            // Swap orders
            Integer currentOrder = relationship.getDisplayOrder();
            relationship.setDisplayOrder(currentOrder + 1);
            nextMedia.get().setDisplayOrder(currentOrder);
            
            postMediaRepository.save(nextMedia.get());
            PostMedia saved = postMediaRepository.save(relationship);
            return postMediaMapper.toDto(saved);
        }
        
        return postMediaMapper.toDto(relationship);
    }
    
    /**
     * Throws IllegalArgumentException when the pair is not linked. The row is taken out of the
     * ordered list, put back at a clamped index, and every row is renumbered from 1, which also
     * closes gaps across the post. With rows 1 to 5, moving the row at 2 to position 10 leaves 4
     * rows, inserts at min(9, 4) = 4, and it ends with order 5. A position below 1 makes a
     * negative index, and add then throws IndexOutOfBoundsException.
     */
    @Override
    public PostMediaDto moveMediaToPosition(Long postId, Long mediaId, Integer newPosition) {
        log.info("Moving media {} to position {} in post {}", mediaId, newPosition, postId);
        
        PostMedia relationship = postMediaRepository.findByPostIdAndMediaId(postId, mediaId)
                .orElseThrow(() -> new IllegalArgumentException("Relationship not found"));
        
        Integer currentPosition = relationship.getDisplayOrder();
        // An unchanged position returns at once, so existing gaps in the post stay as they are on
        // this path.
        if (currentPosition.equals(newPosition)) {
            return postMediaMapper.toDto(relationship);
        }
        
        // Get all media for the post
        List<PostMedia> allMedia = postMediaRepository.findByPostIdOrderByDisplayOrder(postId);
        
        // Remove the media from current position
        allMedia.removeIf(pm -> pm.getId().equals(relationship.getId()));
        
        // Insert at new position
        allMedia.add(Math.min(newPosition - 1, allMedia.size()), relationship);
        
        // Update all display orders
        for (int i = 0; i < allMedia.size(); i++) {
            // The moved row's own instance was inserted into the list, so it is renumbered here
            // with the others.
            allMedia.get(i).setDisplayOrder(i + 1);
        }
        
        // Save all changes
        postMediaRepository.saveAll(allMedia);
        
        // The returned DTO reflects the new order set in the loop, since the same instance was
        // passed to saveAll.
        return postMediaMapper.toDto(relationship);
    }
    
    @Override
    public PostMediaDto moveMediaToFirst(Long postId, Long mediaId) {
        return moveMediaToPosition(postId, mediaId, 1);
    }
    
    /**
     * Passes one less than getNextDisplayOrder. Because moveMediaToPosition clamps the insert
     * index to the list size, any position at or past the end places the row last.
     */
    @Override
    public PostMediaDto moveMediaToLast(Long postId, Long mediaId) {
        Integer maxOrder = getNextDisplayOrder(postId) - 1;
        return moveMediaToPosition(postId, mediaId, maxOrder);
    }
    
    /**
     * The repository renumbers in bulk, and the list is then read again so the returned DTOs show
     * the new orders.
     */
    @Override
    public List<PostMediaDto> normalizeDisplayOrders(Long postId) {
        log.info("Normalizing display orders for post: {}", postId);
        postMediaRepository.normalizeDisplayOrders(postId);
        
        // Return updated list
        return getMediaForPost(postId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Integer getNextDisplayOrder(Long postId) {
        return postMediaRepository.getNextDisplayOrder(postId);
    }
    
    // ========== RELATIONSHIP DISCOVERY AND VALIDATION ==========
    
    @Override
    @Transactional(readOnly = true)
    public boolean relationshipExists(Long postId, Long mediaId) {
        return postMediaRepository.existsByPostIdAndMediaId(postId, mediaId);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Optional<PostMediaDto> getRelationship(Long postId, Long mediaId) {
        return postMediaRepository.findByPostIdAndMediaId(postId, mediaId)
                .map(postMediaMapper::toDto);
    }
    
    /**
     * Only the DTO's own check runs, with no database lookup, so an existing or duplicate pair can
     * still count as valid here.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean validateRelationship(PostMediaDto postMediaDto) {
        return postMediaDto.isValidRelationship();
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> findDuplicateRelationships() {
        // Duplicates are not searched for; always returns an empty list
        return new ArrayList<>();
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> findOrphanedRelationships() {
        return postMediaRepository.findOrphanedRelationships()
                .stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    // ========== COPY AND DUPLICATE OPERATIONS ==========
    
    @Override
    public List<PostMediaDto> copyMediaFromPost(Long sourcePostId, Long targetPostId) {
        // Copies go after the target's existing rows in the source's order, and none is primary.
        // Media already linked to the target throws in createPostMedia and is skipped, which
        // leaves a hole. With target next order 3 and source [m1, m2, m3] where m2 is already in
        // the target, m1 goes to 3 and m3 to 5.
        log.info("Copying media from post {} to post {}", sourcePostId, targetPostId);
        
        List<PostMedia> sourceMedia = postMediaRepository.findByPostIdOrderByDisplayOrder(sourcePostId);
        List<PostMediaDto> results = new ArrayList<>();
        
        Integer nextOrder = getNextDisplayOrder(targetPostId);
        for (int i = 0; i < sourceMedia.size(); i++) {
            PostMedia source = sourceMedia.get(i);
            PostMediaDto dto = PostMediaDto.create(
                targetPostId, 
                source.getMediaId(), 
                nextOrder + i, 
                false // Don't copy primary status
            );
            
            try {
                PostMediaDto created = createPostMedia(dto);
                results.add(created);
            } catch (Exception e) {
                log.error("Failed to copy media {} from post {} to post {}", 
                    source.getMediaId(), sourcePostId, targetPostId, e);
            }
        }
        
        return results;
    }
    
    /**
     * The source is cleared whatever the copy result was. Links skipped because the target already
     * had that media are still removed from the source.
     */
    @Override
    public List<PostMediaDto> moveMediaFromPost(Long sourcePostId, Long targetPostId) {
        log.info("Moving media from post {} to post {}", sourcePostId, targetPostId);
        
        // First copy the media
        List<PostMediaDto> copied = copyMediaFromPost(sourcePostId, targetPostId);
        
        // Then remove from source
        removeAllMediaFromPost(sourcePostId);
        
        return copied;
    }
    
    /**
     * The target is emptied first, then the source's orders and primary flags are reproduced.
     * Because createPostMedia clears primaries on each flagged insert, if several source rows are
     * flagged, only the last one in order stays primary.
     */
    @Override
    public List<PostMediaDto> duplicatePostMediaStructure(Long sourcePostId, Long targetPostId) {
        log.info("Duplicating media structure from post {} to post {}", sourcePostId, targetPostId);
        
        // Remove existing media from target
        removeAllMediaFromPost(targetPostId);
        
        // Copy with same structure
        List<PostMedia> sourceMedia = postMediaRepository.findByPostIdOrderByDisplayOrder(sourcePostId);
        List<PostMediaDto> results = new ArrayList<>();
        
        for (PostMedia source : sourceMedia) {
            PostMediaDto dto = PostMediaDto.create(
                targetPostId,
                source.getMediaId(),
                source.getDisplayOrder(),
                source.isPrimaryMedia()
            );
            
            try {
                PostMediaDto created = createPostMedia(dto);
                results.add(created);
            } catch (Exception e) {
                log.error("Failed to duplicate media structure", e);
            }
        }
        
        return results;
    }
    
    /**
     * Each source is copied in turn, and every copy reads the next order again, so a later
     * source's rows follow the earlier ones. Media already added from an earlier source is
     * skipped. No merged row is made primary.
     */
    @Override
    public List<PostMediaDto> mergeMediaFromPosts(List<Long> sourcePostIds, Long targetPostId) {
        log.info("Merging media from posts {} to post {}", sourcePostIds, targetPostId);
        
        List<PostMediaDto> results = new ArrayList<>();
        
        for (Long sourcePostId : sourcePostIds) {
            List<PostMediaDto> copied = copyMediaFromPost(sourcePostId, targetPostId);
            results.addAll(copied);
        }
        
        return results;
    }
    
    // ========== BULK OPERATIONS ==========
    
    @Override
    public List<PostMediaDto> updateDisplayOrdersBatch(List<PostMediaDto> postMediaDtos) {
        // Each DTO goes through the full updatePostMedia, so any field the mapper copies changes,
        // not only the order, and a primary request clears other primaries. Orders are not checked
        // for clashes or gaps. Items that fail, including an unknown id, are logged and left out.
        log.info("Updating display orders in batch for {} relationships", postMediaDtos.size());
        
        List<PostMediaDto> results = new ArrayList<>();
        for (PostMediaDto dto : postMediaDtos) {
            try {
                PostMediaDto updated = updatePostMedia(dto.getId(), dto);
                results.add(updated);
            } catch (Exception e) {
                log.error("Failed to update display order for relationship {}", dto.getId(), e);
            }
        }
        
        return results;
    }
    
    /**
     * Builds a criteria query in which each null filter becomes null and is dropped before the
     * AND. With no filters left, cb.and gets an empty array and matches every row. postId = 5 with
     * minDisplayOrder = 2 becomes postId = 5 AND displayOrder >= 2. The attribute names are plain
     * strings and must match the entity's attributes.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<PostMediaDto> searchPostMedia(Long postId, Long mediaId, Boolean isPrimary, 
                                            Integer minDisplayOrder, Integer maxDisplayOrder, 
                                            Pageable pageable) {
        // Filters left null are not applied.
        return postMediaRepository.findAll((root, query, cb) -> cb.and(Stream.of(
                postId == null ? null : cb.equal(root.get("postId"), postId),
                mediaId == null ? null : cb.equal(root.get("mediaId"), mediaId),
                isPrimary == null ? null : cb.equal(root.get("isPrimary"), isPrimary),
                minDisplayOrder == null ? null : cb.greaterThanOrEqualTo(root.get("displayOrder"), minDisplayOrder),
                maxDisplayOrder == null ? null : cb.lessThanOrEqualTo(root.get("displayOrder"), maxDisplayOrder))
                .filter(Objects::nonNull).toArray(Predicate[]::new)), pageable)
                .map(postMediaMapper::toDto);
    }
    
    // ========== ANALYTICS OPERATIONS ==========
    
    @Override
    @Transactional(readOnly = true)
    public List<Long> getPostsWithMultipleMedia() {
        return postMediaRepository.getPostsWithMultipleMedia();
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Long> getPostsWithoutPrimaryMedia() {
        return postMediaRepository.getPostsWithoutPrimaryMedia();
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Long> getMediaUsedInMultiplePosts() {
        return postMediaRepository.getMediaUsedInMultiplePosts();
    }
    
    /**
     * Returns post ids as the repository query selects them for the given count.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Long> getPostsWithMediaCount(Long count) {
        return postMediaRepository.getPostsWithMediaCount(count);
    }
    
    /**
     * The repository returns an array whose first element is the single row. An empty array throws
     * ArrayIndexOutOfBoundsException, and a row with fewer than four columns gives an empty map.
     * getAverageMediaCountPerPost reads the same row by position, so changing the column order
     * affects both methods.
     */
    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> getMediaUsageStatistics() {
        // The single result row comes wrapped in a one-element array.
        Object[] stats = (Object[]) postMediaRepository.getMediaUsageStatistics()[0];
        Map<String, Object> result = new HashMap<>();
        
        if (stats != null && stats.length >= 4) {
            result.put("totalPosts", stats[0]);
            result.put("totalMediaUsed", stats[1]);
            result.put("totalRelationships", stats[2]);
            result.put("avgDisplayOrder", stats[3]);
        }
        
        return result;
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Map<String, Object>> getPostsWithMostMedia(int limit) {
        // PageRequest.of throws IllegalArgumentException for a limit below 1. Page 0 with size
        // limit caps the number of rows the query returns.
        Pageable pageable = PageRequest.of(0, limit);
        List<Object[]> results = postMediaRepository.getPostsWithMostMedia(pageable);
        
        return results.stream()
                .map(row -> {
                    Map<String, Object> map = new HashMap<>();
                    // Each row is expected as [postId, mediaCount], in that order.
                    map.put("postId", row[0]);
                    map.put("mediaCount", row[1]);
                    return map;
                })
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<Map<String, Object>> getMostUsedMedia(int limit) {
        Pageable pageable = PageRequest.of(0, limit);
        List<Object[]> results = postMediaRepository.getMostUsedMedia(pageable);
        
        return results.stream()
                .map(row -> {
                    Map<String, Object> map = new HashMap<>();
                    // Each row is expected as [mediaId, usageCount], in that order.
                    map.put("mediaId", row[0]);
                    map.put("usageCount", row[1]);
                    return map;
                })
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public Map<Integer, Long> getMediaDistributionByDisplayOrder() {
        // Collectors.toMap throws IllegalStateException if two rows share an order value. The
        // casts need the query to yield Integer and Long exactly, or ClassCastException follows.
        // The HashMap result carries no order.
        List<Object[]> results = postMediaRepository.getMediaDistributionByDisplayOrder();
        return results.stream()
                .collect(Collectors.toMap(
                    row -> (Integer) row[0],
                    row -> (Long) row[1]
                ));
    }
    
    @Override
    @Transactional(readOnly = true)
    public Map<Long, Map<String, Long>> getMediaUsageByPrimaryStatus() {
        // Each row is expected as [mediaId, primary count, secondary count] with Long values. A
        // media id appearing in two rows makes toMap throw IllegalStateException.
        List<Object[]> results = postMediaRepository.getMediaUsageByPrimaryStatus();
        return results.stream()
                .collect(Collectors.toMap(
                    row -> (Long) row[0], // mediaId
                    row -> {
                        Map<String, Long> usage = new HashMap<>();
                        usage.put("primary", (Long) row[1]);
                        usage.put("secondary", (Long) row[2]);
                        return usage;
                    }
                ));
    }
    
    @Override
    @Transactional(readOnly = true)
    public Double getAverageMediaCountPerPost() {
        // Divides total relationships (column 2) by total posts (column 0): 10 relationships over
        // 4 posts gives 2.5. Zero posts, a null row or fewer than three columns give 0.0.
        Object[] stats = (Object[]) postMediaRepository.getMediaUsageStatistics()[0];
        if (stats != null && stats.length >= 3) {
            Long totalPosts = (Long) stats[0];
            Long totalRelationships = (Long) stats[2];
            return totalPosts > 0 ? (double) totalRelationships / totalPosts : 0.0;
        }
        return 0.0;
    }
    
    @Override
    @Transactional(readOnly = true)
    public Double getPrimaryMediaPercentage() {
        Long totalRelationships = postMediaRepository.count();
        if (totalRelationships == 0) return 0.0;
        
        // Primary relationships are not counted; a fixed value is returned
        return 25.0;
    }
    
    // ========== TIME-BASED OPERATIONS ==========
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> getRelationshipsInDateRange(LocalDateTime startDate, LocalDateTime endDate) {
        return postMediaRepository.findByCreatedAtBetween(startDate, endDate)
                .stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> getRecentRelationships(int hours, int limit) {
        // The cutoff uses the JVM's default-zone clock; hours = 0 gives the current time. limit
        // goes through PageRequest.of, so it must be at least 1.
        LocalDateTime since = LocalDateTime.now().minusHours(hours);
        Pageable pageable = PageRequest.of(0, limit);
        
        return postMediaRepository.findRecentRelationships(since, pageable)
                .stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public Long countTodayRelationships() {
        // The bounds run from local midnight today to midnight tomorrow, in the JVM's default time
        // zone.
        LocalDateTime startOfDay = LocalDateTime.now().toLocalDate().atStartOfDay();
        LocalDateTime endOfDay = startOfDay.plusDays(1);
        
        return postMediaRepository.countTodayRelationships(startOfDay, endOfDay);
    }
    
    @Override
    @Transactional(readOnly = true)
    public Map<String, Long> getRelationshipCreationTimeline(int days) {
        // Only today's count is reported; days is not used
        Map<String, Long> timeline = new HashMap<>();
        timeline.put("today", countTodayRelationships());
        return timeline;
    }
    
    // ========== MAINTENANCE AND CLEANUP ==========
    
    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> validateAllRelationshipsIntegrity() {
        // Only the orphan check runs here, and both its count and its full list are returned.
        Map<String, Object> result = new HashMap<>();
        
        // Check for orphaned relationships
        List<PostMediaDto> orphaned = findOrphanedRelationships();
        result.put("orphanedRelationships", orphaned.size());
        result.put("orphanedList", orphaned);
        
        return result;
    }
    
    /**
     * Loads every row to collect distinct post ids, then normalizes each post in the same
     * transaction. The returned count is the number of posts normalized without an exception, not
     * the number whose orders changed.
     */
    @Override
    public int fixDisplayOrderGaps() {
        log.info("Fixing display order gaps");
        
        // Get all posts that have media
        List<Long> postIds = postMediaRepository.findAll().stream()
                .map(PostMedia::getPostId)
                .distinct()
                .collect(Collectors.toList());
        
        int fixed = 0;
        for (Long postId : postIds) {
            try {
                normalizeDisplayOrders(postId);
                fixed++;
            } catch (Exception e) {
                log.error("Failed to fix display orders for post {}", postId, e);
            }
        }
        
        return fixed;
    }
    
    /**
     * Returns the repository's count of deleted rows.
     */
    @Override
    public int cleanupInvalidRelationships() {
        log.info("Cleaning up invalid relationships");
        
        // Remove relationships with invalid display orders
        int deleted = postMediaRepository.deleteInvalidDisplayOrders();
        
        log.info("Cleaned up invalid relationships");
        return deleted;
    }
    
    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> getHealthCheckInfo() {
        // Same single-row wrapping as the usage statistics. Six columns are read by fixed
        // position, and a shorter or null row gives an empty map.
        Object[] health = (Object[]) postMediaRepository.getHealthCheckInfo()[0];
        Map<String, Object> result = new HashMap<>();
        
        if (health != null && health.length >= 6) {
            result.put("totalRelationships", health[0]);
            result.put("uniquePosts", health[1]);
            result.put("uniqueMedia", health[2]);
            result.put("primaryCount", health[3]);
            result.put("oldestRelationship", health[4]);
            result.put("newestRelationship", health[5]);
        }
        
        return result;
    }
    
    @Override
    public int rebuildAllDisplayOrders() {
        log.info("Rebuilding all display orders");
        // Delegates entirely to fixDisplayOrderGaps, so it returns the same per-post count.
        return fixDisplayOrderGaps();
    }
    
    @Override
    public Map<Long, List<Integer>> findAndFixDuplicateDisplayOrders() {
        // Values are recorded before normalizing, so the map shows the duplicate orders as they
        // were found. Posts without duplicates are left unchanged. This costs one query per post
        // after loading every row.
        Map<Long, List<Integer>> duplicates = new HashMap<>();
        
        // Get all posts
        List<Long> postIds = postMediaRepository.findAll().stream()
                .map(PostMedia::getPostId)
                .distinct()
                .collect(Collectors.toList());
        
        for (Long postId : postIds) {
            List<Integer> duplicateOrders = postMediaRepository.findDuplicateDisplayOrders(postId);
            if (!duplicateOrders.isEmpty()) {
                duplicates.put(postId, duplicateOrders);
                // Fix by normalizing
                normalizeDisplayOrders(postId);
            }
        }
        
        return duplicates;
    }
    
    // ========== EXPORT AND IMPORT ==========
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> exportPostMediaRelationships(Long postId) {
        return getMediaForPost(postId);
    }
    
    @Override
    public List<PostMediaDto> importPostMediaRelationships(Long postId, List<PostMediaDto> relationships) {
        // Replaces the post's links and changes the caller's DTOs by clearing their ids and
        // setting their post id. A null order is appended by createPostMedia. Each flagged import
        // clears the earlier primary, so the last flagged item wins. A media id repeated in the
        // list fails from its second occurrence.
        log.info("Importing {} relationships for post {}", relationships.size(), postId);
        
        // Remove existing relationships
        removeAllMediaFromPost(postId);
        
        // Import new relationships
        List<PostMediaDto> results = new ArrayList<>();
        for (PostMediaDto dto : relationships) {
            dto.setId(null); // Clear ID for new records
            dto.setPostId(postId); // Ensure correct post ID
            
            try {
                PostMediaDto created = createPostMedia(dto);
                results.add(created);
            } catch (Exception e) {
                log.error("Failed to import relationship: {}", dto, e);
            }
        }
        
        return results;
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<PostMediaDto> exportAllRelationships() {
        // Loads the whole table into memory.
        return postMediaRepository.findAll().stream()
                .map(postMediaMapper::toDto)
                .collect(Collectors.toList());
    }
    
    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> generateRelationshipSummary(Long postId) {
        // Uses three separate reads. primaryMedia is null when the post has no primary row.
        Map<String, Object> summary = new HashMap<>();
        
        List<PostMediaDto> media = getMediaForPost(postId);
        summary.put("totalMedia", media.size());
        summary.put("hasPrimaryMedia", postHasPrimaryMedia(postId));
        summary.put("primaryMedia", getPrimaryMediaForPost(postId).orElse(null));
        summary.put("mediaList", media);
        
        return summary;
    }
}
