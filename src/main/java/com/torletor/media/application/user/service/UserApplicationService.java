/*
 * Gives callers one entry point for user operations by passing each request to a dedicated handler
 * supplied through the constructor. Commands go to their handler unchanged, and the create and
 * update methods return that handler's result. The query methods first wrap the given id in a
 * query record and then hand the record to the matching handler. Nothing is kept between calls
 * besides the six handler references.
 */
package com.torletor.media.application.user.service;

import com.torletor.media.application.user.command.ChangePasswordCommand;
import com.torletor.media.application.user.command.CreateUserCommand;
import com.torletor.media.application.user.command.DeactivateUserCommand;
import com.torletor.media.application.user.command.UpdateUserCommand;
import com.torletor.media.application.user.dto.UserResponseDto;
import com.torletor.media.application.user.handler.ChangePasswordCommandHandler;
import com.torletor.media.application.user.handler.CreateUserCommandHandler;
import com.torletor.media.application.user.handler.DeactivateUserCommandHandler;
import com.torletor.media.application.user.handler.GetUserByIdQueryHandler;
import com.torletor.media.application.user.handler.GetUsersByCompanyQueryHandler;
import com.torletor.media.application.user.handler.UpdateUserCommandHandler;
import com.torletor.media.application.user.query.GetUserByIdQuery;
import com.torletor.media.application.user.query.GetUsersByCompanyQuery;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service, and its single constructor lets Spring supply all six handlers.
 */
@Service
public class UserApplicationService {

    /**
     * Each handler field is assigned only in the constructor, and each public method uses exactly
     * one of them.
     */
    private final CreateUserCommandHandler createUserCommandHandler;
    private final UpdateUserCommandHandler updateUserCommandHandler;
    private final ChangePasswordCommandHandler changePasswordCommandHandler;
    private final DeactivateUserCommandHandler deactivateUserCommandHandler;
    private final GetUserByIdQueryHandler getUserByIdQueryHandler;
    private final GetUsersByCompanyQueryHandler getUsersByCompanyQueryHandler;

    public UserApplicationService(
            CreateUserCommandHandler createUserCommandHandler,
            UpdateUserCommandHandler updateUserCommandHandler,
            ChangePasswordCommandHandler changePasswordCommandHandler,
            DeactivateUserCommandHandler deactivateUserCommandHandler,
            GetUserByIdQueryHandler getUserByIdQueryHandler,
            GetUsersByCompanyQueryHandler getUsersByCompanyQueryHandler) {

        this.createUserCommandHandler = createUserCommandHandler;
        this.updateUserCommandHandler = updateUserCommandHandler;
        this.changePasswordCommandHandler = changePasswordCommandHandler;
        this.deactivateUserCommandHandler = deactivateUserCommandHandler;
        this.getUserByIdQueryHandler = getUserByIdQueryHandler;
        this.getUsersByCompanyQueryHandler = getUsersByCompanyQueryHandler;
    }

    // Command operations
    public UserResponseDto createUser(CreateUserCommand command) {
        // The handler's result is returned as is, so any validation or failure comes from the
        // handler.
        return createUserCommandHandler.handle(command);
    }

    public UserResponseDto updateUser(UpdateUserCommand command) {
        return updateUserCommandHandler.handle(command);
    }

    public void changePassword(ChangePasswordCommand command) {
        // Returns nothing, so the only outcome a caller can observe here is an exception thrown by
        // the handler.
        changePasswordCommandHandler.handle(command);
    }

    public void deactivateUser(DeactivateUserCommand command) {
        deactivateUserCommandHandler.handle(command);
    }

    // Query operations
    public Optional<UserResponseDto> getUserById(UserId userId) {
        // The handler takes the query record rather than the bare id, and the Optional lets it
        // report that no user matched.
        var query = new GetUserByIdQuery(userId);
        return getUserByIdQueryHandler.handle(query);
    }

    public List<UserResponseDto> getUsersByCompany(CompanyId companyId) {
        // Same wrapping for the company lookup, and the whole list is returned with no paging.
        var query = new GetUsersByCompanyQuery(companyId);
        return getUsersByCompanyQueryHandler.handle(query);
    }
}
