package com.torletor.media.application.content.query;

import com.torletor.media.domain.company.valueobject.CompanyId;

/**
 * Query to get scheduled posts.
 */
public record GetScheduledPostsQuery(
        CompanyId companyId,
        int page,
        int size) {
}
