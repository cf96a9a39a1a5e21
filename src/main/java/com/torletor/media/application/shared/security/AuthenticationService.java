/*
 * Resolves the signed-in user from Spring Security's context. The principal must be a String of
 * digits, which is parsed as a user id and loaded through UserJpaRepository. The result is an
 * AuthenticatedUserInfo built from the entity's id, company id, mapped type and email, plus
 * whether its status is ACTIVE.
 */
package com.torletor.media.application.shared.security;

import com.torletor.media.application.shared.utils.EnumConversionUtils;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.UserEntity;
import com.torletor.media.infrastructure.persistence.entity.UserStatusEntity;
import com.torletor.media.infrastructure.persistence.repository.UserJpaRepository;

import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Reads the signed-in user of the current request: the principal is the user id as a String.
 */
@Service
public class AuthenticationService {

    private final UserJpaRepository userJpaRepository;

    public AuthenticationService(UserJpaRepository userJpaRepository) {
        this.userJpaRepository = userJpaRepository;
    }

    public AuthenticatedUserInfo getAuthenticatedUserInfo() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Missing authentication, a non-String principal and a String with any non-digit character
        // are all rejected the same way. For example "42" passes, while "anonymousUser" and "-1"
        // do not.
        if (authentication == null || !(authentication.getPrincipal() instanceof String principal)
                || !principal.matches("\\d+")) {
            throw new AuthenticationCredentialsNotFoundException("User not authenticated");
        }
        // A digit string too large for a long, such as twenty nines, passes the check but makes
        // Long.valueOf throw NumberFormatException instead. A valid id with no row gives the
        // not-found error.
        UserEntity user = userJpaRepository.findById(Long.valueOf(principal))
                .orElseThrow(() -> new AuthenticationCredentialsNotFoundException("User not found: " + principal));
        return new AuthenticatedUserInfo(
                UserId.of(user.getId()),
                CompanyId.of(user.getCompanyId()),
                EnumConversionUtils.fromUserTypeEntity(user.getType()),
                user.getEmail(),
                user.getStatus() == UserStatusEntity.ACTIVE);
    }
}
