/*
 * Lists the tracked social-media metrics, each paired with a stored text code and an English
 * description. fromDbValue maps a stored code back to a constant. The category predicates overlap
 * rather than partition, e.g. LIKES is both engagement and content. isCountMetric is the
 * complement of isPercentageMetric, which MetricValue uses to choose between its non-negative
 * check and its 0 to 100 range check.
 */
package com.torletor.media.domain.analytics.valueobject;

public enum MetricType {

    // Follower Metrics
    FOLLOWERS("SEGUIDORES", "Total number of followers"),
    FOLLOWING("SEGUINDO", "Total number of accounts being followed"),

    // Content Metrics
    POSTS("POSTS", "Total number of posts"),

    // Engagement Metrics
    LIKES("CURTIDAS", "Total likes received"),
    COMMENTS("COMENTARIOS", "Total comments received"),
    SHARES("COMPARTILHAMENTOS", "Total shares/reposts"),

    // Reach Metrics
    VIEWS("VISUALIZACOES", "Total views/impressions"),
    REACH("ALCANCE", "Unique accounts reached"),

    // Calculated Metrics
    ENGAGEMENT_RATE("TAXA_ENGAJAMENTO", "Engagement rate percentage"),
    CLICK_THROUGH_RATE("TAXA_CLIQUES", "Click-through rate percentage"),

    // Social Platform Specific
    SAVES("SALVAMENTOS", "Number of saves/bookmarks"),
    PROFILE_VISITS("VISITAS_PERFIL", "Profile visits count"),
    WEBSITE_CLICKS("CLIQUES_WEBSITE", "Website link clicks"),
    EMAIL_CONTACTS("CONTATOS_EMAIL", "Email contact attempts"),
    PHONE_CONTACTS("CONTATOS_TELEFONE", "Phone contact attempts"),

    MENTIONS("MENCOES", "Times account was mentioned"),
    HASHTAG_PERFORMANCE("PERFORMANCE_HASHTAG", "Hashtag reach and engagement"),

    // Video/Story Metrics
    STORY_VIEWS("VISUALIZACOES_STORY", "Story views count"),
    REEL_PLAYS("REPRODUCOES_REEL", "Reel/video plays"),
    LIVE_VIEWERS("ESPECTADORES_LIVE", "Live broadcast viewers");

    /**
     * Persisted code. fromDbValue matches it exactly, so changing a code makes rows stored with
     * the old code fail lookup.
     */
    private final String dbValue;
    private final String description;

    MetricType(String dbValue, String description) {
        this.dbValue = dbValue;
        this.description = description;
    }

    public String getDbValue() {
        return dbValue;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEngagementMetric() {
        return this == LIKES || this == COMMENTS || this == SHARES || this == SAVES || this == ENGAGEMENT_RATE;
    }

    public boolean isReachMetric() {
        return this == VIEWS || this == REACH || this == STORY_VIEWS || this == REEL_PLAYS;
    }

    public boolean isFollowerMetric() {
        return this == FOLLOWERS || this == FOLLOWING;
    }

    public boolean isContentMetric() {
        return this == POSTS || this == LIKES || this == COMMENTS || this == SHARES;
    }

    public boolean isTrafficMetric() {
        return this == PROFILE_VISITS || this == WEBSITE_CLICKS || this == EMAIL_CONTACTS || this == PHONE_CONTACTS;
    }

    public boolean isPercentageMetric() {
        return this == ENGAGEMENT_RATE || this == CLICK_THROUGH_RATE;
    }

    /**
     * Every constant outside the two percentage types counts, including HASHTAG_PERFORMANCE. A new
     * constant is therefore validated as a non-negative count unless it is added to
     * isPercentageMetric.
     */
    public boolean isCountMetric() {
        return !isPercentageMetric();
    }

    /**
     * Linear, case-sensitive scan. Null or an unknown code matches nothing and throws
     * IllegalArgumentException.
     */
    public static MetricType fromDbValue(String dbValue) {
        for (MetricType type : values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown metric type: " + dbValue);
    }
}
