package com.torletor.media.domain.content.repository;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.aggregate.Media;
import com.torletor.media.domain.content.valueobject.MediaId;
import com.torletor.media.domain.content.valueobject.MediaType;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Repository interface for Media aggregate
 * Following DDD repository pattern
 */
public interface MediaRepository {

    /**
     * Save media
     */
    Media save(Media media);

    /**
     * Find media by ID
     */
    Optional<Media> findById(MediaId mediaId);

    /**
     * Find media by company ID
     */
    List<Media> findByCompanyId(CompanyId companyId);

    /**
     * Find media by company ID and uploaded by user
     */
    List<Media> findByCompanyIdAndUploadedBy(CompanyId companyId, UserId uploadedBy);

    /**
     * Find media by company ID and media type
     */
    List<Media> findByCompanyIdAndMediaType(CompanyId companyId, MediaType mediaType);

    /**
     * Find public media by company ID
     */
    List<Media> findByCompanyIdAndIsPublic(CompanyId companyId, boolean isPublic);

    /**
     * Find media uploaded after date
     */
    List<Media> findByCompanyIdAndUploadedAfter(CompanyId companyId, LocalDateTime date);

    /**
     * Find media uploaded between dates
     */
    List<Media> findByCompanyIdAndUploadedBetween(CompanyId companyId, LocalDateTime startDate, LocalDateTime endDate);

    /**
     * Find media by IDs
     */
    List<Media> findByIds(List<MediaId> mediaIds);

    /**
     * Check if media exists by stored file name
     */
    boolean existsByStoredFileName(String storedFileName);

    /**
     * Delete media
     */
    void delete(Media media);

    /**
     * Delete by ID
     */
    void deleteById(MediaId mediaId);

    /**
     * Count media by company ID
     */
    long countByCompanyId(CompanyId companyId);

    /**
     * Get total file size by company ID
     */
    long getTotalFileSizeByCompanyId(CompanyId companyId);

    /**
     * Find unused media by company ID
     */
    List<Media> findUnusedMediaByCompanyId(CompanyId companyId);
}
