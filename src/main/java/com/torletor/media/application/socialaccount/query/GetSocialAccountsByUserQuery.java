package com.torletor.media.application.socialaccount.query;

import com.torletor.media.domain.user.valueobject.UserId;

/**
 * Query to get all social accounts by user (responsible user)
 */
public record GetSocialAccountsByUserQuery(UserId userId) {}
