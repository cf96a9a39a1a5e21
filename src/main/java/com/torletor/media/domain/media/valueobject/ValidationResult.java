package com.torletor.media.domain.media.valueobject;

import com.torletor.media.domain.shared.BaseValueObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Value object representing the result of media validation.
 * 
 * This immutable value object encapsulates the outcome of a media validation
 * request, including any errors, warnings and suggestions.
 */
@Value
@NonFinal
@Builder
public class ValidationResult extends BaseValueObject {
    
    /**
     * Validation errors
     */
    @Builder.Default
    List<String> errors = new ArrayList<>();
    
    /**
     * Validation warnings
     */
    @Builder.Default
    List<String> warnings = new ArrayList<>();
    
    /**
     * Suggestions for improving the media
     */
    @Builder.Default
    List<String> suggestions = new ArrayList<>();
    
    /**
     * Overall validation score
     */
    Double validationScore;
    
    /**
     * Determines if the media is valid (no errors).
     * 
     * @return true if valid, false otherwise
     */
    public boolean isValid() {
        // Validity depends on errors alone; warnings, suggestions and the score are ignored. The
        // builder default applies only when errors is not set, so an explicit null list makes this
        // throw.
        return errors.isEmpty();
    }
    
    /**
     * Determines if there are any warnings.
     * 
     * @return true if there are warnings, false otherwise
     */
    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }
    
    /**
     * Determines if there are any suggestions.
     * 
     * @return true if there are suggestions, false otherwise
     */
    public boolean hasSuggestions() {
        return !suggestions.isEmpty();
    }
    
    /**
     * Gets the number of errors.
     * 
     * @return error count
     */
    public int getErrorCount() {
        return errors.size();
    }
    
    /**
     * Gets the number of warnings.
     * 
     * @return warning count
     */
    public int getWarningCount() {
        return warnings.size();
    }
    
    /**
     * Gets the number of suggestions.
     * 
     * @return suggestion count
     */
    public int getSuggestionCount() {
        return suggestions.size();
    }
    
    /**
     * Creates a valid validation result with no issues.
     * 
     * @return valid validation result
     */
    public static ValidationResult valid() {
        // The result has empty lists and a null score, so callers cannot assume a score is
        // present.
        return ValidationResult.builder()
                .build();
    }
    
    /**
     * Creates an invalid validation result with a single error.
     * 
     * @param error the error message
     * @return invalid validation result
     */
    public static ValidationResult invalid(String error) {
        // The result holds exactly one error and leaves the score null.
        List<String> errorList = new ArrayList<>();
        errorList.add(error);
        return ValidationResult.builder()
                .errors(errorList)
                .build();
    }
    
    /**
     * Creates a validation result with a warning.
     * 
     * @param warning the warning message
     * @return validation result with warning
     */
    public static ValidationResult withWarning(String warning) {
        // Errors keep their empty default, so this result is still valid while reporting a
        // warning.
        List<String> warningList = new ArrayList<>();
        warningList.add(warning);
        return ValidationResult.builder()
                .warnings(warningList)
                .build();
    }
    
    @Override
    public String toString() {
        // Fields are listed by hand, so a new field must be added here to show up.
        return "ValidationResult{errors=" + errors + ", warnings=" + warnings + ", suggestions=" + suggestions
                + ", validationScore=" + validationScore + "}";
    }
}
