package com.torletor.media.util;

import com.torletor.media.domain.entity.Media;
import com.torletor.media.dto.MediaDto;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Mapper for converting between Media entity and Media DTO
 * Provides manual mapping methods to handle entity-DTO conversions
 */
@Component
public class MediaMapper {

    /**
     * Convert Media entity to Media DTO
     *
     * @param media the Media entity to convert
     * @return the Media DTO
     */
    public MediaDto toDto(Media media) {
        // A null entity maps to a null DTO, so callers must null-check the result before use.
        if (media == null) {
            return null;
        }

        // Every stored field is copied one-to-one; the is* flags below come from the entity's own
        // methods and are never read back by toEntity.
        MediaDto dto = new MediaDto();
        dto.setId(media.getId());
        dto.setMediaCode(media.getMediaCode());
        dto.setCompanyId(media.getCompanyId());
        dto.setUploadedBy(media.getUploadedBy());
        dto.setOriginalFilename(media.getOriginalFilename());
        dto.setStoredFilename(media.getStoredFilename());
        dto.setFilePath(media.getFilePath());
        dto.setFileSize(media.getFileSize());
        dto.setMimeType(media.getMimeType());
        dto.setFormat(media.getFormat());
        dto.setWidth(media.getWidth());
        dto.setHeight(media.getHeight());
        dto.setDurationSeconds(media.getDurationSeconds());
        dto.setIsPublic(media.getIsPublic());
        dto.setDescription(media.getDescription());
        dto.setAltText(media.getAltText());
        dto.setMetadata(media.getMetadata());
        dto.setFileChecksum(media.getFileChecksum());
        dto.setStorageProvider(media.getStorageProvider());
        dto.setValidationStatus(media.getValidationStatus());
        dto.setValidationNotes(media.getValidationNotes());
        dto.setDeletedAt(media.getDeletedAt());
        dto.setUploadedAt(media.getUploadedAt());
        dto.setUpdatedAt(media.getUpdatedAt());

        // Set computed fields
        dto.setIsImage(media.isImage());
        dto.setIsVideo(media.isVideo());
        dto.setIsAudio(media.isAudio());
        dto.setIsDocument(media.isDocument());
        dto.setIsArchive(media.isArchive());
        dto.setIsDeleted(media.isDeleted());
        dto.setIsApproved(media.isApproved());
        dto.setIsPending(media.isPending());
        dto.setIsRejected(media.isRejected());

        return dto;
    }

    /**
     * Convert Media DTO to Media entity
     *
     * @param dto the Media DTO to convert
     * @return the Media entity
     */
    public Media toEntity(MediaDto dto) {
        if (dto == null) {
            return null;
        }

        // Only stored fields travel back, including the id, so a DTO carrying an id yields an
        // entity with that identity; computed flags, uploader, company name and URL fields stay on
        // the DTO side.
        Media media = new Media();
        media.setId(dto.getId());
        media.setMediaCode(dto.getMediaCode());
        media.setCompanyId(dto.getCompanyId());
        media.setUploadedBy(dto.getUploadedBy());
        media.setOriginalFilename(dto.getOriginalFilename());
        media.setStoredFilename(dto.getStoredFilename());
        media.setFilePath(dto.getFilePath());
        media.setFileSize(dto.getFileSize());
        media.setMimeType(dto.getMimeType());
        media.setFormat(dto.getFormat());
        media.setWidth(dto.getWidth());
        media.setHeight(dto.getHeight());
        media.setDurationSeconds(dto.getDurationSeconds());
        media.setIsPublic(dto.getIsPublic());
        media.setDescription(dto.getDescription());
        media.setAltText(dto.getAltText());
        media.setMetadata(dto.getMetadata());
        media.setFileChecksum(dto.getFileChecksum());
        media.setStorageProvider(dto.getStorageProvider());
        media.setValidationStatus(dto.getValidationStatus());
        media.setValidationNotes(dto.getValidationNotes());
        media.setDeletedAt(dto.getDeletedAt());
        media.setUploadedAt(dto.getUploadedAt());
        media.setUpdatedAt(dto.getUpdatedAt());

        return media;
    }

    /**
     * Convert list of Media entities to list of Media DTOs
     *
     * @param mediaList the list of Media entities
     * @return the list of Media DTOs
     */
    public List<MediaDto> toDtoList(List<Media> mediaList) {
        if (mediaList == null) {
            return null;
        }

        // A null list gives null, not an empty list, and a null element maps to a null element in
        // the result.
        return mediaList.stream()
                .map(this::toDto)
                .collect(Collectors.toList());
    }

    /**
     * Convert list of Media DTOs to list of Media entities
     *
     * @param dtoList the list of Media DTOs
     * @return the list of Media entities
     */
    public List<Media> toEntityList(List<MediaDto> dtoList) {
        if (dtoList == null) {
            return null;
        }

        // Same null rules as toDtoList: null list in gives null out, and null elements stay null.
        return dtoList.stream()
                .map(this::toEntity)
                .collect(Collectors.toList());
    }

    /**
     * Update Media entity with data from Media DTO
     * Only non-null fields of the DTO are applied; other fields are preserved
     *
     * @param existingMedia the existing Media entity
     * @param dto the Media DTO with updated data
     * @return the updated Media entity
     */
    public Media updateEntity(Media existingMedia, MediaDto dto) {
        // With either argument null the entity comes back untouched, which is null when
        // existingMedia is null. A null DTO field means "keep the current value", so this method
        // can never clear a field back to null. Identity, file, uploader and timestamp fields are
        // never changed here.
        if (existingMedia == null || dto == null) {
            return existingMedia;
        }

        // Update only non-null fields from DTO
        if (dto.getDescription() != null) {
            existingMedia.setDescription(dto.getDescription());
        }
        if (dto.getAltText() != null) {
            existingMedia.setAltText(dto.getAltText());
        }
        if (dto.getIsPublic() != null) {
            existingMedia.setIsPublic(dto.getIsPublic());
        }
        if (dto.getMetadata() != null) {
            existingMedia.setMetadata(dto.getMetadata());
        }
        if (dto.getValidationStatus() != null) {
            existingMedia.setValidationStatus(dto.getValidationStatus());
        }
        if (dto.getValidationNotes() != null) {
            existingMedia.setValidationNotes(dto.getValidationNotes());
        }
        if (dto.getWidth() != null) {
            existingMedia.setWidth(dto.getWidth());
        }
        if (dto.getHeight() != null) {
            existingMedia.setHeight(dto.getHeight());
        }
        if (dto.getDurationSeconds() != null) {
            existingMedia.setDurationSeconds(dto.getDurationSeconds());
        }

        return existingMedia;
    }

    /**
     * Create a simplified Media DTO
     *
     * @param media the Media entity to convert
     * @return the simplified Media DTO
     */
    public MediaDto toBasicDto(Media media) {
        if (media == null) {
            return null;
        }

        // Leaves out company, uploader, path, metadata, checksum, storage and deletion data;
        // isDeleted is not set and keeps the DTO default.
        MediaDto dto = new MediaDto();
        dto.setId(media.getId());
        dto.setMediaCode(media.getMediaCode());
        dto.setOriginalFilename(media.getOriginalFilename());
        dto.setStoredFilename(media.getStoredFilename());
        dto.setFileSize(media.getFileSize());
        dto.setMimeType(media.getMimeType());
        dto.setFormat(media.getFormat());
        dto.setIsPublic(media.getIsPublic());
        dto.setValidationStatus(media.getValidationStatus());
        dto.setUploadedAt(media.getUploadedAt());

        // Set computed fields
        dto.setIsImage(media.isImage());
        dto.setIsVideo(media.isVideo());
        dto.setIsAudio(media.isAudio());
        dto.setIsDocument(media.isDocument());
        dto.setIsArchive(media.isArchive());
        dto.setIsApproved(media.isApproved());
        dto.setIsPending(media.isPending());
        dto.setIsRejected(media.isRejected());

        return dto;
    }

    /**
     * Create an extended Media DTO with uploader and company details
     *
     * @param media the Media entity to convert
     * @param uploaderName the uploader name
     * @param uploaderEmail the uploader email
     * @param companyName the company name
     * @return the extended Media DTO
     */
    public MediaDto toExtendedDto(Media media, String uploaderName, String uploaderEmail, String companyName) {
        // Built on toDto, so a null media yields null and the three extra values are dropped.
        MediaDto dto = toDto(media);
        if (dto != null) {
            dto.setUploaderName(uploaderName);
            dto.setUploaderEmail(uploaderEmail);
            dto.setCompanyName(companyName);
        }
        return dto;
    }

    /**
     * Create a Media DTO with download, thumbnail and preview URLs
     *
     * @param media the Media entity to convert
     * @param downloadUrl the download URL
     * @param thumbnailUrl the thumbnail URL (if available)
     * @param previewUrl the preview URL (if available)
     * @return the Media DTO with URLs
     */
    public MediaDto toDtoWithUrls(Media media, String downloadUrl, String thumbnailUrl, String previewUrl) {
        // Built on toDto, so a null media yields null and the URLs are dropped; thumbnail and
        // preview may be null.
        MediaDto dto = toDto(media);
        if (dto != null) {
            dto.setDownloadUrl(downloadUrl);
            dto.setThumbnailUrl(thumbnailUrl);
            dto.setPreviewUrl(previewUrl);
        }
        return dto;
    }
}
