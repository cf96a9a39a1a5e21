/*
 * Storage port for User aggregates. Most lookups take value objects such as UserId, Email, Cpf and
 * CompanyId; only the token lookups take raw strings. Single-result lookups return Optional, list
 * queries return List, and counts return long.
 */
package com.torletor.media.domain.user.repository;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.valueobject.Cpf;
import com.torletor.media.domain.user.valueobject.UserId;

import java.util.List;
import java.util.Optional;

public interface UserRepository {

    /**
     * Keep the returned User, since an aggregate's id may be null until it is first stored.
     */
    User save(User user);

    Optional<User> findById(UserId id);

    Optional<User> findByEmail(Email email);

    Optional<User> findByCpf(Cpf cpf);

    boolean existsByEmail(Email email);

    boolean existsByCpf(Cpf cpf);

    List<User> findByCompany(CompanyId companyId);

    List<User> findByStatus(UserStatus status);

    List<User> findByType(UserType type);

    List<User> findByCompanyAndStatus(CompanyId companyId, UserStatus status);

    List<User> findByCompanyAndType(CompanyId companyId, UserType type);

    List<User> findActiveUsers();

    List<User> findByParentUser(UserId parentUserId);

    /**
     * Token lookups take raw strings, unlike the other finders, which take value objects.
     */
    Optional<User> findByVerificationToken(String token);

    Optional<User> findByPasswordResetToken(String token);

    void delete(UserId id);

    long countUsers();

    long countActiveUsers();

    long countByCompany(CompanyId companyId);

    long countByType(UserType type);

    /**
     * The Optional returned by findSuperAdmin treats the super admin as a single user.
     */
    boolean existsSuperAdmin();

    Optional<User> findSuperAdmin();

    boolean existsByTypeAndCompany(UserType type, CompanyId companyId);
}
