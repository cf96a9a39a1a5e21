/*
 * Builds a new bot aggregate from a creation command, attaches any target social accounts and user
 * lists the command names, saves the bot once and returns the saved state as a response object.
 * Raw identifiers from the command are wrapped into SocialAccountId and UserListId value objects
 * through their of factories before they reach the aggregate. The whole call is one Spring
 * transaction, so a runtime exception from the constructor, a factory or the save rolls it back.
 */
package com.torletor.media.application.bot.handler;

import com.torletor.media.application.bot.command.CreateBotCommand;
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
 * Creates a new bot
 */
@Service
@Transactional
public class CreateBotCommandHandler {
    
    private final BotRepository botRepository;
    
    public CreateBotCommandHandler(BotRepository botRepository) {
        this.botRepository = botRepository;
    }
    
    /**
     * Create bot
     */
    public BotResponseDto handle(CreateBotCommand command) {
        // Create bot aggregate
        Bot bot = new Bot(
                command.companyId(),
                command.createdBy(),
                command.name(),
                command.description(),
                command.botType(),
                command.configuration()
        );
        
        // Add target social accounts
        if (command.targetSocialAccountIds() != null && !command.targetSocialAccountIds().isEmpty()) {
            // A null list and an empty list both skip this step and leave the bot with no target
            // accounts. Otherwise each identifier is converted and added one at a time, in list
            // order, through the aggregate's own method.
            command.targetSocialAccountIds().stream()
                    .map(SocialAccountId::of)
                    .forEach(bot::addTargetSocialAccount);
        }
        
        // Add target user lists
        if (command.targetUserListIds() != null && !command.targetUserListIds().isEmpty()) {
            // Follows the same rule as the accounts above: null or empty adds nothing, and each
            // entry goes through UserListId.of before the aggregate accepts it.
            command.targetUserListIds().stream()
                    .map(UserListId::of)
                    .forEach(bot::addTargetUserList);
        }
        
        // Save and return DTO
        Bot savedBot = botRepository.save(bot);
        // Targets are attached before the single save, so that one call persists the bot together
        // with them. The DTO comes from the instance save returns.
        return mapToDto(savedBot);
    }
    
    /**
     * Copies the saved bot field by field into the response. Configuration is reduced to a
     * hasConfig flag, or an empty map when it is null. Target identifiers are turned into string
     * sets, so the order the command gave is lost.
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
