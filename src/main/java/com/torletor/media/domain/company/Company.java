package com.torletor.media.domain.company;

import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.CompanyPlan;
import com.torletor.media.domain.shared.enums.CompanyStatus;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Company Entity - Aggregate Root
 * 
 * Business Rules:
 * - Code starts with a default value (format: COMP000000)
 * - Plan defines limits (social accounts, posts per month, users)
 * - Supports hierarchical structure (Matriz-Filial)
 * 
 * Invariants:
 * - Name, plan, email are mandatory
 * - Plan limits must be positive
 * - Status must be set
 * - Hierarchy levels must be consistent
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Company extends BaseEntity {

    // Identificação
    @Getter
    @Setter(AccessLevel.PRIVATE)
    String companyCode;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    String name;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    Cnpj cnpj;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    String stateRegistration;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    String phone;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    Email email;

    // Informações complementares
    @Getter
    @Setter(AccessLevel.PRIVATE)
    String website;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    String activitySector;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    String logoUrl;

    // Endereço
    @Getter
    @Setter(AccessLevel.PRIVATE)
    Address address;

    // Hierarquia Matriz-Filial
    @Getter
    @Setter(AccessLevel.NONE)
    Company parentCompany; // null = matriz, not null = filial

    /**
     * These field defaults only matter for the protected no-args constructor; the public
     * constructors assign them again.
     */
    @Getter
    @Setter(AccessLevel.NONE)
    Integer hierarchyLevel = 0; // 0 = matriz, 1 = primeira filial, etc

    @Getter
    @Setter(AccessLevel.NONE)
    BranchType branchType = BranchType.MATRIZ;

    @Getter
    @Setter(AccessLevel.NONE)
    String branchCode; // Código específico da filial (ex: FIL001, REG-SUL)

    @Getter
    @Setter(AccessLevel.NONE)
    String region; // Região de atuação

    @Getter
    @Setter(AccessLevel.NONE)
    BranchStatus branchStatus = BranchStatus.ACTIVE;

    // Plano e assinatura
    @Getter
    @Setter(AccessLevel.PRIVATE)
    CompanyPlan activePlan;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    int socialAccountsLimit;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    int monthlyPostsLimit;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    int usersLimit;

    // Status e datas
    @Getter
    @Setter(AccessLevel.PRIVATE)
    CompanyStatus status;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    Instant registrationDate;

    @Getter
    @Setter(AccessLevel.PRIVATE)
    Instant expirationDate;

    /**
     * Enum para tipos de filial
     */
    public enum BranchType {
        MATRIZ, // Empresa principal
        FILIAL, // Filial regular
        SUBSIDIARIA, // Subsidiária
        FRANQUIA, // Unidade franqueada
        REPRESENTACAO // Escritório de representação
    }

    /**
     * Enum para status de filial (diferente do status de empresa)
     */
    public enum BranchStatus {
        ACTIVE, // Filial ativa
        INACTIVE, // Filial inativa (temporariamente)
        SUSPENDED, // Filial suspensa
        CLOSED, // Filial fechada
        PENDING // Filial pendente de ativação
    }

    /**
     * Construtor base para Company
     */
    public Company(UUID id, String name, String email, CompanyPlan plan) {
        super(id);
        // The name is checked before trimming, so whitespace-only names are rejected here. The
        // email is only null-checked here; its format is left to Email.
        validateNotEmpty(name, "Company name");
        validateNotNull(email, "Company email");
        validateNotNull(plan, "Company plan");

        this.name = name.trim();
        this.email = new Email(email);
        this.activePlan = plan;
        this.status = CompanyStatus.ATIVO;
        this.registrationDate = Instant.now();
        this.branchType = BranchType.MATRIZ;
        this.hierarchyLevel = 0;
        this.branchStatus = BranchStatus.ACTIVE;

        applyPlanLimits(plan);

        // Código padrão inicial
        this.companyCode = "COMP" + String.format("%06d", 0);
    }

    /**
     * Construtor público para Company (matriz)
     */
    public Company(UUID id, String name, String cnpj, String email, CompanyPlan plan, Address address) {
        this(id, name, email, plan);
        // A null or blank CNPJ leaves the field null.
        if (cnpj != null && !cnpj.trim().isEmpty()) {
            this.cnpj = new Cnpj(cnpj);
        }
        this.address = address;
    }

    /**
     * Construtor para filial
     */
    public Company(UUID id, String name, String email, CompanyPlan plan, Company parentCompany,
            BranchType branchType, String branchCode, String region) {
        this(id, name, email, plan);
        this.parentCompany = parentCompany;
        // The FILIAL default applies even when parentCompany is null, and this.branchType
        // overrides the MATRIZ set by the base constructor.
        this.branchType = branchType != null ? branchType : BranchType.FILIAL;
        // The level is copied from the parent at construction time: a parent at level 1 gives 2.
        // It is not recomputed if the parent later moves.
        this.hierarchyLevel = parentCompany != null ? parentCompany.getHierarchyLevel() + 1 : 0;
        this.branchCode = branchCode;
        this.region = region;
    }

    /**
     * Verifica se é uma empresa matriz
     */
    public boolean isMatriz() {
        return parentCompany == null && branchType == BranchType.MATRIZ;
    }

    /**
     * Verifica se é uma filial
     */
    public boolean isFilial() {
        return parentCompany != null;
    }

    /**
     * Obtém a empresa matriz da hierarquia
     */
    public Company getRootCompany() {
        Company current = this;
        // Assumes the parent chain ends; a company reachable from its own parents would keep this
        // loop running.
        while (current.getParentCompany() != null) {
            current = current.getParentCompany();
        }
        return current;
    }

    /**
     * Verifica se esta empresa é filha direta de outra
     */
    public boolean isDirectChildOf(Company company) {
        // company must be non-null. Matching is by id, not by reference.
        return this.parentCompany != null && this.parentCompany.getId().equals(company.getId());
    }

    /**
     * Verifica se esta empresa está na mesma hierarquia
     */
    public boolean isInSameHierarchyAs(Company company) {
        // Two companies match when their topmost ancestors share an id; a matriz matches itself.
        return getRootCompany().getId().equals(company.getRootCompany().getId());
    }

    /**
     * Define a empresa matriz (para filiais)
     */
    public void setParentCompany(Company parent) {
        this.parentCompany = parent;
        // Descendants of this company keep their old levels. Clearing the parent resets the level
        // to 0 but keeps branchType, so isMatriz stays false until the type is set back to MATRIZ.
        this.hierarchyLevel = parent != null ? parent.getHierarchyLevel() + 1 : 0;
        if (parent != null && this.branchType == BranchType.MATRIZ) {
            this.branchType = BranchType.FILIAL;
        }
        touch();
    }

    /**
     * Altera status da filial
     */
    public void changeBranchStatus(BranchStatus newStatus) {
        validateNotNull(newStatus, "Branch status");
        this.branchStatus = newStatus;
        touch();
    }

    /**
     * Atualiza informações específicas da filial
     */
    public void updateBranchInfo(String branchCode, String region, BranchType branchType) {
        this.branchCode = trimOrNull(branchCode);
        this.region = trimOrNull(region);
        if (branchType != null) {
            this.branchType = branchType;
        }
        touch();
    }

    /**
     * Atualiza informações básicas da empresa
     */
    public void updateBasicInfo(String name, String phone, String website, String activitySector) {
        // A blank name keeps the current one, but blank phone, website or sector clear those
        // fields to null.
        if (name != null && !name.trim().isEmpty()) {
            this.name = name.trim();
        }
        this.phone = trimOrNull(phone);
        this.website = trimOrNull(website);
        this.activitySector = trimOrNull(activitySector);
        touch();
    }

    /**
     * Atualiza email da empresa
     */
    public void updateEmail(String newEmail) {
        validateNotEmpty(newEmail, "Email");
        this.email = new Email(newEmail);
        touch();
    }

    /**
     * Atualiza CNPJ
     */
    public void updateCnpj(String newCnpj) {
        // A null or blank value clears the CNPJ instead of failing.
        if (newCnpj != null && !newCnpj.trim().isEmpty()) {
            this.cnpj = new Cnpj(newCnpj);
        } else {
            this.cnpj = null;
        }
        touch();
    }

    /**
     * Atualiza endereço
     */
    public void updateAddress(Address newAddress) {
        this.address = newAddress;
        touch();
    }

    /**
     * Atualiza logo da empresa
     */
    public void updateLogoUrl(String logoUrl) {
        this.logoUrl = trimOrNull(logoUrl);
        touch();
    }

    /**
     * Altera o plano da empresa
     * Valida upgrade ou downgrade
     */
    public void changePlan(CompanyPlan newPlan) {
        validateNotNull(newPlan, "New plan");

        // Reselecting the current plan is a no-op and does not call touch().
        if (activePlan == newPlan) {
            return;
        }

        // Validação de upgrade/downgrade
        if (!canUpgradeTo(newPlan) && !canDowngradeTo(newPlan)) {
            throw new IllegalArgumentException(
                    "Invalid plan transition from " + activePlan + " to " + newPlan);
        }

        this.activePlan = newPlan;
        // Limits are copied from the plan, not read live, so they only follow the plan through
        // this call and the constructor.
        applyPlanLimits(newPlan);
        touch();
    }

    /**
     * Altera status da empresa
     */
    public void changeStatus(CompanyStatus newStatus) {
        validateNotNull(newStatus, "New status");

        if (!status.canTransitionTo(newStatus)) {
            throw new IllegalArgumentException(
                    "Cannot transition from " + status + " to " + newStatus);
        }

        this.status = newStatus;
        touch();
    }

    /**
     * Ativa a empresa
     */
    public void activate() {
        changeStatus(CompanyStatus.ATIVO);
    }

    /**
     * Desativa a empresa
     */
    public void deactivate() {
        changeStatus(CompanyStatus.INATIVO);
    }

    /**
     * Suspende a empresa
     */
    public void suspend() {
        changeStatus(CompanyStatus.SUSPENSO);
    }

    /**
     * Cancela a empresa e inicia o grace period
     */
    public void cancel() {
        // The status change runs first so a rejected transition throws before the expiration is
        // touched. Any earlier expiration is replaced by now plus 30 days (2,592,000 seconds).
        // touch() is already called inside changeStatus.
        changeStatus(CompanyStatus.CANCELADO);
        // Grace period of 30 days from now
        this.expirationDate = Instant.now().plusSeconds(30L * 24 * 60 * 60);
    }

    /**
     * Extends the subscription
     */
    public void extendSubscription(int extensionMonths) {
        if (extensionMonths <= 0) {
            throw new IllegalArgumentException("Extension months must be positive");
        }

        Instant currentExpiration = this.expirationDate != null ? this.expirationDate : Instant.now();
        // The 30L makes this long arithmetic, so large month counts don't overflow int. One month
        // counts as 30 days, 2,592,000 seconds, so 3 months adds 7,776,000 seconds. The extension
        // starts from the stored expiration even if it has already passed, and from now only when
        // none is set.
        this.expirationDate = currentExpiration.plusSeconds(extensionMonths * 30L * 24 * 60 * 60);
        touch();
    }

    /**
     * Verifica se a empresa está ativa e dentro do período de assinatura
     */
    public boolean isActive() {
        // Both conditions are required. A null expiration never expires, so an ATIVO company
        // without one stays active.
        return status == CompanyStatus.ATIVO && !isExpired();
    }

    /**
     * Verifica se está expirada
     */
    public boolean isExpired() {
        return expirationDate != null && Instant.now().isAfter(expirationDate);
    }

    /**
     * Verifica se está em período de grace period
     */
    public boolean isInGracePeriod() {
        // True only between cancel() and the end of its 30-day window.
        return status == CompanyStatus.CANCELADO && !isExpired();
    }

    /**
     * Obtém dias até expiração
     */
    public long getDaysUntilExpiration() {
        if (expirationDate == null)
            return -1;
        long diffInSeconds = expirationDate.getEpochSecond() - Instant.now().getEpochSecond();
        // Whole days, rounded down and never below zero once expired. For example, 36 hours left
        // gives 1, and any past date gives 0. Without an expiration the result is -1.
        return Math.max(0, diffInSeconds / (24 * 60 * 60));
    }

    /**
     * Verifica se pode fazer upgrade para o plano indicado
     */
    public boolean canUpgradeTo(CompanyPlan targetPlan) {
        return activePlan.canUpgradeTo(targetPlan);
    }

    /**
     * Verifica se pode fazer downgrade para o plano indicado
     */
    public boolean canDowngradeTo(CompanyPlan targetPlan) {
        // Downgrade apenas para planos anteriores
        return targetPlan.ordinal() < activePlan.ordinal();
    }

    /**
     * Verifica se pode criar mais usuários
     */
    public boolean canCreateMoreUsers(int currentUserCount) {
        // Strict comparison: with a limit of 5, a count of 5 is rejected. The same rule applies to
        // the two checks below.
        return currentUserCount < usersLimit;
    }

    /**
     * Verifica se pode adicionar mais redes sociais conectadas
     */
    public boolean canAddMoreSocialAccounts(int currentAccountCount) {
        return currentAccountCount < socialAccountsLimit;
    }

    /**
     * Verifica se pode criar mais posts este mês
     */
    public boolean canCreateMorePosts(int currentMonthPostCount) {
        return currentMonthPostCount < monthlyPostsLimit;
    }

    /**
     * Aplica limites do plano
     */
    private void applyPlanLimits(CompanyPlan plan) {
        this.socialAccountsLimit = plan.getSocialAccountsLimit();
        this.monthlyPostsLimit = plan.getMonthlyPostsLimit();
        this.usersLimit = plan.getUsersLimit();
    }

    /**
     * Trim string or return null
     */
    private String trimOrNull(String value) {
        if (value == null)
            return null;
        String trimmed = value.trim();
        // Whitespace-only input becomes null, so callers use these update methods to clear
        // optional fields.
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Validates non-empty string
     */
    private void validateNotEmpty(String value, String fieldName) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName + " cannot be null or empty");
        }
    }

    /**
     * Validates non-null object
     */
    private void validateNotNull(Object value, String fieldName) {
        if (value == null) {
            throw new IllegalArgumentException(fieldName + " cannot be null");
        }
    }

    @Override
    public void validate() {
        super.validate();
        validateNotEmpty(name, "Company name");
        validateNotNull(email, "Company email");
        validateNotNull(activePlan, "Active plan");
        validateNotNull(status, "Company status");
        validateNotNull(branchType, "Branch type");
        validateNotNull(branchStatus, "Branch status");

        // Plans whose limits are zero or negative fail validation, even though applyPlanLimits
        // copies them unchanged.
        if (socialAccountsLimit <= 0) {
            throw new IllegalStateException("Social accounts limit must be positive");
        }
        if (monthlyPostsLimit <= 0) {
            throw new IllegalStateException("Monthly posts limit must be positive");
        }
        if (usersLimit <= 0) {
            throw new IllegalStateException("Users limit must be positive");
        }
        // Skipped when either date is missing.
        if (expirationDate != null && registrationDate != null &&
                expirationDate.isBefore(registrationDate)) {
            throw new IllegalStateException("Expiration date cannot be before registration date");
        }

        // Invariants for hierarchy
        if (hierarchyLevel == null || hierarchyLevel < 0) {
            throw new IllegalStateException("Hierarchy level cannot be null or negative");
        }
        if (isFilial() && parentCompany == null) {
            throw new IllegalStateException("Filial companies must have a parent company");
        }
        if (isMatriz() && parentCompany != null) {
            throw new IllegalStateException("Matriz companies cannot have a parent company");
        }
    }

    public Company getParentCompany() {
        return parentCompany;
    }

    public Integer getHierarchyLevel() {
        return hierarchyLevel;
    }

    /**
     * Unlike setParentCompany, these setters don't call touch() and don't keep hierarchyLevel in
     * step with parentCompany.
     */
    public void setHierarchyLevel(Integer hierarchyLevel) {
        this.hierarchyLevel = hierarchyLevel;
    }

    public BranchType getBranchType() {
        return branchType;
    }

    public void setBranchType(BranchType branchType) {
        this.branchType = branchType;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public BranchStatus getBranchStatus() {
        return branchStatus;
    }

    public void setBranchStatus(BranchStatus branchStatus) {
        this.branchStatus = branchStatus;
    }

    @Override
    public String toString() {
        return "Company{" +
                "id=" + getId() +
                ", companyCode='" + companyCode + '\'' +
                ", name='" + name + '\'' +
                ", email=" + email +
                ", status=" + status +
                ", activePlan=" + activePlan +
                '}';
    }
}
