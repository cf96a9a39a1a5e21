/*
 * Transport shape of Media for JSON. Lombok gives mutable accessors, and Jackson skips every null
 * field, so flags or related details left unset don't appear in the output. The validation
 * constraints apply only when a caller triggers Bean Validation. Timestamps are written and read
 * as "yyyy-MM-dd HH:mm:ss" with no zone.
 */
package com.torletor.media.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torletor.media.domain.entity.Media;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO of a media item: the stored fields of Media, the flags computed from them, and the uploader,
 * company and URL details that a caller may add.
 */
@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MediaDto {

    private Long id;
    private String mediaCode;

    /**
     * Required fields are checked only on validation; id and mediaCode have no constraint, so a
     * create request may omit them.
     */
    @NotNull(message = "Company ID is required")
    private Long companyId;

    @NotNull(message = "Uploader ID is required")
    private Long uploadedBy;

    @NotBlank(message = "Original filename is required")
    private String originalFilename;

    private String storedFilename;
    private String filePath;
    private Long fileSize;
    private String mimeType;
    /**
     * The enum types are shared with the entity, so JSON carries constant names, and an unknown
     * name fails to parse.
     */
    private Media.MediaFormat format;
    private Integer width;
    private Integer height;
    private Integer durationSeconds;
    private Boolean isPublic;
    private String description;
    private String altText;
    private String metadata;
    private String fileChecksum;
    private String storageProvider;
    private Media.MediaValidationStatus validationStatus;
    private String validationNotes;

    /**
     * The pattern drops fractional seconds, so 10:15:30.500 is written as 10:15:30.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime deletedAt;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime uploadedAt;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime updatedAt;

    // Computed from the entity
    private Boolean isImage;
    /**
     * Boolean objects rather than primitives, so flags that were never filled stay null and are
     * left out of the JSON.
     */
    private Boolean isVideo;
    private Boolean isAudio;
    private Boolean isDocument;
    private Boolean isArchive;
    private Boolean isDeleted;
    private Boolean isApproved;
    private Boolean isPending;
    private Boolean isRejected;

    // Related details, set only when asked for
    private String uploaderName;
    private String uploaderEmail;
    private String companyName;
    private String downloadUrl;
    private String thumbnailUrl;
    private String previewUrl;
}
