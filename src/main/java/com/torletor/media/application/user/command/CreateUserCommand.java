package com.torletor.media.application.user.command;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.user.valueobject.UserId;

/**
 * Validated at the web edge (CreateUserRequest) and by the User aggregate.
 */
public record CreateUserCommand(
    String name,
    String email,
    String password,
    String cpf,
    String phone,
    String position,
    String department,
    UserType type,
    CompanyId companyId,
    boolean whatsappEnabled,
    UserId createdBy
) {}
