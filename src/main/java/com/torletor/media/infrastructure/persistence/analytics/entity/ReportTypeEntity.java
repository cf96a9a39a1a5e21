/*
 * Pairs each report type with its stored database string; getDbValue gives that string and
 * fromDbValue reads it back by a linear search over the constants.
 */
package com.torletor.media.infrastructure.persistence.analytics.entity;

public enum ReportTypeEntity {
    ACCOUNT_OVERVIEW("VISAO_GERAL_CONTA"),
    ENGAGEMENT_ANALYSIS("ANALISE_ENGAJAMENTO"),
    CONTENT_PERFORMANCE("PERFORMANCE_CONTEUDO"),
    GROWTH_TRACKING("ACOMPANHAMENTO_CRESCIMENTO"),
    COMPETITIVE_ANALYSIS("ANALISE_COMPETITIVA"),
    AUDIENCE_INSIGHTS("INSIGHTS_AUDIENCIA"),
    HASHTAG_PERFORMANCE("PERFORMANCE_HASHTAG"),
    CAMPAIGN_ANALYSIS("ANALISE_CAMPANHA"),
    ROI_REPORT("RELATORIO_ROI"),
    CUSTOM_METRICS("METRICAS_CUSTOMIZADAS");

    private final String dbValue;

    ReportTypeEntity(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    /**
     * Matching is exact and case-sensitive and the first hit wins, so stored strings must stay
     * distinct; null or unmatched input throws IllegalArgumentException.
     */
    public static ReportTypeEntity fromDbValue(String dbValue) {
        for (ReportTypeEntity type : values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown report type: " + dbValue);
    }
}
