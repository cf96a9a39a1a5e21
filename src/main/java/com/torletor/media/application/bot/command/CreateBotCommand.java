/*
 * Carries the input for creating a bot: company, creator, name, description, type, configuration,
 * and the social account and user list ids it targets.
 */
package com.torletor.media.application.bot.command;

import com.torletor.media.domain.bot.valueobject.BotConfiguration;
import com.torletor.media.domain.bot.valueobject.BotType;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.util.Set;

public record CreateBotCommand(
    CompanyId companyId,
    UserId createdBy,
    String name,
    String description,
    BotType botType,
    BotConfiguration configuration,
    Set<String> targetSocialAccountIds,
    Set<String> targetUserListIds
) {
}
