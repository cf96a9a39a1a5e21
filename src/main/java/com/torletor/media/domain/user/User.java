/*
 * Mutable user aggregate holding identity, contact details, role, lifecycle status and per-user
 * settings; its mutators validate input, change related fields together and call touch() from
 * BaseEntity. The constructors start a user in PENDING with permissions derived from the type and
 * a default UserConfiguration. Status then moves through changeStatus, which defers to
 * UserStatus.canTransitionTo, except that verifyEmail promotes PENDING to ACTIVE directly.
 * Read-only checks such as canLogin and canManage combine status, email verification, company and
 * type rules, and validate() re-checks the invariants on the whole object.
 */
package com.torletor.media.domain.user;

import com.torletor.media.domain.company.Email;
import com.torletor.media.domain.shared.BaseEntity;
import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * User Domain Entity.
 * Represents a user in the Social Media Automation system.
 */
@Getter(AccessLevel.PUBLIC)
@Setter(AccessLevel.PRIVATE)
public class User extends BaseEntity {

    private String userCode;
    private UUID companyId;
    private UUID parentUserId;
    private String name;
    private Email email;
    private String passwordHash;
    private Cpf cpf;
    private String phone;
    private String avatarUrl;
    private String position;
    private String department;
    private UserType type;
    private UserStatus status;
    private UserPermissions permissions;
    private UserConfiguration configuration;
    private boolean whatsappEnabled;
    private boolean emailVerified;
    private boolean twoFactorEnabled;
    private Instant registrationDate;
    private Instant lastAccessDate;
    private Instant emailVerifiedAt;
    private Instant passwordChangedAt;

    /**
     * Leaves every field at its default, including null status, permissions and configuration, so
     * validate() rejects such an object until those fields are filled.
     */
    protected User() {
        super();
    }

    /**
     * Checks all required inputs before assigning any field, so a bad argument throws
     * IllegalArgumentException and no partly built entity exists; the name is stored trimmed and
     * the email string is wrapped in Email.
     */
    public User(UUID id, UUID companyId, String name, String email, UserType type) {
        super(id);

        validateNotNull(companyId, "Company ID");
        validateNotEmpty(name, "User name");
        validateNotEmpty(email, "User email");
        validateNotNull(type, "User type");

        this.companyId = companyId;
        this.name = name.trim();
        this.email = new Email(email);
        this.type = type;
        // New users start in PENDING; verifyEmail or changeStatus moves them on.
        this.status = UserStatus.PENDING;
        this.registrationDate = Instant.now();
        // Permissions are derived from the type here and again in changeType, so a custom set from
        // updatePermissions is replaced whenever the type actually changes.
        this.permissions = UserPermissions.forUserType(type);
        this.configuration = UserConfiguration.defaultConfiguration();
        // String.format("%06d", 0) pads zero to six digits, giving the code "USER000000" for every
        // user built by this constructor.
        this.userCode = "USER" + String.format("%06d", 0);
    }

    public User(UUID id, UUID companyId, String name, String email, UserType type,
                String cpf, String phone, String position, String department) {
        // Delegates the required-field checks to the five-argument constructor, then fills the
        // optional fields.
        this(id, companyId, name, email, type);

        // A null or blank CPF is treated as absent and leaves cpf null instead of being passed to
        // Cpf.
        if (cpf != null && !cpf.trim().isEmpty()) {
            this.cpf = new Cpf(cpf);
        }
        this.phone = trimOrNull(phone);
        this.position = trimOrNull(position);
        this.department = trimOrNull(department);
    }

    /**
     * A null or blank name keeps the current name, but phone, position and department are always
     * overwritten, so passing null for one of them clears it.
     */
    public void updateBasicInfo(String name, String phone, String position, String department) {
        if (name != null && !name.trim().isEmpty()) {
            this.name = name.trim();
        }
        this.phone = trimOrNull(phone);
        this.position = trimOrNull(position);
        this.department = trimOrNull(department);
        touch();
    }

    public void updateEmail(String newEmail) {
        validateNotEmpty(newEmail, "Email");
        this.email = new Email(newEmail);
        // A new address drops any earlier verification, so canLogin returns false until
        // verifyEmail is called again.
        this.emailVerified = false;
        this.emailVerifiedAt = null;
        touch();
    }

    /**
     * Null or blank clears the CPF; any other value goes through Cpf.
     */
    public void updateCpf(String newCpf) {
        if (newCpf != null && !newCpf.trim().isEmpty()) {
            this.cpf = new Cpf(newCpf);
        } else {
            this.cpf = null;
        }
        touch();
    }

    public void updateAvatarUrl(String avatarUrl) {
        this.avatarUrl = trimOrNull(avatarUrl);
        touch();
    }

    public void changeType(UserType newType) {
        validateNotNull(newType, "New user type");

        // The same type returns early without touch() and without re-deriving permissions, so
        // customised permissions survive such a call.
        if (this.type == newType) {
            return;
        }

        this.type = newType;
        this.permissions = UserPermissions.forUserType(newType);
        touch();
    }

    public void changeStatus(UserStatus newStatus) {
        validateNotNull(newStatus, "New status");

        // A refused move throws and leaves the status unchanged; activate, deactivate and suspend
        // all route through here and behave the same way.
        if (!this.status.canTransitionTo(newStatus)) {
            throw new IllegalArgumentException(
                    "Cannot transition from " + this.status + " to " + newStatus
            );
        }

        this.status = newStatus;
        touch();
    }

    public void activate() {
        changeStatus(UserStatus.ACTIVE);
    }

    public void deactivate() {
        changeStatus(UserStatus.INACTIVE);
    }

    public void suspend() {
        changeStatus(UserStatus.SUSPENDED);
    }

    /**
     * Public even though the class-level setters are private; it records passwordChangedAt, which
     * validate() requires to be no earlier than registrationDate.
     */
    public void setPasswordHash(String passwordHash) {
        validateNotEmpty(passwordHash, "Password hash");
        this.passwordHash = passwordHash;
        this.passwordChangedAt = Instant.now();
        touch();
    }

    /**
     * Sets PENDING to ACTIVE directly without changeStatus, so canTransitionTo is not consulted
     * for this move; any other status is left as it is.
     */
    public void verifyEmail() {
        this.emailVerified = true;
        this.emailVerifiedAt = Instant.now();

        if (this.status == UserStatus.PENDING) {
            this.status = UserStatus.ACTIVE;
        }

        touch();
    }

    public void enableTwoFactor() {
        this.twoFactorEnabled = true;
        touch();
    }

    public void disableTwoFactor() {
        this.twoFactorEnabled = false;
        touch();
    }

    public void enableWhatsapp() {
        this.whatsappEnabled = true;
        touch();
    }

    public void disableWhatsapp() {
        this.whatsappEnabled = false;
        touch();
    }

    public void updatePermissions(UserPermissions newPermissions) {
        validateNotNull(newPermissions, "Permissions");
        this.permissions = newPermissions;
        touch();
    }

    public void updateConfiguration(UserConfiguration newConfiguration) {
        validateNotNull(newConfiguration, "Configuration");
        this.configuration = newConfiguration;
        touch();
    }

    /**
     * Null is allowed and clears the parent; a parent equal to this user's own id is refused.
     */
    public void setParentUser(UUID parentUserId) {
        if (parentUserId != null && parentUserId.equals(this.getId())) {
            throw new IllegalArgumentException("User cannot be their own parent");
        }
        this.parentUserId = parentUserId;
        touch();
    }

    public void recordAccess() {
        this.lastAccessDate = Instant.now();
        touch();
    }

    /**
     * Both conditions must hold: even when the status allows login, a user whose email was just
     * changed by updateEmail gets false until it is verified again.
     */
    public boolean canLogin() {
        return this.status.canLogin() && this.emailVerified;
    }

    public boolean canAccessFeatures() {
        return this.status.canAccessFeatures();
    }

    /**
     * True only for unverified users still in PENDING; an unverified user moved to another status
     * through changeStatus gets false.
     */
    public boolean needsEmailVerification() {
        return !this.emailVerified && this.status == UserStatus.PENDING;
    }

    public boolean hasParent() {
        return this.parentUserId != null;
    }

    /**
     * Checks run in order: same company, then the manage-users permission, then UserType.canManage
     * on the two types; the first failing check returns false. A null otherUser throws
     * NullPointerException.
     */
    public boolean canManage(User otherUser) {
        if (!this.companyId.equals(otherUser.companyId)) {
            return false;
        }
        if (!this.permissions.isCanManageUsers()) {
            return false;
        }
        return this.type.canManage(otherUser.type);
    }

    public boolean isSameCompany(User otherUser) {
        return this.companyId.equals(otherUser.companyId);
    }

    /**
     * Falls back to the email value when the name is blank; the public constructors reject blank
     * names, so the fallback matters only for objects built through the protected constructor.
     */
    public String getDisplayName() {
        return (this.name != null && !this.name.trim().isEmpty())
                ? this.name
                : this.email.getValue();
    }

    /**
     * One word gives its first two letters and several words give the first and last initials,
     * e.g. "alpha beta gamma" gives "AG" and "Zed" gives "ZE"; with no name the first two
     * characters of the email are used.
     */
    public String getInitials() {
        if (this.name == null || this.name.trim().isEmpty()) {
            return this.email.getValue().substring(0, 2).toUpperCase();
        }
        String[] nameParts = this.name.trim().split("\\s+");
        if (nameParts.length == 1) {
            return nameParts[0].substring(0, Math.min(2, nameParts[0].length())).toUpperCase();
        }
        return (nameParts[0].substring(0, 1) +
                nameParts[nameParts.length - 1].substring(0, 1)).toUpperCase();
    }

    /**
     * Trims, and maps null, empty or whitespace-only input to null, so the optional fields set
     * through it never hold blank text.
     */
    private String trimOrNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private void validateNotEmpty(String value, String fieldName) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName + " cannot be null or empty");
        }
    }

    private void validateNotNull(Object value, String fieldName) {
        if (value == null) {
            throw new IllegalArgumentException(fieldName + " cannot be null");
        }
    }

    /**
     * Runs after BaseEntity's own checks; missing fields throw IllegalArgumentException through
     * the helpers, while the cross-field rules (self-parent, timestamps earlier than
     * registrationDate) throw IllegalStateException.
     */
    @Override
    public void validate() {
        super.validate();
        validateNotNull(this.companyId, "Company ID");
        validateNotEmpty(this.name, "User name");
        validateNotNull(this.email, "User email");
        validateNotNull(this.type, "User type");
        validateNotNull(this.status, "User status");
        validateNotNull(this.permissions, "User permissions");
        validateNotNull(this.configuration, "User configuration");

        if (this.parentUserId != null && this.parentUserId.equals(this.getId())) {
            throw new IllegalStateException("User cannot be their own parent");
        }

        if (this.passwordChangedAt != null && this.registrationDate != null
                && this.passwordChangedAt.isBefore(this.registrationDate)) {
            throw new IllegalStateException("Password change date cannot be before registration date");
        }

        if (this.emailVerifiedAt != null && this.registrationDate != null
                && this.emailVerifiedAt.isBefore(this.registrationDate)) {
            throw new IllegalStateException("Email verification date cannot be before registration date");
        }
    }

    /**
     * Lists only identity, code, company, name, email, type and status, leaving out passwordHash,
     * CPF and contact fields.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + this.getId() +
                ", userCode='" + userCode + '\'' +
                ", companyId=" + companyId +
                ", name='" + name + '\'' +
                ", email=" + email +
                ", type=" + type +
                ", status=" + status +
                '}';
    }
}
