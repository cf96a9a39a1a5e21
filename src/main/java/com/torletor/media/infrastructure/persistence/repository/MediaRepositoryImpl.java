/*
 * Adapts the domain MediaRepository to Spring Data JPA: each call unwraps domain ids and values,
 * calls MediaJpaRepository, and maps MediaEntity results back to Media through MediaEntityMapper.
 * Most queries also pass the id of the currently authenticated user, read from
 * AuthenticationService on every call. findByIds and existsByStoredFileName take the company id
 * from that same source instead of a parameter. Saves, id lookups and deletes pass no user id.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.aggregate.Media;
import com.torletor.media.domain.content.repository.MediaRepository;
import com.torletor.media.domain.content.valueobject.MediaId;
import com.torletor.media.domain.content.valueobject.MediaType;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.MediaEntity;
import com.torletor.media.infrastructure.persistence.entity.MediaTypeEntity;
import com.torletor.media.infrastructure.persistence.mapper.MediaEntityMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean; its three collaborators arrive through the constructor
 * and are never reassigned.
 */
@Repository
public class MediaRepositoryImpl implements MediaRepository {

    private final MediaJpaRepository mediaJpaRepository;
    private final MediaEntityMapper mediaEntityMapper;
    /**
     * Consulted again by each query that needs the current user or company, so results follow
     * whoever is authenticated at call time, not at construction.
     */
    private final AuthenticationService authenticationService;

    public MediaRepositoryImpl(MediaJpaRepository mediaJpaRepository,
                               MediaEntityMapper mediaEntityMapper,
                               AuthenticationService authenticationService) {
        this.mediaJpaRepository = mediaJpaRepository;
        this.mediaEntityMapper = mediaEntityMapper;
        this.authenticationService = authenticationService;
    }

    /**
     * Vrací identifikátor přihlášeného uživatele
     * @return userId
     */
    private Long getCurrentUserId() {
        // Resolves the caller's id afresh on each call, so every method using it needs
        // AuthenticationService to be able to supply the authenticated user's info.
        return authenticationService.getAuthenticatedUserInfo().getUserIdAsLong();
    }

    @Override
    public Media save(Media media) {
        // Converts to an entity, persists it, and maps the entity JPA returns back, so the result
        // carries what the save assigned, such as a generated id, rather than echoing the
        // passed-in object.
        MediaEntity entity = mediaEntityMapper.toEntity(media);
        MediaEntity savedEntity = mediaJpaRepository.save(entity);
        return mediaEntityMapper.toDomain(savedEntity);
    }

    @Override
    public Optional<Media> findById(MediaId id) {
        // Looks up by the raw id alone, with no user or company argument; a missing row gives an
        // empty Optional and a present one is mapped to Media.
        return mediaJpaRepository.findById(id.value())
                .map(mediaEntityMapper::toDomain);
    }

    @Override
    public List<Media> findByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // Page 0 with size Integer.MAX_VALUE makes the single requested page wide enough for every
        // matching row, so the paged query effectively returns the full list.
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);

        return mediaJpaRepository.findByCompanyIdAndUserId(companyId.value(), userId, pageable)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Media> findByCompanyIdAndUploadedBy(CompanyId companyId, UserId uploadedBy) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);

        // uploadedBy filters by uploader while userId is the caller; the two can differ, e.g.
        // listing uploads of user 5 while user 9 is signed in.
        return mediaJpaRepository.findByCompanyIdAndUploadedByAndUserId(
                        companyId.value(), uploadedBy.value(), userId, pageable)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Media> findByCompanyIdAndMediaType(CompanyId companyId, MediaType mediaType) {
        // The domain type is translated first because the JPA query takes the persistence enum,
        // not the domain one.
        MediaTypeEntity entityType = mapToEntityMediaType(mediaType);
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);

        return mediaJpaRepository.findByCompanyIdAndMediaTypeAndUserId(
                        companyId.value(), entityType, userId, pageable)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Media> findByCompanyIdAndIsPublic(CompanyId companyId, boolean isPublic) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);

        return mediaJpaRepository.findByCompanyIdAndIsPublicAndUserId(
                        companyId.value(), isPublic, userId, pageable)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Media> findByCompanyIdAndUploadedAfter(CompanyId companyId, LocalDateTime uploadedAfter) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);

        return mediaJpaRepository.findByCompanyIdAndUploadedAtAfterAndUserId(
                        companyId.value(), uploadedAfter, userId, pageable)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Media> findByCompanyIdAndUploadedBetween(CompanyId companyId,
                                                         LocalDateTime startDate,
                                                         LocalDateTime endDate) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);

        return mediaJpaRepository.findByCompanyIdAndUploadedAtBetweenAndUserId(
                        companyId.value(), startDate, endDate, userId, pageable)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<Media> findByIds(List<MediaId> mediaIds) {
        // Konverze MediaId na Long
        List<Long> idValues = mediaIds.stream()
                .map(MediaId::value)
                .collect(Collectors.toList());

        Long userId = getCurrentUserId();

        // The company filter is the caller's own company rather than a parameter, so the result is
        // limited to that company together with the current user id.
        Long companyId = authenticationService.getAuthenticatedUserInfo().companyIdAsLong();

        // Použijeme metodu s uživatelskou logikou a bulk načtením
        return mediaJpaRepository.findByIdInAndCompanyIdAndUserId(idValues, companyId, userId)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public boolean existsByStoredFileName(String storedFileName) {
        // The check is scoped to the authenticated user's company id, so a stored file name is
        // looked up only within that company.
        Long companyId = authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
        return mediaJpaRepository.existsByStoredFileNameAndCompanyId(storedFileName, companyId);
    }

    @Override
    public void delete(Media media) {
        // Deletes by id only; media.getId() must not be null, otherwise this throws a
        // NullPointerException before reaching the database.
        mediaJpaRepository.deleteById(media.getId().value());
    }

    @Override
    public void deleteById(MediaId id) {
        mediaJpaRepository.deleteById(id.value());
    }

    @Override
    public long countByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        return mediaJpaRepository.countByCompanyIdAndUserId(companyId.value(), userId);
    }

    @Override
    public long getTotalFileSizeByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Long totalSize = mediaJpaRepository.getTotalFileSizeByCompanyIdAndUserId(companyId.value(), userId);
        // A null total from the query is reported as 0, so a company with no matching media yields
        // 0 instead of failing when unboxing to long.
        return totalSize != null ? totalSize : 0L;
    }

    @Override
    public List<Media> findUnusedMediaByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);

        // Which media count as unused is decided by the JPA query; this method only passes the
        // caller's id and collects every row.
        return mediaJpaRepository.findUnusedMediaByCompanyIdAndUserId(companyId.value(), userId, pageable)
                .stream()
                .map(mediaEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * Mapuje MediaType z domény na MediaTypeEntity v persistence vrstvě
     */
    private MediaTypeEntity mapToEntityMediaType(MediaType mediaType) {
        // The switch expression must cover every MediaType constant, so adding a domain constant
        // without a case here stops compilation; a null mediaType throws a NullPointerException.
        return switch (mediaType) {
            case IMAGE -> MediaTypeEntity.IMAGE;
            case VIDEO -> MediaTypeEntity.VIDEO;
            case AUDIO -> MediaTypeEntity.AUDIO;
            case DOCUMENT -> MediaTypeEntity.DOCUMENT;
            case GIF -> MediaTypeEntity.GIF;
        };
    }
}
