/*
 * Gives read queries a social network row whose type is computed in the select from the platform
 * column rather than stored.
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

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.Immutable;

/**
 * Read-only view of core_business.social_networks for queries outside the social area; the rows
 * are written through domain.entity.SocialNetwork, with the same columns. type is the platform
 * column, upper-cased, read as a SocialNetworkTypeEntity name.
 */
@Entity
@Immutable
@Table(name = "social_networks", schema = "core_business")
@Getter
@NoArgsConstructor
public class SocialNetworkEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name")
    private String name;

    /**
     * Because of UPPER, a platform stored as 'abc' or 'Abc' reads as constant ABC. A platform with
     * no such constant can't be loaded.
     */
    @Enumerated(EnumType.STRING)
    @Formula("UPPER(platform)")
    private SocialNetworkTypeEntity type;
}
