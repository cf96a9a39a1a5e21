/*
 * Deletes a bot by passing the command's identifier straight to the repository's deleteById inside
 * a transaction. No lookup happens first, so this handler raises no not-found error of its own and
 * returns nothing.
 */
package com.torletor.media.application.bot.handler;

import com.torletor.media.application.bot.command.DeleteBotCommand;
import com.torletor.media.domain.bot.repository.BotRepository;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Deletes a bot
 */
@Service
@Transactional
public class DeleteBotCommandHandler {
    
    private final BotRepository botRepository;
    
    public DeleteBotCommandHandler(BotRepository botRepository) {
        this.botRepository = botRepository;
    }
    
    /**
     * Delete bot
     */
    public void handle(DeleteBotCommand command) {
        botRepository.deleteById(command.botId());
    }
}
