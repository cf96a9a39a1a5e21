/*
 * Maps the core_business users row as a mutable JPA entity with Lombok getters and setters, which
 * UserEntityMapper fills from and reads back into the User aggregate. Ids come from the database
 * identity column, and enums are stored by constant name.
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
import lombok.Setter;

@Entity
@Table(name = "users", schema = "core_business")
@Getter
@Setter
@NoArgsConstructor
public class UserEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "user_code", length = 50)
    private String userCode;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "email", nullable = false)
    private String email;

    @Column(name = "cpf", length = 14)
    private String cpf;

    @Column(name = "phone", length = 20)
    private String phone;

    @Column(name = "password_hash")
    private String passwordHash;

    @Column(name = "avatar_url")
    private String avatarUrl;

    @Column(name = "position")
    private String position;

    @Column(name = "department")
    private String department;

    /**
     * Stored by constant name in at most 20 characters, so renaming a UserTypeEntity constant
     * leaves existing rows with the old name unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false, length = 20)
    private UserTypeEntity type;

    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false, length = 20)
    private UserStatusEntity status;

    /**
     * These initialisers only apply to entities built with new. A row loaded with NULL in a
     * nullable flag column sets the field to null, which is why UserEntityMapper reads the flags
     * with Boolean.TRUE.equals.
     */
    @Column(name = "email_verified")
    private Boolean emailVerified = false;

    @Column(name = "whatsapp_enabled")
    private Boolean whatsappEnabled = false;

    @Column(name = "two_factor_enabled")
    private Boolean twoFactorEnabled = false;

    @Column(name = "deleted", nullable = false)
    private Boolean deleted = false;

    /**
     * Holds another user's id as a plain number. No relation is mapped, so nothing is joined,
     * checked or cascaded through it.
     */
    @Column(name = "parent_user_id")
    private Long parentUserId;

    @Column(name = "registration_date")
    private LocalDateTime registrationDate;

    @Column(name = "last_access_date")
    private LocalDateTime lastAccessDate;

    /**
     * The field name differs from its column. JPQL and derived queries use verificationToken,
     * native SQL uses email_verification_token, and the same holds for passwordResetExpiry.
     */
    @Column(name = "email_verification_token")
    private String verificationToken;

    @Column(name = "password_reset_token")
    private String passwordResetToken;

    @Column(name = "password_reset_expires_at")
    private LocalDateTime passwordResetExpiry;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;
}
