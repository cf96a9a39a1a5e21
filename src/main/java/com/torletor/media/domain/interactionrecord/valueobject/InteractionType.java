/*
 * Enumerates interaction kinds, each with an English and a Portuguese display label; two lookup
 * methods map incoming text back to a constant by matching those labels case-insensitively after
 * trimming, and toString returns the English label.
 */
package com.torletor.media.domain.interactionrecord.valueobject;

/**
 * Value object representing different types of social media interactions.
 */
public enum InteractionType {
    
    LIKED("Like", "Curtiu"),
    COMMENTED("Comment", "Comentou"), 
    FOLLOWED("Follow", "Seguiu"),
    SHARED("Share", "Compartilhou"),
    VIEWED("View", "Visualizou"),
    SENT_MESSAGE("Message", "Mensagem"),
    MENTIONED("Mention", "Mencionou"),
    SAVED("Save", "Salvou");
    
    private final String englishName;
    private final String portugueseName;
    
    InteractionType(String englishName, String portugueseName) {
        this.englishName = englishName;
        this.portugueseName = portugueseName;
    }
    
    public String getEnglishName() {
        return englishName;
    }
    
    public String getPortugueseName() {
        return portugueseName;
    }
    
    /**
     * Maps from Portuguese interaction type names.
     */
    public static InteractionType fromPortuguese(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Interaction type cannot be null");
        }
        
        // Scans constants in declaration order and returns the first label match, so labels need
        // to stay distinct.
        for (InteractionType type : values()) {
            if (type.portugueseName.equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        
        throw new IllegalArgumentException("Unknown interaction type: " + value);
    }
    
    /**
     * Maps from English interaction type names.
     */
    public static InteractionType fromEnglish(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Interaction type cannot be null");
        }
        
        for (InteractionType type : values()) {
            // Accepts either the label or the constant name, so "Like", " like " and "LIKED" all
            // yield LIKED.
            if (type.englishName.equalsIgnoreCase(value.trim()) || 
                type.name().equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        
        throw new IllegalArgumentException("Unknown interaction type: " + value);
    }
    
    /**
     * Returns the label rather than the constant name, so this text round-trips through
     * fromEnglish but not through valueOf.
     */
    @Override
    public String toString() {
        return englishName;
    }
}
