package com.torletor.media.infrastructure.persistence.user.query;

import com.torletor.media.application.user.query.UserQueryService;
import com.torletor.media.domain.user.aggregate.User;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.UserStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.UserTypeEntity;
import com.torletor.media.infrastructure.persistence.mapper.UserEntityMapper;
import com.torletor.media.infrastructure.persistence.repository.UserJpaRepository;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementação do Query Service para usuários
 * 
 * As consultas recebem o company_id da empresa e, quando aplicável,
 * o ID do usuário solicitante para filtragem por hierarquia de acesso.
 * As variantes sem esses parâmetros estão obsoletas e lançam exceção.
 */
@Service
@Transactional(readOnly = true)
public class UserQueryServiceImpl implements UserQueryService {
    
    /**
     * The class-level readOnly transaction covers every method, so nothing here is meant to write.
     */
    private final UserJpaRepository userJpaRepository;
    private final UserEntityMapper userEntityMapper;
    
    public UserQueryServiceImpl(
            final UserJpaRepository userJpaRepository,
            final UserEntityMapper userEntityMapper) {
        this.userJpaRepository = userJpaRepository;
        this.userEntityMapper = userEntityMapper;
    }
    
    /**
     * Busca um usuário por ID com verificação de acesso baseada em hierarquia
     *
     * @param userId ID do usuário alvo
     * @param requestingUserId ID do usuário solicitante (para verificação de acesso)
     * @param companyId ID da empresa (isolamento de dados)
     * @return Optional contendo o User se encontrado e acessível
     */
    public Optional<User> findByIdWithSecurity(
            final UserId userId, 
            final Long requestingUserId, 
            final Long companyId) {
        
        // The repository takes id, company and requester in a different order from this method's
        // parameters. Swapping them would still compile but query the wrong scope. A target
        // outside the requester's reach yields empty, not an error.
        return userJpaRepository.findByIdAndCompanyIdAndRequestingUserId(
            userId.value(), companyId, requestingUserId
        ).map(userEntityMapper::toDomain);
    }
    
    /**
     * Busca apenas o próprio perfil do usuário
     * 
     * @param userId ID do usuário a ser buscado
     * @param companyId ID da empresa
     * @return Optional contendo o próprio perfil
     */
    public Optional<User> findOwnProfile(
            final UserId userId, 
            final Long companyId) {
        
        // There is no requesting user here, so the scope is only the id plus the company.
        return userJpaRepository.findOwnProfile(userId.value(), companyId)
            .map(userEntityMapper::toDomain);
    }
    
    /**
     * Lista todos os usuários da empresa com filtragem por hierarquia
     * 
     * Retorna apenas usuários que o requestingUser pode visualizar
     * 
     * @param companyId ID da empresa (isolamento de dados)
     * @param requestingUserId ID do usuário solicitante
     * @param pageable Informações de paginação
     * @return Página de usuários visíveis ao solicitante
     */
    public Page<User> findAllByCompany(
            final Long companyId, 
            final Long requestingUserId,
            final Pageable pageable) {
        
        // The page content is mapped to domain objects, and the total count and page metadata are
        // kept.
        return userJpaRepository.findByCompanyIdAndRequestingUserId(
            companyId, requestingUserId, pageable
        ).map(userEntityMapper::toDomain);
    }
    
    /**
     * Busca usuários por status com filtragem por hierarquia
     * 
     * @param companyId ID da empresa
     * @param status Status dos usuários a buscar
     * @param requestingUserId ID do usuário solicitante
     * @param pageable Informações de paginação
     * @return Página com usuários do status especificado
     */
    public Page<User> findByCompanyAndStatus(
            final Long companyId,
            final String status,
            final Long requestingUserId,
            final Pageable pageable) {
        
        // Converte String para UserStatusEntity
        final UserStatusEntity statusEntity = convertToStatusEntity(status);
        
        // The conversion runs before the query. A null status throws NullPointerException and an
        // unknown name throws IllegalArgumentException, so no query is issued. Letter case in the
        // input does not matter.
        return userJpaRepository.findByCompanyIdAndStatusAndRequestingUserId(
            companyId, statusEntity, requestingUserId, pageable
        ).map(userEntityMapper::toDomain);
    }
    
    /**
     * Busca usuários por tipo de usuário (função) com filtragem por hierarquia
     * 
     * @param companyId ID da empresa
     * @param userType Tipo de usuário
     * @param requestingUserId ID do usuário solicitante
     * @param pageable Informações de paginação
     * @return Página com usuários do tipo especificado
     */
    public Page<User> findByCompanyAndUserType(
            final Long companyId,
            final String userType,
            final Long requestingUserId,
            final Pageable pageable) {
        
        // Converte String para UserTypeEntity
        final UserTypeEntity userTypeEntity = convertToUserTypeEntity(userType);
        
        // The same conversion rules as for status apply. A null or unknown type fails before the
        // query runs.
        return userJpaRepository.findByCompanyIdAndUserTypeAndRequestingUserId(
            companyId, userTypeEntity, requestingUserId, pageable
        ).map(userEntityMapper::toDomain);
    }
    
    /**
     * Busca usuário por email na empresa (sem verificação de hierarquia)
     * 
     * @param email Email do usuário
     * @param companyId ID da empresa
     * @return Optional contendo o User se encontrado
     */
    public Optional<User> findByEmailAndCompany(final String email, final Long companyId) {
        // A false check returns empty without a second query.
        if (!userJpaRepository.existsByEmailAndCompanyId(email, companyId)) {
            return Optional.empty();
        }
        return userJpaRepository.findByEmailAndCompanyId(email, companyId)
            .map(userEntityMapper::toDomain);
    }
    
    /**
     * Verifica se existe usuário com o email na empresa
     * 
     * @param email Email do usuário
     * @param companyId ID da empresa
     * @return true se email já existe na empresa
     */
    public boolean existsByEmailAndCompany(final String email, final Long companyId) {
        return userJpaRepository.existsByEmailAndCompanyId(email, companyId);
    }
    
    /**
     * Verifica se existe usuário com o CPF na empresa
     * 
     * @param cpf CPF do usuário
     * @param companyId ID da empresa
     * @return true se CPF já existe na empresa
     */
    public boolean existsByCpfAndCompany(final String cpf, final Long companyId) {
        return userJpaRepository.existsByCpfAndCompanyId(cpf, companyId);
    }
    
    /**
     * Busca subordinados do usuário (hierarquia)
     * 
     * @param companyId ID da empresa
     * @param requestingUserId ID do usuário (pai hierárquico)
     * @param pageable Informações de paginação
     * @return Página com subordinados
     */
    public Page<User> findSubordinates(
            final Long companyId, 
            final Long requestingUserId,
            final Pageable pageable) {
        
        // Only users below requestingUserId in the hierarchy, within this company, are returned.
        return userJpaRepository.findSubordinates(companyId, requestingUserId, pageable)
            .map(userEntityMapper::toDomain);
    }
    
    /**
     * Conta total de usuários acessíveis ao solicitante na empresa
     * 
     * @param companyId ID da empresa
     * @param requestingUserId ID do usuário solicitante
     * @return número total de usuários visíveis
     */
    public long countByCompany(final Long companyId, final Long requestingUserId) {
        // The count is scoped to what the requester can see, not to the whole company.
        return userJpaRepository.countByCompanyIdAndRequestingUserId(companyId, requestingUserId);
    }
    
    // ==================== DEPRECATED METHODS (BACKWARD COMPATIBILITY) ====================
    
    /**
     * @deprecated Use {@link #findByIdWithSecurity(UserId, Long, Long)} para queries multi-user
     */
    @Override
    @Deprecated
    public Optional<User> findById(final UserId userId) {
        // This and every deprecated override below always throws UnsupportedOperationException.
        // Callers still using the unscoped interface methods compile with only a deprecation
        // warning and fail at runtime.
        throw new UnsupportedOperationException(
            "Use findByIdWithSecurity instead - requires userId and companyId");
    }
    
    /**
     * @deprecated Use {@link #findAllByCompany(Long, Long, Pageable)} para queries multi-user
     */
    @Override
    @Deprecated
    public Page<User> findAll(final Pageable pageable) {
        throw new UnsupportedOperationException(
            "Use findAllByCompany instead - requires companyId and requestingUserId");
    }
    
    /**
     * @deprecated Use {@link #findAllByCompany(Long, Long, Pageable)}
     */
    @Override
    @Deprecated
    public Page<User> findByCompanyId(final Long companyId, final Pageable pageable) {
        throw new UnsupportedOperationException(
            "Use findAllByCompany instead - requires requestingUserId");
    }
    
    /**
     * @deprecated Use {@link #findByCompanyAndUserType(Long, String, Long, Pageable)}
     */
    @Override
    @Deprecated
    public Page<User> findByUserType(final String userType, final Pageable pageable) {
        throw new UnsupportedOperationException(
            "Use findByCompanyAndUserType instead - requires companyId and requestingUserId");
    }
    
    /**
     * @deprecated Use {@link #findByEmailAndCompany(String, Long)} para useCase multi-user
     */
    @Override
    @Deprecated
    public Optional<User> findByEmail(final String email) {
        throw new UnsupportedOperationException(
            "Use findByEmailAndCompany instead - requires companyId");
    }
    
    /**
     * @deprecated Use {@link #existsByEmailAndCompany(String, Long)}
     */
    @Override
    @Deprecated
    public boolean existsByEmail(final String email) {
        throw new UnsupportedOperationException(
            "Use existsByEmailAndCompany instead - requires companyId");
    }
    
    /**
     * @deprecated Use {@link #existsByCpfAndCompany(String, Long)}
     */
    @Override
    @Deprecated
    public boolean existsByCpf(final String cpf) {
        throw new UnsupportedOperationException(
            "Use existsByCpfAndCompany instead - requires companyId");
    }
    
    // ==================== HELPER METHODS ====================
    
    /**
     * Converte String para UserStatusEntity
     */
    private UserStatusEntity convertToStatusEntity(String status) {
        // toUpperCase uses the default locale. valueOf then needs an exact constant name, and no
        // whitespace is trimmed.
        return UserStatusEntity.valueOf(status.toUpperCase());
    }
    
    /**
     * Converte String para UserTypeEntity
     */
    private UserTypeEntity convertToUserTypeEntity(String userType) {
        // The same rules apply as for status: a null input throws NullPointerException, and an
        // unmatched name throws IllegalArgumentException.
        return UserTypeEntity.valueOf(userType.toUpperCase());
    }
}
