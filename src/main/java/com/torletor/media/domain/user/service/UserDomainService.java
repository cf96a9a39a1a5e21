/*
 * Stateless Spring service that throws BusinessRuleViolationException when an acting user lacks
 * rights, and otherwise returns normally. Creation checks the actor's type against the target type
 * and then company membership. Deletion relies on User.canManageUser, and update also requires the
 * actor to manage the new type. Nothing here persists anything, so callers run these checks before
 * changing or saving a user.
 */
package com.torletor.media.domain.user.service;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.user.aggregate.User;

import org.springframework.stereotype.Service;

/**
 * Rules on who may create, change and delete which users, from the aggregate and the UserType hierarchy.
 * A null acting user is the system itself and passes.
 */
@Service
public class UserDomainService {

    public void validateUserCreation(UserType type, CompanyId companyId, User createdBy) {
        if (createdBy == null) {
            return;
        }
        // The type check runs first, so an actor without rights over the type gets that message
        // even when the company also differs.
        if (!createdBy.getType().canManage(type)) {
            throw new BusinessRuleViolationException(createdBy.getType() + " cannot create users of type " + type);
        }
        // Super admins skip the company check and may create users in any company; every other
        // actor must belong to companyId.
        if (!createdBy.getType().isSuperAdmin() && !createdBy.belongsToCompany(companyId)) {
            throw new BusinessRuleViolationException("Cannot create users in another company");
        }
    }

    public void validateUserDeletion(User user, User deletedBy) {
        if (deletedBy != null && !deletedBy.canManageUser(user)) {
            throw new BusinessRuleViolationException("User " + deletedBy.getId() + " cannot delete user " + user.getId());
        }
    }

    public void validateUserUpdate(User user, UserType newType, User updatedBy) {
        // Both the existing user and the requested type must be manageable. Passing the unchanged
        // type on an ordinary update still requires the actor to manage that type.
        if (updatedBy != null && !(updatedBy.canManageUser(user) && updatedBy.getType().canManage(newType))) {
            throw new BusinessRuleViolationException("User " + updatedBy.getId() + " cannot give user " + user.getId()
                    + " the type " + newType);
        }
    }
}
