/*
 * Maps UserCredentials entities to and from DTOs while keeping secret values out of the DTO. toDto
 * blanks the password hash and reduces tokens to a presence marker. toEntity builds a new entity
 * and skips those markers. updateEntityFromDto applies only non-null DTO fields to an existing
 * entity. Every method returns null, or does nothing, on null input.
 */
package com.torletor.media.util;

import com.torletor.media.domain.entity.UserCredentials;
import com.torletor.media.dto.UserCredentialsDto;

/**
 * User Credentials Mapper
 * 
 * 用户凭据映射器 - 负责UserCredentials实体与DTO之间的转换
 * 
 * 安全注意事项：
 * - 绝不传输密码哈希值
 * - 重置令牌和验证令牌只传输是否存在的标记
 * 
 */
public class UserCredentialsMapper {

    private UserCredentialsMapper() {}

    /**
     * Convert entity to DTO
     * 
     * 注意：不传输敏感信息如密码哈希、重置令牌等
     */
    public static UserCredentialsDto toDto(UserCredentials entity) {
        if (entity == null) {
            return null;
        }

        UserCredentialsDto dto = new UserCredentialsDto();
        dto.setUserId(entity.getUserId());
        
        // 安全字段处理
        dto.setPasswordHash(null); // 绝不传输密码哈希
        dto.setPasswordChangedAt(entity.getPasswordChangedAt());
        dto.setLastLoginAt(entity.getLastLoginAt());
        
        // 安全相关字段
        dto.setFailedLoginAttempts(entity.getFailedLoginAttempts());
        dto.setLockedUntil(entity.getLockedUntil());
        
        // 令牌相关字段
        // 不直接传输令牌值，只传输存在性和到期时间
        dto.setPasswordResetToken(entity.getPasswordResetToken() != null ? "[SET]" : null);
        dto.setPasswordResetExpiresAt(entity.getPasswordResetExpiresAt());
        dto.setEmailVerificationToken(entity.getEmailVerificationToken() != null ? "[SET]" : null);
        
        // 两步验证
        dto.setTwoFactorEnabled(entity.getTwoFactorEnabled());
        
        // 审计字段
        dto.setCreatedAt(entity.getCreatedAt());
        dto.setUpdatedAt(entity.getUpdatedAt());
        
        // 计算字段
        dto.setIsAccountLocked(entity.isAccountLocked());
        dto.setIsPermanentlyLocked(entity.isPermanentlyLocked());
        dto.setIsPasswordResetTokenValid(entity.isPasswordResetTokenValid());
        dto.setHasEmailVerificationToken(entity.hasEmailVerificationToken());
        dto.setIsPasswordRecentlyChanged(entity.isPasswordRecentlyChanged());
        dto.setHasRecentLogin(entity.hasRecentLogin());
        
        return dto;
    }

    /**
     * Convert DTO to entity
     * 
     * 注意：密码哈希为 "[SET]" 标记时不会写入实体
     */
    public static UserCredentials toEntity(UserCredentialsDto dto) {
        // Token values are never written to the new entity; only the reset expiry is. The computed
        // flags from the DTO are ignored.
        if (dto == null) {
            return null;
        }

        UserCredentials entity = new UserCredentials();
        entity.setUserId(dto.getUserId());
        
        // 安全字段处理
        if (dto.getPasswordHash() != null && !dto.getPasswordHash().equals("[SET]")) {
            entity.setPasswordHash(dto.getPasswordHash());
        }
        entity.setPasswordChangedAt(dto.getPasswordChangedAt());
        entity.setLastLoginAt(dto.getLastLoginAt());
        
        // 安全相关字段
        entity.setFailedLoginAttempts(dto.getFailedLoginAttempts() != null ? dto.getFailedLoginAttempts() : 0);
        entity.setLockedUntil(dto.getLockedUntil());
        
        // 令牌相关字段
        // 这里只处理到期时间等元信息
        entity.setPasswordResetExpiresAt(dto.getPasswordResetExpiresAt());
        
        // 两步验证
        entity.setTwoFactorEnabled(dto.getTwoFactorEnabled() != null ? dto.getTwoFactorEnabled() : false);
        
        // 审计字段
        entity.setCreatedAt(dto.getCreatedAt());
        entity.setUpdatedAt(dto.getUpdatedAt());
        
        return entity;
    }

    /**
     * Update entity from DTO (for partial updates)
     * 
     * 注意：此方法不处理敏感字段如密码哈希
     */
    public static void updateEntityFromDto(UserCredentials entity, UserCredentialsDto dto) {
        if (entity == null || dto == null) {
            return;
        }

        // 只更新安全的、非敏感的字段
        if (dto.getPasswordChangedAt() != null) {
            entity.setPasswordChangedAt(dto.getPasswordChangedAt());
        }
        if (dto.getLastLoginAt() != null) {
            entity.setLastLoginAt(dto.getLastLoginAt());
        }
        if (dto.getFailedLoginAttempts() != null) {
            entity.setFailedLoginAttempts(dto.getFailedLoginAttempts());
        }
        if (dto.getLockedUntil() != null) {
            entity.setLockedUntil(dto.getLockedUntil());
        }
        if (dto.getPasswordResetExpiresAt() != null) {
            entity.setPasswordResetExpiresAt(dto.getPasswordResetExpiresAt());
        }
        if (dto.getTwoFactorEnabled() != null) {
            entity.setTwoFactorEnabled(dto.getTwoFactorEnabled());
        }
    }

}
