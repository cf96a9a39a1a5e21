package com.torletor.media.domain.campaign.valueobject;

/**
 * Value Object representing the type of campaign interaction.
 * Represents the possible types of interactions in both
 * English and Portuguese.
 */
public enum CampaignInteractionType {
    STORIES("Stories", "Interação em Stories"),
    FEEDS("Feeds", "Interação em Feeds"),
    REELS("Reels", "Interação em Reels"),
    DIRECT("Direct", "Mensagem Direta");
    
    private final String englishName;
    private final String portugueseName;
    
    CampaignInteractionType(String englishName, String portugueseName) {
        this.englishName = englishName;
        this.portugueseName = portugueseName;
    }
    
    /**
     * Gets the English name of the interaction type
     */
    public String getEnglishName() {
        return englishName;
    }
    
    /**
     * Gets the Portuguese name of the interaction type
     */
    public String getPortugueseName() {
        return portugueseName;
    }
    
    /**
     * Factory method to create interaction type from Portuguese name
     */
    public static CampaignInteractionType fromPortuguese(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Campaign interaction type cannot be null");
        }
        
        for (CampaignInteractionType type : values()) {
            // The whole Portuguese label must match after trimming and ignoring case. "Mensagem
            // Direta" gives DIRECT, but "Direta" alone fails, and missing accents such as
            // "Interacao em Reels" also fail.
            if (type.portugueseName.equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        
        throw new IllegalArgumentException("Unknown campaign interaction type: " + value);
    }
    
    /**
     * Factory method to create interaction type from English name
     */
    public static CampaignInteractionType fromEnglish(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Campaign interaction type cannot be null");
        }
        
        for (CampaignInteractionType type : values()) {
            // The constant name is accepted as well, so "FEEDS", "feeds" and "Feeds" all resolve.
            if (type.englishName.equalsIgnoreCase(value.trim()) || 
                type.name().equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        
        throw new IllegalArgumentException("Unknown campaign interaction type: " + value);
    }
    
    @Override
    public String toString() {
        // Returns the English name, which fromEnglish accepts back, unlike fromPortuguese.
        return englishName;
    }
}
