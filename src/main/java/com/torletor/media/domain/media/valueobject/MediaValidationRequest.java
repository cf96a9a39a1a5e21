package com.torletor.media.domain.media.valueobject;

import com.torletor.media.domain.shared.BaseValueObject;

import lombok.Builder;
import lombok.Value;

/**
 * Value object representing a request for media validation.
 * 
 * This immutable value object encapsulates the metadata and attributes
 * of a media file that needs to be validated.
 */
@Value
@Builder
public class MediaValidationRequest extends BaseValueObject {
    
    /**
     * File size in bytes
     */
    Long fileSize;
    
    /**
     * Width in pixels (images/videos)
     */
    Integer width;
    
    /**
     * Height in pixels (images/videos)
     */
    Integer height;
    
    /**
     * Duration in seconds (audio/video)
     */
    Integer durationSeconds;
    
    /**
     * Media format
     */
    MediaFormat format;
    
    /**
     * Media type
     */
    MediaType mediaType;
    
    /**
     * Quality score, if available
     */
    Double qualityScore;
    
    /**
     * Original filename
     */
    String filename;
    
    /**
     * MIME type
     */
    String mimeType;
    
    /**
     * Calculates the total number of pixels.
     * 
     * @return total pixels, or null if dimensions are not valid
     */
    public Long getTotalPixels() {
        if (!hasValidDimensions()) {
            return null;
        }
        // The cast happens before multiplying so large sizes do not overflow int. For example,
        // 50000 x 50000 is 2,500,000,000, which is above Integer.MAX_VALUE.
        return (long) width * height;
    }
    
    /**
     * Calculates the aspect ratio.
     * 
     * @return aspect ratio, or null if dimensions are not valid
     */
    public AspectRatio getAspectRatio() {
        if (!hasValidDimensions()) {
            return null;
        }
        // The guard means the ratio is only ever calculated from positive width and height.
        return AspectRatio.calculate(width, height);
    }
    
    /**
     * Determines if this is a video file.
     * 
     * @return true if video, false otherwise
     */
    public boolean isVideo() {
        // A null media type makes both isVideo and isImage false.
        return mediaType == MediaType.VIDEO;
    }
    
    /**
     * Determines if this is an image file.
     * 
     * @return true if image, false otherwise
     */
    public boolean isImage() {
        return mediaType == MediaType.IMAGE;
    }
    
    /**
     * Determines if the media has valid dimensions.
     * 
     * @return true if dimensions are valid, false otherwise
     */
    public boolean hasValidDimensions() {
        // The null checks come first so unboxing width or height never throws.
        return width != null && height != null && width > 0 && height > 0;
    }
}
