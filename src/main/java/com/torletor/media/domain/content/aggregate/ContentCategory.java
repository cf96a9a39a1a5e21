/*
 * Models a company-owned content category that may sit under a parent category and keeps a list of
 * child category ids. The first constructor generates a fresh id, validates company, name and
 * color, and starts the category active with sort order 0. The second constructor rebuilds a
 * stored category from the values it is given. Each mutator checks its rule and throws
 * BusinessRuleViolationException on a breach before touching any field, so a rejected call leaves
 * the object unchanged. A successful mutator ends by refreshing updatedAt.
 */
package com.torletor.media.domain.content.aggregate;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.domain.shared.kernel.AggregateRoot;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * ContentCategory Aggregate Root
 * 
 * All fields including ID are provided via constructor.
 */
public class ContentCategory extends AggregateRoot<ContentCategoryId> {
    
    private CompanyId companyId;
    private String name;
    private String description;
    private String color;
    private boolean active;
    /**
     * Null marks a root category, which is what isRootCategory tests.
     */
    private ContentCategoryId parentCategoryId;
    /**
     * Child category ids in insertion order. Neither constructor takes this list as an argument,
     * so it always starts empty and is filled only through addSubcategory.
     */
    private List<ContentCategoryId> subcategories;
    private int sortOrder;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
    
    // Constructor for new category creation (without ID)
    public ContentCategory(CompanyId companyId, String name, String description, String color, ContentCategoryId parentCategoryId) {
        // createdAt and updatedAt come from two separate now() calls, so on a new category they
        // can differ by a tiny amount.
        super(ContentCategoryId.generate());
        this.companyId = validateCompanyId(companyId);
        this.name = validateName(name);
        this.description = description;
        this.color = validateColor(color);
        this.active = true;
        this.parentCategoryId = parentCategoryId;
        this.subcategories = new ArrayList<>();
        this.sortOrder = 0;
        this.createdAt = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }
    
    // Constructor for reconstitution from persistence (with ID)
    public ContentCategory(ContentCategoryId id, CompanyId companyId, String name, String description, String color, 
                          boolean active, ContentCategoryId parentCategoryId, int sortOrder,
                          LocalDateTime createdAt, LocalDateTime updatedAt) {
        // Values are assigned without the validate* checks, so a stored name is kept as given
        // rather than trimmed, and a stored color is not matched against the hex pattern.
        super(id);
        this.companyId = companyId;
        this.name = name;
        this.description = description;
        this.color = color;
        this.active = active;
        this.parentCategoryId = parentCategoryId;
        this.subcategories = new ArrayList<>();
        this.sortOrder = sortOrder;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
    
    // Category management methods
    public void updateInfo(String name, String description, String color) {
        this.name = validateName(name);
        this.description = description;
        this.color = validateColor(color);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void activate() {
        // Repeating a state change is an error rather than a no-op: activate on an active category
        // throws, and deactivate below does the same for an inactive one.
        if (this.active) {
            throw new BusinessRuleViolationException("Category is already active");
        }
        this.active = true;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void deactivate() {
        if (!this.active) {
            throw new BusinessRuleViolationException("Category is already inactive");
        }
        this.active = false;
        this.updatedAt = LocalDateTime.now();
    }
    
    public void addSubcategory(ContentCategoryId subcategoryId) {
        // A null id throws NullPointerException from equals before the duplicate check. The
        // self-check compares only with this category's own id, not with the ids of deeper
        // descendants.
        if (subcategoryId.equals(getId())) {
            throw new BusinessRuleViolationException("Category cannot be its own subcategory");
        }
        
        if (subcategories.contains(subcategoryId)) {
            throw new BusinessRuleViolationException("Subcategory already exists");
        }
        
        this.subcategories.add(subcategoryId);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void removeSubcategory(ContentCategoryId subcategoryId) {
        // Removing an absent id throws, mirroring the duplicate rule in addSubcategory.
        if (!subcategories.contains(subcategoryId)) {
            throw new BusinessRuleViolationException("Subcategory does not exist");
        }
        
        this.subcategories.remove(subcategoryId);
        this.updatedAt = LocalDateTime.now();
    }
    
    public void updateSortOrder(int sortOrder) {
        // Zero is allowed, so the default of 0 set by the creating constructor also passes this
        // check.
        if (sortOrder < 0) {
            throw new BusinessRuleViolationException("Sort order must be non-negative");
        }
        
        this.sortOrder = sortOrder;
        this.updatedAt = LocalDateTime.now();
    }
    
    // Business logic methods
    public boolean isRootCategory() {
        return parentCategoryId == null;
    }
    
    public boolean hasSubcategories() {
        return !subcategories.isEmpty();
    }
    
    public boolean belongsToCompany(CompanyId companyId) {
        return this.companyId.equals(companyId);
    }
    
    // Validation methods
    private CompanyId validateCompanyId(CompanyId companyId) {
        if (companyId == null) {
            throw new BusinessRuleViolationException("Company ID is required");
        }
        return companyId;
    }
    
    private String validateName(String name) {
        if (name == null || name.trim().isEmpty()) {
            throw new BusinessRuleViolationException("Category name is required");
        }
        // The length test runs on the untrimmed input. A name of 100 letters plus one trailing
        // space (101 characters) is rejected, even though the trimmed value that would be stored
        // is 100 characters.
        if (name.length() > 100) {
            throw new BusinessRuleViolationException("Category name must not exceed 100 characters");
        }
        return name.trim();
    }
    
    private String validateColor(String color) {
        // Null passes and means no color. Otherwise the value must be # followed by exactly 6 or 3
        // hex digits: "#1a2B3c" and "#FFF" pass, while "#ffff" and "1a2b3c" throw.
        if (color != null && !color.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
            throw new BusinessRuleViolationException("Color must be a valid hex color code");
        }
        return color;
    }
    
    // Getters
    public CompanyId getCompanyId() { return companyId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getColor() { return color; }
    public boolean isActive() { return active; }
    public ContentCategoryId getParentCategoryId() { return parentCategoryId; }
    /**
     * Returns a new list each time, so callers can change the stored ids only through
     * addSubcategory and removeSubcategory.
     */
    public List<ContentCategoryId> getSubcategories() { return new ArrayList<>(subcategories); }
    public int getSortOrder() { return sortOrder; }
    public LocalDateTime getCreatedAt() { return createdAt; }
    public LocalDateTime getUpdatedAt() { return updatedAt; }
}
