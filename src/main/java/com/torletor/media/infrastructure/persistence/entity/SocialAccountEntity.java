/*
 * Gives read queries a social account row with status, follower count and engagement computed by
 * SQL in the select itself. Those three fields therefore reflect the stored connection_status and
 * metrics JSON at load time, and have no column of their own to write.
 */
package com.torletor.media.infrastructure.persistence.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.Immutable;

/**
 * Read-only view of core_business.social_accounts for queries outside the social area; the rows
 * are written through domain.entity.SocialAccount, with the same columns. status is the
 * connection_status (CONNECTED reads as ACTIVE, DISCONNECTED as INACTIVE); followersCount and
 * engagement are the followers and engagement keys of the metrics map.
 */
@Entity
@Immutable
@Table(name = "social_accounts", schema = "core_business")
@Getter
@NoArgsConstructor
public class SocialAccountEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id")
    private Long companyId;

    @Column(name = "social_network_id")
    private Long socialNetworkId;

    @Column(name = "username")
    private String username;

    /**
     * The enum reads the CASE result by name, not the raw column. Any status other than the two
     * renamed ones passes through as stored, and it must equal a SocialAccountStatusEntity
     * constant or the row can't be loaded.
     */
    @Enumerated(EnumType.STRING)
    @Formula("CASE connection_status WHEN 'CONNECTED' THEN 'ACTIVE' WHEN 'DISCONNECTED' THEN 'INACTIVE' ELSE connection_status END")
    private SocialAccountStatusEntity status;

    /**
     * ->> yields the key as text, so a missing followers key gives null. Text that isn't an
     * integer makes PostgreSQL reject the cast, and the whole query fails.
     */
    @Formula("CAST(metrics->>'followers' AS INTEGER)")
    private Integer followersCount;

    @Formula("CAST(metrics->>'engagement' AS DOUBLE PRECISION)")
    private Double engagement;

    @Column(name = "last_metrics_update")
    private LocalDateTime lastUpdateDate;

    @Column(name = "active")
    private Boolean active;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "deleted")
    private Boolean deleted;
}
