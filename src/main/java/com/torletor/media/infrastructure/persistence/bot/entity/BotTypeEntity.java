/*
 * Maps bot types to the strings stored in the database and back: each constant carries one fixed
 * value that getDbValue returns and fromDbValue reverses.
 */
package com.torletor.media.infrastructure.persistence.bot.entity;

/**
 * Tipo do bot com o valor persistido no banco de dados
 */
public enum BotTypeEntity {
    FOLLOWER("SEGUIDOR"),
    LIKER("CURTIDOR"),
    COMMENTER("COMENTADOR"),
    SCHEDULER("AGENDADOR"),
    ENGAGEMENT("ENGAJAMENTO"),
    GROWTH("CRESCIMENTO"),
    ANALYTICS("ANALITICO"),
    HASHTAG_TRACKER("RASTREADOR_HASHTAG"),
    DM_RESPONDER("RESPONDEDOR_DM"),
    CONTENT_CURATOR("CURADOR_CONTEUDO");

    private final String dbValue;

    BotTypeEntity(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    /**
     * Linear scan over values() comparing exactly, case included; input that matches no constant,
     * null as well, throws IllegalArgumentException rather than returning null.
     */
    public static BotTypeEntity fromDbValue(String dbValue) {
        for (BotTypeEntity type : BotTypeEntity.values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown bot type: " + dbValue);
    }
}
