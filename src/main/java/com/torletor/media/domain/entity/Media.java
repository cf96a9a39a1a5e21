/*
 * JPA entity mapping one row of core_business.media; Lombok generates its accessors, equals and
 * hashCode over all fields. Both enum columns are stored by constant name. The boolean helpers
 * only compare format, validation status or the deletion timestamp, so they reflect the in-memory
 * state and never query anything.
 */
package com.torletor.media.domain.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file of the media library: its metadata is stored here, its content on the storage named by
 * storageProvider at filePath. A media item is active while deletedAt is null.
 */
@Data
@NoArgsConstructor
@Entity(name = "Media")
@Table(name = "media", schema = "core_business")
public class Media {

    /**
     * The database assigns the id on insert through an identity column, so it stays null on a new
     * instance until the entity is persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique across all media rows, so inserting a duplicate code fails at the database.
     */
    @Column(name = "media_code", nullable = false, unique = true)
    private String mediaCode;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "uploaded_by", nullable = false)
    private Long uploadedBy;

    @Column(name = "original_filename", nullable = false)
    private String originalFilename;

    @Column(name = "stored_filename")
    private String storedFilename;

    @Column(name = "file_path", length = 1000)
    private String filePath;

    @Column(name = "file_size")
    private Long fileSize;

    @Column(name = "mime_type")
    private String mimeType;

    /**
     * Stored as the constant's name, so renaming a MediaFormat constant stops existing rows from
     * reading back.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "format", length = 20)
    private MediaFormat format;

    private Integer width;

    private Integer height;

    @Column(name = "duration_seconds")
    private Integer durationSeconds;

    /**
     * The column is not null, but the no-args constructor leaves this Boolean null, so it must be
     * set before saving. The same holds for validationStatus and uploadedAt.
     */
    @Column(name = "is_public", nullable = false)
    private Boolean isPublic;

    @Column(length = 2000)
    private String description;

    @Column(name = "alt_text", length = 1000)
    private String altText;

    /**
     * Free-form text with no length limit; nothing in this class parses it.
     */
    @Column(columnDefinition = "text")
    private String metadata;

    @Column(name = "file_checksum")
    private String fileChecksum;

    @Column(name = "storage_provider", length = 50)
    private String storageProvider;

    /**
     * Stored by name like format, with no default value, so an unset status fails the insert.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "validation_status", nullable = false, length = 20)
    private MediaValidationStatus validationStatus;

    @Column(name = "validation_notes", length = 2000)
    private String validationNotes;

    /**
     * Soft-delete marker: a non-null timestamp means deleted, and isDeleted reads only this field.
     */
    @Column(name = "deleted_at")
    private LocalDateTime deletedAt;

    @Column(name = "uploaded_at", nullable = false)
    private LocalDateTime uploadedAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    /**
     * Constant order does not affect storage, because the column uses EnumType.STRING.
     */
    public enum MediaFormat {
        IMAGE, VIDEO, AUDIO, DOCUMENT, ARCHIVE
    }

    public enum MediaValidationStatus {
        PENDING, APPROVED, REJECTED, FLAGGED, UNDER_REVIEW
    }

    /**
     * Each format check returns false when format is null.
     */
    public boolean isImage() {
        return format == MediaFormat.IMAGE;
    }

    public boolean isVideo() {
        return format == MediaFormat.VIDEO;
    }

    public boolean isAudio() {
        return format == MediaFormat.AUDIO;
    }

    public boolean isDocument() {
        return format == MediaFormat.DOCUMENT;
    }

    public boolean isArchive() {
        return format == MediaFormat.ARCHIVE;
    }

    public boolean isDeleted() {
        return deletedAt != null;
    }

    /**
     * The three status checks exclude each other, and a FLAGGED or UNDER_REVIEW item answers false
     * to all of them.
     */
    public boolean isApproved() {
        return validationStatus == MediaValidationStatus.APPROVED;
    }

    public boolean isPending() {
        return validationStatus == MediaValidationStatus.PENDING;
    }

    public boolean isRejected() {
        return validationStatus == MediaValidationStatus.REJECTED;
    }
}
