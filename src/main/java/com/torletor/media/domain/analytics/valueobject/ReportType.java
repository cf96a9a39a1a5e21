/*
 * Lists the report kinds, each with a stored text code and an English description. fromDbValue
 * maps a code back to its constant by exact, case-sensitive match, and throws
 * IllegalArgumentException for null or unknown codes. The focus and requirement predicates overlap
 * rather than partition the constants: CONTENT_PERFORMANCE is both content and engagement focused,
 * and CAMPAIGN_ANALYSIS is content focused and needs both time comparison and custom
 * configuration. ROI_REPORT belongs to no focus group.
 */
package com.torletor.media.domain.analytics.valueobject;

public enum ReportType {

    ACCOUNT_OVERVIEW("VISAO_GERAL_CONTA", "Complete account performance overview"),
    ENGAGEMENT_ANALYSIS("ANALISE_ENGAJAMENTO", "Detailed engagement metrics analysis"),
    CONTENT_PERFORMANCE("PERFORMANCE_CONTEUDO", "Content posts performance report"),
    GROWTH_TRACKING("ACOMPANHAMENTO_CRESCIMENTO", "Follower and reach growth tracking"),
    COMPETITIVE_ANALYSIS("ANALISE_COMPETITIVA", "Competitive benchmark analysis"),
    AUDIENCE_INSIGHTS("INSIGHTS_AUDIENCIA", "Audience demographics and behavior"),
    HASHTAG_PERFORMANCE("PERFORMANCE_HASHTAG", "Hashtag effectiveness analysis"),
    CAMPAIGN_ANALYSIS("ANALISE_CAMPANHA", "Marketing campaign performance"),
    ROI_REPORT("RELATORIO_ROI", "Return on investment analysis"),
    CUSTOM_METRICS("METRICAS_CUSTOMIZADAS", "Custom-defined metrics report");

    /**
     * Persisted code. PERFORMANCE_HASHTAG also appears in MetricType, but each enum's lookup scans
     * only its own constants.
     */
    private final String dbValue;
    private final String description;

    ReportType(String dbValue, String description) {
        this.dbValue = dbValue;
        this.description = description;
    }

    public String getDbValue() {
        return dbValue;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAccountFocused() {
        return this == ACCOUNT_OVERVIEW || this == GROWTH_TRACKING || this == AUDIENCE_INSIGHTS;
    }

    public boolean isContentFocused() {
        return this == CONTENT_PERFORMANCE || this == HASHTAG_PERFORMANCE || this == CAMPAIGN_ANALYSIS;
    }

    public boolean isEngagementFocused() {
        return this == ENGAGEMENT_ANALYSIS || this == CONTENT_PERFORMANCE;
    }

    public boolean isCompetitiveFocused() {
        return this == COMPETITIVE_ANALYSIS;
    }

    /**
     * True for exactly three constants. A new constant returns false here and in every other
     * predicate until it is listed.
     */
    public boolean requiresTimeComparison() {
        return this == GROWTH_TRACKING || this == CAMPAIGN_ANALYSIS || this == ROI_REPORT;
    }

    public boolean requiresCustomConfiguration() {
        return this == CUSTOM_METRICS || this == CAMPAIGN_ANALYSIS;
    }

    public static ReportType fromDbValue(String dbValue) {
        for (ReportType type : values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown report type: " + dbValue);
    }
}
