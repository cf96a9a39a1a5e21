/*
 * Represents an uploaded media file owned by a company and a user. The constructor checks ids,
 * names, path, type, MIME type and size, then starts the file as unprocessed, private and PENDING.
 * Later calls attach URLs, dimensions, storage location and checksum, each calling the inherited
 * markAsModified when it changes something. A plain-string status moves among PENDING, PROCESSING,
 * COMPLETED and FAILED through startProcessing, markAsProcessed and markAsProcessingFailed, and
 * the code accepts these calls in any order. Query methods derive the extension, aspect ratio,
 * size in MB, minutes and a per-platform suitability check from the stored fields.
 */
package com.torletor.media.domain.content;

import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.MediaType;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;

/**
 * Entidad de dominio Media - Archivos multimedia
 *
 * Responsabilidades:
 * - Representar archivos multimedia (imágenes, videos, audio)
 */
public class Media extends BaseEntity {

    /**
     * Together with filename and checksum, this field makes up equals and hashCode beyond the
     * inherited identity.
     */
    private UUID companyId;
    private UUID userId;
    private String originalFilename;
    private String filename;
    private String filePath;
    private String fileUrl;
    private String thumbnailUrl;
    private MediaType mediaType;
    private String mimeType;
    /**
     * Held in bytes: the 5GB limit is 5 × 1024³ and getFileSizeInMB divides by 1024².
     */
    private Long fileSize;
    private Integer width;
    private Integer height;
    private Integer duration; // en segundos para video/audio
    private String altText;
    private String description;
    private String tags;
    /**
     * Set to true only by markAsProcessed and to false by markAsProcessingFailed; isReady depends
     * on it.
     */
    private boolean isProcessed;
    private boolean isPublic;
    /**
     * markAsProcessed compares against the literal "COMPLETED", so the spelling of these strings
     * matters.
     */
    private String processingStatus; // PENDING, PROCESSING, COMPLETED, FAILED
    private String processingError;
    private LocalDateTime uploadedAt;

    // Metadatos de almacenamiento
    private String storageProvider;
    private String storageBucket;
    private String storageKey;
    /**
     * Part of equality; updateChecksum ignores null, so a stored checksum can only be replaced,
     * not removed.
     */
    private String checksum;

    private String originalUrl;

    /**
     * Skips validation, leaving processingStatus, uploadedAt and every other field null or false.
     */
    protected Media() {
        super();
    }

    // Constructor principal
    public Media(UUID companyId, UUID userId, String originalFilename, String filename,
                 String filePath, MediaType mediaType, String mimeType, Long fileSize) {
        // Each validator throws on the first bad argument in parameter order; uploadedAt is taken
        // from the local clock at construction.
        super();
        this.companyId = validateCompanyId(companyId);
        this.userId = validateUserId(userId);
        this.originalFilename = validateOriginalFilename(originalFilename);
        this.filename = validateFilename(filename);
        this.filePath = validateFilePath(filePath);
        this.mediaType = validateMediaType(mediaType);
        this.mimeType = validateMimeType(mimeType);
        this.fileSize = validateFileSize(fileSize);
        this.isProcessed = false;
        this.isPublic = false;
        this.processingStatus = "PENDING";
        this.uploadedAt = LocalDateTime.now();
    }

    // Validaciones privadas
    private UUID validateCompanyId(UUID companyId) {
        if (companyId == null) {
            throw new IllegalArgumentException("Company ID cannot be null");
        }
        return companyId;
    }

    private UUID validateUserId(UUID userId) {
        if (userId == null) {
            throw new IllegalArgumentException("User ID cannot be null");
        }
        return userId;
    }

    private String validateOriginalFilename(String originalFilename) {
        // Like validateFilename and validateFilePath, the length limit is checked on the untrimmed
        // value, and the trimmed value is stored.
        if (originalFilename == null || originalFilename.trim().isEmpty()) {
            throw new IllegalArgumentException("Original filename cannot be null or empty");
        }

        if (originalFilename.length() > 255) {
            throw new IllegalArgumentException("Original filename cannot exceed 255 characters");
        }

        return originalFilename.trim();
    }

    private String validateFilename(String filename) {
        if (filename == null || filename.trim().isEmpty()) {
            throw new IllegalArgumentException("Filename cannot be null or empty");
        }

        if (filename.length() > 255) {
            throw new IllegalArgumentException("Filename cannot exceed 255 characters");
        }

        return filename.trim();
    }

    private String validateFilePath(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) {
            throw new IllegalArgumentException("File path cannot be null or empty");
        }

        if (filePath.length() > 500) {
            throw new IllegalArgumentException("File path cannot exceed 500 characters");
        }

        return filePath.trim();
    }

    private MediaType validateMediaType(MediaType mediaType) {
        if (mediaType == null) {
            throw new IllegalArgumentException("Media type cannot be null");
        }
        return mediaType;
    }

    private String validateMimeType(String mimeType) {
        if (mimeType == null || mimeType.trim().isEmpty()) {
            throw new IllegalArgumentException("MIME type cannot be null or empty");
        }

        if (mimeType.length() > 100) {
            throw new IllegalArgumentException("MIME type cannot exceed 100 characters");
        }

        // Normalised so that "Image/JPEG " is stored as "image/jpeg".
        return mimeType.trim().toLowerCase();
    }

    private Long validateFileSize(Long fileSize) {
        // Zero-byte files are rejected. The 5L suffix makes the upper limit long arithmetic,
        // 5,368,709,120 bytes, a value that would overflow an int.
        if (fileSize == null || fileSize <= 0) {
            throw new IllegalArgumentException("File size must be positive");
        }

        // Límite máximo de 5GB para cualquier tipo de archivo
        if (fileSize > (5L * 1024 * 1024 * 1024)) {
            throw new IllegalArgumentException("File size cannot exceed 5GB");
        }

        return fileSize;
    }

    // Métodos de negocio
    public void updateUrls(String fileUrl, String thumbnailUrl) {
        // A fileUrl is required even when only the thumbnail changes. A null thumbnailUrl keeps
        // the old one, and a call that changes both URLs calls markAsModified twice.
        if (fileUrl == null || fileUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("File URL cannot be null or empty");
        }

        if (!fileUrl.equals(this.fileUrl)) {
            this.fileUrl = fileUrl.trim();
            markAsModified();
        }

        if (thumbnailUrl != null && !thumbnailUrl.equals(this.thumbnailUrl)) {
            this.thumbnailUrl = thumbnailUrl.trim();
            markAsModified();
        }
    }

    public void updateDimensions(Integer width, Integer height, Integer duration) {
        boolean modified = false;

        // Values that are null, zero or negative are ignored rather than rejected, so no dimension
        // can be cleared: (0, 1080, null) updates only the height.
        if (width != null && width > 0 && !width.equals(this.width)) {
            this.width = width;
            modified = true;
        }

        if (height != null && height > 0 && !height.equals(this.height)) {
            this.height = height;
            modified = true;
        }

        if (duration != null && duration > 0 && !duration.equals(this.duration)) {
            this.duration = duration;
            modified = true;
        }

        if (modified) {
            markAsModified();
        }
    }

    public void updateAltText(String altText) {
        // The 200-character limit applies before trimming; null clears the alt text.
        if (altText != null && altText.length() > 200) {
            throw new IllegalArgumentException("Alt text cannot exceed 200 characters");
        }

        String newAltText = altText != null ? altText.trim() : null;
        if (!Objects.equals(this.altText, newAltText)) {
            this.altText = newAltText;
            markAsModified();
        }
    }

    public void updateDescription(String description) {
        if (description != null && description.length() > 1000) {
            throw new IllegalArgumentException("Description cannot exceed 1000 characters");
        }

        String newDescription = description != null ? description.trim() : null;
        if (!Objects.equals(this.description, newDescription)) {
            this.description = newDescription;
            markAsModified();
        }
    }

    public void updateTags(String tags) {
        if (tags != null && tags.length() > 500) {
            throw new IllegalArgumentException("Tags cannot exceed 500 characters");
        }

        String newTags = tags != null ? tags.trim() : null;
        if (!Objects.equals(this.tags, newTags)) {
            this.tags = newTags;
            markAsModified();
        }
    }

    public void markAsProcessed() {
        // Does nothing only when the media is already processed and COMPLETED; otherwise it also
        // clears any earlier error.
        if (!isProcessed || !"COMPLETED".equals(processingStatus)) {
            this.isProcessed = true;
            this.processingStatus = "COMPLETED";
            this.processingError = null;
            markAsModified();
        }
    }

    public void markAsProcessingFailed(String error) {
        // Runs unconditionally, so repeated failures each call markAsModified; the error is stored
        // as given, null included.
        this.isProcessed = false;
        this.processingStatus = "FAILED";
        this.processingError = error;
        markAsModified();
    }

    public void startProcessing() {
        // Clears the error but leaves isProcessed unchanged.
        this.processingStatus = "PROCESSING";
        this.processingError = null;
        markAsModified();
    }

    public void makePublic() {
        if (!isPublic) {
            this.isPublic = true;
            markAsModified();
        }
    }

    public void makePrivate() {
        if (isPublic) {
            this.isPublic = false;
            markAsModified();
        }
    }

    public void updateStorageInfo(String storageProvider, String storageBucket, String storageKey) {
        boolean modified = false;

        // Each value is compared with the stored one as given, without trimming.
        if (storageProvider != null && !storageProvider.equals(this.storageProvider)) {
            this.storageProvider = storageProvider;
            modified = true;
        }

        if (storageBucket != null && !storageBucket.equals(this.storageBucket)) {
            this.storageBucket = storageBucket;
            modified = true;
        }

        if (storageKey != null && !storageKey.equals(this.storageKey)) {
            this.storageKey = storageKey;
            modified = true;
        }

        if (modified) {
            markAsModified();
        }
    }

    public void updateChecksum(String checksum) {
        if (checksum != null && !checksum.equals(this.checksum)) {
            this.checksum = checksum;
            markAsModified();
        }
    }

    // Métodos de consulta
    public boolean isReady() {
        // Requires both a successful markAsProcessed and a non-empty URL from updateUrls.
        return isProcessed && fileUrl != null && !fileUrl.isEmpty();
    }

    public boolean isImage() {
        return mediaType == MediaType.IMAGE;
    }

    public boolean isVideo() {
        return mediaType == MediaType.VIDEO;
    }

    public boolean isAudio() {
        return mediaType == MediaType.AUDIO;
    }

    public String getFileExtension() {
        // Takes the text after the last dot and lowercases it: "Clip.Final.MP4" gives "mp4", while
        // "README" and "archive." give "".
        if (filename == null || !filename.contains(".")) {
            return "";
        }
        return filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
    }

    public Double getAspectRatio() {
        // Width 1920 and height 1080 give about 1.778; null is returned until both dimensions are
        // known.
        if (width == null || height == null || height == 0) {
            return null;
        }
        return (double) width / height;
    }

    public Double getFileSizeInMB() {
        if (fileSize == null) {
            return null;
        }
        // 5,242,880 bytes gives 5.0.
        return fileSize / (1024.0 * 1024.0);
    }

    public Double getDurationInMinutes() {
        if (duration == null) {
            return null;
        }
        // 90 seconds gives 1.5.
        return duration / 60.0;
    }

    /**
     * The test is strict: exactly 52,428,800 bytes (50 × 1024²) does not count as large. That
     * product fits in an int.
     */
    public boolean isLargeFile() {
        // Considera archivos grandes > 50MB
        return fileSize != null && fileSize > (50 * 1024 * 1024);
    }

    public boolean isSuitableForInstagram() {
        // Images need at most 31,457,280 bytes and a jpg, jpeg or png extension. Videos need at
        // most 104,857,600 bytes, a known duration of no more than 60 seconds, and an mp4
        // extension. The extension comes from filename, not mimeType, and audio or any other type
        // returns false.
        if (isImage()) {
            // Instagram: max 30MB, formatos JPG, PNG
            return fileSize <= (30 * 1024 * 1024) &&
                    (getFileExtension().equals("jpg") || getFileExtension().equals("jpeg") ||
                            getFileExtension().equals("png"));
        } else if (isVideo()) {
            // Instagram: max 100MB, 60 segundos, MP4
            return fileSize <= (100 * 1024 * 1024) &&
                    duration != null && duration <= 60 &&
                    getFileExtension().equals("mp4");
        }
        return false;
    }

    public String getDisplayName() {
        // A non-empty description wins; otherwise the original filename is shown.
        return description != null && !description.isEmpty() ? description : originalFilename;
    }

    // Getters
    public UUID getCompanyId() { return companyId; }
    public UUID getUserId() { return userId; }
    public String getOriginalFilename() { return originalFilename; }
    public String getFilename() { return filename; }
    public String getFilePath() { return filePath; }
    public String getFileUrl() { return fileUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public MediaType getMediaType() { return mediaType; }
    public String getMimeType() { return mimeType; }
    public Long getFileSize() { return fileSize; }
    public Integer getWidth() { return width; }
    public Integer getHeight() { return height; }
    public Integer getDuration() { return duration; }
    public String getAltText() { return altText; }
    public String getDescription() { return description; }
    public String getTags() { return tags; }
    public boolean isProcessed() { return isProcessed; }
    public boolean isPublic() { return isPublic; }
    public String getProcessingStatus() { return processingStatus; }
    public String getProcessingError() { return processingError; }
    public LocalDateTime getUploadedAt() { return uploadedAt; }
    public String getStorageProvider() { return storageProvider; }
    public String getStorageBucket() { return storageBucket; }
    public String getStorageKey() { return storageKey; }
    public String getChecksum() { return checksum; }
    public String getOriginalUrl() { return originalUrl; }

    @Override
    public boolean equals(Object o) {
        // Besides the inherited equality, companyId, filename and checksum must match, so two
        // uploads with no checksum yet can compare equal when they share a company and filename.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final Media media = (Media) o;
        return Objects.equals(companyId, media.companyId) &&
                Objects.equals(filename, media.filename) &&
                Objects.equals(checksum, media.checksum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), companyId, filename, checksum);
    }

    @Override
    public String toString() {
        // Leaves out URLs, storage fields and the processing error.
        return "Media{" +
                "id=" + getId() +
                ", companyId=" + companyId +
                ", originalFilename='" + originalFilename + '\'' +
                ", mediaType=" + mediaType +
                ", fileSize=" + fileSize +
                ", isProcessed=" + isProcessed +
                ", uploadedAt=" + uploadedAt +
                '}';
    }
}
