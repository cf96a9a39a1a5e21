/*
 * Describes each kind of uploadable media by its stored string, the file extensions it accepts and
 * its byte size limit, and resolves a type from either a stored string or a file extension.
 * Validation works through supportsFormat and isWithinSizeLimit on one constant, while the is* and
 * hasMaxDuration checks group the constants into families.
 */
package com.torletor.media.domain.content.valueobject;

/**
 * Media type enumeration
 */
public enum MediaType {
    /**
     * Limits are int products widened to long, so IMAGE allows 10 * 1024 * 1024 = 10,485,760
     * bytes. The gif extension is listed under both IMAGE and GIF.
     */
    IMAGE("IMAGEM", new String[]{"jpg", "jpeg", "png", "gif", "webp"}, 10 * 1024 * 1024), // 10MB
    VIDEO("VIDEO", new String[]{"mp4", "mov", "avi", "wmv", "flv", "webm"}, 100 * 1024 * 1024), // 100MB
    AUDIO("AUDIO", new String[]{"mp3", "wav", "aac", "ogg", "m4a"}, 50 * 1024 * 1024), // 50MB
    DOCUMENT("DOCUMENTO", new String[]{"pdf", "doc", "docx", "txt"}, 25 * 1024 * 1024), // 25MB
    GIF("GIF", new String[]{"gif"}, 15 * 1024 * 1024); // 15MB

    private final String dbValue;
    private final String[] supportedFormats;
    private final long maxSizeBytes;

    MediaType(String dbValue, String[] supportedFormats, long maxSizeBytes) {
        this.dbValue = dbValue;
        this.supportedFormats = supportedFormats;
        this.maxSizeBytes = maxSizeBytes;
    }

    public String getDbValue() {
        return dbValue;
    }

    /**
     * Returns a copy so callers cannot change the array that every caller of this constant shares.
     */
    public String[] getSupportedFormats() {
        return supportedFormats.clone();
    }

    public long getMaxSizeBytes() {
        return maxSizeBytes;
    }

    /**
     * Lower-cases the input before an exact match, so "JPG" passes for IMAGE; null returns false.
     */
    public boolean supportsFormat(String format) {
        if (format == null) {
            return false;
        }
        String lowerFormat = format.toLowerCase();
        for (String supportedFormat : supportedFormats) {
            if (supportedFormat.equals(lowerFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The limit is inclusive: for IMAGE, exactly 10,485,760 bytes passes and 10,485,761 fails.
     */
    public boolean isWithinSizeLimit(long sizeBytes) {
        return sizeBytes <= maxSizeBytes;
    }

    public boolean isImage() {
        return this == IMAGE || this == GIF;
    }

    public boolean isVideo() {
        return this == VIDEO;
    }

    public boolean isAudio() {
        return this == AUDIO;
    }

    public boolean isDocument() {
        return this == DOCUMENT;
    }

    public boolean hasMaxDuration() {
        return this == VIDEO || this == AUDIO;
    }

    public static MediaType fromDbValue(String dbValue) {
        for (MediaType type : values()) {
            if (type.dbValue.equals(dbValue)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown media type: " + dbValue);
    }

    /**
     * Constants are tried in declaration order and the first match wins, so "gif" resolves to
     * IMAGE, which is declared before GIF. Null or unknown extensions throw
     * IllegalArgumentException.
     */
    public static MediaType fromFormat(String format) {
        if (format == null) {
            throw new IllegalArgumentException("Format cannot be null");
        }
        
        String lowerFormat = format.toLowerCase();
        for (MediaType type : values()) {
            if (type.supportsFormat(lowerFormat)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported format: " + format);
    }
}
