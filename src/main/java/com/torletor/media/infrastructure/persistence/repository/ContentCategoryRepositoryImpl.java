/*
 * Adapts the domain ContentCategoryRepository onto the JPA repository, with the entity mapper
 * translating in both directions. Collection reads and counts go through the user-gated queries,
 * using the id from getCurrentUserId. They request page 0 with size Integer.MAX_VALUE so the whole
 * result comes back as one list. save, findById and the deletes work by primary key and apply
 * neither the company nor the user condition.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.aggregate.ContentCategory;
import com.torletor.media.domain.content.repository.ContentCategoryRepository;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.infrastructure.persistence.entity.ContentCategoryEntity;
import com.torletor.media.infrastructure.persistence.mapper.ContentCategoryEntityMapper;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public class ContentCategoryRepositoryImpl implements ContentCategoryRepository {

    private final ContentCategoryJpaRepository contentCategoryJpaRepository;
    private final ContentCategoryEntityMapper contentCategoryEntityMapper;

    public ContentCategoryRepositoryImpl(ContentCategoryJpaRepository contentCategoryJpaRepository,
                                       ContentCategoryEntityMapper contentCategoryEntityMapper) {
        this.contentCategoryJpaRepository = contentCategoryJpaRepository;
        this.contentCategoryEntityMapper = contentCategoryEntityMapper;
    }

    /**
     * Returns the constant 1 on every call, so every user-gated query in this class runs with user
     * id 1.
     */
    private Long getCurrentUserId() {
        return 1L;
    }

    @Override
    public ContentCategory save(ContentCategory contentCategory) {
        ContentCategoryEntity entity = contentCategoryEntityMapper.toEntity(contentCategory);
        // The entity returned by save is the one mapped back, so the domain object reflects the
        // persisted state, including any id assigned on insert.
        ContentCategoryEntity savedEntity = contentCategoryJpaRepository.save(entity);
        return contentCategoryEntityMapper.toDomain(savedEntity);
    }

    @Override
    public Optional<ContentCategory> findById(ContentCategoryId id) {
        // Looks up by primary key alone: a category from any company is returned if the id exists.
        return contentCategoryJpaRepository.findById(id.value())
                .map(contentCategoryEntityMapper::toDomain);
    }

    @Override
    public List<ContentCategory> findByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // With a page size of Integer.MAX_VALUE, page 0 holds every matching row, so the Page is
        // used only as a carrier for the full list.
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return contentCategoryJpaRepository.findByCompanyIdAndUserId(companyId.value(), userId, pageable)
                .stream()
                .map(contentCategoryEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<ContentCategory> findActiveByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return contentCategoryJpaRepository.findActiveByCompanyIdOrderBySortOrderAndUserId(companyId.value(), userId, pageable)
                .stream()
                .map(contentCategoryEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<ContentCategory> findRootCategoriesByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        return contentCategoryJpaRepository.findRootCategoriesByCompanyIdAndUserId(companyId.value(), userId, pageable)
                .stream()
                .map(contentCategoryEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<ContentCategory> findSubcategoriesByParentId(ContentCategoryId parentId) {
        Long userId = getCurrentUserId();
        // Loads every category of every company and filters by parent id in memory. Rows with a
        // null parent never match. The userId read above is not passed on, and results keep
        // findAll order rather than sortOrder.
        return contentCategoryJpaRepository.findAll().stream()
                .filter(entity -> entity.getParentCategoryId() != null && entity.getParentCategoryId().equals(parentId.value()))
                .map(contentCategoryEntityMapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public boolean existsByNameAndCompanyId(String name, CompanyId companyId) {
        // The JPA method takes company id first, so the arguments are given in the opposite order
        // from this method's parameters.
        return contentCategoryJpaRepository.existsByCompanyIdAndName(companyId.value(), name);
    }

    @Override
    public boolean existsByNameAndCompanyIdAndIdNot(String name, CompanyId companyId, ContentCategoryId excludeId) {
        Long userId = getCurrentUserId();
        Pageable pageable = PageRequest.of(0, Integer.MAX_VALUE);
        // Fetches all of the company's categories and scans them in memory with case-sensitive
        // String.equals. Excluding one id lets an update keep its own name: if category 5 is named
        // "News", the name "News" with excludeId 5 gives false, while with excludeId 7 it gives
        // true.
        return contentCategoryJpaRepository.findByCompanyIdAndUserId(companyId.value(), userId, pageable)
                .stream()
                .anyMatch(entity -> entity.getName().equals(name) && !entity.getId().equals(excludeId.value()));
    }

    @Override
    public void delete(ContentCategory contentCategory) {
        // Deletes by the domain object's id only, so any other field values on the passed object
        // play no part.
        contentCategoryJpaRepository.deleteById(contentCategory.getId().value());
    }

    @Override
    public void deleteById(ContentCategoryId id) {
        contentCategoryJpaRepository.deleteById(id.value());
    }

    @Override
    public long countByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        return contentCategoryJpaRepository.countByCompanyIdAndUserId(companyId.value(), userId);
    }

    @Override
    public long countActiveByCompanyId(CompanyId companyId) {
        Long userId = getCurrentUserId();
        // The active flag is fixed to true here, reusing the parameterised active count.
        return contentCategoryJpaRepository.countByCompanyIdAndActiveAndUserId(companyId.value(), true, userId);
    }
}
