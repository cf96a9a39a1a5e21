/*
 * Declares the read side for posts: one lookup by PostId that returns an Optional, plus finders
 * that take a Spring Pageable and return a Page of Post aggregates filtered by company, status,
 * content type, schedule, date range or social account.
 */
package com.torletor.media.application.content.query;

import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.valueobject.PostId;

import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Query service interface for content read operations.
 */
public interface ContentQueryService {

    /**
     * An empty Optional, not an exception, is how this contract reports that no post matches the
     * id.
     */
    Optional<Post> findById(PostId postId);

    Page<Post> findAll(Pageable pageable);

    Page<Post> findByCompanyId(Long companyId, Pageable pageable);

    Page<Post> findByStatus(String status, Pageable pageable);

    Page<Post> findByContentType(String contentType, Pageable pageable);

    Page<Post> findScheduledContent(Pageable pageable);

    Page<Post> findByDateRange(LocalDateTime start, LocalDateTime end, Pageable pageable);

    Page<Post> findBySocialAccountId(Long socialAccountId, Pageable pageable);
}
