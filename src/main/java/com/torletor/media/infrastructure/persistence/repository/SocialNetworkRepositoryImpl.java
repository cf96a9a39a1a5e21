/*
 * Adapts the domain SocialNetworkRepository port to Spring Data JPA, converting between domain
 * aggregates and SocialNetworkEntity rows through SocialNetworkEntityMapper. Most read and count
 * methods first resolve the caller from the Spring Security context. The principal string becomes
 * a user id, and that id is looked up through UserJpaRepository to get a company id, so each
 * scoped query runs for one user inside one company. save, findById, delete and
 * countSocialNetworks skip that resolution and act on the id or the table directly. Platform types
 * are translated to the entity enum by mapToEntityType before they reach the JPA queries.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.domain.socialnetwork.aggregate.SocialNetwork;
import com.torletor.media.domain.socialnetwork.repository.SocialNetworkRepository;
import com.torletor.media.domain.socialnetwork.valueobject.PlatformType;
import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;
import com.torletor.media.infrastructure.persistence.entity.SocialNetworkEntity;
import com.torletor.media.infrastructure.persistence.entity.SocialNetworkStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.SocialNetworkTypeEntity;
import com.torletor.media.infrastructure.persistence.entity.UserEntity;
import com.torletor.media.infrastructure.persistence.mapper.SocialNetworkEntityMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Repository;

@Repository
public class SocialNetworkRepositoryImpl implements SocialNetworkRepository {

    private final SocialNetworkJpaRepository socialNetworkJpaRepository;
    private final SocialNetworkEntityMapper socialNetworkEntityMapper;
    private final UserJpaRepository userJpaRepository;

    public SocialNetworkRepositoryImpl(SocialNetworkJpaRepository socialNetworkJpaRepository,
                                       SocialNetworkEntityMapper socialNetworkEntityMapper,
                                       UserJpaRepository userJpaRepository) {
        this.socialNetworkJpaRepository = socialNetworkJpaRepository;
        this.socialNetworkEntityMapper = socialNetworkEntityMapper;
        this.userJpaRepository = userJpaRepository;
    }

    /**
     * Obtém o ID do usuário autenticado atual do contexto de segurança
     */
    private Long getCurrentUserId() {
        // Reads the authentication bound to the current thread by Spring Security, so this only
        // works while a security context has been populated for the running request.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // The principal must be a String holding the numeric user id, for example "42" gives 42L.
        // A non-numeric string makes Long.valueOf throw NumberFormatException instead of the
        // RuntimeException below.
        if (authentication != null && authentication.getPrincipal() instanceof String) {
            String userIdStr = (String) authentication.getPrincipal();
            return Long.valueOf(userIdStr);
        }
        // Reached when there is no authentication at all, or when its principal is any object
        // other than a String.
        throw new RuntimeException("No authenticated user found");
    }

    /**
     * Obtém o companyId do usuário autenticado atual
     */
    private Long getCurrentUserCompanyId() {
        // Resolves the user id from the security context again, so callers that also call
        // getCurrentUserId read it twice. Both reads see the same thread-bound value.
        Long userId = getCurrentUserId();

        // Uses the inherited JpaRepository.findById, which applies no deleted or company filter. A
        // missing user and a user whose companyId is null (map yields empty) both end in the same
        // exception.
        return userJpaRepository.findById(userId)
                .map(UserEntity::getCompanyId)
                .orElseThrow(() -> new RuntimeException("User not found or no company associated"));
    }

    @Override
    public SocialNetwork save(SocialNetwork socialNetwork) {
        // No user or company scope is applied on save; whatever ids the mapper places on the
        // entity are persisted as given.
        SocialNetworkEntity entity = socialNetworkEntityMapper.toEntity(socialNetwork);
        SocialNetworkEntity savedEntity = socialNetworkJpaRepository.save(entity);
        // Maps back from the entity returned by save, so values assigned during persistence, such
        // as a generated id, reach the caller.
        return socialNetworkEntityMapper.toDomain(savedEntity);
    }

    @Override
    public Optional<SocialNetwork> findById(SocialNetworkId id) {
        // Looks up by primary key only, without the user and company scope that the name and type
        // lookups apply.
        return socialNetworkJpaRepository.findById(id.value())
                .map(socialNetworkEntityMapper::toDomain);
    }

    @Override
    public Optional<SocialNetwork> findByName(String name) {
        Long currentUserId = getCurrentUserId();
        Long currentCompanyId = getCurrentUserCompanyId();

        // The name match is narrowed to the caller's company and user, so a network with the same
        // name held by another user is not found here.
        return socialNetworkJpaRepository.findByNameAndCompanyIdAndUserId(name, currentCompanyId, currentUserId)
                .map(socialNetworkEntityMapper::toDomain);
    }

    @Override
    public Optional<SocialNetwork> findByPlatformType(PlatformType platformType) {
        Long currentUserId = getCurrentUserId();
        Long currentCompanyId = getCurrentUserCompanyId();

        // Busca o primeiro elemento da página
        Pageable pageable = PageRequest.of(0, 1);
        SocialNetworkTypeEntity entityType = mapToEntityType(platformType);
        // A page of size 1 at index 0 limits the query to one row. findFirst takes that row, and
        // an empty page yields Optional.empty().
        return socialNetworkJpaRepository.findByTypeAndUserId(entityType, currentUserId, currentCompanyId, pageable)
                .stream()
                .findFirst()
                .map(socialNetworkEntityMapper::toDomain);
    }

    @Override
    public boolean existsByName(String name) {
        // Loads and maps the full entity just to test presence, so it carries the same
        // security-context lookups and exceptions as findByName.
        return findByName(name).isPresent();
    }

    @Override
    public boolean existsByPlatformType(PlatformType platformType) {
        Long currentUserId = getCurrentUserId();
        Long currentCompanyId = getCurrentUserCompanyId();

        SocialNetworkTypeEntity entityType = mapToEntityType(platformType);
        // Unlike findByPlatformType, this asks the database for a boolean directly instead of
        // fetching and mapping a row.
        return socialNetworkJpaRepository.existsByTypeAndCompanyIdAndUserId(entityType, currentCompanyId, currentUserId);
    }

    @Override
    public List<SocialNetwork> findAllActive() {
        Long currentUserId = getCurrentUserId();
        Long currentCompanyId = getCurrentUserCompanyId();

        // Implementação sem paginação específica: todos os registros numa única página
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        // Page index 0 with size Integer.MAX_VALUE returns every matching row in a single page.
        return socialNetworkJpaRepository.findByStatusAndUserId(
                        SocialNetworkStatusEntity.ACTIVE,
                        currentUserId,
                        currentCompanyId,
                        pageable)
                .stream()
                .map(socialNetworkEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<SocialNetwork> findAll() {
        Long currentUserId = getCurrentUserId();
        Long currentCompanyId = getCurrentUserCompanyId();

        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        // Runs one query per SocialNetworkStatusEntity constant and concatenates the results. The
        // list is therefore grouped by status in the enum's declaration order, and a new status
        // constant is picked up without changes here.
        return Arrays.stream(SocialNetworkStatusEntity.values())
                .flatMap(status -> socialNetworkJpaRepository.findByStatusAndUserId(
                                status,
                                currentUserId,
                                currentCompanyId,
                                pageable)
                        .stream())
                .map(socialNetworkEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public void delete(SocialNetworkId id) {
        // Deletes by primary key without checking the caller's user or company.
        socialNetworkJpaRepository.deleteById(id.value());
    }

    @Override
    public long countSocialNetworks() {
        // Counts every row in the table through the inherited count(), with no user, company or
        // status filter, unlike countActiveSocialNetworks.
        return socialNetworkJpaRepository.count();
    }

    @Override
    public long countActiveSocialNetworks() {
        Long currentUserId = getCurrentUserId();
        Long currentCompanyId = getCurrentUserCompanyId();

        // Only ACTIVE rows belonging to the caller's user and company are counted.
        return socialNetworkJpaRepository.countByStatusAndUserId(
                SocialNetworkStatusEntity.ACTIVE,
                currentUserId,
                currentCompanyId);
    }

    private SocialNetworkTypeEntity mapToEntityType(PlatformType platformType) {
        // A switch expression over an enum must cover every constant, so adding a PlatformType
        // value without a case here stops compilation. A null platformType throws
        // NullPointerException.
        return switch (platformType) {
            case INSTAGRAM -> SocialNetworkTypeEntity.INSTAGRAM;
            case FACEBOOK -> SocialNetworkTypeEntity.FACEBOOK;
            case TWITTER -> SocialNetworkTypeEntity.TWITTER;
            case LINKEDIN -> SocialNetworkTypeEntity.LINKEDIN;
            case YOUTUBE -> SocialNetworkTypeEntity.YOUTUBE;
            case TIKTOK -> SocialNetworkTypeEntity.TIKTOK;
        };
    }
}
