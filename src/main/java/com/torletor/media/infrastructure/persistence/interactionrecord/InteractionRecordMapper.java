/*
 * Converts interaction records field by field between the domain aggregate and the JPA entity, in
 * both directions. Identifier value objects are unwrapped to Long values on the way in and wrapped
 * again on the way out. A null input gives a null result. The record, bot and social-account ids
 * may be absent and map to null, while the company id is always dereferenced.
 */
package com.torletor.media.infrastructure.persistence.interactionrecord;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.interactionrecord.aggregate.InteractionRecord;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionRecordId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import org.springframework.stereotype.Component;

/**
 * A Spring bean with no fields, so one shared instance serves every caller.
 */
@Component
public class InteractionRecordMapper {

    /**
     * Converte InteractionRecord (domínio) para InteractionRecordJpaEntity.
     */
    public InteractionRecordJpaEntity toJpaEntity(InteractionRecord interactionRecord) {
        // A null aggregate maps to a null entity, so callers must handle a null result.
        if (interactionRecord == null) {
            return null;
        }

        // Builds a new entity on every call and never reuses an instance already managed by JPA.
        InteractionRecordJpaEntity entity = new InteractionRecordJpaEntity();

        // An aggregate that has not been stored yet has no id, so the entity id stays null.
        if (interactionRecord.getId() != null) {
            entity.setId(interactionRecord.getId().value());
        }
        // The company id is not null-checked: an aggregate without one throws NullPointerException
        // here.
        entity.setCompanyId(interactionRecord.getCompanyId().value());
        // The bot id is optional and passes through as null when absent, as does the
        // social-account origin id below.
        entity.setBotId(interactionRecord.getBotId() != null ? interactionRecord.getBotId().value() : null);
        entity.setSocialAccountOriginId(interactionRecord.getSocialAccountOriginId() != null ? 
                interactionRecord.getSocialAccountOriginId().value() : null);

        // Data/Hora
        entity.setInteractionDate(interactionRecord.getInteractionDate());
        // Date, time and combined date-time are copied separately with no consistency check.
        // Repository range queries read interactionDateTime, and the date finders read
        // interactionDate.
        entity.setInteractionTime(interactionRecord.getInteractionTime());
        entity.setInteractionDateTime(interactionRecord.getInteractionDateTime());

        // Contas
        entity.setTargetAccount(interactionRecord.getTargetAccount());
        entity.setInteractionType(interactionRecord.getInteractionType());
        entity.setOriginAccount(interactionRecord.getOriginAccount());

        // Bot
        entity.setBotName(interactionRecord.getBotName());

        // Plataforma
        entity.setPlatform(interactionRecord.getPlatform());
        // The post id is stored as given, next to the platform.
        entity.setPostId(interactionRecord.getPostId());

        // Conteúdo
        entity.setCommentText(interactionRecord.getCommentText());
        entity.setHashtags(interactionRecord.getHashtags());
        entity.setMediaUrl(interactionRecord.getMediaUrl());

        // Status
        entity.setSuccess(interactionRecord.isSuccess());
        // The error message is copied whatever the success flag is.
        entity.setErrorMessage(interactionRecord.getErrorMessage());

        // Métricas
        entity.setEngagementScore(interactionRecord.getEngagementScore());
        entity.setReachCount(interactionRecord.getReachCount());
        entity.setImpressionCount(interactionRecord.getImpressionCount());

        // Auditoria
        entity.setCreatedAt(interactionRecord.getCreatedAt());
        // The audit timestamps and the version go back to the entity unchanged, so a saved record
        // keeps the values the aggregate carried.
        entity.setUpdatedAt(interactionRecord.getUpdatedAt());
        entity.setVersion(interactionRecord.getVersion());

        return entity;
    }

    /**
     * Converte InteractionRecordJpaEntity para InteractionRecord (domínio).
     */
    public InteractionRecord toDomainEntity(InteractionRecordJpaEntity jpaEntity) {
        // A null entity maps to a null aggregate.
        if (jpaEntity == null) {
            return null;
        }

        // Arguments are positional and must follow the InteractionRecord constructor's parameter
        // order. Swapping two of the same type, such as targetAccount and originAccount, still
        // compiles but mixes up the fields.
        return new InteractionRecord(
                // Identificação
                jpaEntity.getId() != null ? InteractionRecordId.of(jpaEntity.getId()) : null,
                CompanyId.of(jpaEntity.getCompanyId()),
                jpaEntity.getBotId() != null ? BotId.of(jpaEntity.getBotId()) : null,
                jpaEntity.getSocialAccountOriginId() != null ? SocialAccountId.of(jpaEntity.getSocialAccountOriginId()) : null,
                
                // Data/Hora
                jpaEntity.getInteractionDate(),
                jpaEntity.getInteractionTime(),
                jpaEntity.getInteractionDateTime(),
                
                // Contas
                jpaEntity.getTargetAccount(),
                jpaEntity.getInteractionType(),
                jpaEntity.getOriginAccount(),
                
                // Bot
                jpaEntity.getBotName(),
                
                // Plataforma
                jpaEntity.getPlatform(),
                jpaEntity.getPostId(),
                
                // Conteúdo
                jpaEntity.getCommentText(),
                jpaEntity.getHashtags(),
                jpaEntity.getMediaUrl(),
                
                // Status
                jpaEntity.getSuccess(),
                jpaEntity.getErrorMessage(),
                
                // Métricas
                jpaEntity.getEngagementScore(),
                jpaEntity.getReachCount(),
                jpaEntity.getImpressionCount(),
                
                // Auditoria
                jpaEntity.getCreatedAt(),
                jpaEntity.getUpdatedAt(),
                jpaEntity.getVersion()
        );
    }
}
