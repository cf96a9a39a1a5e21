package com.torletor.media.domain.campaign.repository;

import com.torletor.media.domain.campaign.aggregate.AutomationCampaign;
import com.torletor.media.domain.campaign.valueobject.AutomationCampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignType;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Repository por agregados de AutomationCampaign.
 * Define interface para persistência de agregados.
 */
public interface AutomationCampaignRepository {
    
    /**
     * Salva um agregado AutomationCampaign.
     */
    AutomationCampaign save(AutomationCampaign campaign);
    
    /**
     * Busca agregado por ID.
     */
    Optional<AutomationCampaign> findById(AutomationCampaignId id);
    
    /**
     * Busca agregado por código.
     */
    Optional<AutomationCampaign> findByCampaignCode(String campaignCode);
    
    /**
     * Remove agregado.
     */
    void deleteById(AutomationCampaignId id);
    
    /**
     * Verifica se existe campanha com ID.
     */
    boolean existsById(AutomationCampaignId id);
    
    /**
     * Lista campanhas por empresa.
     */
    List<AutomationCampaign> findByCompanyId(Long companyId);
    
    /**
     * Lista campanhas por conta social.
     */
    List<AutomationCampaign> findBySocialAccountId(Long socialAccountId);
    
    /**
     * Lista campanhas por status.
     */
    List<AutomationCampaign> findByStatus(CampaignStatus status);
    
    /**
     * Lista campanhas por tipo.
     */
    List<AutomationCampaign> findByType(CampaignType type);
    
    /**
     * Lista campanhas por empresa e status.
     */
    List<AutomationCampaign> findByCompanyIdAndStatus(Long companyId, CampaignStatus status);
    
    /**
     * Lista campanhas por empresa e tipo.
     */
    List<AutomationCampaign> findByCompanyIdAndType(Long companyId, CampaignType type);
    
    /**
     * Busca campanha por empresa e nome.
     */
    Optional<AutomationCampaign> findByCompanyIdAndName(Long companyId, String name);
    
    /**
     * Verifica se nome de campanha já existe na empresa.
     */
    boolean existsByCompanyIdAndName(Long companyId, String name);
    
    /**
     * Verifica se código de campanha já existe.
     */
    boolean existsByCampaignCode(String campaignCode);
    
    /**
     * Lista campanhas ativas.
     */
    List<AutomationCampaign> findActiveCampaigns();
    
    /**
     * Lista campanhas agendadas para execução.
     */
    List<AutomationCampaign> findScheduledCampaigns(LocalDateTime from, LocalDateTime to);
    
    /**
     * Lista campanhas expiradas (passaram da data limite).
     */
    List<AutomationCampaign> findExpiredCampaigns(LocalDateTime date);
    
    /**
     * Lista campanhas que precisam ser executadas.
     */
    List<AutomationCampaign> findCampaignsRequiringExecution();
    
    /**
     * Lista campanhas por empresa com paginação.
     */
    List<AutomationCampaign> findByCompanyIdWithPagination(Long companyId, int page, int size);
    
    /**
     * Lista campanhas por status com paginação.
     */
    List<AutomationCampaign> findByStatusWithPagination(CampaignStatus status, int page, int size);
    
    /**
     * Conta campanhas por empresa.
     */
    long countByCompanyId(Long companyId);
    
    /**
     * Conta campanhas por empresa e status.
     */
    long countByCompanyIdAndStatus(Long companyId, CampaignStatus status);
    
    /**
     * Conta campanhas ativas.
     */
    long countActiveCampaigns();
    
    /**
     * Lista campanhas prontas para execução na data informada.
     */
    List<AutomationCampaign> findCampaignsForExecution(LocalDateTime currentDate);
    
    /**
     * Lista campanhas que tiveram atividade em um período.
     */
    List<AutomationCampaign> findCampaignsByDateRange(LocalDateTime start, LocalDateTime end);
}
