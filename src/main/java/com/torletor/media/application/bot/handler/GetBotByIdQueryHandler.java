/*
 * Fetches one bot by identifier in a read-only Spring transaction and converts it to a response
 * object. There is no state change and no save. An unknown identifier ends the call with a
 * RuntimeException that names it.
 */
package com.torletor.media.application.bot.handler;

import com.torletor.media.application.bot.dto.BotResponseDto;
import com.torletor.media.application.bot.query.GetBotByIdQuery;
import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.repository.BotRepository;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gets a bot by ID
 */
@Service
@Transactional(readOnly = true)
public class GetBotByIdQueryHandler {
    
    private final BotRepository botRepository;
    
    public GetBotByIdQueryHandler(BotRepository botRepository) {
        this.botRepository = botRepository;
    }
    
    /**
     * Get bot by ID
     */
    public BotResponseDto handle(GetBotByIdQuery query) {
        // An empty Optional from the repository turns into a RuntimeException here, so callers
        // never receive a null DTO.
        Bot bot = botRepository.findById(query.botId())
                .orElseThrow(() -> new RuntimeException("Bot not found: " + query.botId()));
        
        return mapToDto(bot);
    }
    
    /**
     * Flattens the aggregate for output: identifiers become strings and enums become their names.
     * The configuration is shown only as a hasConfig flag, or an empty map when it is null. Both
     * target collections become unordered string sets.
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
