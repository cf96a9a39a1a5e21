/*
 * Runs the media library: rows in MediaRepository and, for items uploaded here, files written to
 * local disk under uploadDir. An upload checks the type, writes the bytes under a random name,
 * then saves the row through create, which fills in the code, defaults and timestamps. Other
 * writes load the row through getMedia, which turns an unknown id into a 404. Reads run in
 * read-only transactions and map entities to MediaDto through MediaMapper, and many of them skip
 * soft-deleted rows. Permanent deletion removes the post links, then the row, and removes the file
 * only after commit; bulk methods loop over the single-item methods inside one class-level
 * transaction.
 */
package com.torletor.media.service.impl;

import com.torletor.media.domain.entity.Media;
import com.torletor.media.dto.MediaDto;
import com.torletor.media.repository.MediaRepository;
import com.torletor.media.service.MediaService;
import com.torletor.media.service.PostMediaService;
import com.torletor.media.util.MediaMapper;

import jakarta.persistence.criteria.Predicate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

/**
 * Implementation of MediaService: the media library in the database (MediaRepository) and the
 * files on local disk, under the folder of the setting media.upload-dir. Methods that no route
 * calls throw UnsupportedOperationException.
 */
@Service
@RequiredArgsConstructor
@Slf4j
@Transactional
public class MediaServiceImpl implements MediaService {

    /**
     * Storage provider value stamped on every upload. permanentDelete removes a file from disk
     * only for rows that carry this value and a file path.
     */
    private static final String LOCAL_STORAGE = "LOCAL";

    private final MediaRepository mediaRepository;
    private final MediaMapper mediaMapper;
    /**
     * Used by permanentDelete to drop the post links before the row.
     */
    private final PostMediaService postMediaService;

    /**
     * Root folder of the stored files, where each company gets a subfolder named by its id. The
     * annotation gives no default, so the setting must be defined.
     */
    @Value("${media.upload-dir}")
    private String uploadDir;

    // ========== CRUD OPERATIONS ==========

    @Override
    public MediaDto save(MediaDto mediaDto) {
        // Builds a new row from the DTO. Clearing the id makes the repository insert a row rather
        // than overwrite an existing one whose id the DTO carried.
        Media media = mediaMapper.toEntity(mediaDto);
        media.setId(null);
        // A format sent by the client is kept. Otherwise it is derived from the name and MIME
        // type, and it stays null when neither is recognized.
        if (media.getFormat() == null) {
            media.setFormat(detectFormat(media.getOriginalFilename(), media.getMimeType()));
        }
        // create adds the media code, defaults and timestamps before the insert.
        return mediaMapper.toDto(create(media));
    }

    @Override
    public MediaDto update(Long mediaId, MediaDto mediaDto) {
        // Loading first turns an unknown id into a 404. MediaMapper.updateEntity applies the DTO,
        // and updatedAt is stamped here on every call.
        Media media = mediaMapper.updateEntity(getMedia(mediaId), mediaDto);
        media.setUpdatedAt(LocalDateTime.now());
        return mediaMapper.toDto(mediaRepository.save(media));
    }

    @Override
    public void delete(Long mediaId) {
        // The plain delete is the permanent one: the row, its post links and its local file all
        // go.
        permanentDelete(mediaId);
    }

    @Override
    public void softDelete(Long mediaId) {
        // Only marks the row. Setting deletedAt to now hides the item from the active queries
        // while its file stays on disk, and a second call moves the timestamp forward.
        Media media = getMedia(mediaId);
        media.setDeletedAt(LocalDateTime.now());
        mediaRepository.save(media);
    }

    @Override
    public void restore(Long mediaId) {
        // Clearing deletedAt brings the item back into the active queries. For an item that was
        // never deleted, this only saves the row again.
        Media media = getMedia(mediaId);
        media.setDeletedAt(null);
        mediaRepository.save(media);
    }

    @Override
    public void permanentDelete(Long mediaId) {
        log.info("Deleting media {} and its file", mediaId);
        // Loads first, so an unknown id fails with 404 before any link is removed.
        Media media = getMedia(mediaId);
        // The links to posts go first: post_media.media_id references this row.
        postMediaService.removeMediaFromAllPosts(mediaId);
        mediaRepository.delete(media);
        // For other storage providers, or for rows with no path, only the row is removed and any
        // file is left alone.
        if (LOCAL_STORAGE.equals(media.getStorageProvider()) && media.getFilePath() != null) {
            // registerSynchronization needs an active transaction, which the class-level
            // @Transactional supplies. On rollback afterCommit is never called, so the file stays.
            Path filePath = Paths.get(media.getFilePath());
            // The file goes only once the database deletion has been committed.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    try {
                        // deleteIfExists treats a file that is already gone as a no-op rather than
                        // an error.
                        Files.deleteIfExists(filePath);
                    } catch (IOException e) {
                        // The commit has already happened, so a failed file deletion is only
                        // logged: the row stays deleted and the file remains on disk.
                        log.warn("Could not delete file of media {}", mediaId, e);
                    }
                }
            });
        }
    }

    // ========== FIND OPERATIONS ==========

    @Override
    @Transactional(readOnly = true)
    public Optional<MediaDto> findById(Long mediaId) {
        // Returns soft-deleted items too, since no deletedAt filter applies here.
        return mediaRepository.findById(mediaId).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findAll(Pageable pageable) {
        // Pages over every row, soft-deleted ones included.
        return mediaRepository.findAll(pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<MediaDto> findByMediaCode(String mediaCode) {
        // Includes soft-deleted items.
        return mediaRepository.findByMediaCode(mediaCode).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findByCompanyId(Long companyId, Pageable pageable) {
        // Includes soft-deleted items; findActiveByCompanyId is the variant that excludes them.
        return mediaRepository.findByCompanyId(companyId, pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findActiveByCompanyId(Long companyId, Pageable pageable) {
        return mediaRepository.findByCompanyIdAndDeletedAtIsNull(companyId, pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findByUploadedBy(Long userId, Pageable pageable) {
        // Includes soft-deleted items, unlike findActiveByUploadedBy.
        return mediaRepository.findByUploadedBy(userId, pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findActiveByUploadedBy(Long userId, Pageable pageable) {
        return mediaRepository.findByUploadedByAndDeletedAtIsNull(userId, pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findByFormat(Media.MediaFormat format, Pageable pageable) {
        // Searches all companies but, unlike the unqualified finders above, drops soft-deleted
        // items.
        return mediaRepository.findByFormatAndDeletedAtIsNull(format, pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findByCompanyIdAndFormat(Long companyId, Media.MediaFormat format, Pageable pageable) {
        return mediaRepository.findByCompanyIdAndFormatAndDeletedAtIsNull(companyId, format, pageable)
                .map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findImagesByCompanyId(Long companyId, Pageable pageable) {
        // A shortcut for one format. The same shortcut serves videos, audio and documents below,
        // all limited to active items.
        return findByCompanyIdAndFormat(companyId, Media.MediaFormat.IMAGE, pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findVideosByCompanyId(Long companyId, Pageable pageable) {
        return findByCompanyIdAndFormat(companyId, Media.MediaFormat.VIDEO, pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findAudiosByCompanyId(Long companyId, Pageable pageable) {
        return findByCompanyIdAndFormat(companyId, Media.MediaFormat.AUDIO, pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findDocumentsByCompanyId(Long companyId, Pageable pageable) {
        return findByCompanyIdAndFormat(companyId, Media.MediaFormat.DOCUMENT, pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> searchByCompanyId(Long companyId, String searchText, Pageable pageable) {
        // Wraps the lowercased text in wildcards so it matches anywhere: "Logo" becomes "%logo%".
        // That pattern is checked against the lowercased filename, description and alt text. A
        // null searchText throws here.
        String pattern = "%" + searchText.toLowerCase() + "%";
        return mediaRepository.searchByCompanyId(companyId, pattern, pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findWithFilters(Long companyId, Media.MediaFormat format, Media.MediaValidationStatus status,
                                          Boolean isPublic, Long uploadedBy, Pageable pageable) {
        // Filters left null are not applied.
        return mediaRepository.findAll((root, query, cb) -> {
            // The company and the active state always apply, and each non-null filter adds one
            // more equality. For example, format IMAGE with the rest null gives three conditions:
            // company, deletedAt null and format.
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(root.get("companyId"), companyId));
            predicates.add(cb.isNull(root.get("deletedAt")));
            if (format != null) {
                predicates.add(cb.equal(root.get("format"), format));
            }
            if (status != null) {
                predicates.add(cb.equal(root.get("validationStatus"), status));
            }
            if (isPublic != null) {
                predicates.add(cb.equal(root.get("isPublic"), isPublic));
            }
            if (uploadedBy != null) {
                predicates.add(cb.equal(root.get("uploadedBy"), uploadedBy));
            }
            // All conditions are joined with AND, so each added filter narrows the page.
            return cb.and(predicates.toArray(new Predicate[0]));
        }, pageable).map(mediaMapper::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findRecentUploads(Long companyId, LocalDateTime since, Pageable pageable) {
        // uploadedAt must be strictly after since, and deleted items are left out.
        return mediaRepository.findByCompanyIdAndUploadedAtAfterAndDeletedAtIsNull(companyId, since, pageable)
                .map(mediaMapper::toDto);
    }

    // ========== UPLOAD OPERATIONS ==========

    /**
     * Stores the file under uploadDir/companyId/ and its metadata in the database; the title
     * becomes the alternative text.
     */
    @Override
    public MediaDto uploadFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description,
                               Boolean isPublic) {
        // An empty part fails with 400 before anything is written.
        if (file.isEmpty()) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "File is empty");
        }
        // The client's content type decides, with the filename as fallback. A type that
        // detectFormat doesn't recognize ends in 415, before any disk write.
        Media.MediaFormat format = detectFormat(file.getOriginalFilename(), file.getContentType());
        if (format == null) {
            throw new ResponseStatusException(HttpStatus.UNSUPPORTED_MEDIA_TYPE,
                    "Unsupported file type: " + file.getContentType());
        }
        // The stored name is a random UUID plus the lowercased extension, so two uploads with the
        // same original name get different files.
        String storedFilename = generateUniqueFilename(file.getOriginalFilename(), companyId);
        // Example: uploadDir /data/media and company 7 give /data/media/7/ followed by the
        // generated name.
        Path target = Paths.get(uploadDir, String.valueOf(companyId), storedFilename);
        byte[] content;
        try {
            // The bytes are read once and used both for the file and for the checksum below.
            content = file.getBytes();
            // Creates the company folder on the first upload; when the folder already exists this
            // does nothing.
            Files.createDirectories(target.getParent());
            Files.write(target, content);
        } catch (IOException e) {
            // The I/O failure is rethrown unchecked so it can pass out of the interface method.
            throw new UncheckedIOException("Could not store file " + file.getOriginalFilename(), e);
        }
        log.info("Stored {} as {}", file.getOriginalFilename(), target);

        Media media = new Media();
        media.setCompanyId(companyId);
        media.setUploadedBy(uploadedBy);
        media.setOriginalFilename(file.getOriginalFilename());
        media.setStoredFilename(storedFilename);
        // The full path is kept in the row, and permanentDelete later removes exactly this path.
        media.setFilePath(target.toString());
        // The size comes from the multipart part, not from the written file.
        media.setFileSize(file.getSize());
        media.setMimeType(file.getContentType());
        media.setFormat(format);
        // A null isPublic is left for create to turn into false.
        media.setIsPublic(isPublic);
        // The title is stored as alt text, which searchByCompanyId also searches.
        media.setAltText(title);
        media.setDescription(description);
        // SHA-256 of the same bytes that were written, as 64 lowercase hex characters.
        media.setFileChecksum(calculateChecksum(content));
        // Marks the file as local, so permanentDelete will remove it from disk.
        media.setStorageProvider(LOCAL_STORAGE);
        return mediaMapper.toDto(create(media));
    }

    @Override
    public List<MediaDto> uploadMultipleFiles(MultipartFile[] files, Long companyId, Long uploadedBy, Boolean isPublic) {
        // Files are stored one by one in array order, and the result list keeps that order.
        // uploadFile is called on this object, so all uploads share this call's transaction. An
        // exception on one file stops the loop and rolls back the rows saved before it.
        List<MediaDto> uploaded = new ArrayList<>();
        for (MultipartFile file : files) {
            uploaded.add(uploadFile(file, companyId, uploadedBy, null, null, isPublic));
        }
        return uploaded;
    }

    @Override
    public Media.MediaFormat detectFormat(String filename, String mimeType) {
        // A missing, blank or generic application/octet-stream type is replaced by a guess from
        // the filename extension. If that also gives nothing, the result is null.
        String type = mimeType;
        if (type == null || type.isBlank() || type.equals("application/octet-stream")) {
            type = filename != null ? URLConnection.guessContentTypeFromName(filename) : null;
        }
        if (type == null) {
            return null;
        }
        // Lowercasing lets mixed-case types such as Image/PNG match.
        type = type.toLowerCase();
        // The major types are checked first, so an image, video or audio type never reaches the
        // substring tests below.
        if (type.startsWith("image/")) {
            return Media.MediaFormat.IMAGE;
        }
        if (type.startsWith("video/")) {
            return Media.MediaFormat.VIDEO;
        }
        if (type.startsWith("audio/")) {
            return Media.MediaFormat.AUDIO;
        }
        // The archive test runs before the document test: application/zip and application/x-tar
        // end here, while application/pdf and application/vnd.ms-excel go on to the next test.
        if (type.contains("zip") || type.contains("compressed") || type.contains("tar") || type.contains("rar")) {
            return Media.MediaFormat.ARCHIVE;
        }
        // Plain text, PDF and Office-style types, for example a type whose name contains document,
        // are treated as documents.
        if (type.startsWith("text/") || type.contains("pdf") || type.contains("document") || type.contains("msword")
                || type.contains("excel") || type.contains("powerpoint")) {
            return Media.MediaFormat.DOCUMENT;
        }
        // Anything else, such as application/json, is unsupported and gives null.
        return null;
    }

    @Override
    public String generateUniqueFilename(String originalFilename, Long companyId) {
        // String.valueOf turns a null name into the text null, which has no extension, and
        // cleanPath normalizes separators before the extension is taken. Example: Photo.JPG gives
        // the UUID plus .jpg, and a name without a dot gives the bare UUID.
        String extension = StringUtils.getFilenameExtension(StringUtils.cleanPath(String.valueOf(originalFilename)));
        return UUID.randomUUID() + (extension != null ? "." + extension.toLowerCase() : "");
    }

    @Override
    public String calculateChecksum(byte[] fileContent) {
        try {
            // The digest is always 32 bytes, so the result is always 64 lowercase hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(fileContent));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected; if it is
            // reached, the exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    // ========== VALIDATION OPERATIONS ==========

    @Override
    public void approveMedia(Long mediaId, String validationNotes) {
        // Approve, reject and flag store their text as validation notes, replacing any earlier
        // notes.
        setValidationStatus(mediaId, Media.MediaValidationStatus.APPROVED, validationNotes);
    }

    @Override
    public void rejectMedia(Long mediaId, String rejectionReason) {
        setValidationStatus(mediaId, Media.MediaValidationStatus.REJECTED, rejectionReason);
    }

    @Override
    public void flagMedia(Long mediaId, String flagReason) {
        setValidationStatus(mediaId, Media.MediaValidationStatus.FLAGGED, flagReason);
    }

    @Override
    public void requestReview(Long mediaId) {
        // Passes no note, so the notes from the last decision stay on the row.
        setValidationStatus(mediaId, Media.MediaValidationStatus.UNDER_REVIEW, null);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findPendingValidation(Long companyId, Pageable pageable) {
        // Only PENDING items, the status that create gives new items, and only active ones.
        return mediaRepository.findByCompanyIdAndValidationStatusAndDeletedAtIsNull(companyId,
                Media.MediaValidationStatus.PENDING, pageable).map(mediaMapper::toDto);
    }

    // ========== CLEANUP OPERATIONS ==========

    @Override
    @Transactional(readOnly = true)
    public Page<MediaDto> findDeleted(Pageable pageable) {
        // Soft-deleted items of every company.
        return mediaRepository.findByDeletedAtIsNotNull(pageable).map(mediaMapper::toDto);
    }

    @Override
    public void cleanupDeletedFiles(LocalDateTime cutoffDate) {
        // deletedAt must be strictly before the cutoff. Rows never deleted have a null deletedAt
        // and never match.
        List<Media> expired = mediaRepository.findByDeletedAtBefore(cutoffDate);
        log.info("Removing {} media deleted before {}", expired.size(), cutoffDate);
        // Each item goes through permanentDelete in this same transaction, so every file is
        // removed only after the one commit. A failure on any item rolls back the whole batch.
        for (Media media : expired) {
            permanentDelete(media.getId());
        }
    }

    // ========== STATISTICS ==========

    @Override
    @Transactional(readOnly = true)
    public Long countActiveByCompanyId(Long companyId) {
        // Soft-deleted items are not counted.
        return mediaRepository.countByCompanyIdAndDeletedAtIsNull(companyId);
    }

    @Override
    @Transactional(readOnly = true)
    public Long countByCompanyIdAndFormat(Long companyId, Media.MediaFormat format) {
        return mediaRepository.countByCompanyIdAndFormatAndDeletedAtIsNull(companyId, format);
    }

    @Override
    @Transactional(readOnly = true)
    public Long countByCompanyIdAndValidationStatus(Long companyId, Media.MediaValidationStatus validationStatus) {
        return mediaRepository.countByCompanyIdAndValidationStatusAndDeletedAtIsNull(companyId, validationStatus);
    }

    @Override
    @Transactional(readOnly = true)
    public Long getTotalFileSizeByCompanyId(Long companyId) {
        // The query's COALESCE makes a company without active media give 0 rather than null.
        return mediaRepository.sumFileSizeByCompanyId(companyId);
    }

    @Override
    @Transactional(readOnly = true)
    public Double getAverageFileSizeByCompanyId(Long companyId) {
        Double average = mediaRepository.averageFileSizeByCompanyId(companyId);
        // AVG over no rows is null, and it is reported as 0.0.
        return average != null ? average : 0.0;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Long> getFormatStatisticsByCompanyId(Long companyId) {
        // Keys are the string form of each format and values are its active count. Formats with no
        // items are absent.
        return toCountMap(mediaRepository.countByFormatForCompany(companyId));
    }

    /**
     * The ten users with the most active media of the company, by user id.
     */
    @Override
    @Transactional(readOnly = true)
    public Map<String, Long> getTopUploadersByCompanyId(Long companyId) {
        // The query sorts by count, descending, and the page keeps only the first 10 rows.
        // toCountMap keeps that order.
        return toCountMap(mediaRepository.countByUploaderForCompany(companyId, PageRequest.of(0, 10)));
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Object> getGlobalMediaStatistics() {
        // The total counts every row, deleted or not.
        long total = mediaRepository.count();
        long active = mediaRepository.countByDeletedAtIsNull();
        Map<String, Object> statistics = new HashMap<>();
        statistics.put("totalCount", total);
        statistics.put("activeCount", active);
        // The soft-deleted count comes from the difference: 10 rows with 7 active give 3.
        statistics.put("deletedCount", total - active);
        // The size sums active items only, and it is 0 when there are none.
        statistics.put("totalSize", mediaRepository.sumFileSize());
        return statistics;
    }

    // ========== BULK OPERATIONS ==========

    @Override
    public void approveMultiple(List<Long> mediaIds, String validationNotes) {
        // Ids are handled in list order within one transaction. An unknown id throws 404 and rolls
        // back the items already changed; the same holds for the bulk methods below.
        mediaIds.forEach(id -> approveMedia(id, validationNotes));
    }

    @Override
    public void rejectMultiple(List<Long> mediaIds, String rejectionReason) {
        mediaIds.forEach(id -> rejectMedia(id, rejectionReason));
    }

    @Override
    public void deleteMultiple(List<Long> mediaIds) {
        // Each id is removed permanently with its links, and its local file goes after the commit.
        mediaIds.forEach(this::delete);
    }

    @Override
    public void softDeleteMultiple(List<Long> mediaIds) {
        mediaIds.forEach(this::softDelete);
    }

    @Override
    public void restoreMultiple(List<Long> mediaIds) {
        mediaIds.forEach(this::restore);
    }

    @Override
    public void updateVisibilityMultiple(List<Long> mediaIds, Boolean isPublic) {
        // Each item is loaded and saved on its own. An unknown id stops the loop with 404, and the
        // transaction rolls back the earlier changes.
        for (Long id : mediaIds) {
            Media media = getMedia(id);
            media.setIsPublic(isPublic);
            media.setUpdatedAt(LocalDateTime.now());
            mediaRepository.save(media);
        }
    }

    // ========== HELPERS ==========

    private Media getMedia(Long mediaId) {
        // Finds soft-deleted rows too, so writes, restore included, work on them. A missing id
        // becomes a 404 response.
        return mediaRepository.findById(mediaId)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "Media not found: " + mediaId));
    }

    /**
     * Saves a new media item with its code, defaults and timestamps.
     */
    private Media create(Media media) {
        // One timestamp serves both uploadedAt and updatedAt, so a new item has them equal unless
        // uploadedAt was given.
        LocalDateTime now = LocalDateTime.now();
        if (media.getMediaCode() == null) {
            // Codes are MED- followed by a random UUID. A code already set, for example from a
            // DTO, is kept.
            media.setMediaCode("MED-" + UUID.randomUUID());
        }
        // Defaults are private and PENDING validation, and values already set are left alone.
        if (media.getIsPublic() == null) {
            media.setIsPublic(false);
        }
        if (media.getValidationStatus() == null) {
            media.setValidationStatus(Media.MediaValidationStatus.PENDING);
        }
        if (media.getUploadedAt() == null) {
            media.setUploadedAt(now);
        }
        media.setUpdatedAt(now);
        Media saved = mediaRepository.save(media);
        log.info("Created media {} ({})", saved.getId(), saved.getMediaCode());
        return saved;
    }

    private void setValidationStatus(Long mediaId, Media.MediaValidationStatus status, String notes) {
        Media media = getMedia(mediaId);
        media.setValidationStatus(status);
        // A null note leaves the earlier notes in place rather than clearing them.
        if (notes != null) {
            media.setValidationNotes(notes);
        }
        media.setUpdatedAt(LocalDateTime.now());
        mediaRepository.save(media);
    }

    private Map<String, Long> toCountMap(List<Object[]> rows) {
        // LinkedHashMap keeps the row order of the query.
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Object[] row : rows) {
            // Column 0 is the group key written as text, so a null uploader becomes the key null.
            // Column 1 is a JPQL COUNT, which is a Long.
            counts.put(String.valueOf(row[0]), (Long) row[1]);
        }
        return counts;
    }

    // ========== NOT CALLED BY ANY ROUTE ==========

    @Override
    public List<MediaDto> findAll() {
        throw notCalled();
    }

    @Override
    public Optional<MediaDto> findByStoredFilename(String storedFilename) {
        throw notCalled();
    }

    @Override
    public Optional<MediaDto> findByFileChecksum(String checksum) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByCompanyId(Long companyId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findActiveByCompanyId(Long companyId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByUploadedBy(Long userId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findActiveByUploadedBy(Long userId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByFormat(Media.MediaFormat format) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByCompanyIdAndFormat(Long companyId, Media.MediaFormat format) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByValidationStatus(Media.MediaValidationStatus validationStatus) {
        throw notCalled();
    }

    @Override
    public Page<MediaDto> findByValidationStatus(Media.MediaValidationStatus validationStatus, Pageable pageable) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByCompanyIdAndValidationStatus(Long companyId, Media.MediaValidationStatus validationStatus) {
        throw notCalled();
    }

    @Override
    public Page<MediaDto> findByCompanyIdAndValidationStatus(Long companyId, Media.MediaValidationStatus validationStatus, Pageable pageable) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByIsPublic(Boolean isPublic) {
        throw notCalled();
    }

    @Override
    public Page<MediaDto> findByIsPublic(Boolean isPublic, Pageable pageable) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByCompanyIdAndIsPublic(Long companyId, Boolean isPublic) {
        throw notCalled();
    }

    @Override
    public Page<MediaDto> findByCompanyIdAndIsPublic(Long companyId, Boolean isPublic, Pageable pageable) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByUploadedAtBetween(LocalDateTime startDate, LocalDateTime endDate) {
        throw notCalled();
    }

    @Override
    public Page<MediaDto> findByUploadedAtBetween(LocalDateTime startDate, LocalDateTime endDate, Pageable pageable) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByCompanyIdAndUploadedAtBetween(Long companyId, LocalDateTime startDate, LocalDateTime endDate) {
        throw notCalled();
    }

    @Override
    public Page<MediaDto> findByCompanyIdAndUploadedAtBetween(Long companyId, LocalDateTime startDate, LocalDateTime endDate, Pageable pageable) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByFileSizeBetween(Long minSize, Long maxSize) {
        throw notCalled();
    }

    @Override
    public Page<MediaDto> findByFileSizeBetween(Long minSize, Long maxSize, Pageable pageable) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findLargeFilesByCompanyId(Long companyId, Long minSize) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByMimeType(String mimeType) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByMimeTypeContaining(String mimeTypePart) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> searchByCompanyId(Long companyId, String searchText) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findImagesByCompanyId(Long companyId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findVideosByCompanyId(Long companyId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findAudiosByCompanyId(Long companyId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findDocumentsByCompanyId(Long companyId) {
        throw notCalled();
    }

    @Override
    public MediaDto uploadFileWithMetadata(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic, Map<String, Object> metadata) {
        throw notCalled();
    }

    @Override
    public MediaDto processImageFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic) {
        throw notCalled();
    }

    @Override
    public MediaDto processVideoFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic) {
        throw notCalled();
    }

    @Override
    public MediaDto processAudioFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic) {
        throw notCalled();
    }

    @Override
    public MediaDto processDocumentFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findPendingValidation(Long companyId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findPendingValidationOlderThan(LocalDateTime cutoff) {
        throw notCalled();
    }

    @Override
    public byte[] getFileContent(Long mediaId) {
        throw notCalled();
    }

    @Override
    public byte[] getFileContent(String storedFilename) {
        throw notCalled();
    }

    @Override
    public String getFileUrl(Long mediaId) {
        throw notCalled();
    }

    @Override
    public String getFileUrl(String storedFilename) {
        throw notCalled();
    }

    @Override
    public String getThumbnailUrl(Long mediaId) {
        throw notCalled();
    }

    @Override
    public String getPreviewUrl(Long mediaId) {
        throw notCalled();
    }

    @Override
    public boolean fileExists(Long mediaId) {
        throw notCalled();
    }

    @Override
    public boolean fileExists(String storedFilename) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findDuplicatesByChecksum(Long companyId, String checksum) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findPotentialDuplicates(Long companyId, String originalFilename, Long fileSize) {
        throw notCalled();
    }

    @Override
    public boolean isDuplicate(Long companyId, String checksum) {
        throw notCalled();
    }

    @Override
    public boolean isDuplicate(Long companyId, String checksum, Long excludeMediaId) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findDeleted() {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findDeletedBefore(LocalDateTime cutoffDate) {
        throw notCalled();
    }

    @Override
    public void validateFileIntegrity(Long mediaId) {
        throw notCalled();
    }

    @Override
    public List<String> findOrphanedFiles(Long companyId) {
        throw notCalled();
    }

    @Override
    public void cleanupOrphanedFiles(Long companyId) {
        throw notCalled();
    }

    @Override
    public Map<String, Object> getCompanyMediaStatistics(Long companyId) {
        throw notCalled();
    }

    @Override
    public void migrateToStorageProvider(Long companyId, String newProvider) {
        throw notCalled();
    }

    @Override
    public void migrateFileToStorageProvider(Long mediaId, String newProvider) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findByStorageProvider(String provider) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findActiveByStorageProvider(String provider) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findRecentUploads(Long companyId, LocalDateTime since) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> findRecentUploadsByUser(Long userId, LocalDateTime since) {
        throw notCalled();
    }

    @Override
    public void moveToCompany(List<Long> mediaIds, Long targetCompanyId) {
        throw notCalled();
    }

    @Override
    public MediaDto generateThumbnail(Long mediaId) {
        throw notCalled();
    }

    @Override
    public MediaDto generatePreview(Long mediaId) {
        throw notCalled();
    }

    @Override
    public MediaDto resizeImage(Long mediaId, Integer width, Integer height) {
        throw notCalled();
    }

    @Override
    public MediaDto convertFormat(Long mediaId, Media.MediaFormat targetFormat) {
        throw notCalled();
    }

    @Override
    public MediaDto compressFile(Long mediaId) {
        throw notCalled();
    }

    @Override
    public MediaDto extractMetadata(Long mediaId) {
        throw notCalled();
    }

    @Override
    public void refreshMetadata(Long mediaId) {
        throw notCalled();
    }

    @Override
    public void refreshAllMetadata(Long companyId) {
        throw notCalled();
    }

    @Override
    public boolean hasAccess(Long mediaId, Long userId) {
        throw notCalled();
    }

    @Override
    public boolean hasAccess(Long mediaId, Long userId, Long companyId) {
        throw notCalled();
    }

    @Override
    public boolean canEdit(Long mediaId, Long userId) {
        throw notCalled();
    }

    @Override
    public boolean canDelete(Long mediaId, Long userId) {
        throw notCalled();
    }

    @Override
    public boolean canApprove(Long mediaId, Long userId) {
        throw notCalled();
    }

    @Override
    public void setPermissions(Long mediaId, Map<String, Object> permissions) {
        throw notCalled();
    }

    @Override
    public Map<String, Object> getPermissions(Long mediaId) {
        throw notCalled();
    }

    @Override
    public MediaDto importFromUrl(String url, Long companyId, Long uploadedBy, String title) {
        throw notCalled();
    }

    @Override
    public List<MediaDto> importFromUrl(List<String> urls, Long companyId, Long uploadedBy) {
        throw notCalled();
    }

    @Override
    public void exportToCloud(Long mediaId, String cloudProvider, Map<String, Object> cloudConfig) {
        throw notCalled();
    }

    @Override
    public void exportSelection(List<Long> mediaIds, String cloudProvider, String exportPath) {
        throw notCalled();
    }

    @Override
    public boolean isValidFormat(String format) {
        throw notCalled();
    }

    @Override
    public boolean isValidSize(Long fileSize) {
        throw notCalled();
    }

    @Override
    public boolean isValidMimeType(String mimeType) {
        throw notCalled();
    }

    @Override
    public boolean existsByMediaCode(String mediaCode) {
        throw notCalled();
    }

    @Override
    public boolean existsByStoredFilename(String storedFilename) {
        throw notCalled();
    }

    @Override
    public boolean existsByFileChecksum(String checksum) {
        throw notCalled();
    }

    @Override
    public boolean existsByCompanyIdAndStoredFilename(Long companyId, String storedFilename) {
        throw notCalled();
    }

    /**
     * A new exception is built for each call, so its stack trace shows which method was invoked.
     */
    private UnsupportedOperationException notCalled() {
        return new UnsupportedOperationException("Not used by any route of MediaController");
    }
}
