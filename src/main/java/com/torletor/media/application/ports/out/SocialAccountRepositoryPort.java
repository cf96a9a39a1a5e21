/*
 * Outbound persistence contract for social media accounts, covering lookups by platform type,
 * platform account id and username, connection and token-state queries, and counts. Accounts have
 * a Long id and a string UUID. The two default methods are derived from findByUuid and
 * countActiveByCompanyId.
 */
package com.torletor.media.application.ports.out;

import com.torletor.media.domain.socialaccount.entities.SocialAccount;
import com.torletor.media.domain.socialaccount.valueobjects.SocialAccountId;
import com.torletor.media.domain.socialaccount.valueobjects.SocialPlatform;

import java.util.List;
import java.util.Optional;

/**
 * Repository Port para SocialAccount seguindo Clean Architecture
 * Define contratos para gerenciamento de contas de redes sociais
 */
public interface SocialAccountRepositoryPort {
    
    SocialAccount save(SocialAccount socialAccount);
    
    Optional<SocialAccount> findById(Long id);
    
    Optional<SocialAccount> findByUuid(String uuid);
    
    /**
     * Unwraps SocialAccountId to its string value and delegates to findByUuid.
     */
    default Optional<SocialAccount> findBySocialAccountId(SocialAccountId socialAccountId) {
        return findByUuid(socialAccountId.getStringValue());
    }
    
    List<SocialAccount> findByCompanyId(Long companyId);
    
    List<SocialAccount> findActiveByCompanyId(Long companyId);
    
    List<SocialAccount> findByPlatformType(SocialPlatform.PlatformType platformType);
    
    List<SocialAccount> findByCompanyIdAndPlatformType(Long companyId, SocialPlatform.PlatformType platformType);
    
    Optional<SocialAccount> findByPlatformAccountId(String platformAccountId);
    
    /**
     * A username lookup needs the platform type as well, and returns at most one account for that
     * pair.
     */
    Optional<SocialAccount> findByPlatformUsernameAndPlatformType(String platformUsername, SocialPlatform.PlatformType platformType);
    
    List<SocialAccount> findConnectedAccounts();
    
    List<SocialAccount> findConnectedAccountsByCompanyId(Long companyId);
    
    /**
     * Expired tokens and tokens needing refresh are separate queries; the condition for each is
     * defined by the implementation.
     */
    List<SocialAccount> findAccountsWithExpiredTokens();
    
    List<SocialAccount> findAccountsNeedingTokenRefresh();
    
    List<SocialAccount> findAccountsWithSyncErrors();
    
    List<SocialAccount> findAllActive();
    
    long countByCompanyId(Long companyId);
    
    long countActiveByCompanyId(Long companyId);
    
    long countByPlatformType(SocialPlatform.PlatformType platformType);
    
    long countConnectedAccounts();
    
    long count();
    
    long countActive();
    
    void deleteById(Long id);
    
    boolean existsByPlatformAccountId(String platformAccountId);
    
    boolean existsByUuid(String uuid);
    
    /**
     * Counts only active accounts through countActiveByCompanyId, not countByCompanyId, and uses
     * >=: 5 active accounts with maxAccounts 5 returns true, 4 returns false, whatever the number
     * of inactive ones.
     */
    default boolean hasCompanyReachedAccountLimit(Long companyId, int maxAccounts) {
        return countActiveByCompanyId(companyId) >= maxAccounts;
    }
}
