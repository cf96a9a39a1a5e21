/*
 * JPA entity for core_business.social_accounts, with Lombok getters and setters and no equals
 * override, so instances compare by identity. Company, network and responsible user are plain Long
 * columns rather than associations, so loading an account never loads them. Hibernate's JSON type
 * serializes the metrics map to jsonb. A new instance starts with connectionStatus PENDING, and
 * every other field is null.
 */
package com.torletor.media.domain.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

/**
 * A company's account on a social network. Follower and engagement figures live in the metrics
 * map (keys such as followers, engagement, reach), which the repository queries read as jsonb.
 */
@Entity
@Table(name = "social_accounts", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class SocialAccount {

    /**
     * Stored by name in a 20-character column, so a renamed constant no longer matches saved rows.
     */
    public enum ConnectionStatus {
        PENDING, CONNECTED, DISCONNECTED
    }

    /**
     * Generated by the database on insert, and null until the first save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id")
    private Long companyId;

    @Column(name = "social_network_id")
    private Long socialNetworkId;

    @Column(name = "responsible_user_id")
    private Long responsibleUserId;

    @Column(name = "username")
    private String username;

    @Column(name = "display_name")
    private String displayName;

    @Column(name = "account_code")
    private String accountCode;

    @Column(name = "profile_url")
    private String profileUrl;

    @Column(name = "profile_photo_url")
    private String profilePhotoUrl;

    @Column(name = "bio", columnDefinition = "text")
    private String bio;

    @Column(name = "location")
    private String location;

    @Column(name = "website")
    private String website;

    /**
     * PENDING applies only to objects created in Java; a row loaded with a null column keeps null.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "connection_status", length = 20)
    private ConnectionStatus connectionStatus = ConnectionStatus.PENDING;

    /**
     * The Boolean flags active, verified, isPrivate and deleted have no default, so null means
     * unset and must be handled separately from false.
     */
    @Column(name = "active")
    private Boolean active;

    @Column(name = "verified")
    private Boolean verified;

    @Column(name = "is_private")
    private Boolean isPrivate;

    @Column(name = "account_type")
    private String accountType;

    @Column(name = "business_category")
    private String businessCategory;

    @Column(name = "follower_target")
    private Integer followerTarget;

    /**
     * Precision 10 with scale 4 leaves six integer digits, so the largest target the column can
     * store is 999999.9999.
     */
    @Column(name = "engagement_target", precision = 10, scale = 4)
    private BigDecimal engagementTarget;

    @Column(name = "registration_date")
    private LocalDateTime registrationDate;

    @Column(name = "last_sync_date")
    private LocalDateTime lastSyncDate;

    @Column(name = "next_sync_date")
    private LocalDateTime nextSyncDate;

    @Column(name = "last_metrics_update")
    private LocalDateTime lastMetricsUpdate;

    @Column(name = "last_sync_error", columnDefinition = "text")
    private String lastSyncError;

    /**
     * Hibernate writes the whole map as one jsonb document, so changing a single key still
     * rewrites the column. Numbers come back as whatever numeric type the JSON mapper chooses, so
     * read them as Number.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "metrics", columnDefinition = "jsonb")
    private Map<String, Object> metrics;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    /**
     * Soft-delete flag; nothing in this class filters on it, so queries have to.
     */
    @Column(name = "deleted")
    private Boolean deleted;
}
