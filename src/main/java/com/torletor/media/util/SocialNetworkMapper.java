/*
 * Converts between the SocialNetwork entity and SocialNetworkDto in several shapes for different
 * uses. Each static method returns null, or does nothing, when given null. toDto is the full
 * mapping, and toDetailedDto builds on it. toBasicDto and toConfigDto each copy a subset. toEntity
 * and updateEntityFromDto write DTO values into an entity, the second keeping the key and creation
 * fields of an existing one. No state is held between calls.
 */
package com.torletor.media.util;

import com.torletor.media.domain.entity.SocialNetwork;
import com.torletor.media.dto.SocialNetworkDto;

/**
 * Social Network Mapper
 * 
 * 社交网络映射器 - 负责SocialNetwork与SocialNetworkDto之间的转换
 * 
 */
public class SocialNetworkMapper {

    private SocialNetworkMapper() {
        // Utility class
    }

    /**
     * Convert entity to DTO
     */
    public static SocialNetworkDto toDto(SocialNetwork entity) {
        // Copies every stored field one to one. It then adds values computed by the entity and
        // flat rate-limit fields, so the DTO can be shown without further entity calls.
        if (entity == null) {
            return null;
        }

        SocialNetworkDto dto = new SocialNetworkDto();
        dto.setId(entity.getId());
        dto.setNetworkCode(entity.getNetworkCode());
        dto.setName(entity.getName());
        dto.setPlatform(entity.getPlatform());
        dto.setApiBaseUrl(entity.getApiBaseUrl());
        dto.setApiVersion(entity.getApiVersion());
        dto.setOauthUrl(entity.getOauthUrl());
        dto.setWebhookUrl(entity.getWebhookUrl());
        
        // Maps 字段
        dto.setApiConfig(entity.getApiConfig());
        dto.setRateLimits(entity.getRateLimits());
        dto.setSupportedFeatures(entity.getSupportedFeatures());
        
        // 状态和配置
        dto.setIsActive(entity.getIsActive());
        dto.setRequiresApproval(entity.getRequiresApproval());
        
        // UI/UX 配置
        dto.setLogoUrl(entity.getLogoUrl());
        dto.setBrandColor(entity.getBrandColor());
        dto.setSortOrder(entity.getSortOrder());
        
        // 审计字段
        dto.setCreatedAt(entity.getCreatedAt());
        dto.setUpdatedAt(entity.getUpdatedAt());
        dto.setCreatedBy(entity.getCreatedBy());
        dto.setUpdatedBy(entity.getUpdatedBy());
        
        // 计算字段
        dto.setIsReadyForProduction(entity.isReadyForProduction());
        // isReadyForProduction and getDisplayName are computed on the entity. toEntity never reads
        // them back, so they exist only on the DTO side.
        dto.setDisplayName(entity.getDisplayName());
        
        // 扁平化的速率限制字段
        dto.setPerHourRateLimit(entity.getRateLimit("perHour"));
        // Pulls the perHour and perMinute keys out through getRateLimit, so callers get those two
        // limits as plain fields alongside the full rateLimits map.
        dto.setPerMinuteRateLimit(entity.getRateLimit("perMinute"));

        return dto;
    }

    /**
     * Convert DTO to entity
     */
    public static SocialNetwork toEntity(SocialNetworkDto dto) {
        // Reverses toDto for stored fields only. The computed and flat rate-limit fields on the
        // DTO are ignored, so any edits to them are lost.
        if (dto == null) {
            return null;
        }

        SocialNetwork entity = new SocialNetwork();
        entity.setId(dto.getId());
        entity.setNetworkCode(dto.getNetworkCode());
        entity.setName(dto.getName());
        entity.setPlatform(dto.getPlatform());
        entity.setApiBaseUrl(dto.getApiBaseUrl());
        entity.setApiVersion(dto.getApiVersion());
        entity.setOauthUrl(dto.getOauthUrl());
        entity.setWebhookUrl(dto.getWebhookUrl());
        
        // Maps 字段
        entity.setApiConfig(dto.getApiConfig());
        entity.setRateLimits(dto.getRateLimits());
        entity.setSupportedFeatures(dto.getSupportedFeatures());
        
        // 状态和配置
        entity.setIsActive(dto.getIsActive());
        entity.setRequiresApproval(dto.getRequiresApproval());
        
        // UI/UX 配置
        entity.setLogoUrl(dto.getLogoUrl());
        entity.setBrandColor(dto.getBrandColor());
        entity.setSortOrder(dto.getSortOrder());
        
        // 审计字段
        entity.setCreatedAt(dto.getCreatedAt());
        entity.setUpdatedAt(dto.getUpdatedAt());
        entity.setCreatedBy(dto.getCreatedBy());
        entity.setUpdatedBy(dto.getUpdatedBy());

        return entity;
    }

    /**
     * Update entity from DTO
     */
    public static void updateEntityFromDto(SocialNetwork entity, SocialNetworkDto dto) {
        // Every listed field is overwritten, nulls included. A DTO with a null logoUrl clears the
        // entity's logo, unlike the null-skipping update in UserCredentialsMapper. The id,
        // networkCode, createdAt, createdBy and updatedAt are left as they were.
        if (entity == null || dto == null) {
            return;
        }

        // 只更新可修改的字段，保留不可修改的核心字段
        entity.setName(dto.getName());
        entity.setPlatform(dto.getPlatform());
        entity.setApiBaseUrl(dto.getApiBaseUrl());
        entity.setApiVersion(dto.getApiVersion());
        entity.setOauthUrl(dto.getOauthUrl());
        entity.setWebhookUrl(dto.getWebhookUrl());
        
        // 更新 Maps
        entity.setApiConfig(dto.getApiConfig());
        entity.setRateLimits(dto.getRateLimits());
        entity.setSupportedFeatures(dto.getSupportedFeatures());
        
        // 更新状态和配置
        entity.setIsActive(dto.getIsActive());
        entity.setRequiresApproval(dto.getRequiresApproval());
        
        // 更新 UI/UX 配置
        entity.setLogoUrl(dto.getLogoUrl());
        entity.setBrandColor(dto.getBrandColor());
        entity.setSortOrder(dto.getSortOrder());
        
        // 更新审计信息
        entity.setUpdatedBy(dto.getUpdatedBy());
    }

    /**
     * Convert entity to DTO (简化版本，不包含敏感配置)
     */
    public static SocialNetworkDto toBasicDto(SocialNetwork entity) {
        // Sets only identity, status, UI and computed fields. It never sets the API URLs,
        // apiVersion, the three maps, the audit fields or the flat rate limits.
        if (entity == null) {
            return null;
        }

        SocialNetworkDto dto = new SocialNetworkDto();
        dto.setId(entity.getId());
        dto.setNetworkCode(entity.getNetworkCode());
        dto.setName(entity.getName());
        dto.setPlatform(entity.getPlatform());
        dto.setIsActive(entity.getIsActive());
        dto.setRequiresApproval(entity.getRequiresApproval());
        dto.setLogoUrl(entity.getLogoUrl());
        dto.setBrandColor(entity.getBrandColor());
        dto.setSortOrder(entity.getSortOrder());
        dto.setDisplayName(entity.getDisplayName());
        dto.setIsReadyForProduction(entity.isReadyForProduction());

        // 不包含敏感的 API 配置信息
        
        return dto;
    }

    /**
     * Convert entity to DTO (包含完整配置信息)
     */
    public static SocialNetworkDto toDetailedDto(SocialNetwork entity) {
        if (entity == null) {
            return null;
        }

        // Starting from toDto means every field it sets is present here. The perHour and perMinute
        // fields are set again only when the rateLimits map is non-null.
        SocialNetworkDto dto = toDto(entity); // 基于完整版本
        
        // 存在速率限制时重新设置扁平化的速率限制字段
        if (entity.getRateLimits() != null) {
            dto.setPerHourRateLimit(entity.getRateLimit("perHour"));
            dto.setPerMinuteRateLimit(entity.getRateLimit("perMinute"));
        }

        return dto;
    }

    /**
     * Convert entity to DTO for configuration use (专为配置使用)
     */
    public static SocialNetworkDto toConfigDto(SocialNetwork entity) {
        if (entity == null) {
            return null;
        }

        // Carries the endpoint URLs, the three maps and readiness. It omits networkCode, isActive,
        // requiresApproval, the UI and audit fields, and displayName.
        SocialNetworkDto dto = new SocialNetworkDto();
        dto.setId(entity.getId());
        dto.setName(entity.getName());
        dto.setPlatform(entity.getPlatform());
        dto.setApiBaseUrl(entity.getApiBaseUrl());
        dto.setApiVersion(entity.getApiVersion());
        dto.setOauthUrl(entity.getOauthUrl());
        dto.setWebhookUrl(entity.getWebhookUrl());
        
        // 包含配置信息
        dto.setApiConfig(entity.getApiConfig());
        dto.setRateLimits(entity.getRateLimits());
        dto.setSupportedFeatures(entity.getSupportedFeatures());
        dto.setIsReadyForProduction(entity.isReadyForProduction());

        return dto;
    }
}
