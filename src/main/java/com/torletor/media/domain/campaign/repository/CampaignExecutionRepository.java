package com.torletor.media.domain.campaign.repository;

import com.torletor.media.domain.campaign.entity.CampaignExecution;
import com.torletor.media.domain.campaign.valueobject.ActionType;
import com.torletor.media.domain.campaign.valueobject.AutomationCampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignExecutionId;
import com.torletor.media.domain.campaign.valueobject.ExecutionStatus;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Repository por entidades de CampaignExecution.
 * Define interface para persistência de entidades.
 */
public interface CampaignExecutionRepository {
    
    /**
     * Salva uma entidade CampaignExecution.
     */
    CampaignExecution save(CampaignExecution execution);
    
    /**
     * Busca entidade por ID.
     */
    Optional<CampaignExecution> findById(CampaignExecutionId id);
    
    /**
     * Remove entidade.
     */
    void deleteById(CampaignExecutionId id);
    
    /**
     * Verifica se existe execução com ID.
     */
    boolean existsById(CampaignExecutionId id);
    
    /**
     * Lista execuções por campanha.
     */
    List<CampaignExecution> findByCampaignId(AutomationCampaignId campaignId);
    
    /**
     * Lista execuções por campanha e status.
     */
    List<CampaignExecution> findByCampaignIdAndStatus(AutomationCampaignId campaignId, ExecutionStatus status);
    
    /**
     * Lista execuções por campanha e tipo de ação.
     */
    List<CampaignExecution> findByCampaignIdAndActionType(AutomationCampaignId campaignId, ActionType actionType);
    
    /**
     * Lista execuções por status.
     */
    List<CampaignExecution> findByStatus(ExecutionStatus status);
    
    /**
     * Lista execuções que precisam ser processadas (pending).
     */
    List<CampaignExecution> findPendingExecutions();
    
    /**
     * Lista execuções que falharam.
     */
    List<CampaignExecution> findFailedExecutions();
    
    /**
     * Lista execuções que precisam retry.
     */
    List<CampaignExecution> findRetryableExecutions();
    
    /**
     * Lista execuções por período de execução.
     */
    List<CampaignExecution> findByExecutionTimeBetween(LocalDateTime from, LocalDateTime to);
    
    /**
     * Lista execuções concluídas em um período.
     */
    List<CampaignExecution> findByCompletionTimeBetween(LocalDateTime from, LocalDateTime to);
    
    /**
     * Lista execuções recentes (após uma data).
     */
    List<CampaignExecution> findExecutionsAfter(LocalDateTime date);
    
    /**
     * Lista execuções por usuário alvo.
     */
    List<CampaignExecution> findByTargetUsername(String username);
    
    /**
     * Lista execuções por conta social executora.
     */
    List<CampaignExecution> findBySocialAccountId(Long socialAccountId);
    
    /**
     * Lista execuções com rate limit.
     */
    List<CampaignExecution> findRateLimitedExecutions();
    
    /**
     * Lista execuções que podem ser executadas (rate limit resetado).
     */
    List<CampaignExecution> findExecutionsWithRateLimitResetBefore(LocalDateTime date);
    
    /**
     * Lista execuções por código de erro.
     */
    List<CampaignExecution> findByErrorCode(String errorCode);
    
    /**
     * Lista execuções com erro.
     */
    List<CampaignExecution> findExecutionsWithErrors();
    
    /**
     * Lista execuções por campanha com paginação.
     */
    List<CampaignExecution> findByCampaignIdWithPagination(AutomationCampaignId campaignId, int page, int size);
    
    /**
     * Lista execuções por status com paginação.
     */
    List<CampaignExecution> findByStatusWithPagination(ExecutionStatus status, int page, int size);
    
    /**
     * Conta execuções por campanha.
     */
    long countByCampaignId(AutomationCampaignId campaignId);
    
    /**
     * Conta execuções por campanha e status.
     */
    long countByCampaignIdAndStatus(AutomationCampaignId campaignId, ExecutionStatus status);
    
    /**
     * Conta execuções por tipo de ação.
     */
    long countByActionType(ActionType actionType);
    
    /**
     * Conta execuções com sucesso por campanha.
     */
    long countSuccessfulExecutions(AutomationCampaignId campaignId);
    
    /**
     * Conta execuções com falha por campanha.
     */
    long countFailedExecutions(AutomationCampaignId campaignId);
    
    /**
     * Salva múltiplas execuções (operação em lote).
     */
    List<CampaignExecution> saveAll(List<CampaignExecution> executions);
    
    /**
     * Remove execuções por campanha.
     */
    void deleteAllByCampaignId(AutomationCampaignId campaignId);
    
    /**
     * Lista execuções para cálculo de métricas.
     */
    List<CampaignExecution> findExecutionsForMetricsCalculation(AutomationCampaignId campaignId);
    
    /**
     * Lista execuções recentes.
     */
    List<CampaignExecution> findRecentExecutions(LocalDateTime since);
}
