/*
 * Turns string-based social account commands and lookups into calls on
 * SocialAccountRepositoryAdapter, returning the adapter's response DTOs. Every id arrives as a
 * String and goes through Long.parseLong first, so a null or non-numeric id fails with
 * NumberFormatException before the repository is touched. Mutating operations first load the
 * account with findById and throw IllegalArgumentException when it is absent, then delegate the
 * change. The class-level @Transactional puts each public method's check and write into one
 * transaction.
 */
package com.torletor.media.application.socialaccount.service;

import com.torletor.media.application.socialaccount.command.ConnectSocialAccountCommand;
import com.torletor.media.application.socialaccount.command.DisconnectSocialAccountCommand;
import com.torletor.media.application.socialaccount.command.UpdateSocialAccountCommand;
import com.torletor.media.application.socialaccount.dto.SocialAccountResponseDto;
import com.torletor.media.infrastructure.persistence.socialaccount.SocialAccountRepositoryAdapter;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Application service for social account operations
 */
@Service
@Transactional
public class SocialAccountApplicationService {

    /**
     * The only collaborator; every read and write goes through this adapter, which returns DTOs
     * rather than aggregates.
     */
    private final SocialAccountRepositoryAdapter socialAccountRepository;

    public SocialAccountApplicationService(SocialAccountRepositoryAdapter socialAccountRepository) {
        this.socialAccountRepository = socialAccountRepository;
    }

    /**
     * Connect a new social account
     */
    public SocialAccountResponseDto connectSocialAccount(ConnectSocialAccountCommand command) {
        // Validate that social account doesn't already exist
        Long socialNetworkId = Long.parseLong(command.socialNetworkId());
        // Uniqueness is checked per username and network only; companyId is not part of the check,
        // so the same username on one network is rejected even for a different company.
        if (socialAccountRepository.existsByUsernameAndSocialNetworkId(
                command.username(), socialNetworkId)) {
            // Thrown before anything is written, so a duplicate leaves the repository untouched.
            throw new IllegalArgumentException("Social account already exists for this username and platform");
        }
        
        // Connect the social account using the repository's managed method
        return socialAccountRepository.connectSocialAccount(
                command.companyId(),
                socialNetworkId,
                command.username(),
                command.accessToken(),
                command.refreshToken(),
                command.tokenType()
        );
    }

    /**
     * Update social account information
     */
    public SocialAccountResponseDto updateSocialAccount(UpdateSocialAccountCommand command) {
        // Check if social account exists
        Long id = Long.parseLong(command.socialAccountId());
        // The lookup only decides whether to proceed; the loaded DTO itself is discarded and the
        // adapter performs the update by id.
        Optional<SocialAccountResponseDto> existingAccount = socialAccountRepository.findById(id);
        if (existingAccount.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        // Update the social account using the repository's managed method
        return socialAccountRepository.updateSocialAccount(
                id,
                command.displayName(),
                command.bio(),
                command.location(),
                command.website(),
                command.profilePhotoUrl(),
                command.contactPhone(),
                command.contactEmail(),
                command.category(),
                command.automationConfig(),
                command.responsibleUserId()
        );
    }

    /**
     * Disconnect a social account
     */
    public void disconnectSocialAccount(DisconnectSocialAccountCommand command) {
        // Check if social account exists
        Long id = Long.parseLong(command.socialAccountId());
        // Same existence check as updateSocialAccount, so an unknown id is reported with the same
        // exception and message.
        Optional<SocialAccountResponseDto> existingAccount = socialAccountRepository.findById(id);
        if (existingAccount.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        // Disconnect the account using the repository's managed method
        socialAccountRepository.disconnectSocialAccount(id);
    }

    /**
     * Delete a social account
     */
    public void deleteSocialAccount(String socialAccountId) {
        // Check if social account exists
        Long id = Long.parseLong(socialAccountId);
        // Whether a repeat delete of the same id passes this check depends on whether the
        // adapter's findById still returns soft-deleted rows.
        Optional<SocialAccountResponseDto> existingAccount = socialAccountRepository.findById(id);
        if (existingAccount.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        // Soft delete the account using the repository's managed method
        socialAccountRepository.softDelete(id);
    }

    /**
     * Get social account by ID
     */
    public SocialAccountResponseDto getSocialAccountById(String socialAccountId) {
        Long id = Long.parseLong(socialAccountId);
        // Unlike the write methods, the missing case is folded into orElseThrow with the same
        // exception and message.
        return socialAccountRepository.findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Social account not found with ID: " + id));
    }

    /**
     * Get all social accounts by company ID
     */
    public List<SocialAccountResponseDto> getSocialAccountsByCompany(String companyId) {
        Long id = Long.parseLong(companyId);
        // Returns the adapter's list as is, with no paging; an empty list means the company has no
        // accounts.
        return socialAccountRepository.findByCompanyId(id);
    }

    /**
     * Get all social accounts by user ID (responsible user)
     */
    public List<SocialAccountResponseDto> getSocialAccountsByUser(String userId) {
        Long id = Long.parseLong(userId);
        // Looks up by responsible user id, the same field updateSocialAccount sets from
        // responsibleUserId.
        return socialAccountRepository.findByResponsibleUserId(id);
    }

    /**
     * Get active social accounts by company ID
     */
    public List<SocialAccountResponseDto> getActiveSocialAccountsByCompany(String companyId) {
        Long id = Long.parseLong(companyId);
        // Filtering on the active flag is done by the adapter query, not here.
        return socialAccountRepository.findActiveAccountsByCompanyId(id);
    }

    /**
     * Search social accounts by username or display name
     */
    public List<SocialAccountResponseDto> searchSocialAccounts(String companyId, String searchTerm) {
        // Pageable.unpaged() asks for every match in a single page, and getContent() unwraps it to
        // a plain list.
        Long id = Long.parseLong(companyId);
        // Use unpaged to get all results for non-paginated call
        return socialAccountRepository.searchByUsernameOrDisplayName(id, searchTerm, Pageable.unpaged()).getContent();
    }

    /**
     * Toggle social account active status
     */
    public SocialAccountResponseDto toggleSocialAccountStatus(String socialAccountId) {
        Long id = Long.parseLong(socialAccountId);
        Optional<SocialAccountResponseDto> existingAccount = socialAccountRepository.findById(id);
        if (existingAccount.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        // Returns the adapter's result, so the DTO shows the flipped flag as the adapter reports
        // it.
        return socialAccountRepository.toggleActiveStatus(id);
    }

    /**
     * Sync social account data
     */
    public SocialAccountResponseDto syncSocialAccount(String socialAccountId) {
        Long id = Long.parseLong(socialAccountId);
        Optional<SocialAccountResponseDto> existingAccount = socialAccountRepository.findById(id);
        if (existingAccount.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        // Only the sync timestamp is updated here
        socialAccountRepository.updateSyncTimestamp(id);
        // Reads the account again after the timestamp update so the returned DTO comes from a
        // fresh lookup; get() without a fallback relies on the existence check above within the
        // same transaction.
        return socialAccountRepository.findById(id).get();
    }

    /**
     * Refresh social account tokens; currently only the sync timestamp is updated
     */
    public SocialAccountResponseDto refreshTokens(String socialAccountId) {
        Long id = Long.parseLong(socialAccountId);
        Optional<SocialAccountResponseDto> existingAccount = socialAccountRepository.findById(id);
        if (existingAccount.isEmpty()) {
            throw new IllegalArgumentException("Social account not found with ID: " + id);
        }
        
        // Follows syncSocialAccount's path exactly: existence check, timestamp update, re-read.
        socialAccountRepository.updateSyncTimestamp(id);
        return socialAccountRepository.findById(id).get();
    }

    /**
     * Get social accounts count by company
     */
    public long getSocialAccountsCountByCompany(String companyId) {
        Long id = Long.parseLong(companyId);
        // Counts every account of the company; getActiveSocialAccountsCountByCompany narrows this
        // to active ones.
        return socialAccountRepository.countByCompanyId(id);
    }

    /**
     * Get active social accounts count by company
     */
    public long getActiveSocialAccountsCountByCompany(String companyId) {
        Long id = Long.parseLong(companyId);
        return socialAccountRepository.countActiveByCompanyId(id);
    }
}
