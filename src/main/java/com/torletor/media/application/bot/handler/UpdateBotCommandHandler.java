/*
 * Applies a partial update to an existing bot. A command field left null keeps the bot's current
 * value, and a non-null field is written through the aggregate's own methods before a single save.
 * Target account and user-list identifiers replace the bot's current targets rather than merging
 * with them. A missing bot raises a RuntimeException before any change, and the whole call is one
 * Spring transaction.
 */
package com.torletor.media.application.bot.handler;

import com.torletor.media.application.bot.command.UpdateBotCommand;
import com.torletor.media.application.bot.dto.BotResponseDto;
import com.torletor.media.domain.bot.aggregate.Bot;
import com.torletor.media.domain.bot.repository.BotRepository;
import com.torletor.media.domain.bot.valueobject.UserListId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Updates an existing bot
 */
@Service
@Transactional
public class UpdateBotCommandHandler {
    
    private final BotRepository botRepository;
    
    public UpdateBotCommandHandler(BotRepository botRepository) {
        this.botRepository = botRepository;
    }
    
    /**
     * Update bot
     */
    public BotResponseDto handle(UpdateBotCommand command) {
        Bot bot = botRepository.findById(command.botId())
                .orElseThrow(() -> new RuntimeException("Bot not found: " + command.botId()));
        
        // Update info if provided
        if (command.name() != null || command.description() != null) {
            // Name and description change through one call that needs both values, so a missing
            // one is filled in from the bot's current value. For example, a command with only a
            // new name keeps the old description. When neither is given, updateInfo is not called
            // at all.
            bot.updateInfo(
                    command.name() != null ? command.name() : bot.getName(),
                    command.description() != null ? command.description() : bot.getDescription()
            );
        }
        
        // Update configuration if provided
        if (command.configuration() != null) {
            // A null configuration means keep the current one, and any non-null value replaces it.
            bot.updateConfiguration(command.configuration());
        }
        
        // Update target social accounts if provided
        if (command.targetSocialAccountIds() != null) {
            // Clearing first makes the command's list the complete new set of targets. An empty
            // list, unlike null, therefore removes every target account. For example, a bot
            // targeting accounts A and B that receives [C] ends up targeting only C.
            bot.clearTargetSocialAccounts();
            command.targetSocialAccountIds().stream()
                    .map(SocialAccountId::of)
                    .forEach(bot::addTargetSocialAccount);
        }
        
        // Update target user lists if provided
        if (command.targetUserListIds() != null) {
            // Uses the same replace rule for user lists: null leaves them untouched, an empty list
            // clears them, and any other list becomes the full new set after each entry passes
            // through UserListId.of.
            bot.clearTargetUserLists();
            command.targetUserListIds().stream()
                    .map(UserListId::of)
                    .forEach(bot::addTargetUserList);
        }
        
        // Save and return DTO
        Bot updatedBot = botRepository.save(bot);
        // All changes are written by one save, and the DTO is built from the instance it returns.
        return mapToDto(updatedBot);
    }
    
    /**
     * Converts the updated bot for output. The configuration is shown only as a hasConfig flag, or
     * an empty map when it is null, so a new configuration's contents never appear in the
     * response. Target identifiers come back as unordered string sets.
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
