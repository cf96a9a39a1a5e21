/*
 * Branch status values, stored by name in companies.branch_status. ACTIVE is the default.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum BranchStatusEntity {
    ACTIVE, INACTIVE, SUSPENDED, CLOSED, PENDING
}
