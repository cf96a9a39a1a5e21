/*
 * Branch kinds, stored by name in companies.branch_type. MATRIZ is the default.
 */
package com.torletor.media.infrastructure.persistence.entity;

public enum BranchTypeEntity {
    MATRIZ, FILIAL, SUBSIDIARIA, FRANQUIA, REPRESENTACAO
}
