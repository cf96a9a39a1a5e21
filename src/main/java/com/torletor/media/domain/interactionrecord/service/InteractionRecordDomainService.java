package com.torletor.media.domain.interactionrecord.service;

import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.interactionrecord.aggregate.InteractionRecord;
import com.torletor.media.domain.interactionrecord.repository.InteractionRecordRepository;
import com.torletor.media.domain.interactionrecord.valueobject.InteractionType;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Domain service for InteractionRecord aggregate.
 * 
 * Contains business logic related to interaction recording and management
 * that involves multiple entities or external validations.
 */
public class InteractionRecordDomainService {
    
    private final InteractionRecordRepository interactionRecordRepository;
    
    public InteractionRecordDomainService(InteractionRecordRepository interactionRecordRepository) {
        this.interactionRecordRepository = interactionRecordRepository;
    }
    
    /**
     * Creates an interaction record with duplicate checking.
     * 
     * @param companyId the company
     * @param targetAccount the account receiving the interaction
     * @param interactionType the type of interaction
     * @param originAccount the account performing the interaction
     * @param botName the bot name
     * @return the created interaction record
     */
    public InteractionRecord createInteraction(CompanyId companyId, 
                                             String targetAccount,
                                             InteractionType interactionType,
                                             String originAccount,
                                             String botName) {
        
        // Check for potential duplicates in the last 5 minutes
        LocalDateTime fiveMinutesAgo = LocalDateTime.now().minusMinutes(5);
        // Any record in this company with the same target, origin and type in the last five
        // minutes blocks the new one. The window is measured from the local clock at call time.
        List<InteractionRecord> recentSimilar = interactionRecordRepository
            .findDuplicatesByCompanyIdAndDateTime(companyId, fiveMinutesAgo, originAccount, targetAccount, interactionType);
        
        if (!recentSimilar.isEmpty()) {
            throw new BusinessRuleViolationException(
                "Similar interaction already recorded recently. Possible duplicate.");
        }
        
        // The record is built only after the duplicate check found nothing. The caller saves it
        // once, after the rate rules, so those rules do not count the new record itself.
        return new InteractionRecord(companyId, targetAccount, interactionType, originAccount, botName);
    }
    
    /**
     * Associates all interactions recorded under the given bot name with a bot.
     * 
     * @param companyId the company
     * @param botName the bot name
     * @param botId the bot ID to associate
     */
    public void associateInteractionsWithBot(CompanyId companyId, String botName, BotId botId) {
        // Every record under this bot name gets the bot id and is saved one at a time. An empty
        // result makes this a no-op.
        List<InteractionRecord> records = interactionRecordRepository.findByCompanyIdAndBotName(companyId, botName);
        
        for (InteractionRecord record : records) {
            record.associateWithBot(botId);
            interactionRecordRepository.save(record);
        }
    }
    
    /**
     * Calculates interaction statistics for a given period.
     * 
     * @param companyId the company
     * @param startTime start of the period
     * @param endTime end of the period
     * @return interaction statistics
     */
    public InteractionStatistics calculateStatistics(CompanyId companyId, LocalDateTime startTime, LocalDateTime endTime) {
        List<InteractionRecord> records = interactionRecordRepository
            .findByCompanyIdAndDateRange(companyId, startTime, endTime);
        
        long totalInteractions = records.size();
        long successfulInteractions = records.stream().mapToLong(r -> r.isSuccessful() ? 1 : 0).sum();
        // Anything not successful counts as failed, so the two counts always sum to the total. For
        // example, 10 records with 7 successful gives 3 failed.
        long failedInteractions = totalInteractions - successfulInteractions;
        
        // Only four types are counted separately. VIEWED, SENT_MESSAGE, MENTIONED and SAVED
        // records are in the total but in none of these counts, so likes+comments+follows+shares
        // can be below the total.
        long likes = records.stream().mapToLong(r -> r.isOfType(InteractionType.LIKED) ? 1 : 0).sum();
        long comments = records.stream().mapToLong(r -> r.isOfType(InteractionType.COMMENTED) ? 1 : 0).sum();
        long follows = records.stream().mapToLong(r -> r.isOfType(InteractionType.FOLLOWED) ? 1 : 0).sum();
        long shares = records.stream().mapToLong(r -> r.isOfType(InteractionType.SHARED) ? 1 : 0).sum();
        
        return new InteractionStatistics(totalInteractions, successfulInteractions, failedInteractions,
                                       likes, comments, follows, shares);
    }
    
    /**
     * Validates interaction rate limits for the given interaction.
     * 
     * @param interaction the interaction to validate
     */
    public void validateInteractionRules(InteractionRecord interaction) {
        // No more than 100 interactions per hour from the same origin account
        LocalDateTime oneHourAgo = LocalDateTime.now().minusHours(1);
        // The whole company's last hour is loaded and then filtered in memory by origin account.
        // The check rejects once 100 or more such records already exist.
        List<InteractionRecord> recentFromOrigin = interactionRecordRepository
            .findByCompanyIdAndDateRange(interaction.getCompanyId(), oneHourAgo, LocalDateTime.now())
            .stream()
            .filter(r -> r.getOriginAccount().equals(interaction.getOriginAccount()))
            .collect(Collectors.toList());
        
        if (recentFromOrigin.size() >= 100) {
            throw new BusinessRuleViolationException(
                "Too many interactions from origin account " + interaction.getOriginAccount() + 
                " in the last hour. Rate limit exceeded.");
        }
        
        // No more than 10 interactions per day from the same origin to the same target account
        LocalDateTime oneDayAgo = LocalDateTime.now().minusDays(1);
        // This uses a rolling 24-hour window, matched on both origin and target. The check rejects
        // once 10 or more such records already exist.
        List<InteractionRecord> recentToTarget = interactionRecordRepository
            .findByCompanyIdAndDateRange(interaction.getCompanyId(), oneDayAgo, LocalDateTime.now())
            .stream()
            .filter(r -> r.getOriginAccount().equals(interaction.getOriginAccount()) && 
                        r.getTargetAccount().equals(interaction.getTargetAccount()))
            .collect(Collectors.toList());
        
        if (recentToTarget.size() >= 10) {
            throw new BusinessRuleViolationException(
                "Too many interactions with target account " + interaction.getTargetAccount() + 
                " from " + interaction.getOriginAccount() + " in the last 24 hours.");
        }
    }
    
    /**
     * Value object for interaction statistics.
     */
    public record InteractionStatistics(
        long totalInteractions,
        long successfulInteractions,
        long failedInteractions,
        long likes,
        long comments,
        long follows,
        long shares
    ) {
        /**
         * Result is a percentage from 0 to 100, e.g. 7 of 10 gives 70.0. A zero total returns 0.0
         * instead of dividing by zero.
         */
        public double getSuccessRate() {
            return totalInteractions > 0 ? (double) successfulInteractions / totalInteractions * 100 : 0.0;
        }
        
        /**
         * This is the same percentage scale and zero-total rule as the success rate.
         */
        public double getFailureRate() {
            return totalInteractions > 0 ? (double) failedInteractions / totalInteractions * 100 : 0.0;
        }
    }
}
