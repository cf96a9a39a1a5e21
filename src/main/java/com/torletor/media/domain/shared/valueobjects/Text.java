package com.torletor.media.domain.shared.valueobjects;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Value Object representing a text field in the domain.
 * Provides validation and behavior for different types of text content.
 */
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Embeddable
public class Text {
    @Getter
    @Column(name = "text_value", nullable = false, length = 1000)
    private String value;
    
    private Text(String value, int maxLength) {
        // Trimming happens before validation, so a whitespace-only value is rejected as empty and
        // surrounding spaces don't count toward the limit; "  hi  " is stored as "hi".
        this.value = Objects.requireNonNull(value, "Text cannot be null").trim();
        validate(maxLength);
    }
    
    /**
     * Creates a new Text instance with specified max length.
     * 
     * @param value The text value
     * @param maxLength The maximum allowed length
     * @return A new Text instance
     * @throws IllegalArgumentException if validation fails
     */
    public static Text of(String value, int maxLength) {
        return new Text(value, maxLength);
    }
    
    /**
     * Creates a new Text instance with default max length (1000).
     * 
     * @param value The text value
     * @return A new Text instance
     * @throws IllegalArgumentException if validation fails
     */
    public static Text of(String value) {
        return new Text(value, 1000);
    }
    
    /**
     * Creates a short text (max 255 characters).
     * 
     * @param value The text value
     * @return A new Text instance
     * @throws IllegalArgumentException if validation fails
     */
    public static Text shortText(String value) {
        return new Text(value, 255);
    }
    
    /**
     * Creates a medium text (max 1000 characters).
     * 
     * @param value The text value
     * @return A new Text instance
     * @throws IllegalArgumentException if validation fails
     */
    public static Text mediumText(String value) {
        return new Text(value, 1000);
    }
    
    /**
     * Creates a long text (max 5000 characters).
     * 
     * @param value The text value
     * @return A new Text instance
     * @throws IllegalArgumentException if validation fails
     */
    public static Text longText(String value) {
        return new Text(value, 5000);
    }
    
    /**
     * The limit is inclusive and counted in UTF-16 chars from String.length(). A maxLength of zero
     * or less rejects every input, because empty text is already refused.
     */
    private void validate(int maxLength) {
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Text cannot be empty");
        }
        if (value.length() > maxLength) {
            throw new IllegalArgumentException(
                String.format("Text cannot exceed %d characters, got %d", maxLength, value.length()));
        }
    }
    
    /**
     * Checks if the text is empty or contains only whitespace.
     * 
     * @return true if the text is empty or whitespace only
     */
    public boolean isEmpty() {
        return value.trim().isEmpty();
    }
    
    /**
     * Gets the length of the text.
     * 
     * @return The length of the text
     */
    public int length() {
        return value.length();
    }
    
    /**
     * Checks if the text contains a specific substring, ignoring case.
     * 
     * @param substring The substring to search for
     * @return true if the text contains the substring
     */
    public boolean contains(String substring) {
        // Both sides are lowercased with the default locale before matching, so "Hello" contains
        // "ELL".
        return value.toLowerCase().contains(substring.toLowerCase());
    }
    
    /**
     * Returns a truncated version of the text with ellipsis if needed.
     * 
     * @param length The maximum length of the truncated text
     * @return The truncated text
     */
    public String truncate(int length) {
        if (value.length() <= length) {
            return value;
        }
        // The ellipsis counts toward the limit: a 20-char value truncated to 10 gives the first 7
        // chars plus "...".
        return value.substring(0, length - 3) + "...";
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Text text = (Text) obj;
        // Comparison is case-sensitive on the trimmed value, so " a " and "a" are equal but "A"
        // and "a" are not.
        return Objects.equals(value, text.value);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
    
    @Override
    public String toString() {
        return value;
    }
}
