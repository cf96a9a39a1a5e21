package com.torletor.media.application.socialaccount.query;

import com.torletor.media.domain.company.valueobject.CompanyId;

/**
 * Query to get all social accounts by company
 */
public record GetSocialAccountsByCompanyQuery(CompanyId companyId) {}
