/*
 * Models a company as a persistent aggregate: its identity, contact data, plan, status, trial or
 * subscription window and per-plan usage limits, mapped by JPA to the core_business.companies
 * table. Instances come from the static factories, which generate an id, copy it into the uuid
 * column and apply the plan's default limits; the mutators then change state in place. When an
 * entity is loaded from the database, a missing uuid is filled from the id. Plan changes and
 * subscription starts pass through setDefaultLimitsForPlan, so for the three known plan types they
 * overwrite any limits set by setCustomLimits. The query methods compare the trial and
 * subscription end dates with the current clock on every call, so their answers change over time
 * without any write.
 */
package com.torletor.media.domain.company.entities;

import com.torletor.media.domain.company.valueobjects.Address;
import com.torletor.media.domain.company.valueobjects.Cnpj;
import com.torletor.media.domain.company.valueobjects.CompanyId;
import com.torletor.media.domain.company.valueobjects.CompanyPlan;
import com.torletor.media.domain.company.valueobjects.PhoneNumber;
import com.torletor.media.domain.shared.AggregateRoot;
import com.torletor.media.domain.shared.valueobjects.Email;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Index;
import jakarta.persistence.PostLoad;
import jakarta.persistence.Table;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Company - Aggregate Root Rica seguindo Clean Architecture
 */
@Entity
@Table(
    name = "companies",
    schema = "core_business",
    indexes = {
        @Index(name = "idx_companies_uuid", columnList = "uuid"),
        @Index(name = "idx_companies_cnpj", columnList = "cnpj"),
        @Index(name = "idx_companies_email", columnList = "email"),
        @Index(name = "idx_companies_status", columnList = "status"),
        @Index(name = "idx_companies_plan", columnList = "plan"),
        @Index(name = "idx_companies_subscription_ends", columnList = "subscription_ends_at"),
        @Index(name = "idx_companies_trial_ends", columnList = "trial_ends_at")
    }
)
@Getter
@Setter(AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Company extends AggregateRoot<CompanyId> {

    // UUID externo
    @Column(name = "uuid", nullable = false, unique = true, updatable = false, length = 36)
    private String uuid;

    // Macro Business Information
    @Column(name = "name", nullable = false, length = 200)
    private String name;

    @Column(name = "legal_name", length = 200)
    private String legalName; // Razão social

    // Each embedded value object exposes a property named value, and these overrides map it to a
    // column of its own; cnpj is unique but nullable.
    @Embedded
    @AttributeOverride(name = "value", column = @Column(name = "cnpj", length = 18, unique = true))
    private Cnpj cnpj;

    @Embedded
    @AttributeOverride(name = "value", column = @Column(name = "email", nullable = false, unique = true))
    private Email email; // E-mail principal

    @Embedded
    @AttributeOverride(name = "value", column = @Column(name = "phone", length = 20))
    private PhoneNumber phone;

    @Column(name = "website", length = 255)
    private String website;

    @Embedded
    private Address address;

    // Stored by constant name, so renaming a PlanType constant affects existing rows; the
    // initializer runs for both constructors, but each factory then assigns the plan itself.
    @Enumerated(EnumType.STRING)
    @Column(name = "plan", nullable = false)
    private CompanyPlan.PlanType plan = CompanyPlan.PlanType.BASIC;

    // Stored by name; createWithTrial leaves it PENDING, while create and startPaidSubscription
    // set ACTIVE.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    private CompanyStatus status = CompanyStatus.PENDING;

    @Column(name = "activity_sector", length = 100)
    private String activitySector;

    // Limits and quotas (configuráveis por plano)
    @Column(name = "max_users")
    private Integer maxUsers = 5;

    // Every factory calls setDefaultLimitsForPlan, which replaces these initializer values; for
    // example, a BASIC company ends up with maxUsers 1 rather than the initializer's 5.
    @Column(name = "max_social_accounts")
    private Integer maxSocialAccounts = 3;

    @Column(name = "max_posts_per_month")
    private Integer maxPostsPerMonth = 100;

    @Column(name = "max_campaigns")
    private Integer maxCampaigns = 5;

    // Whole gigabytes; hasStorageSpace converts this to bytes using 1024-based units.
    @Column(name = "storage_limit_gb")
    private Integer storageLimitGb = 1;

    // Configurações regionais
    @Column(name = "timezone", nullable = false, length = 50)
    private String timezone = "America/Sao_Paulo";

    // create fills this from its language argument and falls back to pt_BR when that argument is
    // null.
    @Column(name = "locale", nullable = false, length = 10)
    private String locale = "pt_BR";

    // No factory sets currency, so it stays BRL until updateLocalization is called.
    @Column(name = "currency", nullable = false, length = 3)
    private String currency = "BRL";

    // Subscription
    @Column(name = "subscription_starts_at")
    private LocalDateTime subscriptionStartsAt;

    @Column(name = "subscription_ends_at")
    private LocalDateTime subscriptionEndsAt;

    @Column(name = "trial_ends_at")
    private LocalDateTime trialEndsAt;

    // Boxed Boolean that the trial checks unbox; the column is declared not null.
    @Column(name = "is_trial", nullable = false)
    private Boolean isTrial = true;

    // Only updateContactInfo sets this, and it takes an Email the caller has already built,
    // whereas the main email is parsed from a string.
    @Embedded
    @AttributeOverride(name = "value", column = @Column(name = "billing_email"))
    private Email billingEmail; // E-mail para faturamento

    /**
     * Factory method for creating company with trial
     */
    public static Company createWithTrial(String name, String legalName, String cnpj,
                                         String email, String phone, String activitySector,
                                         Address address) {
        // The id is generated before construction so the constructor can copy it into uuid.
        CompanyId companyId = CompanyId.newCompanyId();
        Company company = new Company(companyId);

        // Name is the only argument checked for null; email always goes through Email.of, while
        // cnpj and phone are parsed only when present and otherwise stay null.
        company.name = Objects.requireNonNull(name, "Company name is required");
        company.legalName = legalName;
        company.cnpj = cnpj != null ? Cnpj.of(cnpj) : null;
        company.email = Email.of(email);
        company.phone = phone != null ? PhoneNumber.of(phone) : null;
        company.activitySector = activitySector;
        company.address = address;

        // Default values
        company.status = CompanyStatus.PENDING;
        company.plan = CompanyPlan.PlanType.BASIC; // Start with basic plan
        company.isTrial = true;
        // The trial window is measured from the clock at creation: a company created at 10:00 on
        // day one stops being in trial at 10:00 thirty days later.
        company.trialEndsAt = LocalDateTime.now().plusDays(30); // 30 days trial

        // Sets the BASIC limits: 1 user, 3 social accounts, 50 posts a month, 5 campaigns and 1
        // GB.
        company.setDefaultLimitsForPlan(CompanyPlan.PlanType.BASIC);

        return company;
    }

    /**
     * Factory method for creating paid company
     */
    public static Company createWithSubscription(String name, String legalName, String cnpj,
                                                String email, String phone, String activitySector,
                                                Address address, CompanyPlan.PlanType plan,
                                                LocalDateTime subscriptionEndsAt) {
        // Builds a trial company first so validation and defaults are shared;
        // startPaidSubscription then clears the trial end, sets ACTIVE and replaces the limits
        // with those of the given plan.
        Company company = createWithTrial(name, legalName, cnpj, email, phone, activitySector, address);

        // Override with paid subscription
        company.startPaidSubscription(plan, subscriptionEndsAt);

        return company;
    }

    /**
     * Constructor protegido
     */
    protected Company(CompanyId id) {
        super(id);
        // Keeps uuid equal to the id's string form from construction onward; the column is unique
        // and not updatable.
        this.uuid = id.toString(); // Define UUID baseado no ID
    }

    /**
     * Inicialização após carregamento do banco de dados
     */
    @PostLoad
    protected void initializeFromDatabase() {
        // Garante que UUID está definido para entidades carregadas do banco
        if (this.id != null && this.uuid == null) {
            // A row loaded without a uuid gets one derived from the id, matching what the
            // constructor would have set; an existing value is left untouched.
            this.uuid = this.id.toString();
        }
    }

    /**
     * Factory method
     */
    public static Company create(String name, String description, String contactEmail,
                                CompanyPlan.PlanType planType, String timezone, String language) {
        // Unlike createWithTrial, this factory starts the company ACTIVE with no trial end and no
        // subscription dates. isTrial keeps its initializer value true while trialEndsAt stays
        // null, so hasActiveSubscription and isActive both report false until
        // startPaidSubscription runs.
        CompanyId companyId = CompanyId.newCompanyId();
        Company company = new Company(companyId);

        // Define UUID manualmente durante criação
        company.uuid = companyId.toString();

        company.name = name;
        company.email = Email.of(contactEmail);
        // A null plan, timezone or language falls back to the same default that the field
        // initializer uses.
        company.plan = (planType != null) ? planType : CompanyPlan.PlanType.BASIC;
        company.timezone = (timezone != null) ? timezone : "America/Sao_Paulo";
        company.locale = (language != null) ? language : "pt_BR";
        company.status = CompanyStatus.ACTIVE;

        // Configure defaults based on plan
        company.setDefaultLimitsForPlan(company.plan);

        return company;
    }

    /**
     * Métodos de domínio públicos
     */
    public CompanyId getCompanyId() {
        return getId();
    }

    public String getName() {
        return name;
    }

    // Builds a CompanyPlan from the stored enum on each call; because this method is declared
    // explicitly, Lombok does not generate a getter returning the raw enum.
    public CompanyPlan getPlan() {
        return CompanyPlan.of(plan);
    }

    /**
     * Update basic company information
     */
    public void updateBasicInfo(String name, String legalName, String website, String activitySector) {
        // Name must be non-null; the other three fields accept null and are overwritten
        // unconditionally, so callers must pass the current values to keep them.
        this.name = Objects.requireNonNull(name, "Company name is required");
        this.legalName = legalName;
        this.website = website;
        this.activitySector = activitySector;
        markAsModified();
    }

    /**
     * Update contact information
     */
    public void updateContactInfo(String email, String phone, Email billingEmail) {
        // A null phone clears the stored number rather than keeping the old one.
        this.email = Email.of(email);
        this.phone = phone != null ? PhoneNumber.of(phone) : null;
        this.billingEmail = billingEmail;
        markAsModified();
    }

    /**
     * Update address information
     */
    public void updateAddress(Address newAddress) {
        this.address = newAddress;
        markAsModified();
    }

    /**
     * Update regional settings
     */
    public void updateLocalization(String timezone, String locale, String currency) {
        // Each null check runs just before its own assignment, so a null currency throws after the
        // new timezone and locale have already been applied.
        this.timezone = Objects.requireNonNull(timezone, "Timezone is required");
        this.locale = Objects.requireNonNull(locale, "Locale is required");
        this.currency = Objects.requireNonNull(currency, "Currency is required");
        markAsModified();
    }

    /**
     * Upgrade company plan
     */
    public void upgradePlan(CompanyPlan.PlanType newPlan) {
        // "Higher" means declared later in PlanType, because the check compares ordinals; equal or
        // earlier plans are rejected, and reordering the enum changes what counts as an upgrade. A
        // null plan throws NullPointerException here.
        if (newPlan.ordinal() <= this.plan.ordinal()) {
            throw new IllegalArgumentException("Can only upgrade to a higher plan");
        }

        CompanyPlan.PlanType oldPlan = this.plan;
        this.plan = newPlan;
        setDefaultLimitsForPlan(newPlan);

        // If upgrading from trial, end trial and start subscription
        if (this.isTrial) {
            // Upgrading during a trial turns it into a one-month paid subscription starting now;
            // startPaidSubscription reapplies the same plan and limits and sets ACTIVE.
            startPaidSubscription(newPlan, LocalDateTime.now().plusMonths(1));
        }

        markAsModified();
    }

    /**
     * Downgrade company plan
     */
    public void downgradePlan(CompanyPlan.PlanType newPlan) {
        // Uses the same ordinal comparison as upgradePlan, reversed; trial and subscription dates
        // are left unchanged.
        if (newPlan.ordinal() >= this.plan.ordinal()) {
            throw new IllegalArgumentException("Can only downgrade to a lower plan");
        }

        this.plan = newPlan;
        setDefaultLimitsForPlan(newPlan);
        markAsModified();
    }

    /**
     * Start paid subscription (from trial or new)
     */
    public void startPaidSubscription(CompanyPlan.PlanType plan, LocalDateTime endsAt) {
        // Sets the plan, ends any trial and starts the period now, setting ACTIVE whatever the
        // previous status was, including SUSPENDED or ARCHIVED.
        this.plan = plan;
        this.isTrial = false;
        this.trialEndsAt = null;
        this.subscriptionStartsAt = LocalDateTime.now();
        this.subscriptionEndsAt = endsAt;
        this.status = CompanyStatus.ACTIVE;

        setDefaultLimitsForPlan(plan);
        markAsModified();
    }

    /**
     * Extend subscription
     */
    public void extendSubscription(LocalDateTime newEndDate) {
        // Only a future date is accepted, and a null date throws NullPointerException. Trial
        // fields are not touched, so for a company still flagged as trial, hasActiveSubscription
        // does not look at this date.
        if (newEndDate.isBefore(LocalDateTime.now())) {
            throw new IllegalArgumentException("Subscription end date cannot be in the past");
        }

        this.subscriptionEndsAt = newEndDate;

        // A suspended company is reactivated
        if (this.status == CompanyStatus.SUSPENDED) {
            // Only SUSPENDED is lifted; every other status is kept as it is.
            this.status = CompanyStatus.ACTIVE;
        }

        markAsModified();
    }

    /**
     * Set custom limits
     */
    public void setCustomLimits(Integer maxUsers, Integer maxSocialAccounts,
                               Integer maxPostsPerMonth, Integer maxCampaigns,
                               Integer storageLimitGb) {
        // No null or range checks are made: a null limit makes the matching check method throw
        // NullPointerException when it unboxes the field, and the next plan change replaces all
        // five values.
        this.maxUsers = maxUsers;
        this.maxSocialAccounts = maxSocialAccounts;
        this.maxPostsPerMonth = maxPostsPerMonth;
        this.maxCampaigns = maxCampaigns;
        this.storageLimitGb = storageLimitGb;

        markAsModified();
    }

    /**
     * Suspend company
     */
    public void suspend(String reason) {
        // Sets SUSPENDED from any prior status; dates are kept, so reactivate or
        // extendSubscription can return the company to ACTIVE.
        this.status = CompanyStatus.SUSPENDED;
        markAsModified();
    }

    /**
     * Reactivate company
     */
    public void reactivate() {
        // Guards the return from SUSPENDED; a second call throws because the status is already
        // ACTIVE.
        if (this.status != CompanyStatus.SUSPENDED) {
            throw new IllegalStateException("Only suspended companies can be reactivated");
        }

        this.status = CompanyStatus.ACTIVE;
        markAsModified();
    }

    /**
     * Archive company
     */
    public void archive() {
        // Has no guard; reactivate then refuses the company because it is not SUSPENDED, while
        // startPaidSubscription would still set ACTIVE.
        this.status = CompanyStatus.ARCHIVED;
        markAsModified();
    }

    /**
     * Check if company is in an unexpired trial
     */
    public boolean isInTrial() {
        // Requires the trial end to lie strictly after now; at the exact end instant, both this
        // method and isSubscriptionExpired return false.
        return this.isTrial && this.trialEndsAt != null &&
               this.trialEndsAt.isAfter(LocalDateTime.now());
    }

    /**
     * Check if subscription is still valid
     */
    public boolean hasActiveSubscription() {
        // A running trial counts as active; otherwise only a company not flagged as trial and with
        // a future end date qualifies.
        if (isInTrial()) {
            return true; // Trial is active
        }

        return !this.isTrial && this.subscriptionEndsAt != null &&
               this.subscriptionEndsAt.isAfter(LocalDateTime.now());
    }

    /**
     * Check if subscription is expired
     */
    public boolean isSubscriptionExpired() {
        // When a trial end exists, it alone decides the result; otherwise the subscription end
        // decides, and a company with neither date is not considered expired.
        if (this.isTrial && this.trialEndsAt != null) {
            return this.trialEndsAt.isBefore(LocalDateTime.now());
        }

        return this.subscriptionEndsAt != null &&
               this.subscriptionEndsAt.isBefore(LocalDateTime.now());
    }

    /**
     * Check if company is active and operational
     */
    public boolean isActive() {
        // Needs both ACTIVE status and a running trial or subscription, so a new createWithTrial
        // company, which starts PENDING, is not active.
        return this.status == CompanyStatus.ACTIVE &&
               hasActiveSubscription();
    }

    /**
     * Get days until subscription expires
     */
    public long getDaysUntilExpiration() {
        // An expired trial falls through to subscriptionEndsAt, which is null for a company that
        // never started a paid subscription, so the result is 0.
        LocalDateTime expirationDate = isInTrial() ? this.trialEndsAt : this.subscriptionEndsAt;

        if (expirationDate == null) {
            return 0;
        }

        // toDays truncates toward zero: 36 hours remaining gives 1, 20 hours gives 0, and an end
        // 36 hours in the past gives -1.
        return Duration.between(LocalDateTime.now(), expirationDate).toDays();
    }

    /**
     * Check if company can add more users
     */
    public boolean canAddUser(int currentUserCount) {
        // Strict comparison: with maxUsers 3, a count of 2 allows one more user and a count of 3
        // does not.
        return currentUserCount < this.maxUsers;
    }

    /**
     * Check if company can add more social accounts
     */
    public boolean canAddSocialAccount(int currentAccountCount) {
        return currentAccountCount < this.maxSocialAccounts;
    }

    /**
     * Check if company can create more posts (monthly limit)
     */
    public boolean canCreatePost(int currentMonthPosts) {
        return currentMonthPosts < this.maxPostsPerMonth;
    }

    /**
     * Check if company can create more campaigns
     */
    public boolean canCreateCampaign(int currentCampaignCount) {
        return currentCampaignCount < this.maxCampaigns;
    }

    /**
     * Check if company has enough storage
     */
    public boolean hasStorageSpace(long currentUsageBytes, long additionalBytes) {
        // The 1024L factors make the product a long, so 20 GB, or 21474836480 bytes, does not
        // overflow int; 1 GB is 1073741824 bytes.
        long limitBytes = this.storageLimitGb * 1024L * 1024L * 1024L; // Convert GB to bytes
        // A total exactly equal to the limit is allowed.
        return (currentUsageBytes + additionalBytes) <= limitBytes;
    }

    /**
     * Set default limits based on plan type
     */
    private void setDefaultLimitsForPlan(CompanyPlan.PlanType planType) {
        // A null planType throws NullPointerException at the switch; any PlanType other than these
        // three reaches the empty default and leaves the current limits unchanged.
        switch (planType) {
            case BASIC -> {
                this.maxUsers = 1;
                this.maxSocialAccounts = 3;
                this.maxPostsPerMonth = 50;
                this.maxCampaigns = 5;
                this.storageLimitGb = 1;
            }
            case PROFESSIONAL -> {
                this.maxUsers = 3;
                this.maxSocialAccounts = 10;
                this.maxPostsPerMonth = 200;
                this.maxCampaigns = 15;
                this.storageLimitGb = 5;
            }
            case ENTERPRISE -> {
                this.maxUsers = 10;
                this.maxSocialAccounts = 50;
                this.maxPostsPerMonth = 1000;
                this.maxCampaigns = 50;
                this.storageLimitGb = 20;
            }
            default -> {
            }
        }
    }

    /**
     * Get effective monthly post limit
     */
    public int getEffectiveMaxPostsPerMonth() {
        // Unboxes the stored limit, which throws NullPointerException if setCustomLimits stored
        // null.
        return this.maxPostsPerMonth;
    }

    /**
     * Get effective user limit
     */
    public int getEffectiveMaxUsers() {
        return this.maxUsers;
    }

    /**
     * Get company UUID as string
     */
    public String getCompanyUuid() {
        return this.uuid;
    }

    /**
     * Get contact email as string
     */
    public String getContactEmail() {
        // Unwraps the value object and returns null rather than throwing when no email is set.
        return this.email != null ? this.email.getValue() : null;
    }

    /**
     * Set website URL
     */
    public void setWebsiteUrl(String websiteUrl) {
        // Has the same effect on website as updateBasicInfo, without touching the other fields.
        this.website = websiteUrl;
        markAsModified();
    }

    /**
     * Marca a entidade como modificada (sem efeito)
     */
    private void markAsModified() {
    }

    @Override
    public String toString() {
        // Calls isActive, so the printed active flag depends on the current clock.
        return String.format("Company{id=%s, uuid='%s', name='%s', plan=%s, status=%s, active=%s}",
                getId(), uuid, name, plan, status, isActive());
    }

    // Persisted by name, so renaming a constant affects stored rows; only PENDING, ACTIVE,
    // SUSPENDED and ARCHIVED are assigned in this class.
    public enum CompanyStatus {
        PENDING,    // Empresa criada, aguardando ativação
        ACTIVE,     // Empresa ativa
        INACTIVE,   // Empresa inativa
        SUSPENDED,  // Empresa suspensa
        ARCHIVED,   // Empresa arquivada
        DELETED     // Empresa excluída
    }
}
