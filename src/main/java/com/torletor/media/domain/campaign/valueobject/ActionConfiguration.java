package com.torletor.media.domain.campaign.valueobject;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Value Object representing action configuration for a campaign.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActionConfiguration {
    
    private List<ActionType> allowedActions;
    
    private ActionSequence actionSequence;
    
    /**
     * Boxed, so it may be null. Nothing here checks that it is positive.
     */
    private Integer actionsPerUser;
    
    private List<String> commentTemplates;
    
    private List<String> dmTemplates;
    
    private List<String> customMessages;
    
    /**
     * Checks if comment templates are configured
     */
    public boolean hasCommentTemplates() {
        // An empty list counts the same as null, so callers cannot tell an unset list from one
        // configured but empty. The other two has-methods follow the same rule.
        return commentTemplates != null && !commentTemplates.isEmpty();
    }
    
    /**
     * Checks if DM templates are configured
     */
    public boolean hasDmTemplates() {
        return dmTemplates != null && !dmTemplates.isEmpty();
    }
    
    /**
     * Checks if custom messages are configured
     */
    public boolean hasCustomMessages() {
        return customMessages != null && !customMessages.isEmpty();
    }
    
    /**
     * Action sequence configuration
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ActionSequence {
        /**
         * Nothing here checks that the sequence only uses types listed in allowedActions.
         */
        private List<ActionType> sequence;
        private Integer delayBetweenActions;
        private Boolean randomOrder;
    }
}
