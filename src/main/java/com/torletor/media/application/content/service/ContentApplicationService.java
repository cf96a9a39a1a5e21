/*
 * Acts as a single entry point for post use cases by passing each call to the one handler built
 * for it. Command methods hand the ready-made command straight to their handler and return its
 * result unchanged. Query methods take raw strings and paging numbers, wrap them in the matching
 * query record, and then call the handler. The service has no mutable state of its own; it only
 * holds the injected handlers.
 */
package com.torletor.media.application.content.service;

import com.torletor.media.application.content.command.CancelPostCommand;
import com.torletor.media.application.content.command.CreatePostCommand;
import com.torletor.media.application.content.command.DeletePostCommand;
import com.torletor.media.application.content.command.PublishPostCommand;
import com.torletor.media.application.content.command.SchedulePostCommand;
import com.torletor.media.application.content.command.UpdatePostCommand;
import com.torletor.media.application.content.dto.PostResponseDto;
import com.torletor.media.application.content.handler.CancelPostCommandHandler;
import com.torletor.media.application.content.handler.CreatePostCommandHandler;
import com.torletor.media.application.content.handler.DeletePostCommandHandler;
import com.torletor.media.application.content.handler.GetPostByIdQueryHandler;
import com.torletor.media.application.content.handler.GetPostsByAuthorQueryHandler;
import com.torletor.media.application.content.handler.GetPostsByCompanyQueryHandler;
import com.torletor.media.application.content.handler.GetScheduledPostsQueryHandler;
import com.torletor.media.application.content.handler.PublishPostCommandHandler;
import com.torletor.media.application.content.handler.SchedulePostCommandHandler;
import com.torletor.media.application.content.handler.UpdatePostCommandHandler;
import com.torletor.media.application.content.query.GetPostByIdQuery;
import com.torletor.media.application.content.query.GetPostsByAuthorQuery;
import com.torletor.media.application.content.query.GetPostsByCompanyQuery;
import com.torletor.media.application.content.query.GetScheduledPostsQuery;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.content.valueobject.PostStatus;
import com.torletor.media.domain.user.valueobject.UserId;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Application service for content management use cases.
 * Provides a unified interface for all content-related operations.
 */
@Service
public class ContentApplicationService {

    /**
     * Each handler is injected once through the constructor and never reassigned, so concurrent
     * calls share nothing beyond these references.
     */
    private final CreatePostCommandHandler createPostCommandHandler;
    private final UpdatePostCommandHandler updatePostCommandHandler;
    private final SchedulePostCommandHandler schedulePostCommandHandler;
    private final PublishPostCommandHandler publishPostCommandHandler;
    private final CancelPostCommandHandler cancelPostCommandHandler;
    private final DeletePostCommandHandler deletePostCommandHandler;
    private final GetPostByIdQueryHandler getPostByIdQueryHandler;
    private final GetPostsByCompanyQueryHandler getPostsByCompanyQueryHandler;
    private final GetPostsByAuthorQueryHandler getPostsByAuthorQueryHandler;
    private final GetScheduledPostsQueryHandler getScheduledPostsQueryHandler;

    /**
     * Spring supplies all ten handlers through this single constructor, so supporting a new use
     * case means adding both a parameter and a field here.
     */
    public ContentApplicationService(
            CreatePostCommandHandler createPostCommandHandler,
            UpdatePostCommandHandler updatePostCommandHandler,
            SchedulePostCommandHandler schedulePostCommandHandler,
            PublishPostCommandHandler publishPostCommandHandler,
            CancelPostCommandHandler cancelPostCommandHandler,
            DeletePostCommandHandler deletePostCommandHandler,
            GetPostByIdQueryHandler getPostByIdQueryHandler,
            GetPostsByCompanyQueryHandler getPostsByCompanyQueryHandler,
            GetPostsByAuthorQueryHandler getPostsByAuthorQueryHandler,
            GetScheduledPostsQueryHandler getScheduledPostsQueryHandler) {
        this.createPostCommandHandler = createPostCommandHandler;
        this.updatePostCommandHandler = updatePostCommandHandler;
        this.schedulePostCommandHandler = schedulePostCommandHandler;
        this.publishPostCommandHandler = publishPostCommandHandler;
        this.cancelPostCommandHandler = cancelPostCommandHandler;
        this.deletePostCommandHandler = deletePostCommandHandler;
        this.getPostByIdQueryHandler = getPostByIdQueryHandler;
        this.getPostsByCompanyQueryHandler = getPostsByCompanyQueryHandler;
        this.getPostsByAuthorQueryHandler = getPostsByAuthorQueryHandler;
        this.getScheduledPostsQueryHandler = getScheduledPostsQueryHandler;
    }

    // Command methods
    public PostResponseDto createPost(CreatePostCommand command) {
        // Commands arrive already built, so command methods do no conversion and return whatever
        // the handler produces.
        return createPostCommandHandler.handle(command);
    }

    public PostResponseDto updatePost(UpdatePostCommand command) {
        return updatePostCommandHandler.handle(command);
    }

    public PostResponseDto schedulePost(SchedulePostCommand command) {
        return schedulePostCommandHandler.handle(command);
    }

    public PostResponseDto publishPost(PublishPostCommand command) {
        return publishPostCommandHandler.handle(command);
    }

    /**
     * Cancel and delete return nothing, so a caller can learn of a failure only through an
     * exception raised by the handler.
     */
    public void cancelPost(CancelPostCommand command) {
        cancelPostCommandHandler.handle(command);
    }

    public void deletePost(DeletePostCommand command) {
        deletePostCommandHandler.handle(command);
    }

    // Query methods
    public PostResponseDto getPostById(String postId) {
        // The string goes through PostId.of before the query record is built, so the handler
        // receives a PostId and never the raw text.
        GetPostByIdQuery query = new GetPostByIdQuery(PostId.of(postId));
        return getPostByIdQueryHandler.handle(query);
    }

    /**
     * The status, page and size values go into the query record unchanged, and interpreting them
     * is left to the handler.
     */
    public List<PostResponseDto> getPostsByCompany(String companyId, PostStatus status, int page, int size) {
        // The company id is parsed with Long.valueOf, so null or non-numeric text such as "abc"
        // throws NumberFormatException before the handler runs, while "42" becomes
        // CompanyId.of(42L).
        GetPostsByCompanyQuery query = new GetPostsByCompanyQuery(
                CompanyId.of(Long.valueOf(companyId)),
                status, page, size);
        return getPostsByCompanyQueryHandler.handle(query);
    }

    public List<PostResponseDto> getPostsByAuthor(String authorId, PostStatus status, int page, int size) {
        // Unlike the company lookup, the author id is not parsed as a number here and is passed as
        // a string directly to UserId.of.
        GetPostsByAuthorQuery query = new GetPostsByAuthorQuery(UserId.of(authorId), status, page, size);
        return getPostsByAuthorQueryHandler.handle(query);
    }

    public List<PostResponseDto> getScheduledPosts(String companyId, int page, int size) {
        // A null company id is allowed here and becomes a null CompanyId in the query, leaving the
        // handler to decide what a missing company means. For example, "7" becomes
        // CompanyId.of(7L).
        GetScheduledPostsQuery query = new GetScheduledPostsQuery(
                companyId != null ? CompanyId.of(Long.valueOf(companyId)) : null,
                page, size);
        return getScheduledPostsQueryHandler.handle(query);
    }
}
