/*
 * Declares management of a company's social network accounts: paged CRUD and lookups scoped by
 * company, social network or responsible user, search and range filters on followers and
 * engagement, metric and sync operations, and counts. Listing methods mostly return a PageResponse
 * from page and size arguments, while the target, sync and performance queries return plain lists.
 */
package com.torletor.media.service;

import com.torletor.media.domain.entity.SocialAccount;
import com.torletor.media.domain.shared.PageResponse;
import com.torletor.media.dto.SocialAccountDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public interface SocialAccountService {

    // CRUD Operations
    PageResponse<SocialAccountDto> getAllSocialAccounts(int page, int size);

    SocialAccountDto getSocialAccountById(Long id);

    SocialAccountDto createSocialAccount(SocialAccountDto socialAccountDto);

    SocialAccountDto updateSocialAccount(Long id, SocialAccountDto socialAccountDto);

    void deleteSocialAccount(Long id);

    // Company-specific queries (Core business)
    PageResponse<SocialAccountDto> getAccountsByCompany(Long companyId, int page, int size);

    PageResponse<SocialAccountDto> getActiveAccountsByCompany(Long companyId, int page, int size);

    PageResponse<SocialAccountDto> getConnectedAccountsByCompany(Long companyId, int page, int size);

    /**
     * Takes no company id, so the filter is not narrowed to one company the way the calls above
     * are.
     */
    PageResponse<SocialAccountDto> getAccountsBySocialNetwork(Long socialNetworkId, int page, int size);

    PageResponse<SocialAccountDto> getAccountsByResponsibleUser(Long responsibleUserId, int page, int size);

    // Search and filtering
    PageResponse<SocialAccountDto> searchAccountsByUsername(String username, int page, int size);

    PageResponse<SocialAccountDto> searchAccountsByNameOrUsername(Long companyId, String search, int page, int size);

    /**
     * Narrows to one company and filters on the SocialAccount.ConnectionStatus enum rather than a
     * string.
     */
    PageResponse<SocialAccountDto> getAccountsByConnectionStatus(Long companyId, SocialAccount.ConnectionStatus connectionStatus, int page, int size);

    // Advanced filtering
    PageResponse<SocialAccountDto> getAccountsByEngagementRange(Double minEngagement, Double maxEngagement, int page, int size);

    /**
     * Follower bounds are Integer, while the engagement bounds are Double.
     */
    PageResponse<SocialAccountDto> getAccountsByFollowersRange(Integer minFollowers, Integer maxFollowers, int page, int size);

    PageResponse<SocialAccountDto> getTopAccountsByFollowers(Long companyId, int page, int size);

    PageResponse<SocialAccountDto> getTopAccountsByEngagement(Long companyId, int page, int size);

    // Statistics and metrics
    Long getTotalFollowersByCompany(Long companyId);

    Double getAverageEngagementByCompany(Long companyId);

    List<SocialAccountDto> getAccountsReachingFollowerTargets();

    List<SocialAccountDto> getAccountsReachingEngagementTargets();

    /**
     * Returns untyped Object[] rows, so callers read each column by position and cast it; the row
     * layout is fixed by the implementation, not this signature.
     */
    List<Object[]> getConnectedAccountsSummaryByCompany(Long companyId);

    // Business Operations
    SocialAccountDto connectAccount(Long id, Map<String, Object> authData);

    /**
     * Takes only the id, while connectAccount also needs an authData map.
     */
    SocialAccountDto disconnectAccount(Long id);

    SocialAccountDto syncAccount(Long id);

    List<SocialAccountDto> syncAccountsForCompany(Long companyId);

    /**
     * Returns a plain list with no paging, so its size is not bounded by a page size.
     */
    List<SocialAccountDto> getAccountsNeedingSync();

    // Validation methods
    boolean existsByAccountCode(String accountCode);

    /**
     * Checks the three-part key of company, social network and username together.
     */
    boolean existsByCompanyAndSocialNetworkAndUsername(Long companyId, Long socialNetworkId, String username);

    // Metrics operations
    SocialAccountDto updateAccountMetrics(Long id, Map<String, Object> metrics);

    List<SocialAccountDto> getLowPerformingAccounts();

    /**
     * Takes the cutoff as a LocalDateTime, which carries no zone, so callers and implementation
     * must agree on the clock it is read in.
     */
    List<SocialAccountDto> getAccountsWithStaleMetrics(LocalDateTime olderThan);

    // Verification and business status
    PageResponse<SocialAccountDto> getVerifiedAccounts(int page, int size);

    PageResponse<SocialAccountDto> getBusinessAccounts(Long companyId, int page, int size);

    PageResponse<SocialAccountDto> getAccountsByType(String accountType, int page, int size);

    PageResponse<SocialAccountDto> getAccountsByCategory(String category, int page, int size);

    // Error handling
    PageResponse<SocialAccountDto> getAccountsWithSyncErrors(int page, int size);

    // Count operations
    Long countAccountsByCompany(Long companyId);

    Long countActiveAccountsByCompany(Long companyId);

    Long countConnectedAccountsByCompany(Long companyId);

    /**
     * Scoped by social network id rather than company, unlike the three counts above.
     */
    Long countAccountsBySocialNetwork(Long socialNetworkId);
}
