/*
 * Manages social media account records on top of SocialAccountRepository, turning entities into
 * DTOs with SocialAccountMapper and wrapping paged results in PageResponse. Removal is soft:
 * deleteSocialAccount only sets the deleted flag, and single-account lookups and most listings go
 * through repository methods that filter deleted rows out. Write methods follow one pattern: load
 * a live account by id or throw a RuntimeException, change fields, stamp updatedAt, save, and map
 * the saved entity back. Connection state links several methods: connectAccount sets CONNECTED,
 * syncAccount requires it, and syncAccountsForCompany and the connected listings select on it.
 */
package com.torletor.media.service.impl;

import com.torletor.media.domain.entity.SocialAccount;
import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.SocialAccountDto;
import com.torletor.media.repository.SocialAccountRepository;
import com.torletor.media.service.SocialAccountService;
import com.torletor.media.util.SocialAccountMapper;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SocialAccountServiceImpl implements SocialAccountService {

    /**
     * Sole data source, injected by Spring into the field; every method reads or writes through
     * it, while mapping goes through static SocialAccountMapper calls.
     */
    @Autowired
    private SocialAccountRepository socialAccountRepository;

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAllSocialAccounts(int page, int size) {
        // PageRequest.of takes a zero-based page index and throws IllegalArgumentException when
        // page is negative or size is below one. With page=2 and size=10 the query returns rows 20
        // through 29 of the non-deleted accounts, newest createdAt first. The same pageable, map
        // and wrap sequence recurs in the listing methods below.
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByDeletedFalse(pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        // The long total from the page is narrowed to int, and the caller's page and size are
        // passed back unchanged, so the response reports the values that were asked for.
        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public SocialAccountDto getSocialAccountById(Long id) {
        // The DeletedFalse lookup makes a soft-deleted account behave exactly like an unknown id:
        // both end in the same RuntimeException.
        SocialAccount account = socialAccountRepository.findByIdAndDeletedFalse(id)
                .orElseThrow(() -> new RuntimeException("Social Account not found with id: " + id));
        return SocialAccountMapper.toDto(account);
    }

    /**
     * The duplicate check only considers non-deleted accounts with the same company, social
     * network and username, so a soft-deleted account does not block creating a new one with those
     * values.
     */
    @Override
    public SocialAccountDto createSocialAccount(SocialAccountDto socialAccountDto) {
        // Check if account already exists
        if (existsByCompanyAndSocialNetworkAndUsername(
                socialAccountDto.getCompanyId(), 
                socialAccountDto.getSocialNetworkId(), 
                socialAccountDto.getUsername())) {
            throw new RuntimeException("Account already exists for this username and social network");
        }

        // Timestamps and the deleted flag are set after mapping, so whatever the DTO carried for
        // them is overwritten; now() is called twice, so createdAt and updatedAt can differ
        // slightly.
        SocialAccount account = SocialAccountMapper.toEntity(socialAccountDto);
        account.setCreatedAt(LocalDateTime.now());
        account.setUpdatedAt(LocalDateTime.now());
        account.setDeleted(false);

        // The saved entity, not the input, is mapped back, so values assigned during save reach
        // the caller.
        SocialAccount savedAccount = socialAccountRepository.save(account);
        return SocialAccountMapper.toDto(savedAccount);
    }

    /**
     * Replaces the editable fields wholesale: each setter copies the DTO value as is, so a null in
     * the request clears that field instead of keeping the stored value. Company, social network
     * and username are left untouched, which is why no duplicate check runs here.
     */
    @Override
    public SocialAccountDto updateSocialAccount(Long id, SocialAccountDto socialAccountDto) {
        SocialAccount existingAccount = socialAccountRepository.findByIdAndDeletedFalse(id)
                .orElseThrow(() -> new RuntimeException("Social Account not found with id: " + id));

        existingAccount.setDisplayName(socialAccountDto.getDisplayName());
        existingAccount.setProfileUrl(socialAccountDto.getProfileUrl());
        // The DTO's avatarUrl feeds the entity's profilePhotoUrl.
        existingAccount.setProfilePhotoUrl(socialAccountDto.getAvatarUrl());
        existingAccount.setBio(socialAccountDto.getBio());
        existingAccount.setLocation(socialAccountDto.getLocation());
        existingAccount.setWebsite(socialAccountDto.getWebsite());
        existingAccount.setActive(socialAccountDto.getActive());
        existingAccount.setVerified(socialAccountDto.getVerified());
        existingAccount.setIsPrivate(socialAccountDto.getIsPrivate());
        existingAccount.setAccountType(socialAccountDto.getAccountType());
        existingAccount.setBusinessCategory(socialAccountDto.getBusinessCategory());
        existingAccount.setResponsibleUserId(socialAccountDto.getResponsibleUserId());
        existingAccount.setFollowerTarget(socialAccountDto.getFollowerTarget());
        // The engagement target passes through doubleValue and BigDecimal.valueOf, which uses the
        // double's canonical string form, so a target of 4.5 is stored as BigDecimal 4.5. A null
        // target stays null instead of failing on doubleValue.
        existingAccount.setEngagementTarget(socialAccountDto.getEngagementTarget() != null ? BigDecimal.valueOf(socialAccountDto.getEngagementTarget().doubleValue()) : null);

        // Only updatedAt is refreshed; createdAt keeps its original value, which matters because
        // the listings sort by it.
        existingAccount.setUpdatedAt(LocalDateTime.now());

        SocialAccount updatedAccount = socialAccountRepository.save(existingAccount);
        return SocialAccountMapper.toDto(updatedAccount);
    }

    /**
     * The row stays in the table and is only flagged, so later id lookups in this class throw as
     * if it were gone, and deleting the same id a second time also throws.
     */
    @Override
    public void deleteSocialAccount(Long id) {
        SocialAccount account = socialAccountRepository.findByIdAndDeletedFalse(id)
                .orElseThrow(() -> new RuntimeException("Social Account not found with id: " + id));
        
        account.setDeleted(true);
        account.setUpdatedAt(LocalDateTime.now());
        socialAccountRepository.save(account);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsByCompany(Long companyId, int page, int size) {
        // Includes inactive and disconnected accounts; getActiveAccountsByCompany and
        // getConnectedAccountsByCompany narrow the same company set.
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByCompanyIdAndDeletedFalse(companyId, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getActiveAccountsByCompany(Long companyId, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByCompanyIdAndActiveTrueAndDeletedFalse(companyId, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getConnectedAccountsByCompany(Long companyId, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        // Gives the same result as getAccountsByConnectionStatus called with CONNECTED.
        Page<SocialAccount> accountsPage = socialAccountRepository.findByCompanyIdAndConnectionStatusAndDeletedFalse(
                companyId, SocialAccount.ConnectionStatus.CONNECTED, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsBySocialNetwork(Long socialNetworkId, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findBySocialNetworkIdAndDeletedFalse(socialNetworkId, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsByResponsibleUser(Long responsibleUserId, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByResponsibleUserIdAndDeletedFalse(responsibleUserId, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> searchAccountsByUsername(String username, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByUsernameContainingIgnoreCase(username, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> searchAccountsByNameOrUsername(Long companyId, String searchTerm, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        // Matching rules and the company filter live in the repository query; this method only
        // supplies paging and the createdAt ordering.
        Page<SocialAccount> accountsPage = socialAccountRepository.searchAccountsByNameOrUsername(companyId, searchTerm, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsByConnectionStatus(Long companyId, SocialAccount.ConnectionStatus status, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByCompanyIdAndConnectionStatusAndDeletedFalse(companyId, status, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsByEngagementRange(Double minEngagement, Double maxEngagement, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("created_at").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByEngagementRateBetween(minEngagement, maxEngagement, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsByFollowersRange(Integer minFollowers, Integer maxFollowers, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("created_at").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByFollowersCountBetween(minFollowers, maxFollowers, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getTopAccountsByFollowers(Long companyId, int page, int size) {
        // No Sort is passed here, so the order of the top accounts comes from the repository query
        // alone.
        Pageable pageable = PageRequest.of(page, size);
        Page<SocialAccount> accountsPage = socialAccountRepository.findTopAccountsByFollowers(companyId, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getTopAccountsByEngagement(Long companyId, int page, int size) {
        Pageable pageable = PageRequest.of(page, size);
        Page<SocialAccount> accountsPage = socialAccountRepository.findTopAccountsByEngagement(companyId, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    /**
     * The aggregate is returned exactly as the repository produces it, with no DTO mapping.
     */
    @Override
    @Transactional(readOnly = true)
    public Long getTotalFollowersByCompany(Long companyId) {
        return socialAccountRepository.getTotalFollowersByCompany(companyId);
    }

    @Override
    @Transactional(readOnly = true)
    public Double getAverageEngagementByCompany(Long companyId) {
        return socialAccountRepository.getAverageEngagementByCompany(companyId);
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialAccountDto> getAccountsReachingFollowerTargets() {
        // The target comparison happens in the repository query, and the full matching list is
        // returned with no paging.
        List<SocialAccount> accounts = socialAccountRepository.findAccountsReachingFollowerTargets();
        return accounts.stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialAccountDto> getAccountsReachingEngagementTargets() {
        List<SocialAccount> accounts = socialAccountRepository.findAccountsReachingEngagementTargets();
        return accounts.stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());
    }

    /**
     * Raw rows: each Object[] holds whatever columns the repository query selects, so callers
     * depend on that column order.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Object[]> getConnectedAccountsSummaryByCompany(Long companyId) {
        return socialAccountRepository.getConnectedAccountsSummaryByCompany(companyId);
    }

    /**
     * Marks the account CONNECTED and schedules the next sync 24 hours out: connecting at 10:00
     * sets lastSyncDate to 10:00 and nextSyncDate to 10:00 the following day.
     */
    @Override
    public SocialAccountDto connectAccount(Long id, Map<String, Object> connectionData) {
        SocialAccount account = socialAccountRepository.findByIdAndDeletedFalse(id)
                .orElseThrow(() -> new RuntimeException("Social Account not found with id: " + id));
        
        account.setConnectionStatus(SocialAccount.ConnectionStatus.CONNECTED);
        account.setLastSyncDate(LocalDateTime.now());
        // LocalDateTime.now() is called separately for each field, so these timestamps may differ
        // by a few moments.
        account.setNextSyncDate(LocalDateTime.now().plusHours(24));
        account.setUpdatedAt(LocalDateTime.now());
        
        SocialAccount updatedAccount = socialAccountRepository.save(account);
        return SocialAccountMapper.toDto(updatedAccount);
    }

    @Override
    public SocialAccountDto disconnectAccount(Long id) {
        SocialAccount account = socialAccountRepository.findByIdAndDeletedFalse(id)
                .orElseThrow(() -> new RuntimeException("Social Account not found with id: " + id));
        
        account.setConnectionStatus(SocialAccount.ConnectionStatus.DISCONNECTED);
        // Clearing active also removes the account from getActiveAccountsByCompany, not only from
        // the connected listings.
        account.setActive(false);
        account.setUpdatedAt(LocalDateTime.now());
        
        SocialAccount updatedAccount = socialAccountRepository.save(account);
        return SocialAccountMapper.toDto(updatedAccount);
    }

    /**
     * Refreshes the sync timestamps in the database only; an account that is not CONNECTED is
     * rejected with a RuntimeException before any field changes.
     */
    @Override
    public SocialAccountDto syncAccount(Long id) {
        SocialAccount account = socialAccountRepository.findByIdAndDeletedFalse(id)
                .orElseThrow(() -> new RuntimeException("Social Account not found with id: " + id));
        
        if (account.getConnectionStatus() != SocialAccount.ConnectionStatus.CONNECTED) {
            throw new RuntimeException("Account must be connected to sync");
        }
        
        account.setLastSyncDate(LocalDateTime.now());
        account.setNextSyncDate(LocalDateTime.now().plusHours(24));
        // Once saved with a null error, the account no longer appears in
        // getAccountsWithSyncErrors.
        account.setLastSyncError(null);
        account.setUpdatedAt(LocalDateTime.now());
        
        SocialAccount updatedAccount = socialAccountRepository.save(account);
        return SocialAccountMapper.toDto(updatedAccount);
    }

    /**
     * Loads every connected account of the company as one page by using Integer.MAX_VALUE as the
     * size, then syncs each. The syncAccount calls are plain internal calls and share this
     * method's transaction; each account was selected as CONNECTED, so the status check passes,
     * and if any lookup throws, the whole batch rolls back together.
     */
    @Override
    public List<SocialAccountDto> syncAccountsForCompany(Long companyId) {
        List<SocialAccount> connectedAccounts = socialAccountRepository.findByCompanyIdAndConnectionStatusAndDeletedFalse(
                companyId, SocialAccount.ConnectionStatus.CONNECTED, PageRequest.of(0, Integer.MAX_VALUE)).getContent();
        
        return connectedAccounts.stream()
                .map(account -> syncAccount(account.getId()))
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialAccountDto> getAccountsNeedingSync() {
        // The current time is passed as the reference instant, so which accounts qualify depends
        // on when this runs; connectAccount and syncAccount both push nextSyncDate 24 hours ahead.
        List<SocialAccount> accounts = socialAccountRepository.findAccountsNeedingSync(LocalDateTime.now());
        return accounts.stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public boolean existsByAccountCode(String accountCode) {
        return socialAccountRepository.existsByAccountCode(accountCode);
    }

    /**
     * Also serves as createSocialAccount's duplicate guard; the DeletedFalse suffix means
     * soft-deleted accounts are ignored.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean existsByCompanyAndSocialNetworkAndUsername(Long companyId, Long socialNetworkId, String username) {
        return socialAccountRepository.existsByCompanyIdAndSocialNetworkIdAndUsernameAndDeletedFalse(companyId, socialNetworkId, username);
    }

    @Override
    public SocialAccountDto updateAccountMetrics(Long id, Map<String, Object> metrics) {
        SocialAccount account = socialAccountRepository.findByIdAndDeletedFalse(id)
                .orElseThrow(() -> new RuntimeException("Social Account not found with id: " + id));
        
        // The given map is stored as the new metrics, replacing the previous one rather than
        // merging keys, and lastMetricsUpdate records when that happened.
        account.setMetrics(metrics);
        account.setLastMetricsUpdate(LocalDateTime.now());
        account.setUpdatedAt(LocalDateTime.now());
        
        SocialAccount updatedAccount = socialAccountRepository.save(account);
        return SocialAccountMapper.toDto(updatedAccount);
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialAccountDto> getLowPerformingAccounts() {
        List<SocialAccount> accounts = socialAccountRepository.findLowPerformingAccounts();
        return accounts.stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SocialAccountDto> getAccountsWithStaleMetrics(LocalDateTime cutoffDate) {
        List<SocialAccount> accounts = socialAccountRepository.findAccountsWithStaleMetrics(cutoffDate);
        return accounts.stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getVerifiedAccounts(int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        // Passes true explicitly; the same repository method lists unverified accounts when given
        // false.
        Page<SocialAccount> accountsPage = socialAccountRepository.findByVerifiedAndDeletedFalse(true, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getBusinessAccounts(Long companyId, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findBusinessAccountsByCompany(companyId, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsByType(String accountType, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByAccountTypeAndDeletedFalse(accountType, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsByCategory(String businessCategory, int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<SocialAccount> accountsPage = socialAccountRepository.findByBusinessCategoryAndDeletedFalse(businessCategory, pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResponse<SocialAccountDto> getAccountsWithSyncErrors(int page, int size) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        // An account enters this list when a sync error is recorded and leaves it after a
        // successful syncAccount.
        Page<SocialAccount> accountsPage = socialAccountRepository.findByLastSyncErrorIsNotNullAndDeletedFalse(pageable);
        
        List<SocialAccountDto> accountDtos = accountsPage.getContent().stream()
                .map(SocialAccountMapper::toDto)
                .collect(Collectors.toList());

        return PageResponse.of(accountDtos, (int) accountsPage.getTotalElements(), page, size);
    }

    /**
     * The count comes straight from a repository query and its Long is returned unchanged, as in
     * the other count methods below.
     */
    @Override
    @Transactional(readOnly = true)
    public Long countAccountsByCompany(Long companyId) {
        return socialAccountRepository.countAccountsByCompany(companyId);
    }

    @Override
    @Transactional(readOnly = true)
    public Long countActiveAccountsByCompany(Long companyId) {
        return socialAccountRepository.countActiveAccountsByCompany(companyId);
    }

    @Override
    @Transactional(readOnly = true)
    public Long countConnectedAccountsByCompany(Long companyId) {
        return socialAccountRepository.countConnectedAccountsByCompany(companyId);
    }

    @Override
    @Transactional(readOnly = true)
    public Long countAccountsBySocialNetwork(Long socialNetworkId) {
        return socialAccountRepository.countAccountsBySocialNetwork(socialNetworkId);
    }
}
