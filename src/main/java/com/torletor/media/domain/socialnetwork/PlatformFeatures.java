/*
 * Holds an immutable record of what one social platform allows: capability flags, accepted file
 * formats and numeric limits, all checked once when the object is built. The constructor copies
 * the two format sets, rejects non-positive limits through validateSize, and then runs validate to
 * enforce rules that span several fields, so every built instance satisfies both kinds of check.
 * Four static factories build preset instances through the same constructor, so their values pass
 * the same checks. Callers read a capability either through its own getter or by a lowercase key
 * through supportsFeature, and they test formats through case-insensitive lookups. Equality,
 * hashing and the text form cover every field.
 */
package com.torletor.media.domain.socialnetwork;

import com.torletor.media.domain.shared.BaseValueObject;

import java.util.Objects;
import java.util.Set;

/**
 * Platform Features Value Object
 * 
 * Represents the features and capabilities supported by a social media platform.
 * This is a core domain value object that defines platform-specific capabilities
 * and constraints.
 */
public final class PlatformFeatures extends BaseValueObject {

    // Content features
    private final boolean supportsTextPosts;
    private final boolean supportsImagePosts;
    private final boolean supportsVideoPosts;
    private final boolean supportsCarouselPosts;
    private final boolean supportsStories;
    private final boolean supportsReels;
    private final boolean supportsLiveStreaming;
    private final boolean supportsScheduling;
    
    // Engagement features
    private final boolean supportsHashtags;
    private final boolean supportsMentions;
    private final boolean supportsLocationTagging;
    private final boolean supportsDirectMessages;
    private final boolean supportsComments;
    private final boolean supportsLikes;
    private final boolean supportsShares;
    private final boolean supportsFollowing;
    
    // Business features
    private final boolean supportsAnalytics;
    private final boolean supportsAds;
    private final boolean supportsEcommerce;
    private final boolean supportsPolls;
    private final boolean supportsEvents;
    private final boolean supportsGroups;
    private final boolean supportsPages;
    
    // Integration features
    private final boolean supportsMultipleAccounts;
    private final boolean supportsBusinessApi;
    private final boolean supportsWebhooks;
    private final boolean supportsContentModeration;
    
    // Automation features
    private final boolean supportsAutoPosting;
    private final boolean supportsAutoFollowing;
    private final boolean supportsAutoLiking;
    private final boolean supportsAutoCommenting;
    
    // Technical capabilities
    private final Set<String> supportedImageFormats;
    /**
     * Both format sets hold unmodifiable copies made in the constructor, and a null argument
     * becomes an empty set, so neither field is ever null and lookups on them need no null check.
     */
    private final Set<String> supportedVideoFormats;
    /**
     * Each limit is either null or a positive number, as validateSize enforces; null is kept as it
     * is, so code that reads these values must handle null before unboxing.
     */
    private final Integer maxImageSize;
    private final Integer maxVideoSize;
    private final Integer maxVideoLength;
    private final Integer maxCaptionLength;
    /**
     * The hashtag and mention limits are the only ones any preset leaves null; only the Instagram
     * preset sets both.
     */
    private final Integer maxHashtagsPerPost;
    private final Integer maxMentionsPerPost;

    /**
     * Takes 31 booleans followed by two sets and six limits, all passed by position. Two
     * neighbouring booleans share a type, so swapping them still compiles, which is why the
     * factory calls label every argument. Any IllegalArgumentException from the limit checks or
     * from validate aborts construction, so no instance that failed a check is ever returned.
     */
    public PlatformFeatures(
            boolean supportsTextPosts,
            boolean supportsImagePosts,
            boolean supportsVideoPosts,
            boolean supportsCarouselPosts,
            boolean supportsStories,
            boolean supportsReels,
            boolean supportsLiveStreaming,
            boolean supportsScheduling,
            boolean supportsHashtags,
            boolean supportsMentions,
            boolean supportsLocationTagging,
            boolean supportsDirectMessages,
            boolean supportsComments,
            boolean supportsLikes,
            boolean supportsShares,
            boolean supportsFollowing,
            boolean supportsAnalytics,
            boolean supportsAds,
            boolean supportsEcommerce,
            boolean supportsPolls,
            boolean supportsEvents,
            boolean supportsGroups,
            boolean supportsPages,
            boolean supportsMultipleAccounts,
            boolean supportsBusinessApi,
            boolean supportsWebhooks,
            boolean supportsContentModeration,
            boolean supportsAutoPosting,
            boolean supportsAutoFollowing,
            boolean supportsAutoLiking,
            boolean supportsAutoCommenting,
            Set<String> supportedImageFormats,
            Set<String> supportedVideoFormats,
            Integer maxImageSize,
            Integer maxVideoSize,
            Integer maxVideoLength,
            Integer maxCaptionLength,
            Integer maxHashtagsPerPost,
            Integer maxMentionsPerPost) {
        // Flags are stored exactly as given; apart from the three rules in validate, no
        // combination of flags is checked.
        this.supportsTextPosts = supportsTextPosts;
        this.supportsImagePosts = supportsImagePosts;
        this.supportsVideoPosts = supportsVideoPosts;
        this.supportsCarouselPosts = supportsCarouselPosts;
        this.supportsStories = supportsStories;
        this.supportsReels = supportsReels;
        this.supportsLiveStreaming = supportsLiveStreaming;
        this.supportsScheduling = supportsScheduling;
        this.supportsHashtags = supportsHashtags;
        this.supportsMentions = supportsMentions;
        this.supportsLocationTagging = supportsLocationTagging;
        this.supportsDirectMessages = supportsDirectMessages;
        this.supportsComments = supportsComments;
        this.supportsLikes = supportsLikes;
        this.supportsShares = supportsShares;
        this.supportsFollowing = supportsFollowing;
        this.supportsAnalytics = supportsAnalytics;
        this.supportsAds = supportsAds;
        this.supportsEcommerce = supportsEcommerce;
        this.supportsPolls = supportsPolls;
        this.supportsEvents = supportsEvents;
        this.supportsGroups = supportsGroups;
        this.supportsPages = supportsPages;
        this.supportsMultipleAccounts = supportsMultipleAccounts;
        this.supportsBusinessApi = supportsBusinessApi;
        this.supportsWebhooks = supportsWebhooks;
        this.supportsContentModeration = supportsContentModeration;
        this.supportsAutoPosting = supportsAutoPosting;
        this.supportsAutoFollowing = supportsAutoFollowing;
        this.supportsAutoLiking = supportsAutoLiking;
        this.supportsAutoCommenting = supportsAutoCommenting;
        // Set.copyOf makes an unmodifiable snapshot, so later changes to the caller's set do not
        // reach this object, and it throws NullPointerException if the set holds a null element. A
        // null set becomes the empty set, which validate then rejects whenever image posts are
        // flagged.
        this.supportedImageFormats = supportedImageFormats != null ? Set.copyOf(supportedImageFormats) : Set.of();
        this.supportedVideoFormats = supportedVideoFormats != null ? Set.copyOf(supportedVideoFormats) : Set.of();
        // Limits are checked in field order, so when several are bad the message names the first
        // one; for example, maxImageSize 0 together with maxVideoSize -1 fails with "maxImageSize
        // must be positive".
        this.maxImageSize = validateSize(maxImageSize, "maxImageSize");
        this.maxVideoSize = validateSize(maxVideoSize, "maxVideoSize");
        this.maxVideoLength = validateSize(maxVideoLength, "maxVideoLength");
        this.maxCaptionLength = validateSize(maxCaptionLength, "maxCaptionLength");
        this.maxHashtagsPerPost = validateSize(maxHashtagsPerPost, "maxHashtagsPerPost");
        this.maxMentionsPerPost = validateSize(maxMentionsPerPost, "maxMentionsPerPost");
        // Must stay after every assignment. validate reads the flag and set fields, which would
        // still hold false and null if it ran earlier, and a null set would then throw
        // NullPointerException instead of the intended message.
        validate();
    }

    /**
     * Returns null unchanged and any positive value as given, so it can sit inline in an
     * assignment; zero or a negative value throws instead.
     */
    private Integer validateSize(Integer size, String fieldName) {
        // Unboxing in size <= 0 is reached only for non-null values, because the null test
        // short-circuits first.
        if (size != null && size <= 0) {
            // The message carries the field name but not the rejected value, for example
            // "maxCaptionLength must be positive".
            throw new IllegalArgumentException(fieldName + " must be positive");
        }
        return size;
    }

    /**
     * Checks rules that span several fields and is called from the constructor once all fields are
     * set. Calling it again later gives the same result, because every field is final and both
     * sets are unmodifiable.
     */
    @Override
    public void validate() {
        // At least one content type must be supported
        if (!supportsTextPosts && !supportsImagePosts && !supportsVideoPosts) {
            // Only text, image and video posts count here. A platform whose three main types are
            // false is rejected even if carousel posts, stories or reels are flagged.
            throw new IllegalArgumentException("Platform must support at least one post type");
        }
        
        // If image posts are supported, formats must be specified
        if (supportsImagePosts && supportedImageFormats.isEmpty()) {
            // A null image set was turned into an empty set in the constructor, so passing null
            // while image posts are enabled ends here with this message rather than with a
            // NullPointerException. Only this direction is tested: formats may be listed while
            // image posts are false.
            throw new IllegalArgumentException("Supported image formats must be specified if image posts are supported");
        }
        
        // If video posts are supported, formats must be specified
        if (supportsVideoPosts && supportedVideoFormats.isEmpty()) {
            // Same rule as for images. Only emptiness is tested, so an explicit Set.of() fails the
            // same way as null.
            throw new IllegalArgumentException("Supported video formats must be specified if video posts are supported");
        }
    }

    /**
     * Factory method for Instagram features.
     */
    public static PlatformFeatures forInstagram() {
        // Builds a new instance on every call; nothing is cached. The values pass validate because
        // text, image and video posts are all true, both format sets are non-empty and every limit
        // is positive. Shares, events, groups and pages are the only four flags set to false.
        return new PlatformFeatures(
                true,   // textPosts
                true,   // imagePosts
                true,   // videoPosts
                true,   // carouselPosts
                true,   // stories
                true,   // reels
                true,   // liveStreaming
                true,   // scheduling
                true,   // hashtags
                true,   // mentions
                true,   // locationTagging
                true,   // directMessages
                true,   // comments
                true,   // likes
                false,  // shares
                true,   // following
                true,   // analytics
                true,   // ads
                true,   // ecommerce
                true,   // polls
                false,  // events
                false,  // groups
                false,  // pages
                true,   // multipleAccounts
                true,   // businessApi
                true,   // webhooks
                true,   // contentModeration
                true,   // autoPosting
                true,   // autoFollowing
                true,   // autoLiking
                true,   // autoCommenting
                Set.of("jpg", "jpeg", "png", "webp"), // supportedImageFormats
                Set.of("mp4", "mov"), // supportedVideoFormats
                30,     // maxImageSize
                100,    // maxVideoSize
                60,     // maxVideoLength
                2200,   // maxCaptionLength
                30,     // maxHashtagsPerPost
                20      // maxMentionsPerPost
        );
    }

    /**
     * Factory method for Facebook features.
     */
    public static PlatformFeatures forFacebook() {
        // All 31 flags are true in this preset. The hashtag and mention limits are null, which
        // validateSize lets through, so the matching getters return null for this instance.
        return new PlatformFeatures(
                true,   // textPosts
                true,   // imagePosts
                true,   // videoPosts
                true,   // carouselPosts
                true,   // stories
                true,   // reels
                true,   // liveStreaming
                true,   // scheduling
                true,   // hashtags
                true,   // mentions
                true,   // locationTagging
                true,   // directMessages
                true,   // comments
                true,   // likes
                true,   // shares
                true,   // following
                true,   // analytics
                true,   // ads
                true,   // ecommerce
                true,   // polls
                true,   // events
                true,   // groups
                true,   // pages
                true,   // multipleAccounts
                true,   // businessApi
                true,   // webhooks
                true,   // contentModeration
                true,   // autoPosting
                true,   // autoFollowing
                true,   // autoLiking
                true,   // autoCommenting
                Set.of("jpg", "jpeg", "png", "gif", "webp", "bmp"), // supportedImageFormats
                Set.of("mp4", "mov", "avi", "wmv", "flv", "3gp"), // supportedVideoFormats
                50,     // maxImageSize
                4000,   // maxVideoSize
                14400,  // maxVideoLength
                63206,  // maxCaptionLength
                null,   // maxHashtagsPerPost
                null    // maxMentionsPerPost
        );
    }

    /**
     * Factory method for Twitter features.
     */
    public static PlatformFeatures forTwitter() {
        // The false flags here are carousel posts, stories, reels, e-commerce, events, groups and
        // pages; the other 24 are true. Like the Facebook preset, it leaves the hashtag and
        // mention limits null.
        return new PlatformFeatures(
                true,   // textPosts
                true,   // imagePosts
                true,   // videoPosts
                false,  // carouselPosts
                false,  // stories
                false,  // reels
                true,   // liveStreaming
                true,   // scheduling
                true,   // hashtags
                true,   // mentions
                true,   // locationTagging
                true,   // directMessages
                true,   // comments
                true,   // likes
                true,   // shares
                true,   // following
                true,   // analytics
                true,   // ads
                false,  // ecommerce
                true,   // polls
                false,  // events
                false,  // groups
                false,  // pages
                true,   // multipleAccounts
                true,   // businessApi
                true,   // webhooks
                true,   // contentModeration
                true,   // autoPosting
                true,   // autoFollowing
                true,   // autoLiking
                true,   // autoCommenting
                Set.of("jpg", "jpeg", "png", "gif", "webp"), // supportedImageFormats
                Set.of("mp4", "mov"), // supportedVideoFormats
                5,      // maxImageSize
                512,    // maxVideoSize
                140,    // maxVideoLength
                280,    // maxCaptionLength
                null,   // maxHashtagsPerPost
                null    // maxMentionsPerPost
        );
    }

    /**
     * Factory method for LinkedIn features.
     */
    public static PlatformFeatures forLinkedIn() {
        // Unlike the other three presets, this one sets automated following, liking and commenting
        // to false while keeping automated posting true. Stories, reels, location tagging,
        // e-commerce and groups are also false. Its video format set, with eight entries, is the
        // largest of the four presets.
        return new PlatformFeatures(
                true,   // textPosts
                true,   // imagePosts
                true,   // videoPosts
                true,   // carouselPosts
                false,  // stories
                false,  // reels
                true,   // liveStreaming
                true,   // scheduling
                true,   // hashtags
                true,   // mentions
                false,  // locationTagging
                true,   // directMessages
                true,   // comments
                true,   // likes
                true,   // shares
                true,   // following
                true,   // analytics
                true,   // ads
                false,  // ecommerce
                true,   // polls
                true,   // events
                false,  // groups
                true,   // pages
                true,   // multipleAccounts
                true,   // businessApi
                true,   // webhooks
                true,   // contentModeration
                true,   // autoPosting
                false,  // autoFollowing
                false,  // autoLiking
                false,  // autoCommenting
                Set.of("jpg", "jpeg", "png", "gif"), // supportedImageFormats
                Set.of("mp4", "mov", "wmv", "flv", "avi", "asf", "3gp", "mkv"), // supportedVideoFormats
                20,     // maxImageSize
                200,    // maxVideoSize
                600,    // maxVideoLength
                3000,   // maxCaptionLength
                null,   // maxHashtagsPerPost
                null    // maxMentionsPerPost
        );
    }

    // Business methods
    public boolean supportsFeature(String featureName) {
        // Lowercases the name and then maps a snake_case key to its flag, so "Text_Posts" and
        // "TEXT_POSTS" both read supportsTextPosts. A null name throws NullPointerException from
        // toLowerCase. An unknown or misspelled key falls through to default and returns false,
        // the same answer as a feature that is not supported, so the caller cannot tell the two
        // cases apart.
        return switch (featureName.toLowerCase()) {
            // Each key is the field name without its supports prefix, written in snake_case; for
            // example, supportsLiveStreaming becomes "live_streaming".
            case "text_posts" -> supportsTextPosts;
            case "image_posts" -> supportsImagePosts;
            case "video_posts" -> supportsVideoPosts;
            case "carousel_posts" -> supportsCarouselPosts;
            case "stories" -> supportsStories;
            case "reels" -> supportsReels;
            case "live_streaming" -> supportsLiveStreaming;
            case "scheduling" -> supportsScheduling;
            case "hashtags" -> supportsHashtags;
            case "mentions" -> supportsMentions;
            case "location_tagging" -> supportsLocationTagging;
            case "direct_messages" -> supportsDirectMessages;
            case "comments" -> supportsComments;
            case "likes" -> supportsLikes;
            case "shares" -> supportsShares;
            case "following" -> supportsFollowing;
            case "analytics" -> supportsAnalytics;
            case "ads" -> supportsAds;
            case "ecommerce" -> supportsEcommerce;
            case "polls" -> supportsPolls;
            case "events" -> supportsEvents;
            case "groups" -> supportsGroups;
            case "pages" -> supportsPages;
            case "multiple_accounts" -> supportsMultipleAccounts;
            case "business_api" -> supportsBusinessApi;
            case "webhooks" -> supportsWebhooks;
            case "content_moderation" -> supportsContentModeration;
            case "auto_posting" -> supportsAutoPosting;
            case "auto_following" -> supportsAutoFollowing;
            case "auto_liking" -> supportsAutoLiking;
            case "auto_commenting" -> supportsAutoCommenting;
            // A new flag field needs a matching case here; without one, its key silently reads
            // false.
            default -> false;
        };
    }

    /**
     * Lowercases the query but compares it with the stored entries as they are, so only lowercase
     * entries can ever match. With the Instagram set, for example, "JPG" becomes "jpg" and returns
     * true, while ".jpg" and "gif" return false. A null format throws NullPointerException.
     */
    public boolean supportsImageFormat(String format) {
        return supportedImageFormats.contains(format.toLowerCase());
    }

    /**
     * Same lookup for video formats. For the Twitter preset, "MOV" returns true and "avi" returns
     * false, because that set holds only mp4 and mov.
     */
    public boolean supportsVideoFormat(String format) {
        return supportedVideoFormats.contains(format.toLowerCase());
    }

    // Getters
    public boolean supportsTextPosts() {
        // Each flag getter returns the same value that supportsFeature gives for the matching
        // snake_case key, so callers may use either path.
        return supportsTextPosts;
    }

    public boolean supportsImagePosts() {
        return supportsImagePosts;
    }

    public boolean supportsVideoPosts() {
        return supportsVideoPosts;
    }

    public boolean supportsCarouselPosts() {
        return supportsCarouselPosts;
    }

    public boolean supportsStories() {
        return supportsStories;
    }

    public boolean supportsReels() {
        return supportsReels;
    }

    public boolean supportsLiveStreaming() {
        return supportsLiveStreaming;
    }

    public boolean supportsScheduling() {
        return supportsScheduling;
    }

    public boolean supportsHashtags() {
        return supportsHashtags;
    }

    public boolean supportsMentions() {
        return supportsMentions;
    }

    public boolean supportsLocationTagging() {
        return supportsLocationTagging;
    }

    public boolean supportsDirectMessages() {
        return supportsDirectMessages;
    }

    public boolean supportsComments() {
        return supportsComments;
    }

    public boolean supportsLikes() {
        return supportsLikes;
    }

    public boolean supportsShares() {
        return supportsShares;
    }

    public boolean supportsFollowing() {
        return supportsFollowing;
    }

    public boolean supportsAnalytics() {
        return supportsAnalytics;
    }

    public boolean supportsAds() {
        return supportsAds;
    }

    public boolean supportsEcommerce() {
        return supportsEcommerce;
    }

    public boolean supportsPolls() {
        return supportsPolls;
    }

    public boolean supportsEvents() {
        return supportsEvents;
    }

    public boolean supportsGroups() {
        return supportsGroups;
    }

    public boolean supportsPages() {
        return supportsPages;
    }

    public boolean supportsMultipleAccounts() {
        return supportsMultipleAccounts;
    }

    public boolean supportsBusinessApi() {
        return supportsBusinessApi;
    }

    public boolean supportsWebhooks() {
        return supportsWebhooks;
    }

    public boolean supportsContentModeration() {
        return supportsContentModeration;
    }

    public boolean supportsAutoPosting() {
        return supportsAutoPosting;
    }

    public boolean supportsAutoFollowing() {
        return supportsAutoFollowing;
    }

    public boolean supportsAutoLiking() {
        return supportsAutoLiking;
    }

    public boolean supportsAutoCommenting() {
        return supportsAutoCommenting;
    }

    public Set<String> getSupportedImageFormats() {
        // Returns the unmodifiable copy itself, so callers cannot change this object's formats
        // through it; add or remove calls throw UnsupportedOperationException.
        return supportedImageFormats;
    }

    public Set<String> getSupportedVideoFormats() {
        return supportedVideoFormats;
    }

    public Integer getMaxImageSize() {
        // Returns the stored value, either null or positive; this class does no unit conversion.
        return maxImageSize;
    }

    public Integer getMaxVideoSize() {
        return maxVideoSize;
    }

    public Integer getMaxVideoLength() {
        return maxVideoLength;
    }

    public Integer getMaxCaptionLength() {
        return maxCaptionLength;
    }

    public Integer getMaxHashtagsPerPost() {
        // May return null, as it does for the Facebook, Twitter and LinkedIn presets; unboxing the
        // result to int without a null check would throw NullPointerException.
        return maxHashtagsPerPost;
    }

    public Integer getMaxMentionsPerPost() {
        return maxMentionsPerPost;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all 39 fields. The two sets compare by contents, whatever their order, and the
        // boxed limits go through Objects.equals, so two null limits count as equal.
        if (this == o) return true;
        // Uses getClass rather than instanceof; because the class is final, both tests give the
        // same answer here.
        if (o == null || getClass() != o.getClass()) return false;
        PlatformFeatures that = (PlatformFeatures) o;
        // Primitive flags compare with ==, which cannot throw; only the object-typed fields
        // further down need Objects.equals.
        return supportsTextPosts == that.supportsTextPosts &&
               supportsImagePosts == that.supportsImagePosts &&
               supportsVideoPosts == that.supportsVideoPosts &&
               supportsCarouselPosts == that.supportsCarouselPosts &&
               supportsStories == that.supportsStories &&
               supportsReels == that.supportsReels &&
               supportsLiveStreaming == that.supportsLiveStreaming &&
               supportsScheduling == that.supportsScheduling &&
               supportsHashtags == that.supportsHashtags &&
               supportsMentions == that.supportsMentions &&
               supportsLocationTagging == that.supportsLocationTagging &&
               supportsDirectMessages == that.supportsDirectMessages &&
               supportsComments == that.supportsComments &&
               supportsLikes == that.supportsLikes &&
               supportsShares == that.supportsShares &&
               supportsFollowing == that.supportsFollowing &&
               supportsAnalytics == that.supportsAnalytics &&
               supportsAds == that.supportsAds &&
               supportsEcommerce == that.supportsEcommerce &&
               supportsPolls == that.supportsPolls &&
               supportsEvents == that.supportsEvents &&
               supportsGroups == that.supportsGroups &&
               supportsPages == that.supportsPages &&
               supportsMultipleAccounts == that.supportsMultipleAccounts &&
               supportsBusinessApi == that.supportsBusinessApi &&
               supportsWebhooks == that.supportsWebhooks &&
               supportsContentModeration == that.supportsContentModeration &&
               supportsAutoPosting == that.supportsAutoPosting &&
               supportsAutoFollowing == that.supportsAutoFollowing &&
               supportsAutoLiking == that.supportsAutoLiking &&
               supportsAutoCommenting == that.supportsAutoCommenting &&
               Objects.equals(supportedImageFormats, that.supportedImageFormats) &&
               Objects.equals(supportedVideoFormats, that.supportedVideoFormats) &&
               Objects.equals(maxImageSize, that.maxImageSize) &&
               Objects.equals(maxVideoSize, that.maxVideoSize) &&
               Objects.equals(maxVideoLength, that.maxVideoLength) &&
               Objects.equals(maxCaptionLength, that.maxCaptionLength) &&
               Objects.equals(maxHashtagsPerPost, that.maxHashtagsPerPost) &&
               Objects.equals(maxMentionsPerPost, that.maxMentionsPerPost);
    }

    @Override
    public int hashCode() {
        // Hashes the same 39 fields that equals compares, so equal instances always get equal hash
        // codes. A set's hash code depends only on its contents, so the order of the format
        // entries does not matter. Objects.hash boxes every boolean into a new varargs array on
        // each call.
        return Objects.hash(supportsTextPosts, supportsImagePosts, supportsVideoPosts,
                          supportsCarouselPosts, supportsStories, supportsReels,
                          supportsLiveStreaming, supportsScheduling, supportsHashtags,
                          supportsMentions, supportsLocationTagging, supportsDirectMessages,
                          supportsComments, supportsLikes, supportsShares, supportsFollowing,
                          supportsAnalytics, supportsAds, supportsEcommerce, supportsPolls,
                          supportsEvents, supportsGroups, supportsPages, supportsMultipleAccounts,
                          supportsBusinessApi, supportsWebhooks, supportsContentModeration,
                          supportsAutoPosting, supportsAutoFollowing, supportsAutoLiking,
                          supportsAutoCommenting, supportedImageFormats, supportedVideoFormats,
                          maxImageSize, maxVideoSize, maxVideoLength, maxCaptionLength,
                          maxHashtagsPerPost, maxMentionsPerPost);
    }

    @Override
    public String toString() {
        // Lists every field. Sets made by Set.of and Set.copyOf have no fixed iteration order, so
        // the printed order of formats may differ between runs, and the text should not be
        // compared as a string.
        return "PlatformFeatures{" +
                "supportsTextPosts=" + supportsTextPosts +
                ", supportsImagePosts=" + supportsImagePosts +
                ", supportsVideoPosts=" + supportsVideoPosts +
                ", supportsCarouselPosts=" + supportsCarouselPosts +
                ", supportsStories=" + supportsStories +
                ", supportsReels=" + supportsReels +
                ", supportsLiveStreaming=" + supportsLiveStreaming +
                ", supportsScheduling=" + supportsScheduling +
                ", supportsHashtags=" + supportsHashtags +
                ", supportsMentions=" + supportsMentions +
                ", supportsLocationTagging=" + supportsLocationTagging +
                ", supportsDirectMessages=" + supportsDirectMessages +
                ", supportsComments=" + supportsComments +
                ", supportsLikes=" + supportsLikes +
                ", supportsShares=" + supportsShares +
                ", supportsFollowing=" + supportsFollowing +
                ", supportsAnalytics=" + supportsAnalytics +
                ", supportsAds=" + supportsAds +
                ", supportsEcommerce=" + supportsEcommerce +
                ", supportsPolls=" + supportsPolls +
                ", supportsEvents=" + supportsEvents +
                ", supportsGroups=" + supportsGroups +
                ", supportsPages=" + supportsPages +
                ", supportsMultipleAccounts=" + supportsMultipleAccounts +
                ", supportsBusinessApi=" + supportsBusinessApi +
                ", supportsWebhooks=" + supportsWebhooks +
                ", supportsContentModeration=" + supportsContentModeration +
                ", supportsAutoPosting=" + supportsAutoPosting +
                ", supportsAutoFollowing=" + supportsAutoFollowing +
                ", supportsAutoLiking=" + supportsAutoLiking +
                ", supportsAutoCommenting=" + supportsAutoCommenting +
                ", supportedImageFormats=" + supportedImageFormats +
                ", supportedVideoFormats=" + supportedVideoFormats +
                ", maxImageSize=" + maxImageSize +
                ", maxVideoSize=" + maxVideoSize +
                ", maxVideoLength=" + maxVideoLength +
                ", maxCaptionLength=" + maxCaptionLength +
                ", maxHashtagsPerPost=" + maxHashtagsPerPost +
                ", maxMentionsPerPost=" + maxMentionsPerPost +
                '}';
    }
}
