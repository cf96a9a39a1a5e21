/*
 * Models a company as an aggregate whose state changes only through its own methods, with plan
 * limits copied into fields and a deleted flag that blocks some status changes. New companies come
 * from create, which validates the name, requires email and plan, starts as ATIVO and reads both
 * limits from the plan. Stored companies come from reconstruct, which copies every value as given
 * without checks. Equality and hashing use only the id, which create leaves null until the
 * package-private setId assigns it.
 */
package com.torletor.media.domain.company.aggregate;

import com.torletor.media.domain.company.valueobject.Address;
import com.torletor.media.domain.company.valueobject.Cnpj;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.company.valueobject.CompanyPlan;
import com.torletor.media.domain.company.valueobject.CompanyStatus;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.shared.valueobject.Phone;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Company aggregate root - represents a company
 *
 * Business rules:
 * - Each company belongs to only one plan at a time
 * - Plan defines limits for social accounts and posts
 * - Status controls access to system features
 * - Company name must have at least 2 characters
 *
 * This is the Aggregate Root for the Company bounded context.
 */
public class Company {

    /**
     * Null after create until setId runs, and Objects.equals treats two null ids as equal, so
     * companies that both lack an id compare equal.
     */
    private CompanyId id;
    private String name;
    private Cnpj cnpj;
    private String stateRegistration;
    private Phone phone;
    private Email email;
    private Address address;
    private String logoUrl;
    private String website;
    private String activitySector;

    // Business controls
    private CompanyPlan activePlan;
    /**
     * Copied from the plan only by create and upgradePlan, so after reconstruct it holds whatever
     * was stored; it must be non-null before the limit checks unbox it.
     */
    private Integer socialAccountsLimit;
    private Integer monthlyPostsLimit;

    // Dates and status
    private LocalDateTime registrationDate;
    private LocalDateTime expirationDate;
    private CompanyStatus status;
    /**
     * Blocks activate and suspend but not cancel; only softDelete sets it to true.
     */
    private boolean deleted;

    // Audit
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    // Private constructor to force use of factory method
    private Company() {
    }

    /**
     * Factory method to create a new company
     */
    public static Company create(
            String name,
            Email email,
            Cnpj cnpj,
            Phone phone,
            String website,
            String activitySector,
            CompanyPlan plan,
            Address address) {

        Company company = new Company();
        // The stored name is the trimmed form that validateName returns, not the raw argument.
        company.name = validateName(name);
        company.email = Objects.requireNonNull(email, "Email cannot be null");
        company.cnpj = cnpj; // Optional, can be null
        company.activePlan = Objects.requireNonNull(plan, "Plan cannot be null");
        company.phone = phone;
        company.website = website;
        company.activitySector = activitySector;
        company.address = address;
        // Each timestamp below calls now() separately, so registrationDate, createdAt and
        // updatedAt may differ by a few nanoseconds.
        company.status = CompanyStatus.ATIVO;
        company.registrationDate = LocalDateTime.now();
        // Plan was null-checked at the activePlan assignment above, so these getter calls cannot
        // fail on a null plan; keep that check before them.
        company.socialAccountsLimit = plan.getAccountLimit();
        company.monthlyPostsLimit = plan.getMonthlyPostLimit();
        company.deleted = false;
        company.createdAt = LocalDateTime.now();
        company.updatedAt = LocalDateTime.now();

        return company;
    }

    /**
     * Factory method to reconstruct a company from persistence
     */
    public static Company reconstruct(
            CompanyId id,
            String name,
            Cnpj cnpj,
            String stateRegistration,
            Phone phone,
            Email email,
            Address address,
            String logoUrl,
            String website,
            String activitySector,
            CompanyPlan activePlan,
            Integer socialAccountsLimit,
            Integer monthlyPostsLimit,
            LocalDateTime registrationDate,
            LocalDateTime expirationDate,
            CompanyStatus status,
            boolean deleted,
            LocalDateTime createdAt,
            LocalDateTime updatedAt) {

        // No validation here: a blank name, null email or null plan is accepted as stored, so
        // create's invariants hold only if persisted data kept them.
        Company company = new Company();
        company.id = id;
        company.name = name;
        company.cnpj = cnpj;
        company.stateRegistration = stateRegistration;
        company.phone = phone;
        company.email = email;
        company.address = address;
        company.logoUrl = logoUrl;
        company.website = website;
        company.activitySector = activitySector;
        company.activePlan = activePlan;
        company.socialAccountsLimit = socialAccountsLimit;
        company.monthlyPostsLimit = monthlyPostsLimit;
        company.registrationDate = registrationDate;
        company.expirationDate = expirationDate;
        company.status = status;
        company.deleted = deleted;
        company.createdAt = createdAt;
        company.updatedAt = updatedAt;

        return company;
    }

    // Business methods

    /**
     * Activate the company
     */
    public void activate() {
        // A deleted company cannot return to ATIVO through this method.
        if (deleted) {
            throw new CompanyDomainException("Cannot activate deleted company");
        }
        this.status = CompanyStatus.ATIVO;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Suspend the company (temporary block)
     */
    public void suspend() {
        if (deleted) {
            throw new CompanyDomainException("Cannot suspend deleted company");
        }
        this.status = CompanyStatus.SUSPENSO;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Cancel the company (definitive)
     */
    public void cancel() {
        // No deleted check, so a soft-deleted company can still move from INATIVO to CANCELADO.
        this.status = CompanyStatus.CANCELADO;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Upgrade plan
     */
    public void upgradePlan(CompanyPlan newPlan) {
        // Whether a status counts as active is decided by CompanyStatus.isActive; newPlan must be
        // non-null, because its limits are read right after it is assigned.
        if (!this.status.isActive()) {
            throw new CompanyDomainException("Cannot upgrade plan for inactive company");
        }
        this.activePlan = newPlan;
        this.socialAccountsLimit = newPlan.getAccountLimit();
        this.monthlyPostsLimit = newPlan.getMonthlyPostLimit();
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update contact information
     */
    public void updateContactInfo(Phone phone, Email email, String website) {
        // A null email keeps the current one, while phone and website are overwritten even when
        // null, which clears them.
        if (email != null) {
            this.email = email;
        }
        this.phone = phone;
        this.website = website;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update company address
     */
    public void setAddress(Address address) {
        this.address = address;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Update company CNPJ
     */
    public void setCnpj(Cnpj cnpj) {
        this.cnpj = cnpj;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Set logo URL
     */
    public void setLogo(String logoUrl) {
        this.logoUrl = logoUrl;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Soft delete
     */
    public void softDelete() {
        // After this, activate and suspend throw, and the limit and permission checks still answer
        // from status and the stored limits.
        this.deleted = true;
        this.status = CompanyStatus.INATIVO;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Check if company can create social accounts
     */
    public boolean canCreateAccount() {
        // Permission comes from the status alone; the account count is checked separately through
        // hasReachedAccountLimit.
        return this.status.canCreateAccounts();
    }

    /**
     * Check if company can publish posts
     */
    public boolean canPublishPost() {
        return this.status.canPublishPosts();
    }

    /**
     * Check if limit of social accounts has been reached
     * (Integer.MAX_VALUE means unlimited)
     */
    public boolean hasReachedAccountLimit(int currentAccounts) {
        // Example: with limit 5, a count of 5 gives true and 4 gives false; with limit
        // Integer.MAX_VALUE the first test fails, so the result is false for any count.
        return this.socialAccountsLimit != Integer.MAX_VALUE
                && currentAccounts >= this.socialAccountsLimit;
    }

    /**
     * Check if monthly post limit has been reached
     * (Integer.MAX_VALUE means unlimited)
     */
    public boolean hasReachedPostLimit(int currentMonthlyPosts) {
        // Example: with limit 100, a count of 100 or more gives true and 99 gives false;
        // Integer.MAX_VALUE always gives false.
        return this.monthlyPostsLimit != Integer.MAX_VALUE
                && currentMonthlyPosts >= this.monthlyPostsLimit;
    }

    // Validations

    private static String validateName(String name) {
        // Whitespace-only input is rejected here before the length test, which then sees the
        // trimmed text.
        if (name == null || name.trim().isEmpty()) {
            throw new CompanyDomainException("Company name cannot be null or empty");
        }
        // Example: "  A " trims to "A" (length 1) and throws, while "  AB " trims to "AB" and
        // passes.
        if (name.trim().length() < 2) {
            throw new CompanyDomainException("Company name must have at least 2 characters");
        }
        return name.trim();
    }

    // Getters

    public CompanyId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Cnpj getCnpj() {
        return cnpj;
    }

    public String getStateRegistration() {
        return stateRegistration;
    }

    public Phone getPhone() {
        return phone;
    }

    public Email getEmail() {
        return email;
    }

    public Address getAddress() {
        return address;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getWebsite() {
        return website;
    }

    public String getActivitySector() {
        return activitySector;
    }

    public CompanyPlan getActivePlan() {
        return activePlan;
    }

    public Integer getSocialAccountsLimit() {
        return socialAccountsLimit;
    }

    public Integer getMonthlyPostsLimit() {
        return monthlyPostsLimit;
    }

    public LocalDateTime getRegistrationDate() {
        return registrationDate;
    }

    public LocalDateTime getExpirationDate() {
        return expirationDate;
    }

    public CompanyStatus getStatus() {
        return status;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    // Package-private setters

    void setId(CompanyId id) {
        // Unlike the public mutators, these package-private setters do not refresh updatedAt.
        this.id = id;
    }

    void setStateRegistration(String stateRegistration) {
        this.stateRegistration = stateRegistration;
    }

    void setExpirationDate(LocalDateTime expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Company company = (Company) o;
        // Only the id counts, so two instances with the same id but different names or status are
        // equal.
        return Objects.equals(id, company.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal companies get equal hash
        // codes.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // Leaves out cnpj, phone, address and the limits, and prints only identity, name, email,
        // plan and status.
        return "Company{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email=" + email +
                ", activePlan=" + activePlan +
                ", status=" + status +
                '}';
    }

    /**
     * Company domain exception
     */
    public static class CompanyDomainException extends RuntimeException {
        /**
         * Unchecked, so callers need not declare it; it is thrown both by name validation and by
         * the status guards in activate, suspend and upgradePlan.
         */
        public CompanyDomainException(String message) {
            super(message);
        }
    }
}
