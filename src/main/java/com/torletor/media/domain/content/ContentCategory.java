/*
 * Models a company-scoped content category whose name and hex color are checked when it is built,
 * after which it changes only through business methods that check limits before touching state.
 * Each mutator compares the new value with the stored one and calls the inherited markAsModified
 * only when something differs, so repeating a call with the same value does nothing. Five static
 * factories build preset categories, and only createGeneral marks its result as default and gives
 * it an icon. Usage tracking updates postCount and lastUsedAt, which isRecentlyUsed and isPopular
 * then read.
 */
package com.torletor.media.domain.content;

import com.torletor.media.domain.shared.BaseEntity;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;

/**
 * Entidad de dominio ContentCategory
 *
 */
public class ContentCategory extends BaseEntity {

    /**
     * Required owner: the public constructor rejects null, and equals and hashCode combine it with
     * name.
     */
    private UUID companyId;
    private String name;
    private String description;
    private String color;
    private String icon;
    /**
     * Null means a root category; setParentCategory refuses only this entity's own id as a parent.
     */
    private UUID parentCategoryId;
    /**
     * Starts at 0 in the public constructor, but updateSortOrder may later store null.
     */
    private Integer sortOrder;
    private boolean isActive;
    private boolean isDefault;
    /**
     * Free-form text of at most 500 characters, stored trimmed; nothing here parses it.
     */
    private String tags;
    /**
     * A nullable Integer; incrementPostCount and decrementPostCount treat null as 0.
     */
    private Integer postCount;
    private LocalDateTime lastUsedAt;

    /**
     * Runs no validation, so companyId, name and color stay null and both flags stay false.
     */
    protected ContentCategory() {
        super();
    }

    // Constructor principal
    public ContentCategory(UUID companyId, String name, String description, String color) {
        // Checks run in field order, so a null companyId throws before the name is looked at. A
        // null color becomes the default hex value via validateColor, and a null description stays
        // null.
        super();
        this.companyId = validateCompanyId(companyId);
        this.name = validateName(name);
        this.description = description != null ? description.trim() : null;
        this.color = validateColor(color);
        this.isActive = true;
        this.isDefault = false;
        this.postCount = 0;
        this.sortOrder = 0;
    }

    // Validaciones privadas
    private UUID validateCompanyId(UUID companyId) {
        if (companyId == null) {
            throw new IllegalArgumentException("Company ID cannot be null");
        }
        return companyId;
    }

    private String validateName(String name) {
        // Blank names are rejected, but the 100-character limit is checked before trimming:
        // "Sales" padded with 98 spaces is 103 characters and throws, even though it would trim to
        // 5.
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Category name cannot be null or empty");
        }

        if (name.length() > 100) {
            throw new IllegalArgumentException("Category name cannot exceed 100 characters");
        }

        return name.trim();
    }

    private String validateColor(String color) {
        // A null color is not an error; it yields the default value.
        if (color == null) {
            return "#3498DB"; // Color por defecto
        }
        String trimmedColor = color.trim();

        // After trimming, the value must be '#' plus exactly 3 or 6 hex digits: " #abc " passes
        // and is stored as "#ABC", while "#abcd" or "abc" throw. Uppercasing means updateInfo
        // treats "#ff0000" as equal to a stored "#FF0000".
        if (!trimmedColor.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
            throw new IllegalArgumentException("Color must be a valid hex color code (e.g., #FF0000)");
        }

        return trimmedColor.toUpperCase();
    }

    // Factory methods para categorías predefinidas
    public static ContentCategory createGeneral(UUID companyId) {
        ContentCategory category = new ContentCategory(
                companyId,
                "General",
                "General content category",
                "#3498DB"
        );
        // The flag is set directly rather than through markAsDefault, so no markAsModified call
        // happens; isActive is already true from the constructor.
        category.isDefault = true;
        category.icon = "folder";
        return category;
    }

    public static ContentCategory createMarketing(UUID companyId) {
        return new ContentCategory(
                companyId,
                "Marketing",
                "Marketing and promotional content",
                "#E74C3C"
        );
    }

    public static ContentCategory createNews(UUID companyId) {
        return new ContentCategory(
                companyId,
                "News",
                "News and announcements",
                "#F39C12"
        );
    }

    public static ContentCategory createEducational(UUID companyId) {
        return new ContentCategory(
                companyId,
                "Educational",
                "Educational and informational content",
                "#2ECC71"
        );
    }

    public static ContentCategory createEntertainment(UUID companyId) {
        return new ContentCategory(
                companyId,
                "Entertainment",
                "Entertainment and lifestyle content",
                "#9B59B6"
        );
    }

    // Métodos de negocio
    public void updateInfo(String name, String description, String color, String icon) {
        // A null argument leaves that field as it is. Fields are handled one at a time, so a
        // failure partway leaves earlier changes in place: a valid new name followed by a
        // 501-character description updates the name, throws, and never reaches markAsModified.
        boolean modified = false;

        if (name != null) {
            String validatedName = validateName(name);
            if (!this.name.equals(validatedName)) {
                this.name = validatedName;
                modified = true;
            }
        }

        if (description != null) {
            if (description.length() > 500) {
                throw new IllegalArgumentException("Description cannot exceed 500 characters");
            }
            String newDescription = description.trim();
            if (!Objects.equals(this.description, newDescription)) {
                // A description that trims to empty clears the field to null.
                this.description = newDescription.isEmpty() ? null : newDescription;
                modified = true;
            }
        }

        if (color != null) {
            String validatedColor = validateColor(color);
            if (!this.color.equals(validatedColor)) {
                this.color = validatedColor;
                modified = true;
            }
        }

        if (icon != null) {
            if (icon.length() > 50) {
                throw new IllegalArgumentException("Icon cannot exceed 50 characters");
            }
            String newIcon = icon.trim();
            if (!Objects.equals(this.icon, newIcon)) {
                // As with description, an icon that trims to empty is stored as null.
                this.icon = newIcon.isEmpty() ? null : newIcon;
                modified = true;
            }
        }

        if (modified) {
            markAsModified();
        }
    }

    public void setParentCategory(UUID parentCategoryId) {
        // The new parent is compared with the inherited getId(); passing null turns the category
        // back into a root.
        if (parentCategoryId != null && parentCategoryId.equals(this.getId())) {
            throw new IllegalArgumentException("Category cannot be its own parent");
        }

        if (!Objects.equals(this.parentCategoryId, parentCategoryId)) {
            this.parentCategoryId = parentCategoryId;
            markAsModified();
        }
    }

    public void updateSortOrder(Integer sortOrder) {
        // Null is accepted and stored; only negative values are rejected.
        if (sortOrder != null && sortOrder < 0) {
            throw new IllegalArgumentException("Sort order cannot be negative");
        }

        if (!Objects.equals(this.sortOrder, sortOrder)) {
            this.sortOrder = sortOrder;
            markAsModified();
        }
    }

    public void activate() {
        if (!isActive) {
            this.isActive = true;
            markAsModified();
        }
    }

    public void deactivate() {
        // This check, together with markAsDefault forcing isActive to true, keeps a default
        // category active.
        if (this.isDefault) {
            throw new IllegalStateException("Cannot deactivate default category");
        }

        if (isActive) {
            this.isActive = false;
            markAsModified();
        }
    }

    public void markAsDefault() {
        if (!isDefault) {
            this.isDefault = true;
            this.isActive = true; // Una categoría por defecto debe estar activa
            markAsModified();
        }
    }

    public void removeDefaultStatus() {
        // isActive is left unchanged, so after this call deactivate no longer throws.
        if (isDefault) {
            this.isDefault = false;
            markAsModified();
        }
    }

    public void updateTags(String tags) {
        if (tags != null && tags.length() > 500) {
            throw new IllegalArgumentException("Tags cannot exceed 500 characters");
        }

        String newTags = tags != null ? tags.trim() : null;
        if (!Objects.equals(this.tags, newTags)) {
            this.tags = newTags;
            markAsModified();
        }
    }

    // Métodos para tracking de uso
    public void incrementPostCount() {
        // Also stamps lastUsedAt from the local clock; decrementPostCount does not touch it.
        this.postCount = (this.postCount != null ? this.postCount : 0) + 1;
        this.lastUsedAt = LocalDateTime.now();
        markAsModified();
    }

    public void decrementPostCount() {
        // Clamps at zero: a count of 0 stays 0, yet markAsModified is still called.
        this.postCount = Math.max(0, (this.postCount != null ? this.postCount : 0) - 1);
        markAsModified();
    }

    public void updatePostCount(Integer postCount) {
        // Null is accepted and stored, so the count can be cleared here.
        if (postCount != null && postCount < 0) {
            throw new IllegalArgumentException("Post count cannot be negative");
        }

        if (!Objects.equals(this.postCount, postCount)) {
            this.postCount = postCount;
            markAsModified();
        }
    }

    /**
     * Stamps lastUsedAt and marks the entity modified without changing postCount.
     */
    public void recordUsage() {
        this.lastUsedAt = LocalDateTime.now();
        markAsModified();
    }

    // Métodos de consulta
    public boolean isRootCategory() {
        return parentCategoryId == null;
    }

    public boolean isSubcategory() {
        return parentCategoryId != null;
    }

    public boolean isRecentlyUsed(int days) {
        // The comparison is strict: with days = 7, a lastUsedAt exactly seven days before now is
        // not recent. A never-used category (null) always returns false.
        return lastUsedAt != null && lastUsedAt.isAfter(LocalDateTime.now().minusDays(days));
    }

    public boolean isPopular(int threshold) {
        // The threshold is inclusive, so a count of 10 with a threshold of 10 is popular; a null
        // count is never popular.
        return postCount != null && postCount >= threshold;
    }

    public String getHierarchicalName() {
        // Devuelve solo el nombre propio de la categoría
        return name;
    }

    public String getCategoryPath() {
        // Devuelve solo el nombre propio de la categoría
        return name;
    }

    // Getters
    public UUID getCompanyId() { return companyId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getColor() { return color; }
    public String getIcon() { return icon; }
    public UUID getParentCategoryId() { return parentCategoryId; }
    public Integer getSortOrder() { return sortOrder; }
    public boolean isActive() { return isActive; }
    public boolean isDefault() { return isDefault; }
    public String getTags() { return tags; }
    public Integer getPostCount() { return postCount; }
    public LocalDateTime getLastUsedAt() { return lastUsedAt; }

    @Override
    public boolean equals(Object o) {
        // super.equals must hold and the runtime classes must match before companyId and name are
        // compared; description, color and the counters play no part.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final ContentCategory that = (ContentCategory) o;
        return Objects.equals(companyId, that.companyId) &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Mixes in the same fields that equals compares, so equal categories get equal hash codes.
        return Objects.hash(super.hashCode(), companyId, name);
    }

    @Override
    public String toString() {
        // Leaves out description, icon, tags, parent and timestamps.
        return "ContentCategory{" +
                "id=" + getId() +
                ", companyId=" + companyId +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                ", isActive=" + isActive +
                ", isDefault=" + isDefault +
                ", postCount=" + postCount +
                '}';
    }
}
