package com.torletor.media.infrastructure.persistence.analytics.mapper;

import com.torletor.media.domain.analytics.aggregate.AccountMetrics;
import com.torletor.media.domain.analytics.valueobject.AccountMetricsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.MetricValue;
import com.torletor.media.domain.analytics.valueobject.TimePeriod;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.infrastructure.persistence.analytics.entity.AccountMetricsEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.TimePeriodEntity;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class AccountMetricsEntityMapper {

    /**
     * A null aggregate gives a null entity; otherwise the id, company id and social account id are
     * dereferenced, so any of them being null throws NullPointerException.
     */
    public AccountMetricsEntity toEntity(AccountMetrics accountMetrics) {
        if (accountMetrics == null) {
            return null;
        }

        AccountMetricsEntity entity = new AccountMetricsEntity();
        entity.setId(accountMetrics.getId().value());
        entity.setCompanyId(accountMetrics.getCompanyId().value());
        entity.setSocialAccountId(accountMetrics.getSocialAccountId().value());
        entity.setPeriod(mapTimePeriod(accountMetrics.getPeriod()));
        entity.setPeriodStart(accountMetrics.getPeriodStart());
        entity.setPeriodEnd(accountMetrics.getPeriodEnd());
        // A null metric map is stored as an empty map and a null MetricValue as zero, so the
        // entity never receives a null map.
        entity.setMetricValues(convertMetricsToEntity(accountMetrics.getMetrics()));
        entity.setCollectedAt(accountMetrics.getCollectedAt());
        entity.setCreatedAt(accountMetrics.getCreatedAt());
        entity.setUpdatedAt(accountMetrics.getUpdatedAt());

        return entity;
    }

    /**
     * Mirror of toEntity: a null entity gives null, and each stored id is rewrapped with its value
     * object factory.
     */
    public AccountMetrics toDomain(AccountMetricsEntity entity) {
        if (entity == null) {
            return null;
        }

        // Metrics are converted first so the aggregate receives an EnumMap keyed by domain type,
        // e.g. stored {FOLLOWERS: 1200} becomes {FOLLOWERS: MetricValue.of(1200, FOLLOWERS)}.
        Map<MetricType, MetricValue> metrics = convertMetricsToDomain(entity.getMetricValues());

        // Arguments are positional, so their order must match the AccountMetrics constructor;
        // swapping periodStart and periodEnd, or the three timestamps, would still compile but
        // misplace the values.
        return new AccountMetrics(
                AccountMetricsId.of(entity.getId()),
                CompanyId.of(entity.getCompanyId()),
                SocialAccountId.of(entity.getSocialAccountId()),
                mapTimePeriod(entity.getPeriod()),
                entity.getPeriodStart(),
                entity.getPeriodEnd(),
                metrics,
                entity.getCollectedAt(),
                entity.getCreatedAt(),
                entity.getUpdatedAt()
        );
    }

    // Mapeamento de enums simples
    private TimePeriodEntity mapTimePeriod(TimePeriod timePeriod) {
        // Overloaded with the method below; Java picks the version by argument type, so toEntity
        // gets this domain-to-entity direction. Null passes through as null.
        if (timePeriod == null) return null;
        // A switch expression without default compiles only while every constant of the switched
        // enum has a case, so adding a period to TimePeriod forces a matching entry here.
        return switch (timePeriod) {
            case HOURLY -> TimePeriodEntity.HOURLY;
            case DAILY -> TimePeriodEntity.DAILY;
            case WEEKLY -> TimePeriodEntity.WEEKLY;
            case MONTHLY -> TimePeriodEntity.MONTHLY;
            case QUARTERLY -> TimePeriodEntity.QUARTERLY;
            case YEARLY -> TimePeriodEntity.YEARLY;
        };
    }

    private TimePeriod mapTimePeriod(TimePeriodEntity timePeriodEntity) {
        if (timePeriodEntity == null) return null;
        return switch (timePeriodEntity) {
            case HOURLY -> TimePeriod.HOURLY;
            case DAILY -> TimePeriod.DAILY;
            case WEEKLY -> TimePeriod.WEEKLY;
            case MONTHLY -> TimePeriod.MONTHLY;
            case QUARTERLY -> TimePeriod.QUARTERLY;
            case YEARLY -> TimePeriod.YEARLY;
        };
    }

    /**
     * Translates by matching constant name one to one; together with the reverse switch this
     * forces both metric enums to keep the same constants, or the code fails to compile.
     */
    private MetricTypeEntity mapMetricType(MetricType metricType) {
        if (metricType == null) return null;
        return switch (metricType) {
            case FOLLOWERS -> MetricTypeEntity.FOLLOWERS;
            case FOLLOWING -> MetricTypeEntity.FOLLOWING;
            case POSTS -> MetricTypeEntity.POSTS;
            case LIKES -> MetricTypeEntity.LIKES;
            case COMMENTS -> MetricTypeEntity.COMMENTS;
            case SHARES -> MetricTypeEntity.SHARES;
            case VIEWS -> MetricTypeEntity.VIEWS;
            case REACH -> MetricTypeEntity.REACH;
            case ENGAGEMENT_RATE -> MetricTypeEntity.ENGAGEMENT_RATE;
            case CLICK_THROUGH_RATE -> MetricTypeEntity.CLICK_THROUGH_RATE;
            case SAVES -> MetricTypeEntity.SAVES;
            case PROFILE_VISITS -> MetricTypeEntity.PROFILE_VISITS;
            case WEBSITE_CLICKS -> MetricTypeEntity.WEBSITE_CLICKS;
            case EMAIL_CONTACTS -> MetricTypeEntity.EMAIL_CONTACTS;
            case PHONE_CONTACTS -> MetricTypeEntity.PHONE_CONTACTS;
            case MENTIONS -> MetricTypeEntity.MENTIONS;
            case HASHTAG_PERFORMANCE -> MetricTypeEntity.HASHTAG_PERFORMANCE;
            case STORY_VIEWS -> MetricTypeEntity.STORY_VIEWS;
            case REEL_PLAYS -> MetricTypeEntity.REEL_PLAYS;
            case LIVE_VIEWERS -> MetricTypeEntity.LIVE_VIEWERS;
        };
    }

    private MetricType mapMetricType(MetricTypeEntity metricTypeEntity) {
        if (metricTypeEntity == null) return null;
        return switch (metricTypeEntity) {
            case FOLLOWERS -> MetricType.FOLLOWERS;
            case FOLLOWING -> MetricType.FOLLOWING;
            case POSTS -> MetricType.POSTS;
            case LIKES -> MetricType.LIKES;
            case COMMENTS -> MetricType.COMMENTS;
            case SHARES -> MetricType.SHARES;
            case VIEWS -> MetricType.VIEWS;
            case REACH -> MetricType.REACH;
            case ENGAGEMENT_RATE -> MetricType.ENGAGEMENT_RATE;
            case CLICK_THROUGH_RATE -> MetricType.CLICK_THROUGH_RATE;
            case SAVES -> MetricType.SAVES;
            case PROFILE_VISITS -> MetricType.PROFILE_VISITS;
            case WEBSITE_CLICKS -> MetricType.WEBSITE_CLICKS;
            case EMAIL_CONTACTS -> MetricType.EMAIL_CONTACTS;
            case PHONE_CONTACTS -> MetricType.PHONE_CONTACTS;
            case MENTIONS -> MetricType.MENTIONS;
            case HASHTAG_PERFORMANCE -> MetricType.HASHTAG_PERFORMANCE;
            case STORY_VIEWS -> MetricType.STORY_VIEWS;
            case REEL_PLAYS -> MetricType.REEL_PLAYS;
            case LIVE_VIEWERS -> MetricType.LIVE_VIEWERS;
        };
    }

    // Conversão de objetos complexos (ValueObjects)
    private Map<MetricTypeEntity, BigDecimal> convertMetricsToEntity(Map<MetricType, MetricValue> domainMetrics) {
        // Null input yields an empty map rather than null, so the entity setter always receives a
        // map.
        if (domainMetrics == null) {
            return new HashMap<>();
        }

        Map<MetricTypeEntity, BigDecimal> entityMetrics = new HashMap<>();
        for (Map.Entry<MetricType, MetricValue> entry : domainMetrics.entrySet()) {
            // A null domain key maps to a null entity key, which HashMap accepts.
            MetricTypeEntity entityKey = mapMetricType(entry.getKey());
            // A missing MetricValue is persisted as zero, e.g. {LIKES: null} is stored as {LIKES:
            // 0}.
            BigDecimal entityValue = entry.getValue() != null ? entry.getValue().value() : BigDecimal.ZERO;
            entityMetrics.put(entityKey, entityValue);
        }
        return entityMetrics;
    }

    private Map<MetricType, MetricValue> convertMetricsToDomain(Map<MetricTypeEntity, BigDecimal> entityMetrics) {
        if (entityMetrics == null) {
            return new EnumMap<>(MetricType.class);
        }

        // EnumMap keeps keys in MetricType declaration order and rejects null keys, so a null
        // stored key would make put throw NullPointerException.
        Map<MetricType, MetricValue> domainMetrics = new EnumMap<>(MetricType.class);
        for (Map.Entry<MetricTypeEntity, BigDecimal> entry : entityMetrics.entrySet()) {
            MetricType domainKey = mapMetricType(entry.getKey());
            // The stored number, which may be null, goes to MetricValue.of together with its type;
            // unlike the write path, no zero is substituted here.
            MetricValue domainValue = MetricValue.of(entry.getValue(), domainKey);
            domainMetrics.put(domainKey, domainValue);
        }
        return domainMetrics;
    }
}
