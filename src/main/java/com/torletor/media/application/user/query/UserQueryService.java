/*
 * Declares lookups over users. Single matches come back as an Optional, wide lookups as a Spring
 * Data Page cut to the caller's Pageable, and existence checks as booleans.
 */
package com.torletor.media.application.user.query;

import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.valueobject.UserId;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface UserQueryService {
    Optional<User> findById(UserId userId);
    Page<User> findAll(Pageable pageable);
    /**
     * The company is passed as a raw Long here, unlike the CompanyId value object used by the
     * query records.
     */
    Page<User> findByCompanyId(Long companyId, Pageable pageable);
    Page<User> findByUserType(String userType, Pageable pageable);
    Optional<User> findByEmail(String email);
    boolean existsByEmail(String email);
    boolean existsByCpf(String cpf);
}
