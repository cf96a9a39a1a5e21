/*
 * Exposes the post-media link operations as HTTP endpoints under /api/post-media and hands every
 * call to one injected PostMediaService, keeping no state of its own between requests. Each
 * handler builds any paging or sort objects from request parameters, makes one service call, and
 * wraps the result in a ResponseEntity. Handlers that change data catch exceptions and turn them
 * into status codes with no body. IllegalArgumentException becomes 400 or 404 depending on the
 * endpoint, and anything else becomes 500. Read-only handlers catch nothing, so a failing service
 * call falls to Spring's default error handling, and an empty Optional from a lookup becomes 404.
 */
package com.torletor.media.controller;

import com.torletor.media.dto.PostMediaDto;
import com.torletor.media.service.PostMediaService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller for Post-Media relationship management operations
 */
@Slf4j
@RestController
@RequestMapping("/api/post-media")
@RequiredArgsConstructor
@Tag(name = "Post Media", description = "Post-Media Relationship Management API")
public class PostMediaController {

    private final PostMediaService postMediaService;

    /**
     * Create a new post-media relationship
     */
    @PostMapping
    @Operation(summary = "Create post-media relationship", description = "Creates a new relationship between a post and media file")
    public ResponseEntity<PostMediaDto> createPostMedia(@Valid @RequestBody PostMediaDto postMediaDto) {
        // This runs before the try block. The request body has already been deserialized and
        // passed bean validation, because a failing @Valid check throws before the method body
        // starts.
        log.info("Creating post-media relationship: post={}, media={}", postMediaDto.getPostId(), postMediaDto.getMediaId());
        
        // On success the response is 201 Created with the DTO the service returns as its body. The
        // IllegalArgumentException catch must stay above the general Exception catch: Java rejects
        // a subclass catch placed after its superclass as unreachable.
        try {
            PostMediaDto created = postMediaService.createPostMedia(postMediaDto);
            return ResponseEntity.status(HttpStatus.CREATED).body(created);
        } catch (IllegalArgumentException e) {
            // The exception is the last argument and has no {} placeholder, so SLF4J treats it as
            // a throwable and writes its stack trace.
            log.error("Invalid post-media relationship data", e);
            // The 400 response has no body, so the caller sees only the status; the detail stays
            // in the server log.
            return ResponseEntity.badRequest().build();
        } catch (Exception e) {
            log.error("Failed to create post-media relationship", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Create multiple post-media relationships in batch
     */
    @PostMapping("/batch")
    @Operation(summary = "Create multiple post-media relationships", description = "Creates multiple relationships in batch")
    public ResponseEntity<List<PostMediaDto>> createPostMediaBatch(@Valid @RequestBody List<PostMediaDto> postMediaDtos) {
        // The size is read outside the try block from the list Jackson deserialized. An empty JSON
        // array logs 0 and is still passed to the service.
        log.info("Creating {} post-media relationships in batch", postMediaDtos.size());
        
        try {
            // Unlike the single create, there is no IllegalArgumentException branch. Any failure
            // in the batch, invalid data included, comes back as 500 with no body, and the
            // response does not say which element failed.
            List<PostMediaDto> created = postMediaService.createPostMediaBatch(postMediaDtos);
            return ResponseEntity.status(HttpStatus.CREATED).body(created);
        } catch (Exception e) {
            log.error("Failed to create post-media relationships in batch", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Get post-media relationship by ID
     */
    @GetMapping("/{id}")
    @Operation(summary = "Get post-media relationship", description = "Retrieves a specific post-media relationship by ID")
    public ResponseEntity<PostMediaDto> getPostMedia(
            @Parameter(description = "Post-media relationship ID") @PathVariable Long id) {
        
        log.debug("Fetching post-media relationship: {}", id);
        
        // Lookup has no try block, so an exception thrown by the service is not turned into a
        // status here.
        Optional<PostMediaDto> postMedia = postMediaService.getPostMediaById(id);
        // map turns a present DTO into 200 with that DTO as the body, and an empty Optional gives
        // 404 with no body. The 404 response is built before the Optional is checked, because
        // orElse takes a ready value rather than a supplier.
        return postMedia.map(ResponseEntity::ok)
                       .orElse(ResponseEntity.notFound().build());
    }

    /**
     * Update post-media relationship
     */
    @PutMapping("/{id}")
    @Operation(summary = "Update post-media relationship", description = "Updates an existing post-media relationship")
    public ResponseEntity<PostMediaDto> updatePostMedia(
            @Parameter(description = "Post-media relationship ID") @PathVariable Long id,
            @Valid @RequestBody PostMediaDto postMediaDto) {
        
        log.info("Updating post-media relationship: {}", id);
        
        try {
            // The path id and the request body go to the service as separate arguments; which of
            // them identifies the row is up to the service. On success the response is 200 with
            // the DTO the service returns.
            PostMediaDto updated = postMediaService.updatePostMedia(id, postMediaDto);
            return ResponseEntity.ok(updated);
        } catch (IllegalArgumentException e) {
            // Here IllegalArgumentException maps to 404, not to the 400 that create uses. A caller
            // therefore cannot tell an unknown id from rejected update data by the status alone.
            log.error("Invalid update data for post-media relationship: {}", id, e);
            return ResponseEntity.notFound().build();
        } catch (Exception e) {
            log.error("Failed to update post-media relationship: {}", id, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Delete post-media relationship
     */
    @DeleteMapping("/{id}")
    @Operation(summary = "Delete post-media relationship", description = "Deletes a post-media relationship")
    public ResponseEntity<Void> deletePostMedia(
            @Parameter(description = "Post-media relationship ID") @PathVariable Long id) {
        
        log.info("Deleting post-media relationship: {}", id);
        
        try {
            // Success answers 200 with an empty body rather than 204 No Content.
            postMediaService.deletePostMedia(id);
            return ResponseEntity.ok().build();
        } catch (IllegalArgumentException e) {
            // This log call does not pass the exception, so no stack trace is written for the
            // not-found case. Any other exception type is logged with its trace and answered with
            // 500.
            log.error("Post-media relationship not found: {}", id);
            return ResponseEntity.notFound().build();
        } catch (Exception e) {
            log.error("Failed to delete post-media relationship: {}", id, e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Get all post-media relationships with pagination
     */
    @GetMapping
    @Operation(summary = "Get all post-media relationships", description = "Retrieves all post-media relationships with pagination")
    public ResponseEntity<Page<PostMediaDto>> getAllPostMedia(
            @Parameter(description = "Page number (0-based)") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "Page size") @RequestParam(defaultValue = "20") int size,
            @Parameter(description = "Sort by field") @RequestParam(defaultValue = "createdAt") String sortBy,
            @Parameter(description = "Sort direction") @RequestParam(defaultValue = "desc") String sortDir) {
        
        // Sort.Direction.fromString accepts asc or desc in any letter case and throws
        // IllegalArgumentException for any other value, such as sortDir=up. That happens outside
        // any try block, so the status comes from Spring's default handling, not from this method.
        // sortBy is passed on unchecked; for example sortBy=displayOrder&sortDir=asc sorts by that
        // field in ascending order.
        Sort sort = Sort.by(Sort.Direction.fromString(sortDir), sortBy);
        // PageRequest.of needs page of at least 0 and size of at least 1, and throws
        // IllegalArgumentException otherwise. With the defaults, page=0 and size=20 ask for the
        // first 20 rows; page=2 with size=20 starts at row offset 40.
        Pageable pageable = PageRequest.of(page, size, sort);
        
        // The Pageable goes to the service exactly as built, and the returned Page is the whole
        // 200 response body.
        Page<PostMediaDto> postMediaPage = postMediaService.getAllPostMedia(pageable);
        return ResponseEntity.ok(postMediaPage);
    }

    /**
     * Get media for post
     */
    @GetMapping("/post/{postId}")
    @Operation(summary = "Get media for post", description = "Retrieves all media files for a specific post")
    public ResponseEntity<List<PostMediaDto>> getMediaForPost(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        log.debug("Fetching media for post: {}", postId);
        
        // The list from the service is returned as 200 whatever its size. Nothing here turns an
        // empty list or an unknown post ID into 404.
        List<PostMediaDto> media = postMediaService.getMediaForPost(postId);
        return ResponseEntity.ok(media);
    }

    /**
     * Get media for post with pagination
     */
    @GetMapping("/post/{postId}/paginated")
    @Operation(summary = "Get media for post with pagination", description = "Retrieves media files for a post with pagination")
    public ResponseEntity<Page<PostMediaDto>> getMediaForPostPaginated(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Page number (0-based)") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "Page size") @RequestParam(defaultValue = "10") int size) {
        
        // Order is fixed to displayOrder ascending, which is the default direction of Sort.by, and
        // the caller cannot change it. The default page size is 10, not the 20 of the general
        // listing. For example, page=1&size=10 asks for the 11th to 20th entries by displayOrder.
        Pageable pageable = PageRequest.of(page, size, Sort.by("displayOrder"));
        // This calls the overload of getMediaForPost that takes a Pageable, so the result is a
        // Page rather than the full list the unpaged endpoint returns.
        Page<PostMediaDto> mediaPage = postMediaService.getMediaForPost(postId, pageable);
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Get primary media for post
     */
    @GetMapping("/post/{postId}/primary")
    @Operation(summary = "Get primary media for post", description = "Retrieves the primary media file for a specific post")
    public ResponseEntity<PostMediaDto> getPrimaryMediaForPost(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        log.debug("Fetching primary media for post: {}", postId);
        
        // No try block; a service exception is left to Spring's default handling.
        Optional<PostMediaDto> primaryMedia = postMediaService.getPrimaryMediaForPost(postId);
        // A present DTO gives 200 with it as the body, and an empty Optional gives 404 with no
        // body, as in getPostMedia.
        return primaryMedia.map(ResponseEntity::ok)
                          .orElse(ResponseEntity.notFound().build());
    }

    /**
     * Get secondary media for post
     */
    @GetMapping("/post/{postId}/secondary")
    @Operation(summary = "Get secondary media for post", description = "Retrieves all secondary media files for a specific post")
    public ResponseEntity<List<PostMediaDto>> getSecondaryMediaForPost(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        log.debug("Fetching secondary media for post: {}", postId);
        
        // An empty list still answers 200; there is no not-found case for this endpoint.
        List<PostMediaDto> secondaryMedia = postMediaService.getSecondaryMediaForPost(postId);
        return ResponseEntity.ok(secondaryMedia);
    }

    /**
     * Add media to post
     */
    @PostMapping("/post/{postId}/media/{mediaId}")
    @Operation(summary = "Add media to post", description = "Adds a media file to a post with specified order and primary status")
    public ResponseEntity<PostMediaDto> addMediaToPost(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId,
            @Parameter(description = "Display order") @RequestParam(required = false) Integer displayOrder,
            @Parameter(description = "Is primary media") @RequestParam(defaultValue = "false") Boolean isPrimary) {
        
        // displayOrder is optional and stays null when the parameter is missing, while isPrimary
        // defaults to false. Both are logged and passed on unchanged, so how a null order is
        // placed is left to the service.
        log.info("Adding media {} to post {} with order {} and primary status {}", mediaId, postId, displayOrder, isPrimary);
        
        try {
            // This uses the same status mapping as the single create: 201 with the created DTO,
            // 400 on IllegalArgumentException, 500 on any other exception.
            PostMediaDto created = postMediaService.addMediaToPost(postId, mediaId, displayOrder, isPrimary);
            return ResponseEntity.status(HttpStatus.CREATED).body(created);
        } catch (IllegalArgumentException e) {
            log.error("Invalid media addition request", e);
            return ResponseEntity.badRequest().build();
        } catch (Exception e) {
            log.error("Failed to add media to post", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Add multiple media to post
     */
    @PostMapping("/post/{postId}/media/batch")
    @Operation(summary = "Add multiple media to post", description = "Adds multiple media files to a post")
    public ResponseEntity<List<PostMediaDto>> addMultipleMediaToPost(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @RequestBody List<Long> mediaIds) {
        
        // The body is a bare JSON array of media IDs, for example [5, 9, 12]. Because @RequestBody
        // is required by default, a request with no body is rejected by Spring before this method
        // runs. There is no @Valid on this parameter.
        log.info("Adding {} media files to post {}", mediaIds.size(), postId);
        
        try {
            // Every failure, rejected IDs included, maps to 500; there is no 400 branch as in the
            // single add.
            List<PostMediaDto> created = postMediaService.addMultipleMediaToPost(postId, mediaIds);
            return ResponseEntity.status(HttpStatus.CREATED).body(created);
        } catch (Exception e) {
            log.error("Failed to add multiple media to post", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Remove media from post
     */
    @DeleteMapping("/post/{postId}/media/{mediaId}")
    @Operation(summary = "Remove media from post", description = "Removes a specific media file from a post")
    public ResponseEntity<Void> removeMediaFromPost(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.info("Removing media {} from post {}", mediaId, postId);
        
        try {
            // Success answers 200 with an empty body. Every exception becomes 500 whatever its
            // type, so this endpoint has no separate 400 or 404 case.
            postMediaService.removeMediaFromPost(postId, mediaId);
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            log.error("Failed to remove media from post", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Remove all media from post
     */
    @DeleteMapping("/post/{postId}/media")
    @Operation(summary = "Remove all media from post", description = "Removes all media files from a post")
    public ResponseEntity<Void> removeAllMediaFromPost(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        log.info("Removing all media from post: {}", postId);
        
        try {
            // This uses the same status mapping as removeMediaFromPost: 200 with an empty body on
            // success and 500 on any exception.
            postMediaService.removeAllMediaFromPost(postId);
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            log.error("Failed to remove all media from post", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Count media for post
     */
    @GetMapping("/post/{postId}/count")
    @Operation(summary = "Count media for post", description = "Returns the number of media files for a post")
    public ResponseEntity<Long> countMediaForPost(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        // The boxed Long from the service is returned as the body unchanged; there is no try
        // block.
        Long count = postMediaService.countMediaForPost(postId);
        return ResponseEntity.ok(count);
    }

    /**
     * Check if post has media
     */
    @GetMapping("/post/{postId}/has-media")
    @Operation(summary = "Check if post has media", description = "Checks if a post has any media files")
    public ResponseEntity<Boolean> postHasMedia(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        // The Boolean is serialized as a bare JSON true or false body.
        Boolean hasMedia = postMediaService.postHasMedia(postId);
        return ResponseEntity.ok(hasMedia);
    }

    /**
     * Check if post has primary media
     */
    @GetMapping("/post/{postId}/has-primary")
    @Operation(summary = "Check if post has primary media", description = "Checks if a post has a primary media file")
    public ResponseEntity<Boolean> postHasPrimaryMedia(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        // This is a read-only check with no try block, so service exceptions go to Spring's
        // default handling.
        Boolean hasPrimary = postMediaService.postHasPrimaryMedia(postId);
        return ResponseEntity.ok(hasPrimary);
    }

    /**
     * Get posts using media
     */
    @GetMapping("/media/{mediaId}/posts")
    @Operation(summary = "Get posts using media", description = "Retrieves all posts that use a specific media file")
    public ResponseEntity<List<PostMediaDto>> getPostsUsingMedia(
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.debug("Fetching posts using media: {}", mediaId);
        
        // The result type is PostMediaDto, the link DTO, not a separate post type; an empty list
        // still answers 200.
        List<PostMediaDto> posts = postMediaService.getPostsUsingMedia(mediaId);
        return ResponseEntity.ok(posts);
    }

    /**
     * Get posts where media is primary
     */
    @GetMapping("/media/{mediaId}/primary-posts")
    @Operation(summary = "Get posts where media is primary", description = "Retrieves posts where the specified media is used as primary")
    public ResponseEntity<List<PostMediaDto>> getPostsWherePrimary(
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.debug("Fetching posts where media {} is primary", mediaId);
        
        // The return shape is the same as getPostsUsingMedia, and there is no error handling
        // either.
        List<PostMediaDto> posts = postMediaService.getPostsWherePrimary(mediaId);
        return ResponseEntity.ok(posts);
    }

    /**
     * Count posts using media
     */
    @GetMapping("/media/{mediaId}/usage-count")
    @Operation(summary = "Count posts using media", description = "Returns the number of posts using a specific media file")
    public ResponseEntity<Long> countPostsUsingMedia(
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        // The count is returned as the service gives it, with no conversion or check.
        Long count = postMediaService.countPostsUsingMedia(mediaId);
        return ResponseEntity.ok(count);
    }

    /**
     * Check if media is used
     */
    @GetMapping("/media/{mediaId}/is-used")
    @Operation(summary = "Check if media is used", description = "Checks if a media file is used in any post")
    public ResponseEntity<Boolean> mediaIsUsed(
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        // The Boolean goes straight into the response body as a JSON true or false.
        Boolean isUsed = postMediaService.mediaIsUsed(mediaId);
        return ResponseEntity.ok(isUsed);
    }

    /**
     * Check if media is used as primary
     */
    @GetMapping("/media/{mediaId}/is-primary")
    @Operation(summary = "Check if media is used as primary", description = "Checks if a media file is used as primary in any post")
    public ResponseEntity<Boolean> mediaIsUsedAsPrimary(
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        // This is read-only, with no try block, like the other media checks.
        Boolean isUsedAsPrimary = postMediaService.mediaIsUsedAsPrimary(mediaId);
        return ResponseEntity.ok(isUsedAsPrimary);
    }

    /**
     * Remove media from all posts
     */
    @DeleteMapping("/media/{mediaId}/remove-all")
    @Operation(summary = "Remove media from all posts", description = "Removes a media file from all posts")
    public ResponseEntity<Void> removeMediaFromAllPosts(
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.info("Removing media {} from all posts", mediaId);
        
        try {
            // This is a bulk removal keyed only by media ID. Success answers 200 with an empty
            // body, and any exception answers 500.
            postMediaService.removeMediaFromAllPosts(mediaId);
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            log.error("Failed to remove media from all posts", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Set primary media
     */
    @PutMapping("/post/{postId}/primary/{mediaId}")
    @Operation(summary = "Set primary media", description = "Sets a specific media as primary for a post")
    public ResponseEntity<PostMediaDto> setPrimaryMedia(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.info("Setting media {} as primary for post {}", mediaId, postId);
        
        try {
            // Success answers 200 with the DTO the service returns; IllegalArgumentException gives
            // 400 and any other exception gives 500.
            PostMediaDto updated = postMediaService.setPrimaryMedia(postId, mediaId);
            return ResponseEntity.ok(updated);
        } catch (IllegalArgumentException e) {
            log.error("Invalid primary media request", e);
            return ResponseEntity.badRequest().build();
        } catch (Exception e) {
            log.error("Failed to set primary media", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Remove primary status from post
     */
    @DeleteMapping("/post/{postId}/primary")
    @Operation(summary = "Remove primary status", description = "Removes primary status from all media in a post")
    public ResponseEntity<Void> removePrimaryStatusFromPost(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        log.info("Removing primary status from all media in post: {}", postId);
        
        try {
            // Success answers 200 with an empty body and any exception answers 500, the same as
            // the other removals.
            postMediaService.removePrimaryStatusFromPost(postId);
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            log.error("Failed to remove primary status", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Auto-assign primary media
     */
    @PostMapping("/post/{postId}/auto-assign-primary")
    @Operation(summary = "Auto-assign primary media", description = "Automatically assigns primary media if none exists")
    public ResponseEntity<PostMediaDto> autoAssignPrimaryMedia(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        log.info("Auto-assigning primary media for post: {}", postId);
        
        try {
            // The call sits inside the try block, so a service exception becomes 500 and an empty
            // Optional becomes 404. A present value answers 200 with the assigned DTO.
            Optional<PostMediaDto> assigned = postMediaService.autoAssignPrimaryMedia(postId);
            return assigned.map(ResponseEntity::ok)
                          .orElse(ResponseEntity.notFound().build());
        } catch (Exception e) {
            log.error("Failed to auto-assign primary media", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Reorder post media
     */
    @PutMapping("/post/{postId}/reorder")
    @Operation(summary = "Reorder post media", description = "Reorders media files for a post")
    public ResponseEntity<List<PostMediaDto>> reorderPostMedia(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @RequestBody List<Long> mediaIdsInOrder) {
        
        log.info("Reordering media for post {}: {}", postId, mediaIdsInOrder);
        
        try {
            // The body is the full list of media IDs in the wanted order, for example [12, 5, 9],
            // and it is logged in full before the call. How IDs missing from the list or foreign
            // to the post are treated is decided by the service. Success returns the service's
            // list with 200.
            List<PostMediaDto> reordered = postMediaService.reorderPostMedia(postId, mediaIdsInOrder);
            return ResponseEntity.ok(reordered);
        } catch (Exception e) {
            log.error("Failed to reorder post media", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Move media up in order
     */
    @PutMapping("/post/{postId}/media/{mediaId}/move-up")
    @Operation(summary = "Move media up", description = "Moves a media file up in the display order")
    public ResponseEntity<PostMediaDto> moveMediaUp(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.info("Moving media {} up in post {}", mediaId, postId);
        
        try {
            // This move endpoint and the ones after it share one shape: one service call, 200 with
            // the returned DTO, and 500 on any exception, with no 400 or 404 case.
            PostMediaDto moved = postMediaService.moveMediaUp(postId, mediaId);
            return ResponseEntity.ok(moved);
        } catch (Exception e) {
            log.error("Failed to move media up", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Move media down in order
     */
    @PutMapping("/post/{postId}/media/{mediaId}/move-down")
    @Operation(summary = "Move media down", description = "Moves a media file down in the display order")
    public ResponseEntity<PostMediaDto> moveMediaDown(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.info("Moving media {} down in post {}", mediaId, postId);
        
        try {
            // This has the same status mapping as moveMediaUp.
            PostMediaDto moved = postMediaService.moveMediaDown(postId, mediaId);
            return ResponseEntity.ok(moved);
        } catch (Exception e) {
            log.error("Failed to move media down", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Move media to specific position
     */
    @PutMapping("/post/{postId}/media/{mediaId}/move-to/{position}")
    @Operation(summary = "Move media to position", description = "Moves a media file to a specific position")
    public ResponseEntity<PostMediaDto> moveMediaToPosition(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId,
            @Parameter(description = "New position") @PathVariable Integer position) {
        
        log.info("Moving media {} to position {} in post {}", mediaId, position, postId);
        
        try {
            // position is a path segment converted to Integer. A non-numeric value such as
            // move-to/abc fails conversion in Spring before this method runs. Any check on the
            // range of the number is left to the service.
            PostMediaDto moved = postMediaService.moveMediaToPosition(postId, mediaId, position);
            return ResponseEntity.ok(moved);
        } catch (Exception e) {
            log.error("Failed to move media to position", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Move media to first position
     */
    @PutMapping("/post/{postId}/media/{mediaId}/move-to-first")
    @Operation(summary = "Move media to first", description = "Moves a media file to the first position")
    public ResponseEntity<PostMediaDto> moveMediaToFirst(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.info("Moving media {} to first position in post {}", mediaId, postId);
        
        try {
            // This has the same status mapping as the other move endpoints.
            PostMediaDto moved = postMediaService.moveMediaToFirst(postId, mediaId);
            return ResponseEntity.ok(moved);
        } catch (Exception e) {
            log.error("Failed to move media to first", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Move media to last position
     */
    @PutMapping("/post/{postId}/media/{mediaId}/move-to-last")
    @Operation(summary = "Move media to last", description = "Moves a media file to the last position")
    public ResponseEntity<PostMediaDto> moveMediaToLast(
            @Parameter(description = "Post ID") @PathVariable Long postId,
            @Parameter(description = "Media ID") @PathVariable Long mediaId) {
        
        log.info("Moving media {} to last position in post {}", mediaId, postId);
        
        try {
            // This has the same status mapping as the other move endpoints.
            PostMediaDto moved = postMediaService.moveMediaToLast(postId, mediaId);
            return ResponseEntity.ok(moved);
        } catch (Exception e) {
            log.error("Failed to move media to last", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Normalize display orders for post
     */
    @PostMapping("/post/{postId}/normalize-orders")
    @Operation(summary = "Normalize display orders", description = "Normalizes display orders for a post (1, 2, 3, ...)")
    public ResponseEntity<List<PostMediaDto>> normalizeDisplayOrders(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        log.info("Normalizing display orders for post: {}", postId);
        
        try {
            // Success returns the service's list with 200, and any exception gives 500. The
            // operation description names the target sequence 1, 2, 3 and so on.
            List<PostMediaDto> normalized = postMediaService.normalizeDisplayOrders(postId);
            return ResponseEntity.ok(normalized);
        } catch (Exception e) {
            log.error("Failed to normalize display orders", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Get next display order for post
     */
    @GetMapping("/post/{postId}/next-order")
    @Operation(summary = "Get next display order", description = "Gets the next available display order for a post")
    public ResponseEntity<Integer> getNextDisplayOrder(
            @Parameter(description = "Post ID") @PathVariable Long postId) {
        
        // The Integer from the service is returned without any check, and there is no try block.
        Integer nextOrder = postMediaService.getNextDisplayOrder(postId);
        return ResponseEntity.ok(nextOrder);
    }

    /**
     * Get media usage statistics
     */
    @GetMapping("/statistics")
    @Operation(summary = "Get media usage statistics", description = "Retrieves comprehensive media usage statistics")
    public ResponseEntity<Map<String, Object>> getMediaUsageStatistics() {
        log.debug("Fetching media usage statistics");
        
        // The map's keys and values are produced by the service and serialized as given; this
        // endpoint fixes no keys of its own.
        Map<String, Object> statistics = postMediaService.getMediaUsageStatistics();
        return ResponseEntity.ok(statistics);
    }

    /**
     * Get posts with most media
     */
    @GetMapping("/posts/most-media")
    @Operation(summary = "Get posts with most media", description = "Retrieves posts with the highest number of media files")
    public ResponseEntity<List<Map<String, Object>>> getPostsWithMostMedia(
            @Parameter(description = "Limit results") @RequestParam(defaultValue = "10") int limit) {
        
        // limit is a plain int that defaults to 10 and is passed on unchecked, so zero or negative
        // values reach the service unchanged.
        List<Map<String, Object>> posts = postMediaService.getPostsWithMostMedia(limit);
        return ResponseEntity.ok(posts);
    }

    /**
     * Get most used media
     */
    @GetMapping("/media/most-used")
    @Operation(summary = "Get most used media", description = "Retrieves media files used in the most posts")
    public ResponseEntity<List<Map<String, Object>>> getMostUsedMedia(
            @Parameter(description = "Limit results") @RequestParam(defaultValue = "10") int limit) {
        
        // limit works as in getPostsWithMostMedia: a default of 10, with no check here.
        List<Map<String, Object>> media = postMediaService.getMostUsedMedia(limit);
        return ResponseEntity.ok(media);
    }

    /**
     * Get media distribution by display order
     */
    @GetMapping("/distribution/display-order")
    @Operation(summary = "Get media distribution by display order", description = "Shows how media is distributed across display orders")
    public ResponseEntity<Map<Integer, Long>> getMediaDistributionByDisplayOrder() {
        // Jackson writes the Integer map keys as JSON object field names, so they reach the client
        // as strings, for example {"1": 4}.
        Map<Integer, Long> distribution = postMediaService.getMediaDistributionByDisplayOrder();
        return ResponseEntity.ok(distribution);
    }

    /**
     * Get media usage by primary status
     */
    @GetMapping("/usage/primary-status")
    @Operation(summary = "Get media usage by primary status", description = "Shows primary vs secondary usage for each media")
    public ResponseEntity<Map<Long, Map<String, Long>>> getMediaUsageByPrimaryStatus() {
        // The result is a nested map with Long outer keys and String inner keys, all produced by
        // the service. The outer Long keys are also written as JSON strings.
        Map<Long, Map<String, Long>> usage = postMediaService.getMediaUsageByPrimaryStatus();
        return ResponseEntity.ok(usage);
    }

    /**
     * Search post-media relationships
     */
    @GetMapping("/search")
    @Operation(summary = "Search post-media relationships", description = "Searches relationships by various criteria")
    public ResponseEntity<Page<PostMediaDto>> searchPostMedia(
            @Parameter(description = "Post ID filter") @RequestParam(required = false) Long postId,
            @Parameter(description = "Media ID filter") @RequestParam(required = false) Long mediaId,
            @Parameter(description = "Primary status filter") @RequestParam(required = false) Boolean isPrimary,
            @Parameter(description = "Minimum display order") @RequestParam(required = false) Integer minDisplayOrder,
            @Parameter(description = "Maximum display order") @RequestParam(required = false) Integer maxDisplayOrder,
            @Parameter(description = "Page number") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "Page size") @RequestParam(defaultValue = "20") int size) {
        
        // The page carries no sort. All five filters are optional, are null when absent, and reach
        // the service unchanged, nulls included. For example, ?postId=7&isPrimary=true leaves
        // mediaId, minDisplayOrder and maxDisplayOrder null.
        Pageable pageable = PageRequest.of(page, size);
        Page<PostMediaDto> results = postMediaService.searchPostMedia(
            postId, mediaId, isPrimary, minDisplayOrder, maxDisplayOrder, pageable);
        
        return ResponseEntity.ok(results);
    }

    /**
     * Get posts with multiple media
     */
    @GetMapping("/posts/multiple-media")
    @Operation(summary = "Get posts with multiple media", description = "Retrieves posts that have multiple media files")
    public ResponseEntity<List<Long>> getPostsWithMultipleMedia() {
        // The body is a list of bare IDs rather than DTOs.
        List<Long> postIds = postMediaService.getPostsWithMultipleMedia();
        return ResponseEntity.ok(postIds);
    }

    /**
     * Get posts without primary media
     */
    @GetMapping("/posts/without-primary")
    @Operation(summary = "Get posts without primary media", description = "Retrieves posts that don't have a primary media file")
    public ResponseEntity<List<Long>> getPostsWithoutPrimaryMedia() {
        // This returns bare post IDs, with no try block.
        List<Long> postIds = postMediaService.getPostsWithoutPrimaryMedia();
        return ResponseEntity.ok(postIds);
    }

    /**
     * Get media used in multiple posts
     */
    @GetMapping("/media/multiple-posts")
    @Operation(summary = "Get media used in multiple posts", description = "Retrieves media files used in multiple posts")
    public ResponseEntity<List<Long>> getMediaUsedInMultiplePosts() {
        // This returns bare media IDs, with no try block.
        List<Long> mediaIds = postMediaService.getMediaUsedInMultiplePosts();
        return ResponseEntity.ok(mediaIds);
    }

    /**
     * Get health check information
     */
    @GetMapping("/health")
    @Operation(summary = "Get health check information", description = "Retrieves system health information")
    public ResponseEntity<Map<String, Object>> getHealthCheckInfo() {
        // The service builds the whole body. The endpoint answers 200 whenever the call returns,
        // whatever the map reports, so callers must read the body to judge the state.
        Map<String, Object> health = postMediaService.getHealthCheckInfo();
        return ResponseEntity.ok(health);
    }

    /**
     * Fix display order gaps
     */
    @PostMapping("/maintenance/fix-display-orders")
    @Operation(summary = "Fix display order gaps", description = "Fixes gaps in display orders across all posts")
    public ResponseEntity<Map<String, Object>> fixDisplayOrderGaps() {
        log.info("Fixing display order gaps");
        
        try {
            // The int count from the service is autoboxed into a one-entry immutable map, so three
            // fixed posts give {"fixedPosts": 3}.
            int fixed = postMediaService.fixDisplayOrderGaps();
            Map<String, Object> result = Map.of("fixedPosts", fixed);
            return ResponseEntity.ok(result);
        } catch (Exception e) {
            log.error("Failed to fix display order gaps", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Clean up invalid relationships
     */
    @PostMapping("/maintenance/cleanup-invalid")
    @Operation(summary = "Clean up invalid relationships", description = "Removes invalid post-media relationships")
    public ResponseEntity<Map<String, Object>> cleanupInvalidRelationships() {
        log.info("Cleaning up invalid relationships");
        
        try {
            // The response has the same shape as the display-order fix, under the key
            // cleanedRelationships; for example, 2 removed links give {"cleanedRelationships": 2}.
            int cleaned = postMediaService.cleanupInvalidRelationships();
            Map<String, Object> result = Map.of("cleanedRelationships", cleaned);
            return ResponseEntity.ok(result);
        } catch (Exception e) {
            log.error("Failed to cleanup invalid relationships", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Validate all relationships integrity
     */
    @GetMapping("/validate/integrity")
    @Operation(summary = "Validate relationships integrity", description = "Validates the integrity of all relationships")
    public ResponseEntity<Map<String, Object>> validateRelationshipsIntegrity() {
        // This is read-only. The result answers 200 even when it reports problems, so the status
        // alone says nothing about integrity.
        Map<String, Object> validation = postMediaService.validateAllRelationshipsIntegrity();
        return ResponseEntity.ok(validation);
    }

    /**
     * Copy media from post
     */
    @PostMapping("/copy/{sourcePostId}/to/{targetPostId}")
    @Operation(summary = "Copy media from post", description = "Copies media from one post to another")
    public ResponseEntity<List<PostMediaDto>> copyMediaFromPost(
            @Parameter(description = "Source post ID") @PathVariable Long sourcePostId,
            @Parameter(description = "Target post ID") @PathVariable Long targetPostId) {
        
        log.info("Copying media from post {} to post {}", sourcePostId, targetPostId);
        
        try {
            // Both IDs come from the path. Success answers 200 rather than the 201 the create
            // endpoints use, and any exception answers 500.
            List<PostMediaDto> copied = postMediaService.copyMediaFromPost(sourcePostId, targetPostId);
            return ResponseEntity.ok(copied);
        } catch (Exception e) {
            log.error("Failed to copy media from post", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Move media from post
     */
    @PostMapping("/move/{sourcePostId}/to/{targetPostId}")
    @Operation(summary = "Move media from post", description = "Moves media from one post to another")
    public ResponseEntity<List<PostMediaDto>> moveMediaFromPost(
            @Parameter(description = "Source post ID") @PathVariable Long sourcePostId,
            @Parameter(description = "Target post ID") @PathVariable Long targetPostId) {
        
        log.info("Moving media from post {} to post {}", sourcePostId, targetPostId);
        
        try {
            // This has the same status mapping as copy. A source ID equal to the target ID is not
            // checked here and is passed to the service.
            List<PostMediaDto> moved = postMediaService.moveMediaFromPost(sourcePostId, targetPostId);
            return ResponseEntity.ok(moved);
        } catch (Exception e) {
            log.error("Failed to move media from post", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Duplicate post media structure
     */
    @PostMapping("/duplicate/{sourcePostId}/to/{targetPostId}")
    @Operation(summary = "Duplicate post media structure", description = "Duplicates the complete media structure from one post to another")
    public ResponseEntity<List<PostMediaDto>> duplicatePostMediaStructure(
            @Parameter(description = "Source post ID") @PathVariable Long sourcePostId,
            @Parameter(description = "Target post ID") @PathVariable Long targetPostId) {
        
        log.info("Duplicating media structure from post {} to post {}", sourcePostId, targetPostId);
        
        try {
            // This has the same mapping as copy and move: 200 with the service's list on success
            // and 500 on any exception.
            List<PostMediaDto> duplicated = postMediaService.duplicatePostMediaStructure(sourcePostId, targetPostId);
            return ResponseEntity.ok(duplicated);
        } catch (Exception e) {
            log.error("Failed to duplicate post media structure", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
}
