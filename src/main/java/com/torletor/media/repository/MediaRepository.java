/*
 * Spring Data repository for Media rows. Most finders are derived from their method names, and the
 * JpaSpecificationExecutor parent lets the service build filtered queries at run time. Most
 * queries add deletedAt is null, which keeps soft-deleted rows out. The unqualified company and
 * uploader finders, the lookup by code and the inherited count keep those rows. The JPQL queries
 * supply the search, the size totals and the grouped counts for the statistics.
 */
package com.torletor.media.repository;

import com.torletor.media.domain.entity.Media;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Media Repository: the media library. "Active" means not soft deleted (deletedAt is null).
 */
@Repository
public interface MediaRepository extends JpaRepository<Media, Long>, JpaSpecificationExecutor<Media> {

    /**
     * Returns soft-deleted rows as well.
     */
    Optional<Media> findByMediaCode(String mediaCode);

    Page<Media> findByCompanyId(Long companyId, Pageable pageable);

    Page<Media> findByCompanyIdAndDeletedAtIsNull(Long companyId, Pageable pageable);

    Page<Media> findByUploadedBy(Long uploadedBy, Pageable pageable);

    Page<Media> findByUploadedByAndDeletedAtIsNull(Long uploadedBy, Pageable pageable);

    /**
     * Not limited to one company.
     */
    Page<Media> findByFormatAndDeletedAtIsNull(Media.MediaFormat format, Pageable pageable);

    Page<Media> findByCompanyIdAndFormatAndDeletedAtIsNull(Long companyId, Media.MediaFormat format, Pageable pageable);

    Page<Media> findByCompanyIdAndValidationStatusAndDeletedAtIsNull(Long companyId,
            Media.MediaValidationStatus validationStatus, Pageable pageable);

    /**
     * Matches uploadedAt strictly after since.
     */
    Page<Media> findByCompanyIdAndUploadedAtAfterAndDeletedAtIsNull(Long companyId, LocalDateTime since, Pageable pageable);

    Page<Media> findByDeletedAtIsNotNull(Pageable pageable);

    /**
     * A list, not a page: every row deleted before the cutoff comes back at once.
     */
    List<Media> findByDeletedAtBefore(LocalDateTime cutoffDate);

    long countByDeletedAtIsNull();

    long countByCompanyIdAndDeletedAtIsNull(Long companyId);

    long countByCompanyIdAndFormatAndDeletedAtIsNull(Long companyId, Media.MediaFormat format);

    long countByCompanyIdAndValidationStatusAndDeletedAtIsNull(Long companyId, Media.MediaValidationStatus validationStatus);

    /**
     * The pattern is used as given, so the caller lowercases it and adds the % wildcards. A row
     * matches if any of the three lowercased columns matches.
     */
    @Query("SELECT m FROM Media m WHERE m.companyId = :companyId AND m.deletedAt IS NULL AND (" +
           "LOWER(m.originalFilename) LIKE :pattern OR LOWER(m.description) LIKE :pattern OR LOWER(m.altText) LIKE :pattern)")
    Page<Media> searchByCompanyId(@Param("companyId") Long companyId, @Param("pattern") String lowerCasePattern, Pageable pageable);

    /**
     * COALESCE turns the sum over no rows into 0 instead of null.
     */
    @Query("SELECT COALESCE(SUM(m.fileSize), 0) FROM Media m WHERE m.companyId = :companyId AND m.deletedAt IS NULL")
    Long sumFileSizeByCompanyId(@Param("companyId") Long companyId);

    /**
     * AVG has no COALESCE here, so a company without active media gives null.
     */
    @Query("SELECT AVG(m.fileSize) FROM Media m WHERE m.companyId = :companyId AND m.deletedAt IS NULL")
    Double averageFileSizeByCompanyId(@Param("companyId") Long companyId);

    @Query("SELECT COALESCE(SUM(m.fileSize), 0) FROM Media m WHERE m.deletedAt IS NULL")
    Long sumFileSize();

    /**
     * Each row is [format, Long count], and only formats that have active items appear.
     */
    @Query("SELECT m.format, COUNT(m) FROM Media m WHERE m.companyId = :companyId AND m.deletedAt IS NULL GROUP BY m.format")
    List<Object[]> countByFormatForCompany(@Param("companyId") Long companyId);

    /**
     * Rows are [uploadedBy, count], largest count first, and the Pageable cuts the list down to
     * the top entries.
     */
    @Query("SELECT m.uploadedBy, COUNT(m) FROM Media m WHERE m.companyId = :companyId AND m.deletedAt IS NULL " +
           "GROUP BY m.uploadedBy ORDER BY COUNT(m) DESC")
    List<Object[]> countByUploaderForCompany(@Param("companyId") Long companyId, Pageable pageable);
}
