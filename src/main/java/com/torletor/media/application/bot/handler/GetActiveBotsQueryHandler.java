/*
 * Returns one zero-based page of a company's active bots as response objects, inside a read-only
 * Spring transaction. The repository supplies the full list of active bots, and the page is cut
 * from it in memory before each bot is converted.
 */
package com.torletor.media.application.bot.handler;

import com.torletor.media.application.bot.dto.BotResponseDto;
import com.torletor.media.application.bot.query.GetActiveBotsQuery;
import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.repository.BotRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gets active bots for a company
 */
@Service
@Transactional(readOnly = true)
public class GetActiveBotsQueryHandler {
    
    private final BotRepository botRepository;
    
    public GetActiveBotsQueryHandler(BotRepository botRepository) {
        this.botRepository = botRepository;
    }
    
    /**
     * Get active bots
     */
    public List<BotResponseDto> handle(GetActiveBotsQuery query) {
        // Without a company identifier the repository is never queried and the result is an empty
        // list.
        if (query.companyId() != null) {
            List<Bot> activeBots = botRepository.findActiveByCompanyId(query.companyId());
            
            // Apply pagination
            int start = query.page() * query.size();
            // start is page times size. For example, page 2 with size 10 and 25 active bots gives
            // start 20 and end min(30, 25) = 25, so bots 20 through 24 are returned.
            int end = Math.min(start + query.size(), activeBots.size());
            
            // A start at or past the end, such as page 3 of size 10 with 25 bots, returns an empty
            // list before subList runs. A negative page or size can still reach subList with a bad
            // bound and make it throw IndexOutOfBoundsException.
            if (start >= activeBots.size()) {
                return List.of();
            }
            
            // subList is only a view over the repository's list, and the stream below copies the
            // selected bots into a new list of DTOs.
            List<Bot> paginatedBots = activeBots.subList(start, end);
            
            return paginatedBots.stream()
                    .map(this::mapToDto)
                    .toList();
        }
        
        return List.of();
    }
    
    /**
     * Converts one bot into the response object. The configuration is replaced by a hasConfig
     * marker, or an empty map when it is null, and target identifiers become string sets with no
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
