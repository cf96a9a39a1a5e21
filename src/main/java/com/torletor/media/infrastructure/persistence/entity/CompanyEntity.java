/*
 * Maps one company row of core_business.companies, including its address fields and its place in a
 * branch hierarchy. A company links to its parent through parent_company_id, forming a tree whose
 * depth is kept in hierarchyLevel. Hibernate fills both timestamps. Field initializers give the
 * plan, status, deleted flag and branch columns their starting values when an entity is created
 * with the no-arguments constructor.
 */
package com.torletor.media.infrastructure.persistence.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.JdbcType;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * One row per company. The Company aggregate owns the business columns, the hierarchy service the
 * branch columns; each path fills only its own half, so the other half starts from the defaults.
 */
@Entity
@Table(name = "companies", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class CompanyEntity {

    /**
     * Assigned by the database on insert, so a new company must carry a null id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name", nullable = false, length = 200)
    private String name;

    /**
     * Declared unique and nullable, so a company may be stored without one.
     */
    @Column(name = "cnpj", length = 18, unique = true)
    private String cnpj;

    @Column(name = "state_registration")
    private String stateRegistration;

    @Column(name = "email", nullable = false, unique = true)
    private String email;

    @Column(name = "phone", length = 20)
    private String phone;

    @Column(name = "website")
    private String website;

    @Column(name = "logo_url")
    private String logoUrl;

    @Column(name = "activity_sector", length = 100)
    private String activitySector;

    /**
     * New entities start on BASIC and ACTIVE unless a mapper overwrites them. This keeps these
     * non-null columns filled when only the branch half is set.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "plan", nullable = false, length = 20)
    private CompanyPlanEntity plan = CompanyPlanEntity.BASIC;

    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    private CompanyStatusEntity status = CompanyStatusEntity.ACTIVE;

    @Column(name = "social_accounts_limit")
    private Integer socialAccountsLimit;

    @Column(name = "monthly_posts_limit")
    private Integer monthlyPostsLimit;

    @Column(name = "registration_date")
    private LocalDateTime registrationDate;

    @Column(name = "expiration_date")
    private LocalDateTime expirationDate;

    /**
     * Primitive, so it always writes a value and defaults to false.
     */
    @Column(name = "deleted", nullable = false)
    private boolean deleted = false;

    @Column(name = "address_street")
    private String addressStreet;

    @Column(name = "address_number")
    private String addressNumber;

    @Column(name = "address_complement")
    private String addressComplement;

    @Column(name = "address_neighborhood")
    private String addressNeighborhood;

    @Column(name = "address_city")
    private String addressCity;

    @Column(name = "address_state")
    private String addressState;

    @Column(name = "address_zip_code")
    private String addressZipCode;

    @Column(name = "address_country")
    private String addressCountry;

    // Eager, so the parent is a loaded row (not a proxy) when the entity is written as JSON
    @ManyToOne
    @JoinColumn(name = "parent_company_id")
    private CompanyEntity parentCompany;

    // Stored by name: the repository's JPQL compares it with the literal 'MATRIZ'
    @Enumerated(EnumType.STRING)
    @Column(name = "branch_type", nullable = false, length = 20)
    @JdbcType(TypedVarcharJdbcType.class)
    private BranchTypeEntity branchType = BranchTypeEntity.MATRIZ;

    /**
     * Starts at 0, matching a MATRIZ company with no parent. A child's level is whatever its
     * writer sets, since nothing here derives it from parentCompany.
     */
    @Column(name = "hierarchy_level", nullable = false)
    private Integer hierarchyLevel = 0;

    @Column(name = "branch_code", length = 50)
    private String branchCode;

    /**
     * Uses the same custom JDBC type as the branch type and status columns, though it holds free
     * text.
     */
    @Column(name = "region", length = 100)
    @JdbcType(TypedVarcharJdbcType.class)
    private String region;

    @Enumerated(EnumType.STRING)
    @Column(name = "branch_status", nullable = false, length = 20)
    @JdbcType(TypedVarcharJdbcType.class)
    private BranchStatusEntity branchStatus = BranchStatusEntity.ACTIVE;

    /**
     * Set once by Hibernate when the row is inserted. updatable = false keeps later updates from
     * rewriting it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    /**
     * Hibernate refreshes this on every update it flushes for the row.
     */
    @UpdateTimestamp
    @Column(name = "updated_at")
    private LocalDateTime updatedAt;
}
