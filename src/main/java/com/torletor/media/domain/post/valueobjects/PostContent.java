package com.torletor.media.domain.post.valueobjects;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

/**
 * Value Object representing the content of a social media post.
 * Contains text, hashtags, mentions, and other content elements.
 */
@Embeddable
@Getter
public class PostContent {
    
    @Column(name = "content_text", nullable = false, length = 10000)
    private String text;
    
    @Column(name = "content_html", length = 15000)
    private String html;
    
    @Column(name = "content_hashtags", length = 2000)
    private String hashtags;
    
    @Column(name = "content_mentions", length = 1000)
    private String mentions;
    
    @Column(name = "content_links", length = 2000)
    private String links;
    
    @Column(name = "character_count", nullable = false)
    private Integer characterCount;
    
    @Column(name = "word_count", nullable = false)
    private Integer wordCount;
    
    @Column(name = "hashtag_count", nullable = false)
    private Integer hashtagCount = 0;
    
    @Column(name = "mention_count", nullable = false)
    private Integer mentionCount = 0;
    
    @Column(name = "link_count", nullable = false)
    private Integer linkCount = 0;
    
    // Constructor for JPA
    protected PostContent() {}
    
    // Constructor
    private PostContent(String text) {
        // The text is trimmed before validation, so whitespace-only input fails as empty and the
        // 10,000 limit applies to the trimmed length.
        this.text = Objects.requireNonNull(text, "Post text cannot be null").trim();
        // Validation runs before analysis, so counts and extracted lists are only computed for
        // accepted text.
        validate();
        analyze();
    }
    
    // Constructor with HTML
    private PostContent(String text, String html) {
        this.text = Objects.requireNonNull(text, "Post text cannot be null").trim();
        // HTML may be null. When given, it is trimmed before its 15,000 limit is checked.
        this.html = html != null ? html.trim() : null;
        validate();
        analyze();
    }
    
    /**
     * Creates PostContent from plain text
     * @param text the post text content
     * @return PostContent instance
     * @throws NullPointerException if text is null
     * @throws IllegalArgumentException if text is empty or too long
     */
    public static PostContent of(String text) {
        return new PostContent(text);
    }
    
    /**
     * Creates PostContent with both text and HTML
     * @param text the plain text content
     * @param html the HTML content
     * @return PostContent instance
     */
    public static PostContent of(String text, String html) {
        return new PostContent(text, html);
    }
    
    /**
     * Validates the content
     */
    private void validate() {
        if (text.isEmpty()) {
            throw new IllegalArgumentException("Post content cannot be empty");
        }
        
        // This limit and the 15,000 HTML limit below match the column lengths declared on the
        // fields.
        if (text.length() > 10000) {
            throw new IllegalArgumentException("Post content cannot exceed 10,000 characters");
        }
        
        if (html != null && html.length() > 15000) {
            throw new IllegalArgumentException("HTML content cannot exceed 15,000 characters");
        }
    }
    
    /**
     * Analyzes the content and extracts metadata
     */
    private void analyze() {
        // All derived fields come from the text alone. HTML never affects counts, hashtags,
        // mentions or links.
        this.characterCount = text.length();
        this.wordCount = countWords();
        this.hashtags = extractHashtags();
        this.mentions = extractMentions();
        this.links = extractLinks();
        
        // Counts come from splitting the comma-joined lists, e.g. "java,spring" gives 2. Null
        // means none, so the count is 0.
        this.hashtagCount = hashtags != null ? hashtags.split(",").length : 0;
        this.mentionCount = mentions != null ? mentions.split(",").length : 0;
        this.linkCount = links != null ? links.split(",").length : 0;
    }
    
    /**
     * Counts words in the text
     * @return word count
     */
    private int countWords() {
        if (text.isEmpty()) {
            return 0;
        }
        // Runs of any whitespace count as one separator, e.g. "a  b\nc" gives 3 words.
        return text.trim().split("\\s+").length;
    }
    
    /**
     * Extracts hashtags from text
     * @return comma-separated hashtags or null
     */
    private String extractHashtags() {
        String[] words = text.split("\\s+");
        StringBuilder hashtags = new StringBuilder();
        
        for (String word : words) {
            // A lone "#" is skipped. Duplicates are kept in text order, so "#a #a" stores "a,a"
            // with a count of 2.
            if (word.startsWith("#") && word.replace(",", "").length() > 1) {
                if (hashtags.length() > 0) {
                    hashtags.append(",");
                }
                hashtags.append(word.substring(1).replace(",", ""));
            }
        }
        
        // Returns null rather than "" when nothing is found. The count and array getters test for
        // null.
        return hashtags.length() > 0 ? hashtags.toString() : null;
    }
    
    /**
     * Extracts mentions from text
     * @return comma-separated mentions or null
     */
    private String extractMentions() {
        String[] words = text.split("\\s+");
        StringBuilder mentions = new StringBuilder();
        
        for (String word : words) {
            // Same rule as hashtags: a lone "@" is skipped and duplicates are kept.
            if (word.startsWith("@") && word.replace(",", "").length() > 1) {
                if (mentions.length() > 0) {
                    mentions.append(",");
                }
                mentions.append(word.substring(1).replace(",", ""));
            }
        }
        
        return mentions.length() > 0 ? mentions.toString() : null;
    }
    
    /**
     * Extracts links from text
     * @return comma-separated links or null
     */
    private String extractLinks() {
        // Only http and https links match, in any letter case. A match ends at whitespace or any
        // character outside the class.
        Pattern linkPattern = Pattern.compile(
            "https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+;=]+",
            Pattern.CASE_INSENSITIVE
        );
        
        Matcher matcher = linkPattern.matcher(text);
        StringBuilder links = new StringBuilder();
        
        // Links are joined in the order they appear in the text.
        while (matcher.find()) {
            if (links.length() > 0) {
                links.append(",");
            }
            links.append(matcher.group());
        }
        
        return links.length() > 0 ? links.toString() : null;
    }
    
    /**
     * Checks if content fits within character limit
     * @param maxCharacters maximum allowed characters
     * @return true if content fits
     */
    public boolean fitsInLimit(int maxCharacters) {
        return characterCount <= maxCharacters;
    }
    
    /**
     * Truncates content to fit character limit
     * @param maxCharacters maximum characters
     * @return new PostContent with truncated text
     */
    public PostContent truncateToLimit(int maxCharacters) {
        // Returns this same instance when no truncation is needed.
        if (fitsInLimit(maxCharacters)) {
            return this;
        }
        
        // The result is exactly maxCharacters long, e.g. a limit of 10 gives 7 characters plus
        // "...". A limit below 3 makes substring throw. HTML is not carried over.
        String truncatedText = text.substring(0, maxCharacters - 3) + "...";
        return new PostContent(truncatedText);
    }
    
    /**
     * Returns a preview of the text of at most 100 characters
     * @return truncated text
     */
    public String getPreview() {
        return getPreview(100);
    }
    
    /**
     * Returns the first N characters of the text
     * @param maxLength maximum length
     * @return truncated text
     */
    public String getPreview(int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        // Same arithmetic as truncation: the default preview of 100 gives 97 characters plus "..."
        // whenever the text is longer.
        return text.substring(0, maxLength - 3) + "...";
    }
    
    /**
     * Checks if content has hashtags
     * @return true if has hashtags
     */
    public boolean hasHashtags() {
        return hashtagCount > 0;
    }
    
    /**
     * Checks if content has mentions
     * @return true if has mentions
     */
    public boolean hasMentions() {
        return mentionCount > 0;
    }
    
    /**
     * Checks if content has links
     * @return true if has links
     */
    public boolean hasLinks() {
        return linkCount > 0;
    }
    
    /**
     * Gets hashtags as array
     * @return array of hashtags (without #)
     */
    public String[] getHashtagsArray() {
        return hashtags != null ? hashtags.split(",") : new String[0];
    }
    
    /**
     * Gets mentions as array
     * @return array of mentions (without @)
     */
    public String[] getMentionsArray() {
        return mentions != null ? mentions.split(",") : new String[0];
    }
    
    /**
     * Gets links as array
     * @return array of links
     */
    public String[] getLinksArray() {
        return links != null ? links.split(",") : new String[0];
    }
    
    /**
     * Adds a hashtag to the content
     * @param hashtag the hashtag to add (without #)
     * @return new PostContent with added hashtag
     */
    public PostContent addHashtag(String hashtag) {
        // Every '#' is stripped from the argument before one is prefixed, so "#java" appends "
        // #java". A null argument throws, and the new text is revalidated against the 10,000
        // limit.
        String newText = text + " #" + hashtag.replace("#", "");
        return new PostContent(newText, html);
    }
    
    /**
     * Adds a mention to the content
     * @param username the username to mention (without @)
     * @return new PostContent with added mention
     */
    public PostContent addMention(String username) {
        // Every '@' is stripped the same way, and the combined text is revalidated.
        String newText = text + " @" + username.replace("@", "");
        return new PostContent(newText, html);
    }
    
    /**
     * Replaces text while keeping the HTML
     * @param newText the new text
     * @return new PostContent
     */
    public PostContent replaceText(String newText) {
        // The new text goes through the same null, empty and length checks. The HTML is kept
        // unchanged.
        return new PostContent(newText, html);
    }
    
    /**
     * Updates HTML content
     * @param newHtml the new HTML
     * @return new PostContent
     */
    public PostContent updateHtml(String newHtml) {
        return new PostContent(text, newHtml);
    }
    
    /**
     * Checks equality
     * @param obj object to compare
     * @return true if equal
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        
        PostContent that = (PostContent) obj;
        // Equality uses only text and HTML. The other fields are recomputed from the text, so they
        // always agree for equal instances.
        return Objects.equals(text, that.text) && Objects.equals(html, that.html);
    }
    
    /**
     * Hash code
     * @return hash code
     */
    @Override
    public int hashCode() {
        return Objects.hash(text, html);
    }
    
    /**
     * String representation
     * @return string representation
     */
    @Override
    public String toString() {
        // Returns the 100-character preview, not the full text.
        return getPreview();
    }
}
