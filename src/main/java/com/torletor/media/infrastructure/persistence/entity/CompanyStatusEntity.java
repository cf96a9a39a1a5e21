/*
 * Four lifecycle states for a company, with no attached data or behavior.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum CompanyStatusEntity {
    ACTIVE, INACTIVE, SUSPENDED, PENDING
}
