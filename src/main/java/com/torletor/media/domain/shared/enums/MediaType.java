/*
 * Classifies uploaded media into four categories, each with accepted MIME types, file extensions
 * and an inclusive byte-size cap. Instance methods test whether a MIME type or extension belongs
 * to a category, ignoring case. The static lookups scan the constants in declaration order and
 * return the first match, or null if none matches. isCompatibleWith maps each category to the
 * PostType kinds it may be attached to, and getCompressionRecommendations returns fixed advice
 * text.
 */
package com.torletor.media.domain.shared.enums;

public enum MediaType {
    IMAGE("Image", "Image files (photos, graphics)", 
          new String[]{"image/jpeg", "image/png", "image/gif", "image/webp"},
          new String[]{".jpg", ".jpeg", ".png", ".gif", ".webp"},
          50 * 1024 * 1024), // 50MB max
    
    /**
     * 500 * 1024 * 1024 is computed in int as 524,288,000, which is below Integer.MAX_VALUE, and
     * is then widened to the long parameter.
     */
    VIDEO("Video", "Video files", 
          new String[]{"video/mp4", "video/avi", "video/mov", "video/wmv", "video/webm"},
          new String[]{".mp4", ".avi", ".mov", ".wmv", ".webm"},
          500 * 1024 * 1024), // 500MB max
    
    AUDIO("Audio", "Audio files", 
          new String[]{"audio/mp3", "audio/mpeg", "audio/wav", "audio/aac", "audio/ogg"},
          new String[]{".mp3", ".wav", ".aac", ".ogg"},
          100 * 1024 * 1024), // 100MB max
    
    DOCUMENT("Document", "Document files", 
             new String[]{"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
             new String[]{".pdf", ".doc", ".docx"},
             25 * 1024 * 1024); // 25MB max

    private final String displayName;
    private final String description;
    private final String[] mimeTypes;
    private final String[] fileExtensions;
    private final long maxSizeBytes;

    MediaType(String displayName, String description, String[] mimeTypes, 
              String[] fileExtensions, long maxSizeBytes) {
        this.displayName = displayName;
        this.description = description;
        this.mimeTypes = mimeTypes;
        this.fileExtensions = fileExtensions;
        this.maxSizeBytes = maxSizeBytes;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a copy, so callers cannot change the array shared by every use of the constant.
     */
    public String[] getMimeTypes() {
        return mimeTypes.clone();
    }

    public String[] getFileExtensions() {
        return fileExtensions.clone();
    }

    public long getMaxSizeBytes() {
        return maxSizeBytes;
    }

    public String getMaxSizeFormatted() {
        // Integer division truncates to whole megabytes. Every cap is an exact multiple, so
        // DOCUMENT gives 52,428,800 / 1,048,576 = "25 MB".
        long mb = maxSizeBytes / (1024 * 1024);
        return mb + " MB";
    }

    /**
     * Checks if this MediaType supports the given MIME type.
     */
    public boolean supportsMimeType(String mimeType) {
        // The match is exact apart from case, so a value with surrounding spaces or a parameter
        // such as "; charset=..." does not match.
        if (mimeType == null) return false;
        for (String supportedType : mimeTypes) {
            if (supportedType.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if this MediaType supports the given file extension.
     */
    public boolean supportsExtension(String extension) {
        if (extension == null) return false;
        // A leading dot is added, so both "mp4" and ".MP4" match ".mp4". An empty string becomes
        // "." and matches nothing.
        String normalizedExt = extension.startsWith(".") ? extension : "." + extension;
        for (String supportedExt : fileExtensions) {
            if (supportedExt.equalsIgnoreCase(normalizedExt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if file size is within limits.
     */
    public boolean isValidSize(long sizeBytes) {
        // Zero and negative sizes are rejected, and the upper bound is inclusive: IMAGE accepts
        // exactly 52,428,800 bytes.
        return sizeBytes > 0 && sizeBytes <= maxSizeBytes;
    }

    /**
     * Gets MediaType from MIME type.
     */
    public static MediaType fromMimeType(String mimeType) {
        if (mimeType == null) return null;
        
        // The first match in declaration order wins. No MIME type or extension is currently listed
        // under two constants, so the order does not change the result today.
        for (MediaType type : values()) {
            if (type.supportsMimeType(mimeType)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Gets MediaType from file extension.
     */
    public static MediaType fromExtension(String extension) {
        if (extension == null) return null;
        
        for (MediaType type : values()) {
            if (type.supportsExtension(extension)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Checks if this MediaType is compatible with the given PostType.
     */
    public boolean isCompatibleWith(PostType postType) {
        // A null postType throws NullPointerException only in the nested switches; DOCUMENT
        // returns false before any nested switch runs. The nested switches have no default branch,
        // so a new PostType constant must be placed in each one before this compiles.
        return switch (this) {
            case IMAGE -> switch (postType) {
                case IMAGE, CAROUSEL, STORY -> true;
                case TEXT, VIDEO, REEL, LIVE -> false;
            };
            case VIDEO -> switch (postType) {
                case VIDEO, REEL, STORY, CAROUSEL -> true;
                case IMAGE, TEXT, LIVE -> false;
            };
            case AUDIO -> switch (postType) {
                case STORY -> true; // Stories can have audio
                case IMAGE, VIDEO, TEXT, REEL, CAROUSEL, LIVE -> false;
            };
            // Documents are incompatible with every post type.
            case DOCUMENT -> false;
        };
    }

    /**
     * Gets recommended compression settings for this media type.
     */
    public String getCompressionRecommendations() {
        return switch (this) {
            case IMAGE -> "JPEG: 85% quality, PNG: lossless compression";
            case VIDEO -> "H.264 codec, max 30fps, 1080p resolution";
            case AUDIO -> "MP3: 192kbps, AAC: 128kbps";
            case DOCUMENT -> "PDF: compress images, remove metadata";
        };
    }
}
