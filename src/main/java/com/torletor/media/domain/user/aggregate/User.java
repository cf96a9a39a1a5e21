/*
 * Aggregate root for a user account, tracking identity, profile, credentials, status, role,
 * permissions and soft deletion. New accounts come from create, which validates input and starts
 * them PENDING, unverified and with empty permissions; reconstruct restores stored state field by
 * field without checks. Lifecycle methods move status under guards read from UserStatus and the
 * deleted flag, and verifyEmail is what takes a PENDING user to ACTIVE. Every mutator stamps
 * updatedAt, and canLogin combines deletion, status and email verification into one answer.
 */
package com.torletor.media.domain.user.aggregate;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.shared.enums.UserStatus;
import com.torletor.media.domain.shared.enums.UserType;
import com.torletor.media.domain.shared.valueobject.Email;
import com.torletor.media.domain.shared.valueobject.Phone;
import com.torletor.media.domain.user.valueobject.Cpf;
import com.torletor.media.domain.user.valueobject.UserConfiguration;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.domain.user.valueobject.UserPermissions;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
public class User {

    /**
     * Left null by create and assigned only from inside this package; equals and hashCode depend
     * on it.
     */
    @Setter(AccessLevel.PACKAGE)
    private UserId id;
    private CompanyId companyId;
    private String name;
    private Email email;
    private Cpf cpf;
    private Phone phone;
    private boolean whatsappEnabled;
    private String passwordHash;
    private String avatarUrl;
    private String position;
    private String department;
    private LocalDateTime registrationDate;
    private LocalDateTime lastAccessDate;
    private UserStatus status;
    private UserType type;
    private UserPermissions permissions;
    private boolean emailVerified;
    /**
     * Cleared by verifyEmail; it can be set only from inside this package.
     */
    @Setter(AccessLevel.PACKAGE)
    private String verificationToken;
    private String passwordResetToken;
    private LocalDateTime passwordResetExpiry;
    /**
     * Readable by anyone, but it can be set only from within this package or through reconstruct.
     */
    @Setter(AccessLevel.PACKAGE)
    private UserId parentUserId;
    private UserConfiguration configuration;
    private boolean deleted;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    /**
     * Private so instances come only from create or reconstruct.
     */
    private User() {
        // Private constructor for factory methods
    }

    /**
     * companyId may be null; name is trimmed and checked by validateName. Since emailVerified
     * starts false, canLogin stays false until verifyEmail runs. Each timestamp calls now()
     * separately, so they can differ slightly.
     */
    public static User create(String name, Email email, String passwordHash,
                             UserType type, CompanyId companyId) {
        User user = new User();
        user.name = validateName(name);
        user.email = Objects.requireNonNull(email, "Email cannot be null");
        user.passwordHash = Objects.requireNonNull(passwordHash, "Password hash cannot be null");
        user.type = Objects.requireNonNull(type, "User type cannot be null");
        user.companyId = companyId;
        user.status = UserStatus.PENDING;
        user.permissions = UserPermissions.empty();
        user.configuration = UserConfiguration.defaultConfig();
        user.whatsappEnabled = false;
        user.emailVerified = false;
        user.registrationDate = LocalDateTime.now();
        user.deleted = false;
        user.createdAt = LocalDateTime.now();
        user.updatedAt = LocalDateTime.now();

        return user;
    }

    /**
     * Assigns every argument as given, with no name check or null checks, so stored values are
     * restored exactly, including id and tokens.
     */
    public static User reconstruct(UserId id, CompanyId companyId, String name,
                                  Email email, Cpf cpf, Phone phone, boolean whatsappEnabled,
                                  String passwordHash, String avatarUrl, String position,
                                  String department, LocalDateTime registrationDate,
                                  LocalDateTime lastAccessDate, UserStatus status,
                                  UserType type, UserPermissions permissions,
                                  boolean emailVerified, String verificationToken,
                                  String passwordResetToken, LocalDateTime passwordResetExpiry,
                                  UserId parentUserId, UserConfiguration configuration,
                                  boolean deleted, LocalDateTime createdAt, LocalDateTime updatedAt) {
        User user = new User();
        user.id = id;
        user.companyId = companyId;
        user.name = name;
        user.email = email;
        user.cpf = cpf;
        user.phone = phone;
        user.whatsappEnabled = whatsappEnabled;
        user.passwordHash = passwordHash;
        user.avatarUrl = avatarUrl;
        user.position = position;
        user.department = department;
        user.registrationDate = registrationDate;
        user.lastAccessDate = lastAccessDate;
        user.status = status;
        user.type = type;
        user.permissions = permissions;
        user.emailVerified = emailVerified;
        user.verificationToken = verificationToken;
        user.passwordResetToken = passwordResetToken;
        user.passwordResetExpiry = passwordResetExpiry;
        user.parentUserId = parentUserId;
        user.configuration = configuration;
        user.deleted = deleted;
        user.createdAt = createdAt;
        user.updatedAt = updatedAt;

        return user;
    }

    /**
     * The deleted check comes first, so a deleted user fails here whatever its status; which
     * statuses allow activation is decided by UserStatus.canBeActivated.
     */
    public void activate() {
        if (this.deleted) {
            throw new UserDomainException("Cannot activate deleted user");
        }

        if (!this.status.canBeActivated()) {
            throw new UserDomainException("User cannot be activated from current status: " + this.status);
        }

        this.status = UserStatus.ACTIVE;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Guarded like activate, but the allowed statuses come from UserStatus.canBeSuspended.
     */
    public void suspend() {
        if (this.deleted) {
            throw new UserDomainException("Cannot suspend deleted user");
        }

        if (!this.status.canBeSuspended()) {
            throw new UserDomainException("User cannot be suspended from current status: " + this.status);
        }

        this.status = UserStatus.SUSPENDED;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * No guards: this works from any status and on deleted users too.
     */
    public void deactivate() {
        this.status = UserStatus.INACTIVE;
        this.updatedAt = LocalDateTime.now();
    }

    public void updateProfile(String name, Phone phone, String position, String department) {
        this.name = validateName(name);
        this.phone = phone;
        this.position = position;
        this.department = department;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Clears any pending reset token and its expiry, so after a change isPasswordResetTokenValid
     * returns false and the old token cannot be used again.
     */
    public void changePassword(String newPasswordHash) {
        this.passwordHash = Objects.requireNonNull(newPasswordHash, "Password hash cannot be null");
        this.passwordResetToken = null;
        this.passwordResetExpiry = null;
        this.updatedAt = LocalDateTime.now();
    }

    public void verifyEmail() {
        this.emailVerified = true;
        this.verificationToken = null;

        // Only PENDING moves to ACTIVE; a SUSPENDED or INACTIVE user stays in that status, though
        // emailVerified becomes true.
        if (this.status == UserStatus.PENDING) {
            this.status = UserStatus.ACTIVE;
        }

        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Token and expiry are set as a pair; validity is judged later by isPasswordResetTokenValid
     * against the clock.
     */
    public void setPasswordResetToken(String token, LocalDateTime expiry) {
        this.passwordResetToken = token;
        this.passwordResetExpiry = expiry;
        this.updatedAt = LocalDateTime.now();
    }

    public void updateLastAccess() {
        this.lastAccessDate = LocalDateTime.now();
        this.updatedAt = LocalDateTime.now();
    }

    public void changeType(UserType type) {
        this.type = Objects.requireNonNull(type, "User type cannot be null");
        this.updatedAt = LocalDateTime.now();
    }

    public void updatePermissions(UserPermissions permissions) {
        this.permissions = Objects.requireNonNull(permissions, "Permissions cannot be null");
        this.updatedAt = LocalDateTime.now();
    }

    public void updateConfiguration(UserConfiguration configuration) {
        this.configuration = Objects.requireNonNull(configuration, "Configuration cannot be null");
        this.updatedAt = LocalDateTime.now();
    }

    public void setAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        this.updatedAt = LocalDateTime.now();
    }

    public void setCpf(Cpf cpf) {
        this.cpf = cpf;
        this.updatedAt = LocalDateTime.now();
    }

    public void enableWhatsapp() {
        this.whatsappEnabled = true;
        this.updatedAt = LocalDateTime.now();
    }

    public void disableWhatsapp() {
        this.whatsappEnabled = false;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Sets status to INACTIVE as well, so canLogin fails on both the deleted flag and the status.
     */
    public void softDelete() {
        this.deleted = true;
        this.status = UserStatus.INACTIVE;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * Always sets ACTIVE, whatever status the user had before deletion.
     */
    public void restore() {
        this.deleted = false;
        this.status = UserStatus.ACTIVE;
        this.updatedAt = LocalDateTime.now();
    }

    /**
     * All three must hold: not deleted, a status that allows login, and a verified email.
     */
    public boolean canLogin() {
        return !deleted && status.canLogin() && emailVerified;
    }

    /**
     * The expiry must be strictly after now; a token whose expiry equals the current instant is
     * already invalid.
     */
    public boolean isPasswordResetTokenValid() {
        return passwordResetToken != null
                && passwordResetExpiry != null
                && passwordResetExpiry.isAfter(LocalDateTime.now());
    }

    public boolean hasPermission(String permission) {
        return permissions.hasPermission(permission);
    }

    /**
     * Needs both a role rule from UserType and the same company; Objects.equals treats two null
     * company ids as the same company.
     */
    public boolean canManageUser(User otherUser) {
        return type.canManageUser(otherUser.type) && Objects.equals(companyId, otherUser.companyId);
    }

    public boolean belongsToCompany(CompanyId companyId) {
        return Objects.equals(this.companyId, companyId);
    }

    /**
     * Length is measured after trimming and the trimmed form is returned. Example: "  Al  " passes
     * as "Al", while " A " trims to length 1 and is rejected.
     */
    private static String validateName(String name) {
        if (name == null || name.trim().isEmpty()) {
            throw new UserDomainException("User name cannot be null or empty");
        }

        if (name.trim().length() < 2) {
            throw new UserDomainException("User name must have at least 2 characters");
        }

        if (name.trim().length() > 100) {
            throw new UserDomainException("User name must not exceed 100 characters");
        }

        return name.trim();
    }

    /**
     * Identity rests on id alone, so two instances with the same id are equal even when other
     * fields differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        return Objects.equals(id, user.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email=" + email +
                ", type=" + type +
                ", status=" + status +
                '}';
    }

    /**
     * Unchecked, so callers are not forced to catch it; every guard in this class that breaks a
     * domain rule throws it.
     */
    public static class UserDomainException extends RuntimeException {
        public UserDomainException(String message) {
            super(message);
        }
    }
}
