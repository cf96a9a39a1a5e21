package com.torletor.media.application.socialaccount.query;

import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;

/**
 * Query to get social account by ID
 */
public record GetSocialAccountByIdQuery(SocialAccountId socialAccountId) {}
