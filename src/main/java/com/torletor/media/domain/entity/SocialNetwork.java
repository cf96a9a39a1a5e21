/*
 * JPA entity for core_business.social_networks. Its three jsonb maps hold loosely typed API
 * settings, rate limits and features. The helper methods read those maps defensively and return
 * null or false when a map or a key is absent. isReadyForProduction combines the active flag with
 * two non-blank URLs.
 */
package com.torletor.media.domain.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

/**
 * A social network the program can connect accounts to, with its API settings, rate limits and
 * supported features (jsonb maps).
 */
@Entity
@Table(name = "social_networks", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class SocialNetwork {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "network_code")
    private String networkCode;

    @Column(name = "name")
    private String name;

    @Column(name = "platform")
    private String platform;

    @Column(name = "api_base_url")
    private String apiBaseUrl;

    @Column(name = "api_version")
    private String apiVersion;

    @Column(name = "oauth_url")
    private String oauthUrl;

    @Column(name = "webhook_url")
    private String webhookUrl;

    /**
     * Each map is stored whole as one document; the helpers below treat a null map as empty.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "api_config", columnDefinition = "jsonb")
    private Map<String, Object> apiConfig;

    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "rate_limits", columnDefinition = "jsonb")
    private Map<String, Object> rateLimits;

    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "supported_features", columnDefinition = "jsonb")
    private Map<String, Object> supportedFeatures;

    /**
     * A Boolean that may be null, and isReadyForProduction treats null as inactive.
     */
    @Column(name = "is_active")
    private Boolean isActive;

    @Column(name = "requires_approval")
    private Boolean requiresApproval;

    @Column(name = "logo_url")
    private String logoUrl;

    @Column(name = "brand_color")
    private String brandColor;

    @Column(name = "sort_order")
    private Integer sortOrder;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    @Column(name = "created_by")
    private Long createdBy;

    @Column(name = "updated_by")
    private Long updatedBy;

    /**
     * Same test as the repository's findProductionReadyNetworks: active, with an API base URL and
     * an OAuth URL.
     */
    public boolean isReadyForProduction() {
        // Boolean.TRUE.equals makes a null isActive count as false, and isBlank rejects a URL made
        // only of spaces.
        return Boolean.TRUE.equals(isActive) && apiBaseUrl != null && !apiBaseUrl.isBlank()
                && oauthUrl != null && !oauthUrl.isBlank();
    }

    /**
     * Returns the raw name, so the result is null whenever name is.
     */
    public String getDisplayName() {
        return name;
    }

    /**
     * The limit stored under the key (such as perHour or perMinute), or null when there is none.
     */
    public Integer getRateLimit(String limitType) {
        // A missing map or a missing key gives null, not zero.
        Object limit = rateLimits != null ? rateLimits.get(limitType) : null;
        // Only Number values count: a stored 100 or 100.7 gives 100 because intValue truncates,
        // while the string "100" gives null.
        return limit instanceof Number number ? number.intValue() : null;
    }

    /**
     * A JSON true or the text "true" means supported, as in findNetworksSupportingFeature.
     */
    public boolean supportsFeature(String feature) {
        // String.valueOf turns a JSON true and the text "true" into the same string. "TRUE", 1 or
        // a missing key, which becomes "null", all give false.
        return supportedFeatures != null && "true".equals(String.valueOf(supportedFeatures.get(feature)));
    }
}
