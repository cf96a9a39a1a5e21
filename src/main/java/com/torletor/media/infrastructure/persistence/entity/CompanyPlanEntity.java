/*
 * Fixed set of four company plan tiers, FREE through ENTERPRISE.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum CompanyPlanEntity {
    FREE, BASIC, PREMIUM, ENTERPRISE
}
