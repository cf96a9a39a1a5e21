/*
 * Tracks one run of a bot for a company, optionally tied to a single social account. An execution
 * starts PENDING and moves through transitions guarded by ExecutionStatus: start, pause, resume
 * and retry, then complete, fail or cancel. The three ending transitions stamp completedAt and
 * compute totalDuration from startedAt. While the run is in progress, recordAction tallies
 * outcomes and per-type counts, and free-form metadata can be attached at any time. Both maps are
 * copied on reconstruction and in their getters, so outside code cannot mutate the stored maps.
 */
package com.torletor.media.domain.bot.aggregate;

import com.torletor.media.domain.bot.valueobject.BotExecutionId;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.bot.valueobject.ExecutionStatus;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * BotExecution aggregate root representing a single execution instance of a bot.
 * Tracks execution progress, results, and performance metrics.
 */
public class BotExecution extends AggregateRoot<BotExecutionId> {
    
    private CompanyId companyId;
    private BotId botId;
    private SocialAccountId socialAccountId;
    private ExecutionStatus status;
    private LocalDateTime startedAt;
    private LocalDateTime completedAt;
    private int actionsPerformed;
    private int actionsSuccessful;
    private int actionsFailed;
    private String errorMessage;
    private Map<String, Object> executionMetadata;
    private Map<String, Integer> actionCounts;
    private Duration totalDuration;
    
    public BotExecution(CompanyId companyId, BotId botId, SocialAccountId socialAccountId) {
        // A fresh id is generated; startedAt, completedAt and totalDuration stay null until start
        // and an ending transition fill them.
        super(BotExecutionId.generate());
        this.companyId = validateCompanyId(companyId);
        this.botId = validateBotId(botId);
        // With a null account, usedSocialAccount returns false for every argument.
        this.socialAccountId = socialAccountId; // Can be null
        this.status = ExecutionStatus.PENDING;
        this.actionsPerformed = 0;
        this.actionsSuccessful = 0;
        this.actionsFailed = 0;
        this.executionMetadata = new HashMap<>();
        this.actionCounts = new HashMap<>();
    }
    
    /**
     * Constructor for reconstruction from persistence.
     */
    public BotExecution(BotExecutionId id, CompanyId companyId, BotId botId, SocialAccountId socialAccountId,
                       ExecutionStatus status, LocalDateTime startedAt, LocalDateTime completedAt,
                       int actionsPerformed, int actionsSuccessful, int actionsFailed,
                       String errorMessage, Map<String, Object> executionMetadata,
                       Map<String, Integer> actionCounts, Duration totalDuration) {
        super(id);
        this.companyId = companyId;
        this.botId = botId;
        this.socialAccountId = socialAccountId;
        this.status = status;
        this.startedAt = startedAt;
        this.completedAt = completedAt;
        this.actionsPerformed = actionsPerformed;
        this.actionsSuccessful = actionsSuccessful;
        this.actionsFailed = actionsFailed;
        this.errorMessage = errorMessage;
        // The maps are copied so the caller's maps stay separate, and null becomes an empty map.
        this.executionMetadata = executionMetadata != null ? new HashMap<>(executionMetadata) : new HashMap<>();
        this.actionCounts = actionCounts != null ? new HashMap<>(actionCounts) : new HashMap<>();
        this.totalDuration = totalDuration;
    }
    
    /**
     * Start the execution.
     */
    public void start() {
        // Only PENDING passes, so a RETRYING execution cannot come back through here and startedAt
        // keeps the first start time.
        if (this.status != ExecutionStatus.PENDING) {
            throw new BusinessRuleViolationException("Execution can only be started from PENDING status");
        }
        
        this.status = ExecutionStatus.RUNNING;
        this.startedAt = LocalDateTime.now();
    }
    
    /**
     * Complete the execution successfully.
     */
    public void complete() {
        // ExecutionStatus.isActive decides which statuses may complete.
        if (!status.isActive()) {
            throw new BusinessRuleViolationException("Only active executions can be completed");
        }
        
        this.status = ExecutionStatus.COMPLETED;
        this.completedAt = LocalDateTime.now();
        // totalDuration is computed only if start had set startedAt; otherwise it keeps its
        // previous value.
        calculateDuration();
    }
    
    /**
     * Fail the execution with error message.
     */
    public void fail(String errorMessage) {
        // Any non-terminal status, including PENDING, may fail; a failure before start leaves
        // startedAt null, so no duration is computed.
        if (status.isTerminal()) {
            throw new BusinessRuleViolationException("Cannot fail a terminal execution");
        }
        
        this.status = ExecutionStatus.FAILED;
        // The message is stored as given, null included, and retry clears it again.
        this.errorMessage = errorMessage;
        this.completedAt = LocalDateTime.now();
        calculateDuration();
    }
    
    /**
     * Cancel the execution.
     */
    public void cancel() {
        if (!status.canBeCancelled()) {
            throw new BusinessRuleViolationException("Execution cannot be cancelled in current status: " + status);
        }
        
        this.status = ExecutionStatus.CANCELLED;
        this.completedAt = LocalDateTime.now();
        calculateDuration();
    }
    
    /**
     * Pause the execution.
     */
    public void pause() {
        if (!status.canBePaused()) {
            throw new BusinessRuleViolationException("Execution cannot be paused in current status: " + status);
        }
        
        // Only the status changes, and startedAt is kept, so a later duration includes the time
        // spent paused.
        this.status = ExecutionStatus.PAUSED;
    }
    
    /**
     * Resume the execution.
     */
    public void resume() {
        if (!status.canBeResumed()) {
            throw new BusinessRuleViolationException("Execution cannot be resumed in current status: " + status);
        }
        
        this.status = ExecutionStatus.RUNNING;
    }
    
    /**
     * Mark execution for retry.
     */
    public void retry() {
        if (!status.canBeRetried()) {
            throw new BusinessRuleViolationException("Execution cannot be retried in current status: " + status);
        }
        
        // Counters and per-type counts restart from zero for the retried run, but metadata,
        // startedAt and any earlier completedAt and totalDuration are kept.
        this.status = ExecutionStatus.RETRYING;
        this.errorMessage = null;
        this.actionsPerformed = 0;
        this.actionsSuccessful = 0;
        this.actionsFailed = 0;
        this.actionCounts.clear();
    }
    
    /**
     * Record an action performed during execution.
     */
    public void recordAction(String actionType, boolean successful) {
        // ExecutionStatus.isInProgress decides which statuses accept actions; any other status
        // throws before a counter changes.
        if (!status.isInProgress()) {
            throw new BusinessRuleViolationException("Cannot record actions on non-active execution");
        }
        
        actionsPerformed++;
        
        if (successful) {
            actionsSuccessful++;
        } else {
            actionsFailed++;
        }
        
        // merge stores 1 for a new action type and adds 1 otherwise; example: recording "LIKE"
        // twice makes getActionCount("LIKE") return 2.
        actionCounts.merge(actionType, 1, Integer::sum);
    }
    
    /**
     * Add execution metadata.
     */
    public void addMetadata(String key, Object value) {
        // Whitespace-only keys are rejected as well; accepted keys are stored untrimmed, and null
        // values are allowed.
        if (key == null || key.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Metadata key cannot be empty");
        }
        
        this.executionMetadata.put(key, value);
    }
    
    /**
     * Remove execution metadata.
     */
    public void removeMetadata(String key) {
        this.executionMetadata.remove(key);
    }
    
    /**
     * Update execution metadata.
     */
    public void updateMetadata(Map<String, Object> metadata) {
        // The whole map is replaced by a copy instead of merged, so keys missing from the argument
        // are dropped, and null leaves an empty map.
        this.executionMetadata = metadata != null ? new HashMap<>(metadata) : new HashMap<>();
    }
    
    /**
     * Check if execution is in progress.
     */
    public boolean isRunning() {
        return status.isInProgress();
    }
    
    /**
     * Check if execution is completed.
     */
    public boolean isCompleted() {
        return status.isSuccessful();
    }
    
    /**
     * Check if execution failed.
     */
    public boolean isFailed() {
        return status.hasError();
    }
    
    /**
     * Check if execution is terminal.
     */
    public boolean isTerminal() {
        return status.isTerminal();
    }
    
    /**
     * Check if execution belongs to specific company.
     */
    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }
    
    /**
     * Check if execution belongs to specific bot.
     */
    public boolean belongsToBot(BotId botId) {
        return this.botId.equals(botId);
    }
    
    /**
     * Check if execution used specific social account.
     */
    public boolean usedSocialAccount(SocialAccountId socialAccountId) {
        // The null check lets executions without an account answer false instead of throwing.
        return this.socialAccountId != null && this.socialAccountId.equals(socialAccountId);
    }
    
    /**
     * Get success rate percentage.
     */
    public double getSuccessRate() {
        if (actionsPerformed == 0) {
            return 0.0;
        }
        // Example: 4 actions with 3 successful gives 75.0; with none performed the result is 0.0.
        return (double) actionsSuccessful / actionsPerformed * 100.0;
    }
    
    /**
     * Get failure rate percentage.
     */
    public double getFailureRate() {
        if (actionsPerformed == 0) {
            return 0.0;
        }
        return (double) actionsFailed / actionsPerformed * 100.0;
    }
    
    /**
     * Get action count by type.
     */
    public int getActionCount(String actionType) {
        // Action types never recorded report 0.
        return actionCounts.getOrDefault(actionType, 0);
    }
    
    /**
     * Check if metadata exists for key.
     */
    public boolean hasMetadata(String key) {
        return executionMetadata.containsKey(key);
    }
    
    /**
     * Get metadata value by key.
     */
    public Object getMetadata(String key) {
        return executionMetadata.get(key);
    }
    
    /**
     * Get string metadata value.
     */
    public String getStringMetadata(String key, String defaultValue) {
        Object value = executionMetadata.get(key);
        // Returns the default when the key is absent, maps to null or holds a non-String value; no
        // conversion is attempted.
        return value instanceof String ? (String) value : defaultValue;
    }
    
    /**
     * Get integer metadata value.
     */
    public Integer getIntegerMetadata(String key, Integer defaultValue) {
        Object value = executionMetadata.get(key);
        // Only a stored Integer matches; a Long, or a String such as "5", yields the default.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
    
    /**
     * Get execution duration in minutes.
     */
    public long getDurationInMinutes() {
        // The stored duration is preferred, with the timestamps as a fallback and 0 when either is
        // missing; toMinutes truncates, so 119 seconds gives 1.
        if (totalDuration != null) {
            return totalDuration.toMinutes();
        }
        if (startedAt != null && completedAt != null) {
            return Duration.between(startedAt, completedAt).toMinutes();
        }
        return 0;
    }
    
    /**
     * Get execution duration in seconds.
     */
    public long getDurationInSeconds() {
        if (totalDuration != null) {
            return totalDuration.getSeconds();
        }
        if (startedAt != null && completedAt != null) {
            // getSeconds drops the fractional part, so 2.9 seconds reports 2.
            return Duration.between(startedAt, completedAt).getSeconds();
        }
        return 0;
    }
    
    /**
     * Calculate and set total duration.
     */
    private void calculateDuration() {
        if (startedAt != null && completedAt != null) {
            this.totalDuration = Duration.between(startedAt, completedAt);
        }
    }
    
    /**
     * Validate company ID is not null.
     */
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    /**
     * Validate bot ID is not null.
     */
    private BotId validateBotId(BotId botId) {
        if (botId == null) {
            throw new BusinessRuleViolationException("Bot ID is required");
        }
        return botId;
    }
    
    // Getters
    public CompanyId getCompanyId() {
        return companyId;
    }
    
    public BotId getBotId() {
        return botId;
    }
    
    public SocialAccountId getSocialAccountId() {
        return socialAccountId;
    }
    
    public ExecutionStatus getStatus() {
        return status;
    }
    
    public LocalDateTime getStartedAt() {
        return startedAt;
    }
    
    public LocalDateTime getCompletedAt() {
        return completedAt;
    }
    
    public int getActionsPerformed() {
        return actionsPerformed;
    }
    
    public int getActionsSuccessful() {
        return actionsSuccessful;
    }
    
    public int getActionsFailed() {
        return actionsFailed;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    public Map<String, Object> getExecutionMetadata() {
        // The copy is shallow: the map is new, but mutable metadata values are the same objects.
        return new HashMap<>(executionMetadata);
    }
    
    public Map<String, Integer> getActionCounts() {
        return new HashMap<>(actionCounts);
    }
    
    public Duration getTotalDuration() {
        return totalDuration;
    }
}
