package com.torletor.media.infrastructure.persistence.bot.mapper;

import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.valueobject.BotConfiguration;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.bot.valueobject.BotStatus;
import com.torletor.media.domain.bot.valueobject.BotType;
import com.torletor.media.domain.bot.valueobject.UserListId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.bot.entity.BotEntity;
import com.torletor.media.infrastructure.persistence.bot.entity.BotStatusEntity;
import com.torletor.media.infrastructure.persistence.bot.entity.BotTypeEntity;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Maps between the Bot aggregate and BotEntity.
 *
 * Features:
 * - Switch expressions for enum conversions
 * - Null-safe operations with meaningful defaults
 * - Thread-safe stateless design
 */
@Component
public class BotEntityMapper {

    /**
     * Domain → Entity with null safety
     */
    public BotEntity toEntity(Bot bot) {
        // A null aggregate maps to a null entity, not an empty one, so the result must be checked
        // before it is saved.
        if (bot == null) return null;

        BotEntity entity = new BotEntity();
        entity.setId(bot.getId() != null ? bot.getId().value() : null); // a new bot has no id yet
        // Unlike the id, the company and creator ids are dereferenced with no null check, so the
        // aggregate must carry both or this line throws NullPointerException.
        entity.setCompanyId(bot.getCompanyId().value());
        entity.setCreatedBy(bot.getCreatedBy().value());
        entity.setName(bot.getName());
        entity.setDescription(bot.getDescription());
        entity.setBotType(mapBotType(bot.getBotType()));
        entity.setStatus(mapBotStatus(bot.getStatus()));

        // Configuration mapping with null safety
        BotConfiguration config = bot.getConfiguration();
        if (config != null) {
            entity.setConfigurationSettings(convertSettingsToEntity(config.settings()));
            entity.setMaxActionsPerHour(config.maxActionsPerHour());
            entity.setMaxActionsPerDay(config.maxActionsPerDay());
            entity.setStartTime(config.startTime());
            entity.setEndTime(config.endTime());
            entity.setTargetHashtags(new HashSet<>(config.targetHashtags()));
            entity.setExcludeKeywords(new HashSet<>(config.excludeKeywords()));
            entity.setRespectRateLimits(config.respectRateLimits());
            entity.setDelayBetweenActions(config.delayBetweenActions());
        }

        // Target accounts mapping
        entity.setTargetSocialAccountIds(
                bot.getTargetSocialAccounts().stream()
                        .map(SocialAccountId::value)
                        .collect(Collectors.toSet())
        );
        // Target accounts and user lists are unwrapped to raw Long ids; both collections on the
        // aggregate must be non-null for the stream calls.
        entity.setTargetUserListIds(
                bot.getTargetUserLists().stream()
                        .map(UserListId::value)
                        .collect(Collectors.toSet())
        );

        // Execution statistics
        entity.setTotalExecutions(bot.getTotalExecutions());
        entity.setSuccessfulExecutions(bot.getSuccessfulExecutions());
        entity.setFailedExecutions(bot.getFailedExecutions());
        entity.setLastExecutionAt(bot.getLastExecutionAt());
        entity.setNextExecutionAt(bot.getNextExecutionAt());

        // Default values for missing domain properties
        entity.setScheduled(false);
        // These scheduling columns are not read from the aggregate: every call writes false, false
        // and null, whatever the stored row held before.
        entity.setScheduleEnabled(false);
        entity.setCronExpression(null);

        // Audit fields
        entity.setCreatedAt(bot.getCreatedAt());
        entity.setUpdatedAt(bot.getUpdatedAt());
        entity.setVersion(null); // JPA managed

        return entity;
    }

    /**
     * Entity → Domain with null safety and default handling
     */
    public Bot toDomain(BotEntity entity) {
        if (entity == null) return null;

        // BotConfiguration reconstruction with defaults
        BotConfiguration configuration = null;
        // The configuration is rebuilt only when at least one rate limit is stored. A row with
        // both limits null gets a null configuration even if it holds hashtags, times or settings.
        // When the configuration is rebuilt, each missing column takes a fixed default. For
        // example, a row with maxActionsPerHour 20 and every other column null becomes limits 20
        // and 0, hours 09:00 to 18:00, empty lists, respectRateLimits true and a delay of 30.
        if (entity.getMaxActionsPerHour() != null || entity.getMaxActionsPerDay() != null) {
            configuration = new BotConfiguration(
                    convertSettingsToDomain(entity.getConfigurationSettings()),
                    entity.getMaxActionsPerHour() != null ? entity.getMaxActionsPerHour() : 0,
                    entity.getMaxActionsPerDay() != null ? entity.getMaxActionsPerDay() : 0,
                    entity.getStartTime() != null ? entity.getStartTime() : LocalTime.of(9, 0),
                    entity.getEndTime() != null ? entity.getEndTime() : LocalTime.of(18, 0),
                    entity.getTargetHashtags() != null ? new ArrayList<>(entity.getTargetHashtags()) : new ArrayList<>(),
                    entity.getExcludeKeywords() != null ? new ArrayList<>(entity.getExcludeKeywords()) : new ArrayList<>(),
                    entity.getRespectRateLimits() != null ? entity.getRespectRateLimits() : true,
                    entity.getDelayBetweenActions() != null ? entity.getDelayBetweenActions() : 30
            );
        }

        // Target accounts with safe stream processing
        Set<SocialAccountId> targetSocialAccounts = entity.getTargetSocialAccountIds() != null
                ? entity.getTargetSocialAccountIds().stream()
                      .map(SocialAccountId::of)
                      .collect(Collectors.toSet())
                : new HashSet<>();

        // Null id collections become empty mutable sets, so the aggregate always receives non-null
        // target sets from this method.
        Set<UserListId> targetUserLists = entity.getTargetUserListIds() != null
                ? entity.getTargetUserListIds().stream()
                      .map(UserListId::of)
                      .collect(Collectors.toSet())
                : new HashSet<>();

        // The three execution counters default to 0 when their column is null, while the
        // timestamps, name, description and enums pass through as null.
        return new Bot(
                BotId.of(entity.getId()),
                CompanyId.of(entity.getCompanyId()),
                UserId.of(entity.getCreatedBy()),
                entity.getName(),
                entity.getDescription(),
                mapBotType(entity.getBotType()),
                mapBotStatus(entity.getStatus()),
                configuration,
                targetSocialAccounts,
                targetUserLists,
                entity.getLastExecutionAt(),
                entity.getNextExecutionAt(),
                entity.getTotalExecutions() != null ? entity.getTotalExecutions() : 0,
                entity.getSuccessfulExecutions() != null ? entity.getSuccessfulExecutions() : 0,
                entity.getFailedExecutions() != null ? entity.getFailedExecutions() : 0,
                entity.getCreatedAt(),
                entity.getUpdatedAt()
        );
    }

    /**
     * Switch expressions for BotType conversion
     */
    private BotTypeEntity mapBotType(BotType botType) {
        // Each domain type maps to the entity constant of the same name, and null stays null.
        if (botType == null) return null;
        
        // The switch expression has no default branch, so adding a constant to BotType without a
        // case here fails compilation instead of mapping silently to null.
        return switch (botType) {
            case FOLLOWER -> BotTypeEntity.FOLLOWER;
            case LIKER -> BotTypeEntity.LIKER;
            case COMMENTER -> BotTypeEntity.COMMENTER;
            case SCHEDULER -> BotTypeEntity.SCHEDULER;
            case ENGAGEMENT -> BotTypeEntity.ENGAGEMENT;
            case GROWTH -> BotTypeEntity.GROWTH;
            case ANALYTICS -> BotTypeEntity.ANALYTICS;
            case HASHTAG_TRACKER -> BotTypeEntity.HASHTAG_TRACKER;
            case DM_RESPONDER -> BotTypeEntity.DM_RESPONDER;
            case CONTENT_CURATOR -> BotTypeEntity.CONTENT_CURATOR;
        };
    }

    /**
     * Reverse direction; this switch is likewise exhaustive, so a new BotTypeEntity constant also
     * needs a case here.
     */
    private BotType mapBotType(BotTypeEntity entityType) {
        if (entityType == null) return null;
        
        return switch (entityType) {
            case FOLLOWER -> BotType.FOLLOWER;
            case LIKER -> BotType.LIKER;
            case COMMENTER -> BotType.COMMENTER;
            case SCHEDULER -> BotType.SCHEDULER;
            case ENGAGEMENT -> BotType.ENGAGEMENT;
            case GROWTH -> BotType.GROWTH;
            case ANALYTICS -> BotType.ANALYTICS;
            case HASHTAG_TRACKER -> BotType.HASHTAG_TRACKER;
            case DM_RESPONDER -> BotType.DM_RESPONDER;
            case CONTENT_CURATOR -> BotType.CONTENT_CURATOR;
        };
    }

    /**
     * Switch expressions for BotStatus conversion
     */
    private BotStatusEntity mapBotStatus(BotStatus botStatus) {
        // Status mapping follows the same name-for-name pattern and exhaustive-switch rule as the
        // type mapping above.
        if (botStatus == null) return null;
        
        return switch (botStatus) {
            case ACTIVE -> BotStatusEntity.ACTIVE;
            case INACTIVE -> BotStatusEntity.INACTIVE;
            case RUNNING -> BotStatusEntity.RUNNING;
            case PAUSED -> BotStatusEntity.PAUSED;
            case ERROR -> BotStatusEntity.ERROR;
            case COMPLETED -> BotStatusEntity.COMPLETED;
            case CANCELLED -> BotStatusEntity.CANCELLED;
        };
    }

    /**
     * Reverse of the status mapping; a status read as null from the row stays null in the
     * aggregate.
     */
    private BotStatus mapBotStatus(BotStatusEntity entityStatus) {
        if (entityStatus == null) return null;
        
        return switch (entityStatus) {
            case ACTIVE -> BotStatus.ACTIVE;
            case INACTIVE -> BotStatus.INACTIVE;
            case RUNNING -> BotStatus.RUNNING;
            case PAUSED -> BotStatus.PAUSED;
            case ERROR -> BotStatus.ERROR;
            case COMPLETED -> BotStatus.COMPLETED;
            case CANCELLED -> BotStatus.CANCELLED;
        };
    }

    /**
     * Null-safe settings conversion
     * Converts domain settings Map<String, Object> to entity Map<String, String>, skipping null values
     */
    private Map<String, String> convertSettingsToEntity(Map<String, Object> domainSettings) {
        // A null map becomes an empty one, so this path never hands the entity a null settings
        // map.
        if (domainSettings == null) return new HashMap<>();
        
        Map<String, String> entitySettings = new HashMap<>();
        for (Map.Entry<String, Object> entry : domainSettings.entrySet()) {
            Object value = entry.getValue();
            // Entries with null values are dropped, so a key held with a null value in the domain
            // is absent after a round trip. Other values are stored through toString: Integer 5
            // becomes "5" and Boolean true becomes "true".
            if (value != null) {
                entitySettings.put(entry.getKey(), value.toString());
            }
        }
        return entitySettings;
    }

    /**
     * Conversion from entity Map<String, String> to domain Map<String, Object>, skipping null values
     */
    private Map<String, Object> convertSettingsToDomain(Map<String, String> entitySettings) {
        if (entitySettings == null) return new HashMap<>();
        
        Map<String, Object> domainSettings = new HashMap<>();
        for (Map.Entry<String, String> entry : entitySettings.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                // Each string is re-typed, so a setting saved as the String "42" comes back as
                // Integer 42.
                domainSettings.put(entry.getKey(), convertStringToObject(value));
            }
        }
        return domainSettings;
    }

    /**
     * Type detection for stored setting values: Boolean, then Integer, then Double, else the original String
     */
    private Object convertStringToObject(String value) {
        // Null and blank strings are returned unchanged, so "  " stays a String.
        if (value == null || value.trim().isEmpty()) return value;
        
        // Boolean check
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            // Only the words true and false, in any letter case, become booleans. "yes" stays a
            // String, and "1" becomes Integer 1 below.
            return Boolean.valueOf(value);
        }
        
        // Integer check
        try {
            // Integer is tried before Double, so whole numbers within int range stay Integer. "42"
            // gives 42, while "3000000000" overflows int, throws, and falls through to Double
            // 3.0E9.
            return Integer.valueOf(value);
        } catch (NumberFormatException ignored) {}
        
        // Double check  
        try {
            // Text that parses as a double, such as "3.5" or "1e3", becomes a Double.
            // Double.valueOf also trims surrounding whitespace, so " 7 " fails the Integer parse
            // but returns Double 7.0.
            return Double.valueOf(value);
        } catch (NumberFormatException ignored) {}
        
        // Default to String
        return value;
    }
}
