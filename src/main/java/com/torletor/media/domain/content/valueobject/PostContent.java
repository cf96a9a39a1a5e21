package com.torletor.media.domain.content.valueobject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Post content value object
 * Immutable value object representing content text
 */
public record PostContent(
    String text,
    List<String> hashtags,
    List<String> mentions
) {
    
    /**
     * Hashtags allow ASCII letters, digits and underscore; mentions also allow dots. Stored values
     * drop the leading symbol, so "#Sale" is kept as "Sale".
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#[a-zA-Z0-9_]+");
    private static final Pattern MENTION_PATTERN = Pattern.compile("@[a-zA-Z0-9_.]+");
    
    /**
     * Null text becomes "". Null lists are extracted from the text, while given lists are kept as
     * passed, so they need not match the text.
     */
    public PostContent {
        if (text == null) {
            text = "";
        }
        // List.copyOf makes the stored lists immutable and throws on null elements.
        hashtags = hashtags != null ? List.copyOf(hashtags) : extractHashtags(text);
        mentions = mentions != null ? List.copyOf(mentions) : extractMentions(text);
    }
    
    /**
     * Creates post content from text, extracting hashtags and mentions automatically
     */
    public static PostContent of(String text) {
        return new PostContent(text, null, null);
    }
    
    /**
     * Creates empty post content
     */
    public static PostContent empty() {
        return new PostContent("", List.of(), List.of());
    }
    
    /**
     * Checks if content is empty
     */
    public boolean isEmpty() {
        // The constructor never leaves text null, so in practice this tests for blank or
        // whitespace-only text.
        return text == null || text.trim().isEmpty();
    }
    
    /**
     * Checks if content has hashtags
     */
    public boolean hasHashtags() {
        return hashtags != null && !hashtags.isEmpty();
    }
    
    /**
     * Checks if content has mentions
     */
    public boolean hasMentions() {
        return mentions != null && !mentions.isEmpty();
    }
    
    /**
     * Gets character count
     */
    public int getCharacterCount() {
        // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as two.
        return text != null ? text.length() : 0;
    }
    
    /**
     * Checks if content respects character limit
     */
    public boolean isWithinLimit(int characterLimit) {
        // A limit of zero or below means unlimited; with limit 280, a 300-char text fails.
        return characterLimit <= 0 || getCharacterCount() <= characterLimit;
    }
    
    /**
     * Gets content without hashtags
     */
    public String getTextWithoutHashtags() {
        String result = text;
        for (String hashtag : hashtags) {
            result = result.replace("#" + hashtag, "").trim();
        }
        // Gaps left by removals collapse to single spaces: "Hi #a there" becomes "Hi there".
        return result.replaceAll("\\s+", " ").trim();
    }
    
    /**
     * Gets content without mentions
     */
    public String getTextWithoutMentions() {
        String result = text;
        for (String mention : mentions) {
            result = result.replace("@" + mention, "").trim();
        }
        return result.replaceAll("\\s+", " ").trim();
    }
    
    /**
     * Creates new content with updated text (re-extracts hashtags/mentions)
     */
    public PostContent withText(String newText) {
        // Custom hashtag and mention lists are discarded and re-extracted from the new text.
        return new PostContent(newText, null, null);
    }
    
    /**
     * Creates new content with specific hashtags
     */
    public PostContent withHashtags(List<String> newHashtags) {
        return new PostContent(text, newHashtags, mentions);
    }
    
    /**
     * Creates new content with specific mentions
     */
    public PostContent withMentions(List<String> newMentions) {
        return new PostContent(text, hashtags, newMentions);
    }
    
    /**
     * Adds a hashtag
     */
    public PostContent addHashtag(String hashtag) {
        // Copies first because the stored list is immutable. The leading symbol is stripped to
        // match the extracted form, duplicates are not removed, and a null argument throws.
        List<String> newHashtags = new ArrayList<>(hashtags);
        newHashtags.add(hashtag.startsWith("#") ? hashtag.substring(1) : hashtag);
        return new PostContent(text, newHashtags, mentions);
    }
    
    /**
     * Adds a mention
     */
    public PostContent addMention(String mention) {
        List<String> newMentions = new ArrayList<>(mentions);
        newMentions.add(mention.startsWith("@") ? mention.substring(1) : mention);
        return new PostContent(text, hashtags, newMentions);
    }
    
    /**
     * Extracts hashtags from text
     */
    private static List<String> extractHashtags(String text) {
        if (text == null || text.isEmpty()) {
            return List.of();
        }
        
        return HASHTAG_PATTERN.matcher(text)
            .results()
            .map(match -> match.group().substring(1)) // Remove # symbol
            .distinct()
            .toList();
    }
    
    /**
     * Extracts mentions from text
     */
    private static List<String> extractMentions(String text) {
        if (text == null || text.isEmpty()) {
            return List.of();
        }
        
        return MENTION_PATTERN.matcher(text)
            .results()
            .map(match -> match.group().substring(1)) // Remove @ symbol
            .distinct()
            .toList();
    }
    
    @Override
    public String toString() {
        return text;
    }

    public List<String> getHashtags() {
        return hashtags;
    }

    public List<String> getMentions() {
        return mentions;
    }
}
