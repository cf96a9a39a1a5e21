package com.torletor.media.domain.socialaccount.repository;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.aggregate.SocialAccount;
import com.torletor.media.domain.socialaccount.valueobject.ConnectionStatus;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;
import com.torletor.media.domain.user.valueobject.UserId;

import java.util.List;
import java.util.Optional;

/**
 * Interface base para contas sociais
 */
public interface SocialAccountRepository {
    
    /**
     * Salva uma conta social (criar ou atualizar)
     */
    SocialAccount save(SocialAccount socialAccount);
    
    /**
     * Busca conta por ID
     */
    Optional<SocialAccount> findById(SocialAccountId id);
    
    /**
     * Busca contas por usuário
     */
    List<SocialAccount> findByUserId(UserId userId);
    
    /**
     * Busca contas por empresa
     */
    List<SocialAccount> findByCompanyId(CompanyId companyId);
    
    /**
     * Busca contas por rede social
     */
    List<SocialAccount> findBySocialNetworkId(SocialNetworkId socialNetworkId);
    
    /**
     * Busca conta por platform account ID e rede social
     */
    Optional<SocialAccount> findByPlatformAccountIdAndSocialNetworkId(
        String platformAccountId, SocialNetworkId socialNetworkId);
    
    /**
     * Busca contas por status de conexão
     */
    List<SocialAccount> findByConnectionStatus(ConnectionStatus connectionStatus);
    
    /**
     * Busca contas ativas por usuário
     */
    List<SocialAccount> findActiveAccountsByUserId(UserId userId);
    
    /**
     * Busca contas ativas por empresa
     */
    List<SocialAccount> findActiveAccountsByCompanyId(CompanyId companyId);
    
    /**
     * Verifica se conta já existe para usuário e rede social
     */
    boolean existsByUserIdAndSocialNetworkId(UserId userId, SocialNetworkId socialNetworkId);
    
    /**
     * Verifica se conta já existe por platform account ID
     */
    boolean existsByPlatformAccountIdAndSocialNetworkId(
        String platformAccountId, SocialNetworkId socialNetworkId);
    
    /**
     * Remove uma conta social
     */
    void delete(SocialAccountId id);
    
    /**
     * Conta total de contas sociais
     */
    long countSocialAccounts();
    
    /**
     * Conta contas sociais ativas
     */
    long countActiveSocialAccounts();
    
    /**
     * Conta contas por empresa
     */
    long countByCompanyId(CompanyId companyId);
    
    /**
     * Conta contas por usuário
     */
    long countByUserId(UserId userId);
}
