/*
 * Converts persisted social account rows into response DTOs, applies partial profile updates to an
 * existing entity, and builds a new entity with default tokens, metrics and automation settings
 * when an account is connected. The tokens, metrics and automationConfig fields are loose
 * String-to-Object maps. Reads of those maps go through helpers that tolerate missing keys, nulls
 * and mixed numeric or string values. The default metric keys written on creation ("followers",
 * "following", "posts") are the same keys toResponseDto reads back.
 */
package com.torletor.media.infrastructure.persistence.socialaccount;

import com.torletor.media.application.socialaccount.dto.SocialAccountResponseDto;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Mapper para conversões entre entidades de persistência e DTOs de resposta para SocialAccount
 * 
 * Funcionalidades:
 * - Conversão SocialAccountJpaEntity -> SocialAccountResponseDto
 * - Mapeamento de campos complexos (tokens, metrics, automationConfig)
 * - Conversões de tipos de dados quando necessário
 * - Tratamento de valores nulos
 */
@Component
public class SocialAccountMapper {

    /**
     * Converte SocialAccountJpaEntity para SocialAccountResponseDto
     */
    public SocialAccountResponseDto toResponseDto(SocialAccountJpaEntity entity) {
        // A null entity yields a null DTO instead of an exception.
        if (entity == null) {
            return null;
        }

        // Extrair métricas com valores padrão seguros
        Map<String, Object> metrics = entity.getMetrics() != null ? entity.getMetrics() : new HashMap<>();
        
        // The id, companyId, socialNetworkId and connectionStatus values are dereferenced without
        // checks, so each must be non-null or this throws NullPointerException. The responsible
        // user and verified fields fall back to null and false. The username fills both
        // platformAccountId and username. The count fields default to 0 when their metric key is
        // missing. The metrics map (or an empty map) is also passed through whole as
        // accountMetrics. The token map is copied without its access and refresh values.
        return SocialAccountResponseDto.builder()
                .id(entity.getId().toString())
                .userId(entity.getResponsibleUserId() != null ? entity.getResponsibleUserId().toString() : null)
                .companyId(entity.getCompanyId().toString())
                .socialNetworkId(entity.getSocialNetworkId().toString())
                .platformAccountId(entity.getUsername()) // Usa username como platformAccountId
                .username(entity.getUsername())
                .displayName(entity.getDisplayName())
                .profileUrl(entity.getProfileUrl())
                .avatarUrl(entity.getProfilePhotoUrl())
                .status(entity.getConnectionStatus().name())
                .verified(entity.getVerified() != null ? entity.getVerified() : false)
                .followersCount(extractIntegerFromMetrics(metrics, "followers", 0))
                .followingCount(extractIntegerFromMetrics(metrics, "following", 0))
                .postsCount(extractIntegerFromMetrics(metrics, "posts", 0))
                .authTokens(extractTokenStatus(entity.getTokens())) // Incluir status dos tokens de autenticação
                .accountMetrics(metrics)
                .lastSyncDate(entity.getLastSyncDate())
                .connectedAt(entity.getRegistrationDate())
                .createdAt(entity.getCreatedAt())
                .updatedAt(entity.getUpdatedAt())
                .build();
    }

    /**
     * Atualiza SocialAccountJpaEntity com dados do Request DTO
     */
    public void updateEntityFromRequest(SocialAccountJpaEntity entity, 
                                       String displayName,
                                       String bio, 
                                       String location, 
                                       String website,
                                       String profilePhotoUrl, 
                                       String contactPhone, 
                                       String contactEmail,
                                       String category, 
                                       Map<String, Object> automationConfig,
                                       String responsibleUserId) {
        // A null argument leaves its field unchanged, while an empty string is written as given.
        // Callers therefore cannot clear a field by passing null.
        if (displayName != null) {
            entity.setDisplayName(displayName);
        }
        if (bio != null) {
            entity.setBio(bio);
        }
        if (location != null) {
            entity.setLocation(location);
        }
        if (website != null) {
            entity.setWebsite(website);
        }
        if (profilePhotoUrl != null) {
            entity.setProfilePhotoUrl(profilePhotoUrl);
        }
        if (contactPhone != null) {
            entity.setContactPhone(contactPhone);
        }
        if (contactEmail != null) {
            entity.setContactEmail(contactEmail);
        }
        if (category != null) {
            entity.setCategory(category);
        }
        if (automationConfig != null) {
            entity.setAutomationConfig(automationConfig);
        }
        // A blank or non-numeric id leaves the current responsible user in place. The trim is only
        // used for the blank check, so " 12" is not trimmed before parsing and is also ignored.
        if (responsibleUserId != null && !responsibleUserId.trim().isEmpty()) {
            try {
                entity.setResponsibleUserId(Long.parseLong(responsibleUserId));
            } catch (NumberFormatException e) {
                // Ignora valor inválido; os demais campos continuam atualizados
            }
        }
    }

    /**
     * Cria nova SocialAccountJpaEntity a partir dos dados de conexão da conta
     */
    public SocialAccountJpaEntity createEntityFromConnectCommand(String companyId,
                                                                Long socialNetworkId,
                                                                String username,
                                                                String accessToken,
                                                                String refreshToken,
                                                                String tokenType) {
        SocialAccountJpaEntity entity = new SocialAccountJpaEntity();
        // The company id must be a numeric string. Unlike the update method, a
        // NumberFormatException here is not caught and reaches the caller.
        entity.setCompanyId(Long.parseLong(companyId));
        entity.setSocialNetworkId(socialNetworkId);
        entity.setUsername(username);
        entity.setDisplayName(username); // Valor padrão
        
        // Configurar tokens
        Map<String, Object> tokens = new HashMap<>();
        // Null tokens are stored as empty strings and a null token type defaults to "Bearer". The
        // new connection starts marked as neither expired nor needing refresh.
        tokens.put("accessToken", accessToken != null ? accessToken : "");
        tokens.put("refreshToken", refreshToken != null ? refreshToken : "");
        tokens.put("tokenType", tokenType != null ? tokenType : "Bearer");
        tokens.put("isExpired", false);
        tokens.put("needsRefresh", false);
        tokens.put("scope", new String[]{});
        entity.setTokens(tokens);
        
        // Configurar métricas padrão
        Map<String, Object> metrics = new HashMap<>();
        // Counts are stored as Integer zeros and rates as Double zeros. extractIntegerFromMetrics
        // then returns these counts directly through its Integer branch.
        metrics.put("followers", 0);
        metrics.put("following", 0);
        metrics.put("posts", 0);
        metrics.put("engagement", 0.0);
        metrics.put("avgLikes", 0.0);
        metrics.put("avgComments", 0.0);
        metrics.put("avgShares", 0.0);
        metrics.put("reachRate", 0.0);
        metrics.put("impressionRate", 0.0);
        entity.setMetrics(metrics);
        
        // Configurar automação padrão (desabilitada)
        Map<String, Object> automationConfig = new HashMap<>();
        // Every automation action starts disabled, while per-action limits and empty target and
        // blacklist arrays are stored.
        automationConfig.put("followEnabled", false);
        automationConfig.put("unfollowEnabled", false);
        automationConfig.put("likeEnabled", false);
        automationConfig.put("commentEnabled", false);
        automationConfig.put("dmEnabled", false);
        automationConfig.put("storyViewEnabled", false);
        automationConfig.put("followLimit", 50);
        automationConfig.put("unfollowLimit", 50);
        automationConfig.put("likeLimit", 100);
        automationConfig.put("commentLimit", 20);
        automationConfig.put("dmLimit", 10);
        automationConfig.put("targetHashtags", new String[]{});
        automationConfig.put("targetLocations", new String[]{});
        automationConfig.put("blacklistedUsers", new String[]{});
        entity.setAutomationConfig(automationConfig);
        
        // A newly connected account starts ACTIVE, active, unverified, public and not deleted.
        entity.setConnectionStatus(SocialAccountJpaEntity.ConnectionStatusEnum.ACTIVE);
        entity.setActive(true);
        entity.setVerified(false);
        entity.setIsPrivate(false);
        entity.setDeleted(false);
        
        return entity;
    }

    /**
     * Copia os dados dos tokens sem os valores de acesso e de renovação
     */
    private Map<String, Object> extractTokenStatus(Map<String, Object> tokens) {
        if (tokens == null) {
            return null;
        }
        // Works on a copy so the entity's own token map keeps its secrets. Other keys, such as
        // tokenType, isExpired, needsRefresh and scope, pass through unchanged.
        Map<String, Object> status = new HashMap<>(tokens);
        status.remove("accessToken");
        status.remove("refreshToken");
        return status;
    }

    // Métodos auxiliares para extrair valores do Map<String, Object> metrics

    /**
     * Extrai um valor Integer do Map de métricas
     */
    private Integer extractIntegerFromMetrics(Map<String, Object> metrics, String key, Integer defaultValue) {
        // A null map or an absent key returns the default. A key mapped to null also ends at the
        // default, because it matches no instanceof branch.
        if (metrics == null || !metrics.containsKey(key)) {
            return defaultValue;
        }
        
        Object value = metrics.get(key);
        // Other numeric types are narrowed with intValue. For example, 12.9 becomes 12, and the
        // Long 3000000000 wraps to -1294967296.
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                // Numeric strings parse, e.g. "1500" gives 1500. Anything unparseable, including
                // "12.5", falls back to the default.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        
        return defaultValue;
    }

    /**
     * Extrai um valor Double do Map de métricas
     */
    private Double extractDoubleFromMetrics(Map<String, Object> metrics, String key, Double defaultValue) {
        // Double counterpart of the integer helper. Any Number is widened with doubleValue, and
        // strings such as "0.35" are parsed, with the default used on parse failure.
        if (metrics == null || !metrics.containsKey(key)) {
            return defaultValue;
        }
        
        Object value = metrics.get(key);
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        
        return defaultValue;
    }
}
