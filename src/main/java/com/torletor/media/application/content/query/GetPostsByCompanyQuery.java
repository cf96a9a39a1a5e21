package com.torletor.media.application.content.query;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.PostStatus;

import jakarta.validation.constraints.NotNull;

/**
 * Query to get posts by company ID.
 */
public record GetPostsByCompanyQuery(
        @NotNull(message = "Company ID is required") CompanyId companyId,
        PostStatus status,
        int page,
        int size) {
}
