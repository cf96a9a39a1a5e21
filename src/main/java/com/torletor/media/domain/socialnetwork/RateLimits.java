package com.torletor.media.domain.socialnetwork;

import com.torletor.media.domain.shared.BaseValueObject;

import java.util.Map;
import java.util.Objects;

/**
 * Value object representing API rate limits for a social media platform.
 * Immutable and contains platform-specific rate limiting information.
 */
public final class RateLimits extends BaseValueObject {
    
    /**
     * Every limit is nullable, and null means "no limit": wouldExceedLimit then returns false and
     * getRemainingRequests returns null.
     */
    private final Integer requestsPerMinute;
    private final Integer requestsPerHour;
    private final Integer requestsPerDay;
    private final Integer postsPerHour;
    private final Integer postsPerDay;
    private final Integer followsPerHour;
    private final Integer likesPerHour;
    private final Integer commentsPerHour;
    private final Map<String, Integer> customLimits;
    
    public RateLimits(Integer requestsPerMinute, Integer requestsPerHour, Integer requestsPerDay,
                     Integer postsPerHour, Integer postsPerDay, Integer followsPerHour,
                     Integer likesPerHour, Integer commentsPerHour, Map<String, Integer> customLimits) {
        // Each limit is range-checked on its own before validate() compares them, so a negative
        // value fails here with its field name.
        this.requestsPerMinute = validateLimit(requestsPerMinute, "requestsPerMinute");
        this.requestsPerHour = validateLimit(requestsPerHour, "requestsPerHour");
        this.requestsPerDay = validateLimit(requestsPerDay, "requestsPerDay");
        this.postsPerHour = validateLimit(postsPerHour, "postsPerHour");
        this.postsPerDay = validateLimit(postsPerDay, "postsPerDay");
        this.followsPerHour = validateLimit(followsPerHour, "followsPerHour");
        this.likesPerHour = validateLimit(likesPerHour, "likesPerHour");
        this.commentsPerHour = validateLimit(commentsPerHour, "commentsPerHour");
        // Map.copyOf gives an unmodifiable snapshot, so later changes to the caller's map have no
        // effect here; it also rejects null keys and values with a NullPointerException.
        this.customLimits = customLimits != null ? Map.copyOf(customLimits) : Map.of();
        // This must run after every field is assigned, because validate() reads the stored fields
        // rather than the constructor arguments.
        validate();
    }
    
    private Integer validateLimit(Integer limit, String fieldName) {
        // Zero is accepted, and with it wouldExceedLimit is true even at a count of 0. Null passes
        // through unchanged.
        if (limit != null && limit < 0) {
            throw new IllegalArgumentException(fieldName + " cannot be negative");
        }
        return limit;
    }
    
    @Override
    public void validate() {
        // Validate logical consistency of limits
        if (requestsPerHour != null && requestsPerMinute != null && requestsPerHour < requestsPerMinute) {
            throw new IllegalArgumentException("Hourly limit cannot be less than minute limit");
        }
        
        if (requestsPerDay != null && requestsPerHour != null && requestsPerDay < requestsPerHour) {
            throw new IllegalArgumentException("Daily limit cannot be less than hourly limit");
        }
        
        // Follows, likes, comments and custom limits have no consistency check.
        if (postsPerDay != null && postsPerHour != null && postsPerDay < postsPerHour) {
            throw new IllegalArgumentException("Daily post limit cannot be less than hourly post limit");
        }
    }
    
    /**
     * Create rate limits for Instagram.
     */
    public static RateLimits forInstagram() {
        return new RateLimits(
            200,    // 200 requests per minute
            200,   // 200 requests per hour
            null,       // No daily limit
            25,         // 25 posts per hour
            100,        // 100 posts per day
            60,         // 60 follows per hour
            1000,       // 1000 likes per hour
            60,         // 60 comments per hour
            Map.of()    // No custom limits
        );
    }
    
    /**
     * Create rate limits for Facebook.
     */
    public static RateLimits forFacebook() {
        // "app_calls" is reachable only through the default branch of the lookups below, using
        // that exact key.
        return new RateLimits(
            600,    // 600 requests per minute
            null,      // No hourly limit
            null,      // No daily limit
            null,      // No specific post limits
            null,
            null,      // No follow limits
            null,      // No like limits
            null,      // No comment limits
            Map.of("app_calls", 200)
        );
    }
    
    /**
     * Create rate limits for Twitter/X.
     */
    public static RateLimits forTwitter() {
        // "tweets_per_hour" is a custom key. Asking for "posts_per_hour" returns the null
        // postsPerHour, which means unlimited.
        return new RateLimits(
            null,   // No minute limit
            300,   // 300 requests per hour
            null,      // No daily limit
            null,      // No hourly post limit
            2400,      // 2400 tweets per day
            400,       // 400 follows per hour
            null,      // No like limits
            null,      // No comment limits
            Map.of(
                "tweets_per_hour", 100,
                "user_lookup", 300,
                "followers", 15
            )
        );
    }
    
    /**
     * Create rate limits for LinkedIn.
     */
    public static RateLimits forLinkedIn() {
        return new RateLimits(
            null,   // No minute limit
            500,   // 500 requests per hour
            100000,     // 100K requests per day
            null,      // No hourly post limit
            25,         // 25 posts per day
            null,      // No follow limits
            null,      // No like limits
            null,      // No comment limits
            Map.of()
        );
    }
    
    /**
     * Create default rate limits.
     */
    public static RateLimits defaultLimits() {
        return new RateLimits(
            60,     // 1 request per second
            1000,  // 1000 requests per hour
            10000,      // 10000 requests per day
            10,         // 10 posts per hour
            50,         // 50 posts per day
            20,         // 20 follows per hour
            100,        // 100 likes per hour
            20,         // 20 comments per hour
            Map.of()
        );
    }
    
    /**
     * Check if a specific operation would exceed the rate limit.
     */
    public boolean wouldExceedLimit(String limitType, int currentCount) {
        // The built-in names match in any case, but custom keys are looked up with the original
        // limitType, so they match case-sensitively. A null limitType throws NullPointerException.
        Integer limit = switch (limitType.toLowerCase()) {
            case "requests_per_minute" -> requestsPerMinute;
            case "requests_per_hour" -> requestsPerHour;
            case "requests_per_day" -> requestsPerDay;
            case "posts_per_hour" -> postsPerHour;
            case "posts_per_day" -> postsPerDay;
            case "follows_per_hour" -> followsPerHour;
            case "likes_per_hour" -> likesPerHour;
            case "comments_per_hour" -> commentsPerHour;
            default -> customLimits.get(limitType);
        };
        
        // Reaching the limit counts as exceeding it: a count of 25 against a limit of 25 returns
        // true. An unknown type returns false.
        return limit != null && currentCount >= limit;
    }
    
    /**
     * Get remaining capacity for a specific operation.
     */
    public Integer getRemainingRequests(String limitType, int currentCount) {
        Integer limit = switch (limitType.toLowerCase()) {
            case "requests_per_minute" -> requestsPerMinute;
            case "requests_per_hour" -> requestsPerHour;
            case "requests_per_day" -> requestsPerDay;
            case "posts_per_hour" -> postsPerHour;
            case "posts_per_day" -> postsPerDay;
            case "follows_per_hour" -> followsPerHour;
            case "likes_per_hour" -> likesPerHour;
            case "comments_per_hour" -> commentsPerHour;
            default -> customLimits.get(limitType);
        };
        
        // The result is clamped at zero, so a limit of 25 with a count of 30 gives 0, not -5. Null
        // means unlimited or unknown type.
        return limit != null ? Math.max(0, limit - currentCount) : null;
    }
    
    // Getters
    public Integer getRequestsPerMinute() {
        return requestsPerMinute;
    }
    
    public Integer getRequestsPerHour() {
        return requestsPerHour;
    }
    
    public Integer getRequestsPerDay() {
        return requestsPerDay;
    }
    
    public Integer getPostsPerHour() {
        return postsPerHour;
    }
    
    public Integer getPostsPerDay() {
        return postsPerDay;
    }
    
    public Integer getFollowsPerHour() {
        return followsPerHour;
    }
    
    public Integer getLikesPerHour() {
        return likesPerHour;
    }
    
    public Integer getCommentsPerHour() {
        return commentsPerHour;
    }
    
    /**
     * The map returned is unmodifiable.
     */
    public Map<String, Integer> getCustomLimits() {
        return customLimits;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        RateLimits that = (RateLimits) o;
        // Equality is by value over every limit and the custom map, so
        // SocialNetwork.updateRateLimits treats an identical set of limits as no change.
        return Objects.equals(requestsPerMinute, that.requestsPerMinute) &&
               Objects.equals(requestsPerHour, that.requestsPerHour) &&
               Objects.equals(requestsPerDay, that.requestsPerDay) &&
               Objects.equals(postsPerHour, that.postsPerHour) &&
               Objects.equals(postsPerDay, that.postsPerDay) &&
               Objects.equals(followsPerHour, that.followsPerHour) &&
               Objects.equals(likesPerHour, that.likesPerHour) &&
               Objects.equals(commentsPerHour, that.commentsPerHour) &&
               Objects.equals(customLimits, that.customLimits);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(requestsPerMinute, requestsPerHour, requestsPerDay, 
                          postsPerHour, postsPerDay, followsPerHour, likesPerHour, 
                          commentsPerHour, customLimits);
    }
    
    @Override
    public String toString() {
        return "RateLimits{" +
                "requestsPerMinute=" + requestsPerMinute +
                ", requestsPerHour=" + requestsPerHour +
                ", requestsPerDay=" + requestsPerDay +
                ", postsPerHour=" + postsPerHour +
                ", postsPerDay=" + postsPerDay +
                ", followsPerHour=" + followsPerHour +
                ", likesPerHour=" + likesPerHour +
                ", commentsPerHour=" + commentsPerHour +
                ", customLimits=" + customLimits +
                '}';
    }
}
