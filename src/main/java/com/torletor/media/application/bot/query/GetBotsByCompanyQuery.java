package com.torletor.media.application.bot.query;

import com.torletor.media.domain.bot.valueobject.BotStatus;
import com.torletor.media.domain.bot.valueobject.BotType;
import com.torletor.media.domain.company.valueobject.CompanyId;

/**
 * A null botType or status means any; page is zero-based.
 */
public record GetBotsByCompanyQuery(CompanyId companyId, BotType botType, BotStatus status, int page, int size) {
}
