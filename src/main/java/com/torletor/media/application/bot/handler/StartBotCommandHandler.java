/*
 * Loads a bot by identifier, calls the aggregate's start step, saves the bot and returns its saved
 * state as a response object. Spring wraps the call in one transaction, so the lookup, the change
 * and the save commit together. The not-found RuntimeException rolls the transaction back under
 * Spring's default rules.
 */
package com.torletor.media.application.bot.handler;

import com.torletor.media.application.bot.command.StartBotCommand;
import com.torletor.media.application.bot.dto.BotResponseDto;
import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.repository.BotRepository;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Starts a bot
 */
@Service
@Transactional
public class StartBotCommandHandler {
    
    private final BotRepository botRepository;
    
    public StartBotCommandHandler(BotRepository botRepository) {
        this.botRepository = botRepository;
    }
    
    /**
     * Start bot execution
     */
    public BotResponseDto handle(StartBotCommand command) {
        // A missing bot ends the call with a RuntimeException carrying the identifier, and start
        // and save are skipped.
        Bot bot = botRepository.findById(command.botId())
                .orElseThrow(() -> new RuntimeException("Bot not found: " + command.botId()));
        
        // Whether the bot may start, and what state it moves to, is decided inside the Bot
        // aggregate, and this handler adds no checks of its own.
        bot.start();
        Bot runningBot = botRepository.save(bot);
        
        // The DTO is built from the instance save returns.
        return mapToDto(runningBot);
    }
    
    /**
     * Identifiers become strings and enum values become their names. The configuration's contents
     * are not exposed, only a hasConfig entry, or an empty map when there is none. Target
     * identifiers become unordered string sets.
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
