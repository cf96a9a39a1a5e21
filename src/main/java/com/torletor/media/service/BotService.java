/*
 * Declares bot management keyed by a string bot code: paged listing, CRUD, paged filters by user
 * code or status, and start, stop, pause and execute calls.
 */
package com.torletor.media.service;

import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.BotDto;

public interface BotService {

    // CRUD Operations
    PageResponse<BotDto> getAllBots(int page, int size);

    BotDto getBotById(String botCode);

    BotDto createBot(BotDto botDto);

    BotDto updateBot(String botCode, BotDto botDto);

    void deleteBot(String botCode);

    // Business-specific queries
    PageResponse<BotDto> getBotsByUser(String userCode, int page, int size);

    PageResponse<BotDto> getBotsByStatus(String status, int page, int size);

    // Business Operations
    BotDto startBot(String botCode);

    BotDto stopBot(String botCode);

    BotDto pauseBot(String botCode);

    /**
     * Returns nothing, unlike the start, stop and pause calls, which return the bot dto.
     */
    void executeBot(String botCode);
}
