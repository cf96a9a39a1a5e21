/*
 * Pairs each metric type with the string it is stored as in the database, so persistence reads and
 * writes that string rather than the constant name; getDbValue gives the stored form and
 * fromDbValue turns a stored string back into its constant.
 */
package com.torletor.media.infrastructure.persistence.analytics.entity;

public enum MetricTypeEntity {
    FOLLOWERS("SEGUIDORES"),
    FOLLOWING("SEGUINDO"),
    POSTS("POSTS"),
    LIKES("CURTIDAS"),
    COMMENTS("COMENTARIOS"),
    SHARES("COMPARTILHAMENTOS"),
    VIEWS("VISUALIZACOES"),
    REACH("ALCANCE"),
    ENGAGEMENT_RATE("TAXA_ENGAJAMENTO"),
    CLICK_THROUGH_RATE("TAXA_CLIQUES"),
    SAVES("SALVAMENTOS"),
    PROFILE_VISITS("VISITAS_PERFIL"),
    WEBSITE_CLICKS("CLIQUES_WEBSITE"),
    EMAIL_CONTACTS("CONTATOS_EMAIL"),
    PHONE_CONTACTS("CONTATOS_TELEFONE"),
    MENTIONS("MENCOES"),
    HASHTAG_PERFORMANCE("PERFORMANCE_HASHTAG"),
    STORY_VIEWS("VISUALIZACOES_STORY"),
    REEL_PLAYS("REPRODUCOES_REEL"),
    LIVE_VIEWERS("ESPECTADORES_LIVE");

    private final String dbValue;

    MetricTypeEntity(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    /**
     * Scans every constant for an exact, case-sensitive match; a null or unknown string matches
     * none and throws IllegalArgumentException.
     */
    public static MetricTypeEntity fromDbValue(String dbValue) {
        for (MetricTypeEntity type : values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown metric type: " + dbValue);
    }
}
