/*
 * Asks for one page of a company's active bots.
 */
package com.torletor.media.application.bot.query;

import com.torletor.media.domain.company.valueobject.CompanyId;

public record GetActiveBotsQuery(CompanyId companyId, int page, int size) {
}
