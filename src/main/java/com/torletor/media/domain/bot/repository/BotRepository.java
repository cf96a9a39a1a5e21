package com.torletor.media.domain.bot.repository;

import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.bot.valueobject.BotStatus;
import com.torletor.media.domain.bot.valueobject.BotType;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Bot Repository interface.
 * 
 * Defines the contract for Bot data access operations.
 */
public interface BotRepository {
    
    /**
     * Saves a bot.
     */
    Bot save(Bot bot);
    
    /**
     * Finds a bot by its ID.
     */
    Optional<Bot> findById(BotId id);
    
    /**
     * Finds all bots for a company.
     */
    List<Bot> findByCompanyId(CompanyId companyId);
    
    /**
     * Finds bots by company and status.
     */
    List<Bot> findByCompanyIdAndStatus(CompanyId companyId, BotStatus status);
    
    /**
     * Finds bots by company and type.
     */
    List<Bot> findByCompanyIdAndBotType(CompanyId companyId, BotType botType);
    
    /**
     * Finds bots by company and creator.
     */
    List<Bot> findByCompanyIdAndCreatedBy(CompanyId companyId, UserId createdBy);
    
    /**
     * Finds active bots for a company.
     */
    List<Bot> findActiveByCompanyId(CompanyId companyId);
    
    /**
     * Finds running bots across all companies.
     */
    List<Bot> findRunningBots();
    
    /**
     * Finds bots scheduled for execution.
     */
    List<Bot> findBotsScheduledForExecution();
    
    /**
     * Finds bots that target a specific social account.
     */
    List<Bot> findBotsByTargetSocialAccount(SocialAccountId socialAccountId);
    
    /**
     * Finds bots by company with next execution before a certain time.
     */
    List<Bot> findByCompanyIdAndNextExecutionBefore(CompanyId companyId, LocalDateTime cutoffTime);
    
    /**
     * Finds bots by company with last execution after a certain time.
     */
    List<Bot> findByCompanyIdAndLastExecutionAfter(CompanyId companyId, LocalDateTime afterTime);
    
    /**
     * Checks if a bot with name exists for a company.
     */
    boolean existsByNameAndCompanyId(String name, CompanyId companyId);
    
    /**
     * Checks if a bot with name exists for a company (excluding specific bot ID).
     */
    boolean existsByNameAndCompanyIdAndIdNot(String name, CompanyId companyId, BotId excludeId);
    
    /**
     * Deletes a bot.
     */
    void delete(Bot bot);
    
    /**
     * Deletes a bot by ID.
     */
    void deleteById(BotId id);
    
    /**
     * Counts bots for a company.
     */
    long countByCompanyId(CompanyId companyId);
    
    /**
     * Counts bots by company and status.
     */
    long countByCompanyIdAndStatus(CompanyId companyId, BotStatus status);
    
    /**
     * Counts active bots for a company.
     */
    long countActiveByCompanyId(CompanyId companyId);
    
    /**
     * Counts running bots for a company.
     */
    long countRunningByCompanyId(CompanyId companyId);
}
