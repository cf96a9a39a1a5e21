/*
 * Creates, reshapes and queries a tree of companies. A root (MATRIZ) has level 0, and every branch
 * stores a parent link and a level one deeper than its parent's. Writes go through
 * CompanyEntityJpaRepository inside the class-level transaction. Moving or promoting a branch
 * rewrites its own level, then walks down the tree with findDirectChildren to renumber every
 * descendant. Read paths either delegate directly to repository queries or collect the whole
 * subtree recursively to compute statistics and membership.
 */
package com.torletor.media.application.service;

import com.torletor.media.infrastructure.persistence.entity.BranchStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.BranchTypeEntity;
import com.torletor.media.infrastructure.persistence.entity.CompanyEntity;
import com.torletor.media.infrastructure.persistence.repository.CompanyEntityJpaRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CompanyHierarchyService {

    /**
     * Field-injected; the recursive helpers below issue one findDirectChildren query for every
     * node they visit.
     */
    @Autowired
    private CompanyEntityJpaRepository companyRepository;

    /**
     * Cria uma nova empresa matriz
     */
    public CompanyEntity createMatriz(String name, String email, String cnpj, String region) {
        CompanyEntity matriz = new CompanyEntity();
        matriz.setName(name);
        matriz.setEmail(email);
        matriz.setCnpj(cnpj);
        matriz.setRegion(region);
        matriz.setBranchType(BranchTypeEntity.MATRIZ);
        // Roots are always level 0, and every other level is derived from this by createFilial and
        // moveFilial.
        matriz.setHierarchyLevel(0);
        matriz.setBranchStatus(BranchStatusEntity.ACTIVE);
        
        return companyRepository.save(matriz);
    }

    /**
     * Cria uma nova filial vinculada a uma empresa pai
     */
    public CompanyEntity createFilial(Long parentId, String name, String email, String cnpj, 
                                    String branchCode, String region, BranchTypeEntity branchType) {
        CompanyEntity parent = companyRepository.findById(parentId)
            .orElseThrow(() -> new RuntimeException("Parent company not found"));
        
        CompanyEntity filial = new CompanyEntity();
        filial.setName(name);
        filial.setEmail(email);
        filial.setCnpj(cnpj);
        filial.setBranchCode(branchCode);
        filial.setRegion(region);
        // A null branchType falls back to FILIAL; any other value, including MATRIZ, is stored as
        // given.
        filial.setBranchType(branchType != null ? branchType : BranchTypeEntity.FILIAL);
        filial.setParentCompany(parent);
        // The level is the parent's plus one, e.g. a branch under a level-1 filial gets level 2.
        filial.setHierarchyLevel(parent.getHierarchyLevel() + 1);
        filial.setBranchStatus(BranchStatusEntity.ACTIVE);
        
        return companyRepository.save(filial);
    }

    /**
     * Lista todas as empresas matriz (raiz)
     */
    @Transactional(readOnly = true)
    public List<CompanyEntity> getAllMatrizCompanies() {
        return companyRepository.findMatrizCompanies();
    }

    /**
     * Lista empresas filhas de uma empresa pai
     */
    @Transactional(readOnly = true)
    public List<CompanyEntity> getDirectChildren(Long companyId) {
        return companyRepository.findDirectChildren(companyId);
    }

    /**
     * Lista empresas por nível hierárquico
     */
    @Transactional(readOnly = true)
    public List<CompanyEntity> getCompaniesByHierarchyLevel(Integer level) {
        return companyRepository.findByHierarchyLevel(level);
    }

    /**
     * Lista empresas por região
     */
    @Transactional(readOnly = true)
    public List<CompanyEntity> getCompaniesByRegion(String region) {
        return companyRepository.findByRegion(region);
    }

    /**
     * Lista empresas por tipo de filial
     */
    @Transactional(readOnly = true)
    public List<CompanyEntity> getCompaniesByBranchType(BranchTypeEntity branchType) {
        return companyRepository.findByBranchType(branchType);
    }

    /**
     * Busca empresas por filtros compostos
     */
    @Transactional(readOnly = true)
    public List<CompanyEntity> searchCompanies(BranchTypeEntity branchType, String region,
                                             BranchStatusEntity branchStatus, Integer minLevel, Integer maxLevel) {
        return companyRepository.findCompaniesByFilters(branchType, region, branchStatus, minLevel, maxLevel);
    }

    /**
     * Move uma filial para uma nova empresa pai
     */
    public CompanyEntity moveFilial(Long filialId, Long newParentId) {
        CompanyEntity filial = companyRepository.findById(filialId)
            .orElseThrow(() -> new RuntimeException("Filial not found"));
        
        // Only the MATRIZ type is refused; a company of any other branch type can be moved.
        if (filial.getBranchType() == BranchTypeEntity.MATRIZ) {
            throw new RuntimeException("Cannot move a matriz company");
        }
        
        CompanyEntity newParent = companyRepository.findById(newParentId)
            .orElseThrow(() -> new RuntimeException("New parent company not found"));
        
        // Verificar se não está tentando mover para si mesma ou para um descendente
        if (newParent.getId().equals(filial.getId()) || isDescendantOf(newParent, filial)) {
            throw new RuntimeException("Cannot move company to its own descendant");
        }
        
        filial.setParentCompany(newParent);
        filial.setHierarchyLevel(newParent.getHierarchyLevel() + 1);
        // Children still point at the moved company, so only their levels change. Moving a level-2
        // branch under a level-0 root makes it level 1, its children level 2, and so on down.
        updateDescendantLevels(filial);
        
        return companyRepository.save(filial);
    }

    /**
     * Promove uma filial a matriz
     */
    public CompanyEntity promoteToMatriz(Long filialId) {
        CompanyEntity filial = companyRepository.findById(filialId)
            .orElseThrow(() -> new RuntimeException("Filial not found"));
        
        if (filial.getBranchType() == BranchTypeEntity.MATRIZ) {
            throw new RuntimeException("Company is already a matriz");
        }
        
        // Clearing the parent and resetting the level to 0 turns the company into a root, and its
        // subtree is then renumbered starting from 1.
        filial.setParentCompany(null);
        filial.setBranchType(BranchTypeEntity.MATRIZ);
        filial.setHierarchyLevel(0);
        updateDescendantLevels(filial);
        
        return companyRepository.save(filial);
    }

    /**
     * Altera o status de uma empresa
     */
    public CompanyEntity changeBranchStatus(Long companyId, BranchStatusEntity newStatus) {
        CompanyEntity company = companyRepository.findById(companyId)
            .orElseThrow(() -> new RuntimeException("Company not found"));
        
        // Only this company's status changes; descendants keep their own.
        company.setBranchStatus(newStatus);
        return companyRepository.save(company);
    }

    /**
     * Obtém estatísticas da hierarquia
     */
    @Transactional(readOnly = true)
    public HierarchyStats getHierarchyStats(Long companyId) {
        CompanyEntity company = companyRepository.findById(companyId)
            .orElseThrow(() -> new RuntimeException("Company not found"));
        
        List<CompanyEntity> allChildren = getAllDescendants(companyId);
        int totalCompanies = allChildren.size() + 1; // +1 for the company itself
        int activeCompanies = (int) allChildren.stream()
            .filter(c -> c.getBranchStatus() == BranchStatusEntity.ACTIVE)
            .count();
        
        if (company.getBranchStatus() == BranchStatusEntity.ACTIVE) {
            activeCompanies++;
        }
        
        // maxDepth is the deepest absolute level in the subtree, not depth relative to this
        // company, and with no descendants it is the company's own level. For example, a level-1
        // company with children at levels 2 and 3 gives 3.
        int maxDepth = allChildren.stream()
            .mapToInt(CompanyEntity::getHierarchyLevel)
            .max()
            .orElse(company.getHierarchyLevel());
        
        // In that example the distinct descendant levels {2, 3} plus the company's own give 3; a
        // company with no descendants gives 1.
        int totalLevels = (int) allChildren.stream()
            .mapToInt(CompanyEntity::getHierarchyLevel)
            .distinct()
            .count() + 1; // +1 for the company's level
        
        return new HierarchyStats(totalCompanies, activeCompanies, maxDepth, totalLevels);
    }

    /**
     * Obtém distribuição por região
     */
    @Transactional(readOnly = true)
    public List<Object[]> getRegionalDistribution() {
        return companyRepository.countCompaniesByRegion();
    }

    /**
     * Verifica se a empresa é a própria raiz ou uma de suas descendentes
     */
    @Transactional(readOnly = true)
    public boolean isInHierarchy(Long companyId, Long rootCompanyId) {
        // The root counts as part of its own hierarchy. Otherwise the whole subtree is loaded and
        // scanned, so the cost grows with subtree size.
        return rootCompanyId.equals(companyId)
            || getAllDescendants(rootCompanyId).stream().anyMatch(company -> company.getId().equals(companyId));
    }

    // Métodos auxiliares privados
    private boolean isDescendantOf(CompanyEntity potentialDescendant, CompanyEntity potentialAncestor) {
        // Follows parent links upward from potentialDescendant without checking
        // potentialDescendant itself, and returns true at the first ancestor whose id matches.
        CompanyEntity current = potentialDescendant;
        while (current.getParentCompany() != null) {
            current = current.getParentCompany();
            if (current.getId().equals(potentialAncestor.getId())) {
                return true;
            }
        }
        return false;
    }

    private void updateDescendantLevels(CompanyEntity parent) {
        for (CompanyEntity child : companyRepository.findDirectChildren(parent.getId())) {
            // Depth-first: each child is saved with its new level before its own children are
            // renumbered from it.
            child.setHierarchyLevel(parent.getHierarchyLevel() + 1);
            companyRepository.save(child);
            updateDescendantLevels(child);
        }
    }

    private List<CompanyEntity> getAllDescendants(Long companyId) {
        // Collects in pre-order: direct children first, then each child's subtree appended in
        // turn; an empty list means the company has no descendants.
        List<CompanyEntity> descendants = companyRepository.findDirectChildren(companyId);
        List<CompanyEntity> allDescendants = new ArrayList<>(descendants);
        
        for (CompanyEntity child : descendants) {
            allDescendants.addAll(getAllDescendants(child.getId()));
        }
        
        return allDescendants;
    }

    // Classe para estatísticas
    public static class HierarchyStats {
        /**
         * Immutable snapshot built by getHierarchyStats, where totalCompanies always includes the
         * company itself and so is at least 1.
         */
        private final int totalCompanies;
        private final int activeCompanies;
        private final int maxDepth;
        private final int totalLevels;

        public HierarchyStats(int totalCompanies, int activeCompanies, int maxDepth, int totalLevels) {
            this.totalCompanies = totalCompanies;
            this.activeCompanies = activeCompanies;
            this.maxDepth = maxDepth;
            this.totalLevels = totalLevels;
        }

        public int getTotalCompanies() { return totalCompanies; }
        public int getActiveCompanies() { return activeCompanies; }
        public int getMaxDepth() { return maxDepth; }
        public int getTotalLevels() { return totalLevels; }
        public int getInactiveCompanies() { return totalCompanies - activeCompanies; }
        public double getActivePercentage() { 
            // Percentage on a 0–100 scale: 3 active out of 4 gives 75.0, and a total of zero
            // returns 0 instead of dividing.
            return totalCompanies > 0 ? (double) activeCompanies / totalCompanies * 100 : 0; 
        }
    }
}
