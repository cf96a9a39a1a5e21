package com.torletor.media.infrastructure.persistence.analytics.mapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.infrastructure.persistence.analytics.entity.AnalyticsReportEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.ReportTypeEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AnalyticsReportEntityMapper {
    
    /**
     * Used only by the two data conversion methods, so its configuration decides the exact JSON
     * text stored for each report data value and how that text is read back.
     */
    private final ObjectMapper objectMapper;
    
    public AnalyticsReportEntityMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }
    
    /**
     * The id is read through getValue() and the company id through value(), each following its own
     * value object's accessor. A null report gives null rather than an entity.
     */
    public AnalyticsReportEntity toEntity(AnalyticsReport domain) {
        if (domain == null) return null;
        
        AnalyticsReportEntity entity = new AnalyticsReportEntity();
        entity.setId(domain.getId().getValue());
        entity.setCompanyId(domain.getCompanyId().value());
        entity.setReportType(mapReportType(domain.getReportType()));
        entity.setMetricType(mapMetricType(domain.getMetricType()));
        entity.setPeriodStart(domain.getPeriodStart());
        entity.setPeriodEnd(domain.getPeriodEnd());
        entity.setTitle(domain.getTitle());
        entity.setDescription(domain.getDescription());
        // A null or empty data map is stored as an empty immutable map, so after this call the
        // entity's data is never null.
        entity.setData(serializeReportData(domain.getData()));
        entity.setGeneratedAt(domain.getGeneratedAt());
        entity.setCreatedAt(domain.getCreatedAt());
        entity.setUpdatedAt(domain.getUpdatedAt());
        
        return entity;
    }
    
    /**
     * The data is parsed before the constructor call, so a malformed stored entry raises
     * BusinessRuleViolationException and no report is built. Argument order follows the
     * AnalyticsReport constructor, where the data comes before title and description.
     */
    public AnalyticsReport toDomain(AnalyticsReportEntity entity) {
        if (entity == null) return null;
        
        Map<String, Object> reportData = deserializeReportData(entity.getData());
        
        return new AnalyticsReport(
            AnalyticsId.of(entity.getId()),
            CompanyId.of(entity.getCompanyId()),
            mapReportType(entity.getReportType()),
            mapMetricType(entity.getMetricType()),
            entity.getPeriodStart(),
            entity.getPeriodEnd(),
            reportData,
            entity.getTitle(),
            entity.getDescription(),
            entity.getGeneratedAt(),
            entity.getCreatedAt(),
            entity.getUpdatedAt()
        );
    }
    
    /**
     * Maps each domain report type to the entity constant with the same name. The switch has no
     * default, so the compiler requires a case for every ReportType constant, and adding one to
     * the domain enum without a line here stops the build. The null check is needed because
     * switching on a null enum throws NullPointerException.
     */
    private ReportTypeEntity mapReportType(ReportType domainType) {
        if (domainType == null) return null;
        
        return switch (domainType) {
            case ACCOUNT_OVERVIEW -> ReportTypeEntity.ACCOUNT_OVERVIEW;
            case ENGAGEMENT_ANALYSIS -> ReportTypeEntity.ENGAGEMENT_ANALYSIS;
            case CONTENT_PERFORMANCE -> ReportTypeEntity.CONTENT_PERFORMANCE;
            case GROWTH_TRACKING -> ReportTypeEntity.GROWTH_TRACKING;
            case COMPETITIVE_ANALYSIS -> ReportTypeEntity.COMPETITIVE_ANALYSIS;
            case AUDIENCE_INSIGHTS -> ReportTypeEntity.AUDIENCE_INSIGHTS;
            case HASHTAG_PERFORMANCE -> ReportTypeEntity.HASHTAG_PERFORMANCE;
            case CAMPAIGN_ANALYSIS -> ReportTypeEntity.CAMPAIGN_ANALYSIS;
            case ROI_REPORT -> ReportTypeEntity.ROI_REPORT;
            case CUSTOM_METRICS -> ReportTypeEntity.CUSTOM_METRICS;
        };
    }
    
    /**
     * This is the reverse direction, chosen by overload on the argument type. The same
     * exhaustiveness rule applies, so every ReportTypeEntity constant needs a case here.
     */
    private ReportType mapReportType(ReportTypeEntity entityType) {
        if (entityType == null) return null;
        
        return switch (entityType) {
            case ACCOUNT_OVERVIEW -> ReportType.ACCOUNT_OVERVIEW;
            case ENGAGEMENT_ANALYSIS -> ReportType.ENGAGEMENT_ANALYSIS;
            case CONTENT_PERFORMANCE -> ReportType.CONTENT_PERFORMANCE;
            case GROWTH_TRACKING -> ReportType.GROWTH_TRACKING;
            case COMPETITIVE_ANALYSIS -> ReportType.COMPETITIVE_ANALYSIS;
            case AUDIENCE_INSIGHTS -> ReportType.AUDIENCE_INSIGHTS;
            case HASHTAG_PERFORMANCE -> ReportType.HASHTAG_PERFORMANCE;
            case CAMPAIGN_ANALYSIS -> ReportType.CAMPAIGN_ANALYSIS;
            case ROI_REPORT -> ReportType.ROI_REPORT;
            case CUSTOM_METRICS -> ReportType.CUSTOM_METRICS;
        };
    }
    
    /**
     * Uses the same name-for-name mapping for metric types, with the same null guard. The compiler
     * requires a case for each MetricType constant.
     */
    private MetricTypeEntity mapMetricType(MetricType domainType) {
        if (domainType == null) return null;
        
        return switch (domainType) {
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
    
    /**
     * This is the reverse metric mapping, and the compiler requires a case for each
     * MetricTypeEntity constant.
     */
    private MetricType mapMetricType(MetricTypeEntity entityType) {
        if (entityType == null) return null;
        
        return switch (entityType) {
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
    
    /**
     * Writes each value as its own JSON text under its original key; for example, {views=120,
     * tags=[a, b]} becomes {views="120", tags="[\"a\",\"b\"]"}. A null value is written as the
     * text null, so Collectors.toMap, which rejects null values, never receives one.
     */
    private Map<String, String> serializeReportData(Map<String, Object> reportData) {
        if (reportData == null || reportData.isEmpty()) {
            return Map.of();
        }
        
        // The outer catch also catches unchecked exceptions raised inside the stream, including
        // the per-entry one. As a result, any failure reaches the caller with this general message
        // and no cause attached.
        try {
            return reportData.entrySet().stream()
                .collect(Collectors.toMap(
                    Map.Entry::getKey,
                    entry -> {
                        try {
                            return objectMapper.writeValueAsString(entry.getValue());
                        } catch (JsonProcessingException e) {
                            throw new BusinessRuleViolationException("Failed to serialize report data entry: " + entry.getKey());
                        }
                    }
                ));
        } catch (Exception e) {
            throw new BusinessRuleViolationException("Failed to serialize report data");
        }
    }
    
    /**
     * Reverses serializeReportData by parsing each stored string back into an object under the
     * same key. A null or empty input gives an immutable empty map, while a filled one gives a
     * mutable HashMap.
     */
    private Map<String, Object> deserializeReportData(Map<String, String> serializedData) {
        if (serializedData == null || serializedData.isEmpty()) {
            return Map.of();
        }
        
        try {
            // The three-argument collect into a HashMap is used instead of Collectors.toMap
            // because toMap throws on null values, and an entry stored as the text null parses to
            // null.
            return serializedData.entrySet().stream()
                .collect(HashMap<String, Object>::new,
                    (map, entry) -> {
                        try {
                            // Reading into Object.class gives Jackson's default types: maps,
                            // lists, strings, booleans, and the smallest fitting number type. A
                            // value written as Long 5 therefore comes back as Integer 5. The
                            // JSON text null comes back as a null value, which HashMap accepts.
                            map.put(entry.getKey(), objectMapper.readValue(entry.getValue(), Object.class));
                        } catch (JsonProcessingException e) {
                            throw new BusinessRuleViolationException("Failed to deserialize report data entry: " + entry.getKey());
                        }
                    },
                    HashMap::putAll);
        } catch (Exception e) {
            // As on the write side, the per-entry exception is caught here as well and replaced by
            // this general message.
            throw new BusinessRuleViolationException("Failed to deserialize report data");
        }
    }
}
