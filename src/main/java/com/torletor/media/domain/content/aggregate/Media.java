/*
 * Holds the record of one uploaded file for a company: uploader, original and stored names, media
 * type, MIME type, size, storage path, optional thumbnail, free-form metadata, alt text and a
 * public flag. New instances get a generated id and pass through the validate* helpers, which trim
 * text fields and enforce required values and size limits. Reconstituted instances take the stored
 * values as given. Every mutator refreshes updatedAt. The metadata map is copied on the way in and
 * on the way out, so callers never hold the internal map. New media starts private.
 */
package com.torletor.media.domain.content.aggregate;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.MediaId;
import com.torletor.media.domain.content.valueobject.MediaType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

public class Media extends AggregateRoot<MediaId> {
    
    private CompanyId companyId;
    private UserId uploadedBy;
    private String originalFileName;
    private String storedFileName;
    private MediaType mediaType;
    private String mimeType;
    private long fileSizeBytes;
    private String filePath;
    private String thumbnailPath;
    /**
     * Keys added through addMetadata must be non-blank. Maps passed to updateMetadata or to the
     * reconstitution constructor are copied without any key check.
     */
    private Map<String, Object> metadata;
    private String altText;
    private boolean isPublic;
    private LocalDateTime uploadedAt;
    private LocalDateTime updatedAt;
    
    // Constructor for new media creation
    public Media(CompanyId companyId, UserId uploadedBy, String originalFileName, 
                 String storedFileName, MediaType mediaType, String mimeType, 
                 long fileSizeBytes, String filePath) {
        super(MediaId.generate());
        this.companyId = validateCompanyId(companyId);
        this.uploadedBy = validateUploadedBy(uploadedBy);
        // Both names share one validator: required, at most 255 characters counted before
        // trimming, and stored trimmed.
        this.originalFileName = validateFileName(originalFileName);
        this.storedFileName = validateFileName(storedFileName);
        this.mediaType = validateMediaType(mediaType);
        this.mimeType = validateMimeType(mimeType);
        this.fileSizeBytes = validateFileSize(fileSizeBytes);
        this.filePath = validateFilePath(filePath);
        // thumbnailPath and altText stay null here, so hasThumbnail is false until
        // setThumbnailPath supplies a non-blank value.
        this.metadata = new HashMap<>();
        this.isPublic = false;
        this.uploadedAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    // Constructor for reconstitution from persistence
    public Media(MediaId id, CompanyId companyId, UserId uploadedBy, String originalFileName,
                 String storedFileName, MediaType mediaType, String mimeType, long fileSizeBytes,
                 String filePath, String thumbnailPath, Map<String, Object> metadata,
                 String altText, boolean isPublic, LocalDateTime uploadedAt, LocalDateTime updatedAt) {
        super(id);
        this.companyId = companyId;
        this.uploadedBy = uploadedBy;
        this.originalFileName = originalFileName;
        this.storedFileName = storedFileName;
        this.mediaType = mediaType;
        this.mimeType = mimeType;
        this.fileSizeBytes = fileSizeBytes;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
        // A null map becomes an empty one, so later metadata calls never meet null. The HashMap
        // copy is shallow: mutable values inside are still shared with the caller.
        this.metadata = metadata != null ? new HashMap<>(metadata) : new HashMap<>();
        this.altText = altText;
        this.isPublic = isPublic;
        this.uploadedAt = uploadedAt;
        this.updatedAt = updatedAt;
    }
    
    // Media management methods
    public void updateMetadata(Map<String, Object> metadata) {
        // Replaces the whole map rather than merging into it; passing null clears all metadata.
        this.metadata = metadata != null ? new HashMap<>(metadata) : new HashMap<>();
        this.updatedAt = LocalDateTime.now();
    }
    
    public void addMetadata(String key, Object value) {
        if (key == null || key.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Metadata key cannot be empty");
        }
        // Null values are stored as given, and an existing key is overwritten.
        this.metadata.put(key, value);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void removeMetadata(String key) {
        // Removing a key that is absent changes nothing but still refreshes updatedAt.
        this.metadata.remove(key);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void updateAltText(String altText) {
        // Null is allowed and clears the alt text; a 256-character string throws.
        if (altText != null && altText.length() > 255) {
            throw new BusinessRuleViolationException("Alt text must not exceed 255 characters");
        }
        this.altText = altText;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void setThumbnailPath(String thumbnailPath) {
        // No validation here: a null or blank path simply makes hasThumbnail return false.
        this.thumbnailPath = thumbnailPath;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void makePublic() {
        this.isPublic = true;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void makePrivate() {
        this.isPublic = false;
        this.updatedAt = LocalDateTime.now();
    }
    
    // Business logic methods
    public boolean isImage() {
        return mediaType.isImage();
    }
    
    public boolean isVideo() {
        return mediaType.isVideo();
    }
    
    public boolean isAudio() {
        return mediaType.isAudio();
    }
    
    public boolean hasThumbnail() {
        // A path made only of whitespace counts as no thumbnail.
        return thumbnailPath != null && !thumbnailPath.trim().isEmpty();
    }
    
    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }
    
    public boolean wasUploadedBy(UserId userId) {
        return this.uploadedBy.equals(userId);
    }
    
    public String getFileExtension() {
        // Takes the text after the last dot and lower-cases it: "Photo.JPG" gives "jpg",
        // "archive.tar.gz" gives "gz", and "notes." gives "". A name with no dot also gives "".
        if (originalFileName.contains(".")) {
            return originalFileName.substring(originalFileName.lastIndexOf(".") + 1).toLowerCase();
        }
        return "";
    }
    
    public double getFileSizeMB() {
        // Uses binary megabytes, for example 1,572,864 bytes / 1,048,576 = 1.5.
        return fileSizeBytes / (1024.0 * 1024.0);
    }
    
    // Validation methods
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    private UserId validateUploadedBy(UserId uploadedBy) {
        if (uploadedBy == null) {
            throw new BusinessRuleViolationException("Uploaded by user ID is required");
        }
        return uploadedBy;
    }
    
    private String validateFileName(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            throw new BusinessRuleViolationException("File name is required");
        }
        if (fileName.length() > 255) {
            throw new BusinessRuleViolationException("File name must not exceed 255 characters");
        }
        return fileName.trim();
    }
    
    private MediaType validateMediaType(MediaType mediaType) {
        if (mediaType == null) {
            throw new BusinessRuleViolationException("Media type is required");
        }
        return mediaType;
    }
    
    private String validateMimeType(String mimeType) {
        if (mimeType == null || mimeType.trim().isEmpty()) {
            throw new BusinessRuleViolationException("MIME type is required");
        }
        // Only presence is checked; the value is not compared with mediaType.
        return mimeType.trim();
    }
    
    private long validateFileSize(long fileSizeBytes) {
        // Zero-byte and negative sizes are rejected. The upper bound 100 * 1024 * 1024 is computed
        // in int as 104,857,600, which fits without overflow, so a file of exactly that size
        // passes and one byte more throws.
        if (fileSizeBytes <= 0) {
            throw new BusinessRuleViolationException("File size must be positive");
        }
        // Maximum file size: 100MB
        if (fileSizeBytes > 100 * 1024 * 1024) {
            throw new BusinessRuleViolationException("File size exceeds maximum limit of 100MB");
        }
        return fileSizeBytes;
    }
    
    private String validateFilePath(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) {
            throw new BusinessRuleViolationException("File path is required");
        }
        return filePath.trim();
    }
    
    // Getters
    public CompanyId getCompanyId() { return companyId; }
    public UserId getUploadedBy() { return uploadedBy; }
    public String getOriginalFileName() { return originalFileName; }
    public String getStoredFileName() { return storedFileName; }
    public MediaType getMediaType() { return mediaType; }
    public String getMimeType() { return mimeType; }
    public long getFileSizeBytes() { return fileSizeBytes; }
    public String getFilePath() { return filePath; }
    public String getThumbnailPath() { return thumbnailPath; }
    /**
     * Returns a shallow copy, so adding or removing keys on the result does not affect this media.
     */
    public Map<String, Object> getMetadata() { return new HashMap<>(metadata); }
    public String getAltText() { return altText; }
    public boolean isPublic() { return isPublic; }
    public LocalDateTime getUploadedAt() { return uploadedAt; }
    public LocalDateTime getUpdatedAt() { return updatedAt; }
}
