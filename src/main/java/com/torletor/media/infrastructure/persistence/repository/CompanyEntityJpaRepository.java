/*
 * Spring Data JPA repository for CompanyEntity with Long ids, where derived method names produce
 * queries and @Query methods give explicit JPQL. Lookups cover unique contact data, status, plan,
 * sector, name search and location. Companies form a tree through parentCompany, and the hierarchy
 * queries walk it one level at a time by parent id, branch type, status or level. Grouped counts
 * return Object[] rows of key and count that callers must unpack themselves. Several finders have
 * a list form and a Pageable form that returns a Page.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.infrastructure.persistence.entity.BranchStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.BranchTypeEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyPlanEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyStatusEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Spring Data creates the implementation at runtime, and the annotation makes JPA exceptions go
 * through Spring's data access exception translation.
 */
@Repository
public interface CompanyEntityJpaRepository extends JpaRepository<CompanyEntity, Long> {

    /**
     * Empty when no company has the email; Spring Data throws
     * IncorrectResultSizeDataAccessException if more than one row matches.
     */
    Optional<CompanyEntity> findByEmail(String email);

    /**
     * Same single-result rule as findByEmail, applied to the CNPJ string.
     */
    Optional<CompanyEntity> findByCnpj(String cnpj);

    /**
     * Uses an existence query, so no entity is loaded.
     */
    boolean existsByEmail(String email);

    boolean existsByCnpj(String cnpj);

    /**
     * Returns every company in the status with no paging; the Pageable overload below limits the
     * rows.
     */
    List<CompanyEntity> findByStatus(CompanyStatusEntity status);

    /**
     * Containing wraps the argument in wildcards and IgnoreCase compares without case, so "abc"
     * matches a name like "XAbCY".
     */
    List<CompanyEntity> findByNameContainingIgnoreCase(String name);

    /**
     * Matches the sector text exactly, including case.
     */
    List<CompanyEntity> findByActivitySector(String activitySector);

    /**
     * Paged form of the name search; the returned Page also carries the total number of matches.
     */
    Page<CompanyEntity> findByNameContainingIgnoreCase(String name, Pageable pageable);

    /**
     * Paged form of findByStatus.
     */
    Page<CompanyEntity> findByStatus(CompanyStatusEntity status, Pageable pageable);

    /**
     * The only plan finder here, and it is paged.
     */
    Page<CompanyEntity> findByPlan(CompanyPlanEntity plan, Pageable pageable);

    /**
     * Exact, case-sensitive comparison against the stored name.
     */
    boolean existsByName(String name);

    /**
     * Explicit JPQL orders by createdAt descending, so the newest companies come first.
     */
    @Query("SELECT c FROM CompanyEntity c WHERE c.status = :status ORDER BY c.createdAt DESC")
    List<CompanyEntity> findByStatusOrderByCreatedAtDesc(@Param("status") CompanyStatusEntity status);

    /**
     * Filters on the addressCity field with an exact match.
     */
    @Query("SELECT c FROM CompanyEntity c WHERE c.addressCity = :city")
    List<CompanyEntity> findByCity(@Param("city") String city);

    /**
     * Filters on the addressState field with an exact match.
     */
    @Query("SELECT c FROM CompanyEntity c WHERE c.addressState = :state")
    List<CompanyEntity> findByState(@Param("state") String state);

    /**
     * Counted in the database without loading entities.
     */
    long countByStatus(CompanyStatusEntity status);

    /**
     * Exact match on the sector text, as in findByActivitySector.
     */
    long countByActivitySector(String activitySector);

    // ===== CONSULTAS DE HIERARQUIA =====

    /**
     * Encontrar empresas filhas diretas
     */
    List<CompanyEntity> findByParentCompanyId(Long parentId);

    /**
     * Encontrar empresas por tipo de filial
     */
    List<CompanyEntity> findByBranchType(BranchTypeEntity branchType);

    /**
     * Encontrar empresas por nível hierárquico
     */
    List<CompanyEntity> findByHierarchyLevel(Integer hierarchyLevel);

    /**
     * Encontrar empresas por região
     */
    List<CompanyEntity> findByRegion(String region);

    /**
     * Encontrar empresas por status de filial
     */
    List<CompanyEntity> findByBranchStatus(BranchStatusEntity branchStatus);

    /**
     * Encontrar empresa por código de filial
     */
    Optional<CompanyEntity> findByBranchCode(String branchCode);

    /**
     * Buscar matrizes pelo tipo de filial MATRIZ
     */
    @Query("SELECT c FROM CompanyEntity c WHERE c.branchType = 'MATRIZ' ORDER BY c.name")
    List<CompanyEntity> findMatrizCompanies();

    /**
     * Encontrar filhas diretas de uma empresa
     */
    @Query("SELECT c FROM CompanyEntity c WHERE c.parentCompany.id = :parentId ORDER BY c.name")
    List<CompanyEntity> findDirectChildren(@Param("parentId") Long parentId);

    /**
     * Encontrar empresas entre dois níveis hierárquicos
     */
    List<CompanyEntity> findByHierarchyLevelBetween(Integer minLevel, Integer maxLevel);

    /**
     * Encontrar empresas com o mesmo pai, exceto a informada
     */
    @Query("""
    SELECT c FROM CompanyEntity c 
    WHERE c.parentCompany.id = :parentId 
    AND c.id != :excludeId
    ORDER BY c.name
""")
    List<CompanyEntity> findSiblings(@Param("parentId") Long parentId, @Param("excludeId") Long excludeId);

    /**
     * Contar empresas por tipo
     */
    @Query("""
    SELECT c.branchType, COUNT(c) 
    FROM CompanyEntity c 
    GROUP BY c.branchType
""")
    List<Object[]> countCompaniesByBranchType();

    /**
     * Contar empresas por região
     */
    @Query("""
    SELECT COALESCE(c.region, 'Sem Região'), COUNT(c) 
    FROM CompanyEntity c 
    GROUP BY c.region
    ORDER BY COUNT(c) DESC
""")
    List<Object[]> countCompaniesByRegion();

    /**
     * Contar empresas por nível hierárquico
     */
    @Query("""
    SELECT c.hierarchyLevel, COUNT(c) 
    FROM CompanyEntity c 
    GROUP BY c.hierarchyLevel
    ORDER BY c.hierarchyLevel
""")
    List<Object[]> countCompaniesByHierarchyLevel();

    /**
     * Encontrar empresas com pelo menos uma filha no status informado
     */
    @Query("""
    SELECT DISTINCT parent FROM CompanyEntity parent
    WHERE EXISTS (
        SELECT 1 FROM CompanyEntity child 
        WHERE child.parentCompany = parent 
        AND child.branchStatus = :childStatus
    )
    ORDER BY parent.name
""")
    List<CompanyEntity> findParentsWithChildrenInStatus(@Param("childStatus") BranchStatusEntity childStatus);

    /**
     * Encontrar empresas que não têm filhas (folhas da hierarquia)
     */
    @Query("""
    SELECT c FROM CompanyEntity c
    WHERE NOT EXISTS (
        SELECT 1 FROM CompanyEntity child 
        WHERE child.parentCompany = c
    )
    ORDER BY c.hierarchyLevel DESC, c.name
""")
    List<CompanyEntity> findLeafCompanies();

    /**
     * Encontrar empresas com filiais, ordenadas pelo número de filiais
     */
    @Query("""
    SELECT c, COUNT(child) as childCount
    FROM CompanyEntity c
    LEFT JOIN CompanyEntity child ON child.parentCompany = c
    GROUP BY c
    HAVING COUNT(child) > 0
    ORDER BY COUNT(child) DESC, c.name
""")
    List<Object[]> findCompaniesWithMostChildren();

    /**
     * Buscar empresas por múltiplos critérios de hierarquia
     */
    @Query("""
    SELECT c FROM CompanyEntity c
    WHERE (:branchType IS NULL OR c.branchType = :branchType)
    AND (:region IS NULL OR c.region = :region)
    AND (:branchStatus IS NULL OR c.branchStatus = :branchStatus)
    AND (:minLevel IS NULL OR c.hierarchyLevel >= :minLevel)
    AND (:maxLevel IS NULL OR c.hierarchyLevel <= :maxLevel)
    ORDER BY c.hierarchyLevel, c.name
""")
    List<CompanyEntity> findCompaniesByFilters(
            @Param("branchType") BranchTypeEntity branchType,
            @Param("region") String region,
            @Param("branchStatus") BranchStatusEntity branchStatus,
            @Param("minLevel") Integer minLevel,
            @Param("maxLevel") Integer maxLevel
    );
}
