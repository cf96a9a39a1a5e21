/*
 * Stores and queries campaign executions, converting between the domain CampaignExecution and the
 * JPA CampaignExecutionEntity. Apart from save and saveAll, each method that reaches the database
 * passes the current company id and user id to the JPA repository. Both ids are read fresh from
 * AuthenticationService on each call, so results depend on who is authenticated when the method
 * runs. Status filters go through mapToEntityStatus first because the domain and the entity use
 * different status enums, and every row read comes back through mapToDomain. Several convenience
 * methods delegate to findByStatus, findByExecutionTimeBetween, findExecutionsAfter or
 * findByCampaignId instead of querying directly.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.campaign.entity.CampaignExecution;
import com.torletor.media.domain.campaign.repository.CampaignExecutionRepository;
import com.torletor.media.domain.campaign.valueobject.ActionType;
import com.torletor.media.domain.campaign.valueobject.AutomationCampaignId;
import com.torletor.media.domain.campaign.valueobject.CampaignExecutionId;
import com.torletor.media.domain.campaign.valueobject.ExecutionStatus;
import com.torletor.media.infrastructure.persistence.entity.CampaignExecutionEntity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Repository;

/**
 * Repository implementation das execuções de campanha, restrito à empresa e ao usuário autenticados.
 */
@Repository
@RequiredArgsConstructor
public class CampaignExecutionRepositoryImpl implements CampaignExecutionRepository {

    /**
     * Spring Data repository that runs the actual queries; every scoped finder on it takes company
     * id and user id as its last filter arguments.
     */
    private final CampaignExecutionJpaRepository jpaRepository;
    /**
     * Source of the scoping ids; it is consulted on every query, not once at construction.
     */
    private final AuthenticationService authenticationService;

    /**
     * Asks the authentication service on each call, so no user id is cached between requests; each
     * scoped method calls this and getCurrentCompanyId once per query.
     */
    private Long getCurrentUserId() {
        return authenticationService.getAuthenticatedUserInfo().getUserIdAsLong();
    }

    /**
     * Same pattern as getCurrentUserId, giving the company half of the scoping pair.
     */
    private Long getCurrentCompanyId() {
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    @Override
    public CampaignExecution save(CampaignExecution execution) {
        // The domain object is flattened to an entity, with the action type stored as its enum
        // name and the status converted by mapToEntityStatus.
        CampaignExecutionEntity entity = mapToEntity(execution);
        CampaignExecutionEntity savedEntity = jpaRepository.save(entity);
        // The result is rebuilt from the entity returned by the JPA save rather than from the
        // argument, so values set while persisting show up in the returned object.
        return mapToDomain(savedEntity);
    }

    @Override
    public Optional<CampaignExecution> findById(CampaignExecutionId executionId) {
        // A row that exists but belongs to another company or user gives the same empty Optional
        // as a missing row.
        return jpaRepository.findByIdAndCompanyIdAndUserId(executionId.getValue(), getCurrentCompanyId(), getCurrentUserId())
                .map(this::mapToDomain);
    }

    @Override
    public void deleteById(CampaignExecutionId executionId) {
        // The scoped lookup guards the delete, because jpaRepository.deleteById on the next line
        // filters by id alone; without it any execution id could be removed. When the row is not
        // found or not owned, the method returns without doing anything.
        if (jpaRepository.findByIdAndCompanyIdAndUserId(executionId.getValue(), getCurrentCompanyId(), getCurrentUserId()).isPresent()) {
            jpaRepository.deleteById(executionId.getValue());
        }
    }

    /**
     * Verifica se execução existe pelo ID
     */
    @Override
    public boolean existsById(CampaignExecutionId executionId) {
        // Existence is checked through the scoped finder, so an execution owned by another user
        // reports false.
        return jpaRepository.findByIdAndCompanyIdAndUserId(executionId.getValue(), getCurrentCompanyId(), getCurrentUserId()).isPresent();
    }

    /**
     * Busca execuções por ID da campanha
     */
    @Override
    public List<CampaignExecution> findByCampaignId(AutomationCampaignId campaignId) {
        // Returns every matching execution with no page limit, unlike the status and date finders.
        return jpaRepository.findByCampaignIdAndCompanyIdAndUserId(campaignId.getValue(), getCurrentCompanyId(), getCurrentUserId()).stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções por ID da campanha e status
     */
    @Override
    public List<CampaignExecution> findByCampaignIdAndStatus(AutomationCampaignId campaignId, ExecutionStatus status) {
        // Example: a domain RUNNING filter becomes IN_PROGRESS before the query, since that is the
        // entity's name for the same state.
        CampaignExecutionEntity.ExecutionStatusEntity entityStatus = mapToEntityStatus(status);
        return jpaRepository.findByCampaignIdAndStatusAndCompanyIdAndUserId(campaignId.getValue(), entityStatus, getCurrentCompanyId(), getCurrentUserId()).stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções por ID da campanha e tipo de ação
     */
    @Override
    public List<CampaignExecution> findByCampaignIdAndActionType(AutomationCampaignId campaignId, ActionType actionType) {
        // The action type is passed as its enum name because the entity keeps it as a string,
        // matching mapToEntity.
        return jpaRepository.findByCampaignIdAndActionTypeAndCompanyIdAndUserId(campaignId.getValue(), actionType.name(), getCurrentCompanyId(), getCurrentUserId()).stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções por status
     */
    @Override
    public List<CampaignExecution> findByStatus(ExecutionStatus status) {
        CampaignExecutionEntity.ExecutionStatusEntity entityStatus = mapToEntityStatus(status);
        // Only page 0 of size 1000 is read, so at most 1000 executions come back;
        // findPendingExecutions, findFailedExecutions and findExecutionsWithErrors inherit this
        // limit.
        return jpaRepository.findByStatusAndCompanyIdAndUserId(entityStatus, getCurrentCompanyId(), getCurrentUserId(), PageRequest.of(0, 1000))
                .getContent().stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções pendentes
     */
    @Override
    public List<CampaignExecution> findPendingExecutions() {
        // Same query as findByStatus(PENDING), including its 1000-row limit.
        return findByStatus(ExecutionStatus.PENDING);
    }

    /**
     * Busca execuções com erro
     */
    @Override
    public List<CampaignExecution> findFailedExecutions() {
        return findByStatus(ExecutionStatus.FAILED);
    }

    /**
     * Busca execuções que podem ser reprocessadas
     */
    @Override
    public List<CampaignExecution> findRetryableExecutions() {
        // The FAILED status is passed in directly; which failed rows qualify for another attempt
        // is decided by the JPA query.
        return jpaRepository.findExecutionsForRetryByCompanyIdAndUserId(CampaignExecutionEntity.ExecutionStatusEntity.FAILED, getCurrentCompanyId(), getCurrentUserId()).stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções por período de execução
     */
    @Override
    public List<CampaignExecution> findByExecutionTimeBetween(LocalDateTime start, LocalDateTime end) {
        // Reads at most the first 1000 rows in the range; findByCompletionTimeBetween filters this
        // same list for COMPLETED, so it sees only those rows.
        return jpaRepository.findByDateRangeAndCompanyIdAndUserId(start, end, getCurrentCompanyId(), getCurrentUserId(), PageRequest.of(0, 1000))
                .getContent().stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções por período de conclusão
     */
    @Override
    public List<CampaignExecution> findByCompletionTimeBetween(LocalDateTime start, LocalDateTime end) {
        // Usa a busca por período de execução filtrada por status COMPLETED
        return findByExecutionTimeBetween(start, end).stream()
                .filter(execution -> execution.getStatus() == ExecutionStatus.COMPLETED)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções a partir de uma data
     */
    @Override
    public List<CampaignExecution> findExecutionsAfter(LocalDateTime dateTime) {
        // The open end is replaced by the current time plus one year, so executions dated more
        // than a year ahead of the call are left out; the result is also limited to 1000 rows.
        return jpaRepository.findByDateRangeAndCompanyIdAndUserId(dateTime, LocalDateTime.now().plusYears(1), getCurrentCompanyId(), getCurrentUserId(), PageRequest.of(0, 1000))
                .getContent().stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções por usuário alvo
     */
    @Override
    public List<CampaignExecution> findByTargetUsername(String targetUsername) {
        // Only actions from the year before the call time are searched, measured by
        // LocalDateTime.now().
        return jpaRepository.findRecentActionsByTargetAndCompanyIdAndUserId(targetUsername, "",
                LocalDateTime.now().minusYears(1), getCurrentCompanyId(), getCurrentUserId()).stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca execuções por conta social
     */
    @Override
    public List<CampaignExecution> findBySocialAccountId(Long socialAccountId) {
        // Não implementado: retorna lista vazia
        return List.of();
    }

    /**
     * Busca execuções que foram limitadas por taxa
     */
    @Override
    public List<CampaignExecution> findRateLimitedExecutions() {
        // Não implementado: retorna lista vazia
        return List.of();
    }

    /**
     * Busca execuções com limite de taxa resetando antes de uma data
     */
    @Override
    public List<CampaignExecution> findExecutionsWithRateLimitResetBefore(LocalDateTime dateTime) {
        // Não implementado: retorna lista vazia
        return List.of();
    }

    /**
     * Busca execuções por código de erro
     */
    @Override
    public List<CampaignExecution> findByErrorCode(String errorCode) {
        // Não implementado: retorna lista vazia
        return List.of();
    }

    /**
     * Busca execuções com erros
     */
    @Override
    public List<CampaignExecution> findExecutionsWithErrors() {
        // Equivalent to findByStatus(FAILED) with the same 1000-row limit.
        return findFailedExecutions();
    }

    /**
     * Busca paginada por campanha
     */
    @Override
    public List<CampaignExecution> findByCampaignIdWithPagination(AutomationCampaignId campaignId, int page, int size) {
        // Page numbers start at 0 as in PageRequest; PageRequest.of throws
        // IllegalArgumentException for a negative page or a size below 1.
        return jpaRepository.findByCampaignIdAndCompanyIdAndUserId(campaignId.getValue(), getCurrentCompanyId(), getCurrentUserId(), PageRequest.of(page, size))
                .getContent().stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Busca paginada por status
     */
    @Override
    public List<CampaignExecution> findByStatusWithPagination(ExecutionStatus status, int page, int size) {
        // Status is converted first, then the caller's page and size are applied, with the same
        // PageRequest bounds as above.
        CampaignExecutionEntity.ExecutionStatusEntity entityStatus = mapToEntityStatus(status);
        return jpaRepository.findByStatusAndCompanyIdAndUserId(entityStatus, getCurrentCompanyId(), getCurrentUserId(), PageRequest.of(page, size))
                .getContent().stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Conta execuções por campanha
     */
    @Override
    public long countByCampaignId(AutomationCampaignId campaignId) {
        // Counted in the database, so no rows are loaded.
        return jpaRepository.countByCampaignIdAndCompanyIdAndUserId(campaignId.getValue(), getCurrentCompanyId(), getCurrentUserId());
    }

    /**
     * Conta execuções por campanha e status
     */
    @Override
    public long countByCampaignIdAndStatus(AutomationCampaignId campaignId, ExecutionStatus status) {
        // Example: counting RUNNING executions queries the entity status IN_PROGRESS.
        CampaignExecutionEntity.ExecutionStatusEntity entityStatus = mapToEntityStatus(status);
        return jpaRepository.countByCampaignIdAndStatusAndCompanyIdAndUserId(campaignId.getValue(), entityStatus, getCurrentCompanyId(), getCurrentUserId());
    }

    /**
     * Conta execuções por tipo de ação
     */
    @Override
    public long countByActionType(ActionType actionType) {
        // Loads all of the current user's executions as one page of Integer.MAX_VALUE rows and
        // counts in memory, comparing the enum name with the stored string; memory use grows with
        // the user's execution count.
        return jpaRepository.findByCompanyIdAndUserId(getCurrentCompanyId(), getCurrentUserId(), PageRequest.of(0, Integer.MAX_VALUE)).stream()
                .filter(entity -> actionType.name().equals(entity.getActionType()))
                .count();
    }

    /**
     * Conta execuções bem-sucedidas
     */
    @Override
    public long countSuccessfulExecutions(AutomationCampaignId campaignId) {
        // COMPLETED is the status treated as success here.
        return countByCampaignIdAndStatus(campaignId, ExecutionStatus.COMPLETED);
    }

    /**
     * Conta execuções com erro
     */
    @Override
    public long countFailedExecutions(AutomationCampaignId campaignId) {
        // Counts only FAILED; CANCELLED executions are not included.
        return countByCampaignIdAndStatus(campaignId, ExecutionStatus.FAILED);
    }

    /**
     * Salva múltiplas execuções em lote
     */
    @Override
    public List<CampaignExecution> saveAll(List<CampaignExecution> executions) {
        // Each execution is mapped with the same rules as save; an empty input gives an empty
        // list.
        List<CampaignExecutionEntity> entities = executions.stream()
                .map(this::mapToEntity)
                .collect(Collectors.toList());

        // All entities go to the JPA repository in one saveAll call.
        List<CampaignExecutionEntity> savedEntities = jpaRepository.saveAll(entities);

        // Results are rebuilt from the returned entities, in the order the JPA saveAll gives them.
        return savedEntities.stream()
                .map(this::mapToDomain)
                .collect(Collectors.toList());
    }

    /**
     * Remove execuções por campanha
     */
    @Override
    public void deleteAllByCampaignId(AutomationCampaignId campaignId) {
        // Loading the scoped list first restricts the delete to the current company and user;
        // deleteAll on an empty list removes nothing.
        List<CampaignExecutionEntity> entities = jpaRepository.findByCampaignIdAndCompanyIdAndUserId(campaignId.getValue(), getCurrentCompanyId(), getCurrentUserId());
        jpaRepository.deleteAll(entities);
    }

    /**
     * Busca execuções da campanha para cálculo de métricas
     */
    @Override
    public List<CampaignExecution> findExecutionsForMetricsCalculation(AutomationCampaignId campaignId) {
        // Returns the same full, unpaged list as findByCampaignId.
        return findByCampaignId(campaignId);
    }

    /**
     * Busca execuções recentes para análise
     */
    @Override
    public List<CampaignExecution> findRecentExecutions(LocalDateTime since) {
        // Delegates to findExecutionsAfter, so it shares the one-year-ahead upper bound and the
        // 1000-row limit.
        return findExecutionsAfter(since);
    }

    // ============= MÉTODOS DE CONVERSÃO =============

    private CampaignExecution mapToDomain(CampaignExecutionEntity entity) {
        // ActionType.valueOf throws IllegalArgumentException when the stored string is not the
        // exact name of an ActionType constant.
        return CampaignExecution.builder()
                .id(entity.getId())
                .executionCode(entity.getExecutionCode())
                .campaignId(entity.getCampaignId())
                .actionType(ActionType.valueOf(entity.getActionType()))
                .status(mapToDomainStatus(entity.getStatus()))
                .targetUserId(entity.getTargetUserId())
                .targetPostId(entity.getTargetPostId())
                .targetCommentId(entity.getTargetCommentId())
                .actionParams(entity.getActionParams())
                .resultData(entity.getResultData())
                .plannedExecutionDate(entity.getPlannedExecutionDate())
                .actualExecutionDate(entity.getActualExecutionDate())
                .errorMessage(entity.getErrorMessage())
                .retryCount(entity.getRetryCount())
                .maxRetries(entity.getMaxRetries())
                .executionDurationMs(entity.getExecutionDurationMs())
                .createdAt(entity.getCreatedAt())
                .build();
    }

    /**
     * Mirrors mapToDomain field by field; the status goes through mapToEntityStatus and the action
     * type is stored as name().
     */
    private CampaignExecutionEntity mapToEntity(CampaignExecution domain) {
        return CampaignExecutionEntity.builder()
                .id(domain.getId())
                .executionCode(domain.getExecutionCode())
                .campaignId(domain.getCampaignId())
                .actionType(domain.getActionType().name())
                .status(mapToEntityStatus(domain.getStatus()))
                .targetUserId(domain.getTargetUserId())
                .targetPostId(domain.getTargetPostId())
                .targetCommentId(domain.getTargetCommentId())
                .actionParams(domain.getActionParams())
                .resultData(domain.getResultData())
                .plannedExecutionDate(domain.getPlannedExecutionDate())
                .actualExecutionDate(domain.getActualExecutionDate())
                .errorMessage(domain.getErrorMessage())
                .retryCount(domain.getRetryCount())
                .maxRetries(domain.getMaxRetries())
                .executionDurationMs(domain.getExecutionDurationMs())
                .createdAt(domain.getCreatedAt())
                .build();
    }

    /**
     * The switch expression must cover every entity constant, so adding one to
     * ExecutionStatusEntity fails compilation until it is mapped here; a null status throws
     * NullPointerException.
     */
    private ExecutionStatus mapToDomainStatus(CampaignExecutionEntity.ExecutionStatusEntity entityStatus) {
        return switch (entityStatus) {
            case PENDING -> ExecutionStatus.PENDING;
            case IN_PROGRESS -> ExecutionStatus.RUNNING;
            case COMPLETED -> ExecutionStatus.COMPLETED;
            case FAILED -> ExecutionStatus.FAILED;
            case CANCELLED -> ExecutionStatus.CANCELLED;
            // Example: a SKIPPED row read into the domain and saved back through this repository
            // is stored as CANCELLED.
            case SKIPPED -> ExecutionStatus.CANCELLED; // SKIPPED é mapeado para CANCELLED no domínio
        };
    }

    /**
     * The domain has no SKIPPED, so each domain status maps to exactly one entity status and
     * SKIPPED is never written.
     */
    private CampaignExecutionEntity.ExecutionStatusEntity mapToEntityStatus(ExecutionStatus domainStatus) {
        return switch (domainStatus) {
            case PENDING -> CampaignExecutionEntity.ExecutionStatusEntity.PENDING;
            case RUNNING -> CampaignExecutionEntity.ExecutionStatusEntity.IN_PROGRESS;
            case COMPLETED -> CampaignExecutionEntity.ExecutionStatusEntity.COMPLETED;
            case FAILED -> CampaignExecutionEntity.ExecutionStatusEntity.FAILED;
            case CANCELLED -> CampaignExecutionEntity.ExecutionStatusEntity.CANCELLED;
        };
    }
}
