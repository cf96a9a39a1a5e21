/*
 * Spring Data JPA repository for UserEntity rows keyed by a Long id, with each query written in
 * JPQL except the two token finders, which Spring derives from their method names. Most queries
 * pin results to one companyId and skip soft-deleted rows (deleted = false); a few take the
 * deleted flag as a parameter instead. Listing, counting and type checks also carry an EXISTS
 * subquery that passes only when requestingUserId names an ADMIN or SUPER_ADMIN of that same
 * company. Authentication, token, unverified-user and super admin lookups ignore the company.
 * Callers supply companyId and requestingUserId on every call, and the repository keeps no state
 * between calls.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.UserEntity;
import com.torletor.media.infrastructure.persistence.entity.UserStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.UserTypeEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * When the admin gate fails, because the requester is in another company, has another type or does
 * not exist, nothing is raised: pages come back empty, counts are 0 and booleans are false, so a
 * denied caller looks the same as an empty company. The type names ADMIN, SUPER_ADMIN and ACTIVE
 * appear as text inside the query strings, so renaming those values means editing the strings too.
 * The findById and findAll methods inherited from JpaRepository apply neither the company filter
 * nor the deleted filter.
 */
@Repository
public interface UserJpaRepository extends JpaRepository<UserEntity, Long> {

    // Consultas com isolamento por empresa e controle de acesso
    @Query("SELECT u FROM UserEntity u WHERE u.id = :id AND u.companyId = :companyId AND u.deleted = false " +
            "AND (" +
            "  u.id = :requestingUserId OR " + // O próprio usuário pode ver seu perfil
            "  EXISTS (" +
            "    SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "    AND r.companyId = :companyId " +
            "    AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            "  )" + // Ou é ADMIN/SUPER_ADMIN da mesma empresa
            ")")
    Optional<UserEntity> findByIdAndCompanyIdAndRequestingUserId(
            @Param("id") Long id,
            @Param("companyId") Long companyId,
            @Param("requestingUserId") Long requestingUserId
    );

    /**
     * Email is matched across all companies here. If two companies each hold a live user with this
     * email, the query finds two rows, and Spring Data raises an error for a single-result
     * Optional instead of picking one. The query is the same as findByEmailForAuthentication.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.email = :email AND u.deleted = false")
    Optional<UserEntity> findByEmail(@Param("email") String email);

    /**
     * Same lookup scoped to one company. A soft-deleted user with this email gives an empty
     * Optional, not the deleted row.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.email = :email AND u.companyId = :companyId AND u.deleted = false")
    Optional<UserEntity> findByEmailAndCompanyId(@Param("email") String email, @Param("companyId") Long companyId);

    /**
     * Exact match on the code inside one company, and soft-deleted users are excluded.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.userCode = :userCode AND u.companyId = :companyId AND u.deleted = false")
    Optional<UserEntity> findByUserCodeAndCompanyId(
            @Param("userCode") String userCode,
            @Param("companyId") Long companyId
    );

    /**
     * The CPF is compared exactly as stored, so the caller must pass it in the same format as the
     * saved value, for example with or without punctuation, or the lookup misses.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.cpf = :cpf AND u.companyId = :companyId AND u.deleted = false")
    Optional<UserEntity> findByCpfAndCompanyId(
            @Param("cpf") String cpf,
            @Param("companyId") Long companyId
    );

    // Verificações de existência (isoladas por empresa)
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.email = :email AND u.companyId = :companyId AND u.deleted = false")
    boolean existsByEmailAndCompanyId(
            @Param("email") String email,
            @Param("companyId") Long companyId
    );

    /**
     * COUNT(u) > 0 turns the count into a boolean. Deleted rows are ignored, so a code held only
     * by a soft-deleted user counts as free and can be given out again.
     */
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.userCode = :userCode AND u.companyId = :companyId AND u.deleted = false")
    boolean existsByUserCodeAndCompanyId(
            @Param("userCode") String userCode,
            @Param("companyId") Long companyId
    );

    /**
     * Always ignores soft-deleted rows. Use existsByCpfAndDeletedAndCompanyId when the check must
     * also look at deleted users, for example by passing deleted = true.
     */
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.cpf = :cpf AND u.companyId = :companyId AND u.deleted = false")
    boolean existsByCpfAndCompanyId(
            @Param("cpf") String cpf,
            @Param("companyId") Long companyId
    );

    // Consultas com filtros (isoladas por empresa e baseadas no usuário logado)
    @Query("SELECT u FROM UserEntity u WHERE u.companyId = :companyId AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    Page<UserEntity> findByCompanyIdAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("requestingUserId") Long requestingUserId,
            Pageable pageable
    );

    /**
     * For a Page result, Spring Data derives the matching count query from this JPQL, so both the
     * content and the total carry the admin gate. Sorting in the Pageable refers to fields of u.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.companyId = :companyId AND u.status = :status AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    Page<UserEntity> findByCompanyIdAndStatusAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("status") UserStatusEntity status,
            @Param("requestingUserId") Long requestingUserId,
            Pageable pageable
    );

    /**
     * Same pattern as the status filter, but it filters on the user type. An ADMIN caller sees
     * users of every type, including SUPER_ADMIN, within the company.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.companyId = :companyId AND u.type = :userType AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    Page<UserEntity> findByCompanyIdAndUserTypeAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("userType") UserTypeEntity userType,
            @Param("requestingUserId") Long requestingUserId,
            Pageable pageable
    );

    /**
     * Unpaged, so every active, non-deleted user of the company is loaded in one list. Status is
     * fixed to the ACTIVE literal instead of a parameter.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.companyId = :companyId AND u.status = 'ACTIVE' AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    List<UserEntity> findActiveUsersByCompanyIdAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("requestingUserId") Long requestingUserId
    );

    // Contagens (isoladas por empresa e baseadas no usuário logado)
    @Query("SELECT COUNT(u) FROM UserEntity u WHERE u.companyId = :companyId AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    long countByCompanyIdAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("requestingUserId") Long requestingUserId
    );

    /**
     * Worked example: an ADMIN of company 5 asking with companyId 5 gets the real count for that
     * status. The same request with companyId 6 gets 0, because the subquery also requires
     * r.companyId = 6.
     */
    @Query("SELECT COUNT(u) FROM UserEntity u WHERE u.companyId = :companyId AND u.status = :status AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    long countByCompanyIdAndStatusAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("status") UserStatusEntity status,
            @Param("requestingUserId") Long requestingUserId
    );

    // Consultas de verificações (isoladas por empresa)
    @Query("SELECT u FROM UserEntity u WHERE u.emailVerified = :verified AND u.companyId = :companyId AND u.deleted = false")
    List<UserEntity> findByEmailVerifiedAndCompanyId(
            @Param("verified") Boolean verified,
            @Param("companyId") Long companyId
    );

    /**
     * There is no admin gate here; any caller that knows the companyId gets the list. A null flag
     * matches no rows, because SQL equality with null is never true. Users whose column is null
     * also match neither true nor false.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.whatsappEnabled = :enabled AND u.companyId = :companyId AND u.deleted = false")
    List<UserEntity> findByWhatsappEnabledAndCompanyId(
            @Param("enabled") Boolean enabled,
            @Param("companyId") Long companyId
    );

    /**
     * Same shape as the WhatsApp filter, with the same null behaviour, applied to the two-factor
     * flag.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.twoFactorEnabled = :enabled AND u.companyId = :companyId AND u.deleted = false")
    List<UserEntity> findByTwoFactorEnabledAndCompanyId(
            @Param("enabled") Boolean enabled,
            @Param("companyId") Long companyId
    );

    /**
     * Exact, whole-string match on department. A value with different spacing or case falls
     * outside what the query compares.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.department = :department AND u.companyId = :companyId AND u.deleted = false")
    List<UserEntity> findByDepartmentAndCompanyId(
            @Param("department") String department,
            @Param("companyId") Long companyId
    );

    /**
     * Exact, whole-string match on position, with no admin gate.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.position = :position AND u.companyId = :companyId AND u.deleted = false")
    List<UserEntity> findByPositionAndCompanyId(
            @Param("position") String position,
            @Param("companyId") Long companyId
    );

    // Verificações específicas por tipo (isoladas por empresa e baseadas no usuário logado)
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.type = :userType AND u.companyId = :companyId AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    boolean existsByUserTypeAndCompanyIdAndRequestingUserId(
            @Param("userType") UserTypeEntity userType,
            @Param("companyId") Long companyId,
            @Param("requestingUserId") Long requestingUserId
    );

    /**
     * Consulta para encontrar usuários por status de deletado (isolado por empresa e baseado no usuário logado)
     */
    @Query("SELECT u FROM UserEntity u WHERE u.companyId = :companyId AND u.deleted = :deleted " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    Page<UserEntity> findByCompanyIdAndDeletedAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("deleted") Boolean deleted,
            @Param("requestingUserId") Long requestingUserId,
            Pageable pageable
    );

    /**
     * Verificação de email existente apenas entre usuários da mesma empresa
     * Filtra pelo estado de exclusão informado
     */
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.email = :email AND u.deleted = :deleted AND u.companyId = :companyId")
    boolean existsByEmailAndDeletedAndCompanyId(
            @Param("email") String email,
            @Param("deleted") Boolean deleted,
            @Param("companyId") Long companyId
    );

    /**
     * Verificação de CPF existente apenas entre usuários da mesma empresa
     * Filtra pelo estado de exclusão informado
     */
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.cpf = :cpf AND u.deleted = :deleted AND u.companyId = :companyId")
    boolean existsByCpfAndDeletedAndCompanyId(
            @Param("cpf") String cpf,
            @Param("deleted") Boolean deleted,
            @Param("companyId") Long companyId
    );

    // Consultas de autorização (baseadas no usuário logado)
    @Query("SELECT u FROM UserEntity u WHERE u.id = :userId AND u.companyId = :companyId AND u.deleted = false")
    Optional<UserEntity> findOwnProfile(
            @Param("userId") Long userId,
            @Param("companyId") Long companyId
    );

    /**
     * Only direct children are returned, meaning users whose parentUserId equals the requester;
     * deeper levels need repeated calls. There is no type check, so any user can page through
     * their own subordinates.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.companyId = :companyId AND u.parentUserId = :requestingUserId AND u.deleted = false")
    Page<UserEntity> findSubordinates(
            @Param("companyId") Long companyId,
            @Param("requestingUserId") Long requestingUserId,
            Pageable pageable
    );

    // Consultas para autenticação (cross-company)
    @Query("SELECT u FROM UserEntity u WHERE u.email = :email AND u.deleted = false")
    Optional<UserEntity> findByEmailForAuthentication(@Param("email") String email);

    /**
     * Login by user code across all companies. The existence checks above keep codes apart only
     * within one company, so two companies may share a code. When both users are live, this
     * single-result query finds two rows and fails.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.userCode = :userCode AND u.deleted = false")
    Optional<UserEntity> findByUserCodeForAuthentication(@Param("userCode") String userCode);

    // Consultas por token (e-mail de verificação e redefinição de senha)
    Optional<UserEntity> findByVerificationTokenAndDeletedFalse(String verificationToken);

    /**
     * Both token finders are derived by Spring from the method name: the token equals the argument
     * and deleted is false. A token belonging to a soft-deleted user is therefore not found.
     */
    Optional<UserEntity> findByPasswordResetTokenAndDeletedFalse(String passwordResetToken);

    // Verifica se existe SUPER_ADMIN (pode ser de qualquer empresa)
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.type = 'SUPER_ADMIN' AND u.deleted = false")
    boolean existsSuperAdminGlobally();

    /**
     * Looks across all companies. With more than one live SUPER_ADMIN, the single-result query
     * fails. existsSuperAdminGlobally answers the same question as a boolean, without loading the
     * entity.
     */
    @Query("SELECT u FROM UserEntity u WHERE u.type = 'SUPER_ADMIN' AND u.deleted = false")
    Optional<UserEntity> findSuperAdminGlobally();

    /**
     * Contar usuários deletados por empresa (baseado no usuário logado)
     */
    @Query("SELECT COUNT(u) FROM UserEntity u WHERE u.companyId = :companyId AND u.deleted = :deleted " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    long countByCompanyIdAndDeletedAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("deleted") Boolean deleted,
            @Param("requestingUserId") Long requestingUserId
    );

    /**
     * Contar usuários por tipo na empresa (baseado no usuário logado)
     */
    @Query("SELECT COUNT(u) FROM UserEntity u WHERE u.companyId = :companyId AND u.type = :userType AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    long countByCompanyIdAndUserTypeAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("userType") UserTypeEntity userType,
            @Param("requestingUserId") Long requestingUserId
    );

    /**
     * Verificar se existe algum usuário do tipo específico na empresa (baseado no usuário logado)
     */
    @Query("SELECT COUNT(u) > 0 FROM UserEntity u WHERE u.companyId = :companyId AND u.type = :userType AND u.deleted = false " +
            "AND EXISTS (" +
            "  SELECT r FROM UserEntity r WHERE r.id = :requestingUserId " +
            "  AND r.companyId = :companyId " +
            "  AND r.type IN ('ADMIN', 'SUPER_ADMIN')" +
            ")")
    boolean existsByCompanyIdAndUserTypeAndRequestingUserId(
            @Param("companyId") Long companyId,
            @Param("userType") UserTypeEntity userType,
            @Param("requestingUserId") Long requestingUserId
    );

    /**
     * Consulta para buscar usuários não verificados cadastrados antes da data limite (todas as empresas)
     */
    @Query("SELECT u FROM UserEntity u WHERE u.emailVerified = false AND u.registrationDate < :cutoffDate AND u.deleted = false")
    List<UserEntity> findUnverifiedUsersOlderThan(@Param("cutoffDate") LocalDateTime cutoffDate);

    /**
     * Consulta para buscar usuários por período de cadastro (isoladas por empresa)
     */
    @Query("SELECT u FROM UserEntity u WHERE u.companyId = :companyId AND u.registrationDate BETWEEN :startDate AND :endDate AND u.deleted = false")
    List<UserEntity> findByRegistrationDateRange(
            @Param("companyId") Long companyId,
            @Param("startDate") LocalDateTime startDate,
            @Param("endDate") LocalDateTime endDate
    );
}
