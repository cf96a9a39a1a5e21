/*
 * Creates a post on behalf of a user inside one Spring transaction. After validating the command,
 * it loads the user and checks that the user is active and has the create_posts permission. It
 * then loads that user's company and checks that it is active, that its subscription is active and
 * that the monthly post quota is not used up. determineApprovalRequired decides whether the post
 * needs approval, Post.create builds it, and optional fields are copied only when non-null. The
 * post is then scheduled, submitted for approval or left as created, and saved. Every rejection is
 * an IllegalArgumentException.
 */
package com.torletor.media.application.usecases.post;

import com.torletor.media.application.ports.out.CompanyRepositoryPort;
import com.torletor.media.application.ports.out.PostRepositoryPort;
import com.torletor.media.application.ports.out.UserRepositoryPort;
import com.torletor.media.domain.company.entities.Company;
import com.torletor.media.domain.post.entities.Post;
import com.torletor.media.domain.user.entities.User;

import java.net.URL;
import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Use case for creating a new post
 * Implements business logic for post creation
 */
@Service
@Transactional
@RequiredArgsConstructor
public class CreatePostUseCase {
    
    private final PostRepositoryPort postRepository;
    private final CompanyRepositoryPort companyRepository;
    private final UserRepositoryPort userRepository;
    
    /**
     * User checks run before the company lookup, and all checks run before anything is built, so a
     * rejected command leaves nothing to save.
     */
    public CreatePostResult execute(CreatePostCommand command) {
        // Validate input
        validateCreatePostCommand(command);
        
        // Get user
        User user = userRepository.findByUuid(command.userUuid())
            .orElseThrow(() -> new IllegalArgumentException("User not found"));
        
        if (!user.isActive()) {
            throw new IllegalArgumentException("User is not active");
        }
        
        // The permission is checked by the literal action name create_posts, separately from the
        // publish_posts check that decides approval.
        if (!user.canPerformAction("create_posts")) {
            throw new IllegalArgumentException("User does not have permission to create posts");
        }
        
        // Get company
        Company company = companyRepository.findById(user.getCompanyIdAsLong())
            .orElseThrow(() -> new IllegalArgumentException("Company not found"));
        
        if (!company.isActive()) {
            throw new IllegalArgumentException("Company is not active");
        }
        
        if (!company.hasActiveSubscription()) {
            throw new IllegalArgumentException("Company subscription is not active");
        }
        
        // Check if company can create more posts this month
        long currentMonthPosts = postRepository.countPublishedThisMonthByCompanyId(company.getId().getValueAsLong());
        // With an effective limit of 30, a count of 29 lets this post through and a count of 30
        // rejects it; the limit is the company's effective value, not a fixed number.
        if (currentMonthPosts >= company.getEffectiveMaxPostsPerMonth()) {
            throw new IllegalArgumentException("Company has reached monthly post limit");
        }
        
        // Determine if approval is required (simplified logic)
        boolean approvalRequired = determineApprovalRequired(user, company);
        
        // Create post
        Post post = Post.create(
            company.getId().getValueAsLong(),
            user.getId().getValueAsLong(),
            command.title(),
            command.content(),
            command.postType(),
            approvalRequired
        );
        
        // Set additional properties
        if (command.mediaUrls() != null && command.mediaType() != null) {
            // Media is applied only when both URLs and type are non-null. A type without URLs is
            // ignored, and non-blank URLs without a type were already rejected in validation.
            post.updateMedia(command.mediaUrls(), command.mediaType());
        }
        
        if (command.linkUrl() != null) {
            // Any non-null link URL is applied here, including a blank one, which validation
            // skipped.
            post.updateLink(
                command.linkUrl(),
                command.linkTitle(),
                command.linkDescription(),
                command.linkImageUrl()
            );
        }
        
        // Optional fields left null keep the values Post.create set.
        if (command.campaignId() != null) {
            post.setCampaignId(command.campaignId());
        }
        
        if (command.autoPublish() != null) {
            post.setAutoPublish(command.autoPublish());
        }
        
        if (command.priority() != null) {
            post.setPriority(command.priority());
        }
        
        if (command.tags() != null) {
            post.setTags(command.tags());
        }
        
        if (command.notes() != null) {
            post.setNotes(command.notes());
        }
        
        // Schedule post if scheduled time is provided
        if (command.scheduledFor() != null) {
            // When approval is required, the post goes to approval instead of being scheduled, and
            // keeps the requested time for after approval.
            if (approvalRequired) {
                post.setScheduledFor(command.scheduledFor());
                post.submitForApproval();
            } else {
                post.schedule(command.scheduledFor());
            }
        } else if (approvalRequired) {
            // With no scheduled time and no approval needed, neither branch runs and the post
            // keeps the status Post.create gave it.
            post.submitForApproval();
        }
        
        // Save post
        Post savedPost = postRepository.save(post);
        
        // createdBy is the author's full name from the loaded user, and the schedule is read back
        // from the saved post as an Instant.
        return new CreatePostResult(
            savedPost.getPostUuid(),
            savedPost.getTitle(),
            savedPost.getContent(),
            savedPost.getPostType(),
            savedPost.getPostStatus(),
            savedPost.getApprovalRequired(),
            user.getFullName(),
            savedPost.getScheduledForInstant()
        );
    }
    
    private void validateCreatePostCommand(CreatePostCommand command) {
        if (command.userUuid() == null || command.userUuid().trim().isEmpty()) {
            throw new IllegalArgumentException("User UUID is required");
        }
        
        if (command.content() == null || command.content().trim().isEmpty()) {
            throw new IllegalArgumentException("Post content is required");
        }
        
        if (command.postType() == null) {
            throw new IllegalArgumentException("Post type is required");
        }
        
        // Validate content length
        if (command.content().length() > 10000) {
            throw new IllegalArgumentException("Post content cannot exceed 10,000 characters");
        }
        
        // Validate scheduled time if provided
        if (command.scheduledFor() != null) {
            // Only times strictly before now fail; a time equal to now passes.
            if (command.scheduledFor().isBefore(Instant.now())) {
                throw new IllegalArgumentException("Cannot schedule post in the past");
            }
            
            // Don't allow scheduling more than 1 year in advance
            Instant oneYearFromNow = Instant.now().plusSeconds(365 * 24 * 60 * 60);
            if (command.scheduledFor().isAfter(oneYearFromNow)) {
                throw new IllegalArgumentException("Cannot schedule post more than 1 year in advance");
            }
        }
        
        // Validate priority
        if (command.priority() != null && (command.priority() < 1 || command.priority() > 10)) {
            throw new IllegalArgumentException("Priority must be between 1 and 10");
        }
        
        // Validate media type if media URLs are provided
        if (command.mediaUrls() != null && !command.mediaUrls().trim().isEmpty()) {
            if (command.mediaType() == null) {
                throw new IllegalArgumentException("Media type is required when media URLs are provided");
            }
        }
        
        // Validate link URL format if provided
        if (command.linkUrl() != null && !command.linkUrl().trim().isEmpty()) {
            if (!isValidUrl(command.linkUrl())) {
                throw new IllegalArgumentException("Invalid link URL format");
            }
        }
    }
    
    /**
     * Admin status is checked first. Any non-admin needs publish_posts to skip approval, so
     * approval is the default for everyone else.
     */
    private boolean determineApprovalRequired(User user, Company company) {
        if (user.isAdmin()) {
            return false; // Admins can publish directly
        }
        
        if (user.canPerformAction("publish_posts")) {
            return false; // Users with publish permission can publish directly
        }
        
        // Default to requiring approval
        return true;
    }
    
    private boolean isValidUrl(String url) {
        try {
            // The URL constructor checks for a known protocol and basic syntax. A value with a
            // scheme such as https passes, while one with no scheme or an unknown one throws
            // MalformedURLException, which the catch turns into false.
            new URL(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    // Command and Result records
    public record CreatePostCommand(
        String userUuid,
        String title,
        String content,
        Post.PostType postType,
        String mediaUrls,
        Post.MediaType mediaType,
        String linkUrl,
        String linkTitle,
        String linkDescription,
        String linkImageUrl,
        Long campaignId,
        Boolean autoPublish,
        Integer priority,
        String tags,
        String notes,
        Instant scheduledFor
    ) {}
    
    public record CreatePostResult(
        String postUuid,
        String title,
        String content,
        Post.PostType postType,
        Post.PostStatus status,
        boolean requiresApproval,
        String createdBy,
        Instant scheduledFor
    ) {}
}
