package com.torletor.media.service;

import com.torletor.media.dto.PostMediaDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Interface para o serviço responsável pela relação entre Posts e Media
 * 
 * Esta entidade representa a associação muitos-para-muitos entre posts e mídias,
 * controlando a ordem de exibição, mídia principal e outros atributos específicos
 * da relação.
 * 
 * Responsabilidades:
 * - Gerenciar relações entre posts e mídias
 * - Controlar ordem de exibição e mídia principal
 * - Associar e desassociar mídias de posts
 * - Validar integridade das relações
 * - Gerenciar operações em lote
 * - Fornecer estatísticas e relatórios de relações
 */
public interface PostMediaService {

    // ==================== CRUD OPERATIONS ====================

    /**
     * Criar nova relação Post-Media
     */
    PostMediaDto createPostMedia(PostMediaDto postMediaDto);

    /**
     * Criar múltiplas relações Post-Media em lote
     */
    List<PostMediaDto> createPostMediaBatch(List<PostMediaDto> postMediaDtos);

    /**
     * Buscar relação Post-Media por ID
     */
    Optional<PostMediaDto> getPostMediaById(Long id);

    /**
     * Atualizar relação Post-Media
     */
    PostMediaDto updatePostMedia(Long id, PostMediaDto postMediaDto);

    /**
     * Remover relação Post-Media
     */
    void deletePostMedia(Long id);

    /**
     * Buscar todas as relações com paginação
     */
    Page<PostMediaDto> getAllPostMedia(Pageable pageable);

    // ==================== POST-SPECIFIC OPERATIONS ====================

    /**
     * Buscar todas as mídias de um post
     */
    List<PostMediaDto> getMediaForPost(Long postId);

    /**
     * Buscar mídias de um post com paginação
     */
    Page<PostMediaDto> getMediaForPost(Long postId, Pageable pageable);

    /**
     * Buscar mídia principal de um post
     */
    Optional<PostMediaDto> getPrimaryMediaForPost(Long postId);

    /**
     * Buscar mídias secundárias de um post (não principais)
     */
    List<PostMediaDto> getSecondaryMediaForPost(Long postId);

    /**
     * Adicionar mídia a um post
     */
    PostMediaDto addMediaToPost(Long postId, Long mediaId, Integer displayOrder, Boolean isPrimary);

    /**
     * Adicionar múltiplas mídias a um post
     */
    List<PostMediaDto> addMultipleMediaToPost(Long postId, List<Long> mediaIds);

    /**
     * Remover mídia de um post
     */
    void removeMediaFromPost(Long postId, Long mediaId);

    /**
     * Remover todas as mídias de um post
     */
    void removeAllMediaFromPost(Long postId);

    /**
     * Contar mídias em um post
     */
    Long countMediaForPost(Long postId);

    /**
     * Verificar se post tem mídia
     */
    boolean postHasMedia(Long postId);

    /**
     * Verificar se post tem mídia principal
     */
    boolean postHasPrimaryMedia(Long postId);

    // ==================== MEDIA-SPECIFIC OPERATIONS ====================

    /**
     * Buscar todos os posts que usam uma mídia específica
     */
    List<PostMediaDto> getPostsUsingMedia(Long mediaId);

    /**
     * Buscar posts onde a mídia é principal
     */
    List<PostMediaDto> getPostsWherePrimary(Long mediaId);

    /**
     * Contar posts que usam uma mídia
     */
    Long countPostsUsingMedia(Long mediaId);

    /**
     * Verificar se mídia está sendo usada
     */
    boolean mediaIsUsed(Long mediaId);

    /**
     * Verificar se mídia é principal em algum post
     */
    boolean mediaIsUsedAsPrimary(Long mediaId);

    /**
     * Remover mídia de todos os posts
     */
    void removeMediaFromAllPosts(Long mediaId);

    // ==================== PRIMARY MEDIA MANAGEMENT ====================

    /**
     * Definir mídia como principal de um post
     */
    PostMediaDto setPrimaryMedia(Long postId, Long mediaId);

    /**
     * Remover status de principal de todas as mídias de um post
     */
    void removePrimaryStatusFromPost(Long postId);

    /**
     * Auto-atribuir mídia principal
     */
    Optional<PostMediaDto> autoAssignPrimaryMedia(Long postId);

    /**
     * Validar constraints de mídia principal
     */
    boolean validatePrimaryMediaConstraints(Long postId);

    // ==================== DISPLAY ORDER MANAGEMENT ====================

    /**
     * Reordenar mídias de um post
     */
    List<PostMediaDto> reorderPostMedia(Long postId, List<Long> mediaIdsInNewOrder);

    /**
     * Mover mídia para cima na ordem
     */
    PostMediaDto moveMediaUp(Long postId, Long mediaId);

    /**
     * Mover mídia para baixo na ordem
     */
    PostMediaDto moveMediaDown(Long postId, Long mediaId);

    /**
     * Mover mídia para posição específica
     */
    PostMediaDto moveMediaToPosition(Long postId, Long mediaId, Integer newPosition);

    /**
     * Mover mídia para primeira posição
     */
    PostMediaDto moveMediaToFirst(Long postId, Long mediaId);

    /**
     * Mover mídia para última posição
     */
    PostMediaDto moveMediaToLast(Long postId, Long mediaId);

    /**
     * Normalizar ordens de exibição (remover gaps)
     */
    List<PostMediaDto> normalizeDisplayOrders(Long postId);

    /**
     * Obter próxima ordem de exibição para um post
     */
    Integer getNextDisplayOrder(Long postId);

    // ==================== VALIDATION AND INTEGRITY ====================

    /**
     * Verificar se relação já existe
     */
    boolean relationshipExists(Long postId, Long mediaId);

    /**
     * Buscar relação específica
     */
    Optional<PostMediaDto> getRelationship(Long postId, Long mediaId);

    /**
     * Validar relação Post-Media
     */
    boolean validateRelationship(PostMediaDto postMediaDto);

    /**
     * Buscar relações duplicadas
     */
    List<PostMediaDto> findDuplicateRelationships();

    /**
     * Buscar relações órfãs (post ou mídia não existe)
     */
    List<PostMediaDto> findOrphanedRelationships();

    // ==================== BATCH OPERATIONS ====================

    /**
     * Copiar mídias de um post para outro
     */
    List<PostMediaDto> copyMediaFromPost(Long sourcePostId, Long targetPostId);

    /**
     * Mover mídias de um post para outro
     */
    List<PostMediaDto> moveMediaFromPost(Long sourcePostId, Long targetPostId);

    /**
     * Duplicar estrutura de mídias de um post
     */
    List<PostMediaDto> duplicatePostMediaStructure(Long sourcePostId, Long targetPostId);

    /**
     * Mesclar mídias de vários posts
     */
    List<PostMediaDto> mergeMediaFromPosts(List<Long> sourcePostIds, Long targetPostId);

    /**
     * Atualizar ordens de exibição em lote
     */
    List<PostMediaDto> updateDisplayOrdersBatch(List<PostMediaDto> postMediaDtos);

    // ==================== QUERY AND FILTERING ====================

    /**
     * Buscar relações com filtros avançados
     */
    Page<PostMediaDto> searchPostMedia(Long postId, Long mediaId, Boolean isPrimary, 
                                     Integer minOrder, Integer maxOrder, Pageable pageable);

    /**
     * Buscar posts com múltiplas mídias
     */
    List<Long> getPostsWithMultipleMedia();

    /**
     * Buscar posts sem mídia principal
     */
    List<Long> getPostsWithoutPrimaryMedia();

    /**
     * Buscar mídias usadas em múltiplos posts
     */
    List<Long> getMediaUsedInMultiplePosts();

    /**
     * Buscar posts com número específico de mídias
     */
    List<Long> getPostsWithMediaCount(Long mediaCount);

    // ==================== STATISTICS AND REPORTS ====================

    /**
     * Obter estatísticas gerais de uso de mídia
     */
    Map<String, Object> getMediaUsageStatistics();

    /**
     * Obter posts com mais mídias
     */
    List<Map<String, Object>> getPostsWithMostMedia(int limit);

    /**
     * Obter mídias mais utilizadas
     */
    List<Map<String, Object>> getMostUsedMedia(int limit);

    /**
     * Obter distribuição de posições de mídia
     */
    Map<Integer, Long> getMediaDistributionByDisplayOrder();

    /**
     * Obter estatísticas de mídia principal
     */
    Map<Long, Map<String, Long>> getMediaUsageByPrimaryStatus();

    /**
     * Obter média de mídias por post
     */
    Double getAverageMediaCountPerPost();

    /**
     * Obter percentual de posts com mídia principal
     */
    Double getPrimaryMediaPercentage();

    // ==================== TEMPORAL OPERATIONS ====================

    /**
     * Buscar relações criadas em período específico
     */
    List<PostMediaDto> getRelationshipsInDateRange(LocalDateTime startDate, LocalDateTime endDate);

    /**
     * Buscar relações recentes
     */
    List<PostMediaDto> getRecentRelationships(int hours, int limit);

    /**
     * Contar relações criadas hoje
     */
    Long countTodayRelationships();

    /**
     * Obter estatísticas de criação por data
     */
    Map<String, Long> getRelationshipCreationTimeline(int days);

    // ==================== UTILITY METHODS ====================

    /**
     * Validar integridade de todas as relações
     */
    Map<String, Object> validateAllRelationshipsIntegrity();

    /**
     * Corrigir ordens de exibição inconsistentes
     */
    int fixDisplayOrderGaps();

    /**
     * Limpar relações inválidas
     */
    int cleanupInvalidRelationships();

    /**
     * Verificar e reportar problemas na estrutura
     */
    Map<String, Object> getHealthCheckInfo();

    /**
     * Reconstruir todas as ordens de exibição
     */
    int rebuildAllDisplayOrders();

    /**
     * Encontrar e corrigir ordens de exibição duplicadas
     */
    Map<Long, List<Integer>> findAndFixDuplicateDisplayOrders();

    /**
     * Exportar relações de um post
     */
    List<PostMediaDto> exportPostMediaRelationships(Long postId);

    /**
     * Importar relações em lote
     */
    List<PostMediaDto> importPostMediaRelationships(Long postId, List<PostMediaDto> postMediaList);

    /**
     * Exportar todas as relações
     */
    List<PostMediaDto> exportAllRelationships();

    /**
     * Gerar resumo das relações de um post
     */
    Map<String, Object> generateRelationshipSummary(Long postId);
}
