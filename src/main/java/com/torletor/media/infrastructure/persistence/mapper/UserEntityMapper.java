package com.torletor.media.infrastructure.persistence.mapper;

import com.torletor.media.application.shared.utils.EnumConversionUtils;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.shared.valueobject.Phone;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.valueobject.Cpf;
import com.torletor.media.domain.user.valueobject.UserConfiguration;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.domain.user.valueobject.UserPermissions;
import com.torletor.media.infrastructure.persistence.entity.UserEntity;
import com.torletor.media.infrastructure.persistence.repository.UserJpaRepository;

import org.springframework.stereotype.Component;

/**
 * Maps between the User aggregate and UserEntity. A stored user is written onto its loaded row, so the
 * columns the aggregate does not carry (user code, two-factor flag) keep their values. Permissions and
 * configuration have no column and come back as their defaults.
 */
@Component
public class UserEntityMapper {

    /**
     * Only toEntity uses it, for one lookup by id per save of a stored user.
     */
    private final UserJpaRepository userJpaRepository;

    public UserEntityMapper(UserJpaRepository userJpaRepository) {
        this.userJpaRepository = userJpaRepository;
    }

    public UserEntity toEntity(User user) {
        UserEntity entity = user.getId() == null ? new UserEntity()
                : userJpaRepository.findById(user.getId().value()).orElseGet(UserEntity::new);
        // The id is copied even onto a fresh entity, so a user whose id has no row still keeps
        // that id on the entity.
        entity.setId(user.getId() != null ? user.getId().value() : null);
        entity.setCompanyId(user.getCompanyId() != null ? user.getCompanyId().value() : null);
        entity.setName(user.getName());
        // Email has no null check, so a user without one throws here.
        entity.setEmail(user.getEmail().value());
        entity.setCpf(user.getCpf() != null ? user.getCpf().value() : null);
        entity.setPhone(user.getPhone() != null ? user.getPhone().value() : null);
        entity.setWhatsappEnabled(user.isWhatsappEnabled());
        entity.setPasswordHash(user.getPasswordHash());
        entity.setAvatarUrl(user.getAvatarUrl());
        entity.setPosition(user.getPosition());
        entity.setDepartment(user.getDepartment());
        entity.setRegistrationDate(user.getRegistrationDate());
        entity.setLastAccessDate(user.getLastAccessDate());
        entity.setStatus(EnumConversionUtils.toUserStatusEntity(user.getStatus()));
        entity.setType(EnumConversionUtils.toUserTypeEntity(user.getType()));
        entity.setEmailVerified(user.isEmailVerified());
        entity.setVerificationToken(user.getVerificationToken());
        entity.setPasswordResetToken(user.getPasswordResetToken());
        entity.setPasswordResetExpiry(user.getPasswordResetExpiry());
        entity.setParentUserId(user.getParentUserId() != null ? user.getParentUserId().value() : null);
        entity.setDeleted(user.isDeleted());
        entity.setCreatedAt(user.getCreatedAt());
        entity.setUpdatedAt(user.getUpdatedAt());
        return entity;
    }

    public User toDomain(UserEntity entity) {
        // Only the phone treats a blank string as absent; a blank CPF still goes to new Cpf.
        // Boolean.TRUE.equals turns a null whatsapp, email-verified or deleted column into false.
        // The parent comes back as an id only, without loading that user.
        return User.reconstruct(
                UserId.of(entity.getId()),
                entity.getCompanyId() != null ? CompanyId.of(entity.getCompanyId()) : null,
                entity.getName(),
                new Email(entity.getEmail()),
                entity.getCpf() != null ? new Cpf(entity.getCpf()) : null,
                entity.getPhone() != null && !entity.getPhone().isBlank() ? new Phone(entity.getPhone()) : null,
                Boolean.TRUE.equals(entity.getWhatsappEnabled()),
                entity.getPasswordHash(),
                entity.getAvatarUrl(),
                entity.getPosition(),
                entity.getDepartment(),
                entity.getRegistrationDate(),
                entity.getLastAccessDate(),
                EnumConversionUtils.fromUserStatusEntity(entity.getStatus()),
                EnumConversionUtils.fromUserTypeEntity(entity.getType()),
                UserPermissions.empty(),
                Boolean.TRUE.equals(entity.getEmailVerified()),
                entity.getVerificationToken(),
                entity.getPasswordResetToken(),
                entity.getPasswordResetExpiry(),
                entity.getParentUserId() != null ? UserId.of(entity.getParentUserId()) : null,
                UserConfiguration.defaultConfig(),
                Boolean.TRUE.equals(entity.getDeleted()),
                entity.getCreatedAt(),
                entity.getUpdatedAt());
    }
}
