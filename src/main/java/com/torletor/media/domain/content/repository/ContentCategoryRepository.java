package com.torletor.media.domain.content.repository;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.aggregate.ContentCategory;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;

import java.util.List;
import java.util.Optional;

/**
 * Repository interface for ContentCategory aggregate
 * Following DDD repository pattern
 */
public interface ContentCategoryRepository {

    /**
     * Save content category
     */
    ContentCategory save(ContentCategory category);

    /**
     * Find content category by ID
     */
    Optional<ContentCategory> findById(ContentCategoryId categoryId);

    /**
     * Find categories by company ID
     */
    List<ContentCategory> findByCompanyId(CompanyId companyId);

    /**
     * Find active categories by company ID
     */
    List<ContentCategory> findActiveByCompanyId(CompanyId companyId);

    /**
     * Find root categories by company ID
     */
    List<ContentCategory> findRootCategoriesByCompanyId(CompanyId companyId);

    /**
     * Find subcategories by parent ID
     */
    List<ContentCategory> findSubcategoriesByParentId(ContentCategoryId parentId);

    /**
     * Check if category name exists in company
     */
    boolean existsByNameAndCompanyId(String name, CompanyId companyId);

    /**
     * Check if category name exists in company excluding specific category
     */
    boolean existsByNameAndCompanyIdAndIdNot(String name, CompanyId companyId, ContentCategoryId excludeId);

    /**
     * Delete content category
     */
    void delete(ContentCategory category);

    /**
     * Delete by ID
     */
    void deleteById(ContentCategoryId categoryId);

    /**
     * Count categories by company ID
     */
    long countByCompanyId(CompanyId companyId);

    /**
     * Count active categories by company ID
     */
    long countActiveByCompanyId(CompanyId companyId);
}
