/*
 * Carries the company whose users are to be listed, wrapped as a query record.
 */
package com.torletor.media.application.user.query;

import com.torletor.media.domain.company.valueobject.CompanyId;

public record GetUsersByCompanyQuery(CompanyId companyId) {
}
