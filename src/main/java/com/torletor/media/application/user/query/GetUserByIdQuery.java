/*
 * Carries the id of the one user to look up, wrapped as a query record.
 */
package com.torletor.media.application.user.query;

import com.torletor.media.domain.user.valueobject.UserId;

public record GetUserByIdQuery(UserId userId) {
}
