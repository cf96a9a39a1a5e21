package com.torletor.media.domain.bot.repository;

import com.torletor.media.domain.bot.aggregate.BotExecution;
import com.torletor.media.domain.bot.valueobject.BotExecutionId;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.bot.valueobject.ExecutionStatus;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * BotExecution Repository interface.
 * 
 * Defines the contract for BotExecution data access operations.
 */
public interface BotExecutionRepository {
    
    /**
     * Saves a bot execution.
     */
    BotExecution save(BotExecution execution);
    
    /**
     * Finds a bot execution by its ID.
     */
    Optional<BotExecution> findById(BotExecutionId id);
    
    /**
     * Finds all executions for a company.
     */
    List<BotExecution> findByCompanyId(CompanyId companyId);
    
    /**
     * Finds all executions for a bot.
     */
    List<BotExecution> findByBotId(BotId botId);
    
    /**
     * Finds executions by company and status.
     */
    List<BotExecution> findByCompanyIdAndStatus(CompanyId companyId, ExecutionStatus status);
    
    /**
     * Finds executions by bot and status.
     */
    List<BotExecution> findByBotIdAndStatus(BotId botId, ExecutionStatus status);
    
    /**
     * Finds executions by company and social account.
     */
    List<BotExecution> findByCompanyIdAndSocialAccountId(CompanyId companyId, SocialAccountId socialAccountId);
    
    /**
     * Finds all running executions across all companies.
     */
    List<BotExecution> findRunningExecutions();
    
    /**
     * Finds running executions for a specific company.
     */
    List<BotExecution> findRunningExecutionsByCompanyId(CompanyId companyId);
    
    /**
     * Finds executions started within a date range for a company.
     */
    List<BotExecution> findByCompanyIdAndStartedBetween(CompanyId companyId, 
                                                       LocalDateTime startDate, 
                                                       LocalDateTime endDate);
    
    /**
     * Finds executions started within a date range for a bot.
     */
    List<BotExecution> findByBotIdAndStartedBetween(BotId botId, 
                                                   LocalDateTime startDate, 
                                                   LocalDateTime endDate);
    
    /**
     * Finds recent executions for a bot (last N executions).
     */
    List<BotExecution> findRecentExecutionsByBotId(BotId botId, int limit);
    
    /**
     * Finds failed executions for a company.
     */
    List<BotExecution> findFailedExecutionsByCompanyId(CompanyId companyId);
    
    /**
     * Finds successful executions for a bot.
     */
    List<BotExecution> findSuccessfulExecutionsByBotId(BotId botId);
    
    /**
     * Finds executions ordered by start time (newest first) for a company.
     */
    List<BotExecution> findByCompanyIdOrderByStartedAtDesc(CompanyId companyId);
    
    /**
     * Finds the latest execution for a bot.
     */
    Optional<BotExecution> findLatestByBotId(BotId botId);
    
    /**
     * Finds the latest successful execution for a bot.
     */
    Optional<BotExecution> findLatestSuccessfulByBotId(BotId botId);
    
    /**
     * Deletes a bot execution.
     */
    void delete(BotExecution execution);
    
    /**
     * Deletes a bot execution by ID.
     */
    void deleteById(BotExecutionId id);
    
    /**
     * Deletes executions older than the specified date.
     */
    void deleteOlderThan(LocalDateTime cutoffDate);
    
    /**
     * Counts executions for a company.
     */
    long countByCompanyId(CompanyId companyId);
    
    /**
     * Counts executions for a bot.
     */
    long countByBotId(BotId botId);
    
    /**
     * Counts executions by company and status.
     */
    long countByCompanyIdAndStatus(CompanyId companyId, ExecutionStatus status);
    
    /**
     * Counts successful executions for a bot.
     */
    long countSuccessfulByBotId(BotId botId);
    
    /**
     * Counts failed executions for a bot.
     */
    long countFailedByBotId(BotId botId);
    
    /**
     * Counts executions started today for a company.
     */
    long countByCompanyIdAndStartedToday(CompanyId companyId);
    
    /**
     * Gets average execution time for a bot.
     */
    double getAverageExecutionTimeByBotId(BotId botId);
    
    /**
     * Gets total actions performed by a bot across all executions.
     */
    int getTotalActionsPerformedByBotId(BotId botId);
}
