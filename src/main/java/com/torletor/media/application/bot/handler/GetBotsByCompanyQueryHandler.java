/*
 * Loads every bot of a company, narrows the list in memory by optional type and status, then cuts
 * out a zero-based page and converts it to response objects. Filtering runs before paging, so page
 * positions count only the bots that passed the filters. The work runs in a read-only Spring
 * transaction.
 */
package com.torletor.media.application.bot.handler;

import com.torletor.media.application.bot.dto.BotResponseDto;
import com.torletor.media.application.bot.query.GetBotsByCompanyQuery;
import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.repository.BotRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gets bots by company
 */
@Service
@Transactional(readOnly = true)
public class GetBotsByCompanyQueryHandler {
    
    private final BotRepository botRepository;
    
    public GetBotsByCompanyQueryHandler(BotRepository botRepository) {
        this.botRepository = botRepository;
    }
    
    /**
     * Get bots by company
     */
    public List<BotResponseDto> handle(GetBotsByCompanyQuery query) {
        // The whole company list is loaded at once, and both filters below run over it in memory,
        // not in the repository.
        List<Bot> bots = botRepository.findByCompanyId(query.companyId());
        
        // Apply filters
        if (query.botType() != null) {
            // A null botType means no type filter. Otherwise only bots whose type equals the
            // query's value are kept, and toList builds a new list so the repository's list is
            // left as it was.
            bots = bots.stream()
                    .filter(bot -> bot.getBotType().equals(query.botType()))
                    .toList();
        }
        
        // Runs after the type filter, so a bot must match both values when both are given. A null
        // status keeps every status.
        if (query.status() != null) {
            bots = bots.stream()
                    .filter(bot -> bot.getStatus().equals(query.status()))
                    .toList();
        }
        
        // Apply pagination
        int start = query.page() * query.size();
        // For example, if 12 bots pass the filters, page 1 with size 5 gives start 5 and end
        // min(10, 12) = 10, which returns bots 5 to 9. Page 2 gives start 10 and end 12, which
        // returns two bots.
        int end = Math.min(start + query.size(), bots.size());
        
        // A page that starts at or beyond the filtered count returns an empty list instead of
        // calling subList with an out-of-range start.
        if (start >= bots.size()) {
            return List.of();
        }
        
        List<Bot> paginatedBots = bots.subList(start, end);
        
        return paginatedBots.stream()
                .map(this::mapToDto)
                .toList();
    }
    
    /**
     * Builds the response for one bot. The configuration appears only as a hasConfig flag, or an
     * empty map when it is null, and target identifiers are collected into string sets with no
     * fixed order.
     */
    private BotResponseDto mapToDto(Bot bot) {
        return BotResponseDto.builder()
                .id(bot.getId().value().toString())
                .companyId(bot.getCompanyId().value().toString())
                .createdBy(bot.getCreatedBy().value().toString())
                .name(bot.getName())
                .description(bot.getDescription())
                .botType(bot.getBotType().name())
                .status(bot.getStatus().name())
                .configuration(bot.getConfiguration() != null ? Map.of("hasConfig", true) : Collections.emptyMap())
                .targetSocialAccountIds(bot.getTargetSocialAccounts().stream()
                        .map(id -> id.value().toString())
                        .collect(Collectors.toSet()))
                .targetUserListIds(bot.getTargetUserLists().stream()
                        .map(id -> id.value().toString())
                        .collect(Collectors.toSet()))
                .lastExecutionAt(bot.getLastExecutionAt())
                .nextExecutionAt(bot.getNextExecutionAt())
                .totalExecutions(bot.getTotalExecutions())
                .successfulExecutions(bot.getSuccessfulExecutions())
                .failedExecutions(bot.getFailedExecutions())
                .successRate(bot.getSuccessRate())
                .failureRate(bot.getFailureRate())
                .createdAt(bot.getCreatedAt())
                .updatedAt(bot.getUpdatedAt())
                .build();
    }
}
