package com.torletor.media.service;

import com.torletor.media.domain.entity.Media;
import com.torletor.media.dto.MediaDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.multipart.MultipartFile;

/**
 * Interface para o serviço de mídia
 * Define métodos para gerenciamento completo de arquivos de mídia
 */
public interface MediaService {

    // ============================================================================
    // CRUD OPERATIONS
    // ============================================================================

    /**
     * Salva uma nova mídia
     */
    MediaDto save(MediaDto mediaDto);

    /**
     * Atualiza uma mídia existente
     */
    MediaDto update(Long mediaId, MediaDto mediaDto);

    /**
     * Remove uma mídia
     */
    void delete(Long mediaId);

    /**
     * Remove uma mídia (soft delete)
     */
    void softDelete(Long mediaId);

    /**
     * Restaura uma mídia removida
     */
    void restore(Long mediaId);

    // ============================================================================
    // FIND OPERATIONS - BÁSICAS
    // ============================================================================

    /**
     * Busca mídia por ID
     */
    Optional<MediaDto> findById(Long mediaId);

    /**
     * Busca todas as mídias
     */
    List<MediaDto> findAll();

    /**
     * Busca todas as mídias com paginação
     */
    Page<MediaDto> findAll(Pageable pageable);

    /**
     * Busca mídia por código
     */
    Optional<MediaDto> findByMediaCode(String mediaCode);

    /**
     * Busca mídia por nome do arquivo armazenado
     */
    Optional<MediaDto> findByStoredFilename(String storedFilename);

    /**
     * Busca mídia por checksum do arquivo
     */
    Optional<MediaDto> findByFileChecksum(String checksum);

    // ============================================================================
    // FIND OPERATIONS - POR EMPRESA
    // ============================================================================

    /**
     * Busca todas as mídias de uma empresa
     */
    List<MediaDto> findByCompanyId(Long companyId);

    /**
     * Busca mídias de uma empresa com paginação
     */
    Page<MediaDto> findByCompanyId(Long companyId, Pageable pageable);

    /**
     * Busca mídias ativas de uma empresa
     */
    List<MediaDto> findActiveByCompanyId(Long companyId);

    /**
     * Busca mídias ativas de uma empresa com paginação
     */
    Page<MediaDto> findActiveByCompanyId(Long companyId, Pageable pageable);

    // ============================================================================
    // FIND OPERATIONS - POR USUÁRIO
    // ============================================================================

    /**
     * Busca mídias uploadadas por um usuário
     */
    List<MediaDto> findByUploadedBy(Long userId);

    /**
     * Busca mídias uploadadas por um usuário com paginação
     */
    Page<MediaDto> findByUploadedBy(Long userId, Pageable pageable);

    /**
     * Busca mídias ativas uploadadas por um usuário
     */
    List<MediaDto> findActiveByUploadedBy(Long userId);

    /**
     * Busca mídias ativas uploadadas por um usuário com paginação
     */
    Page<MediaDto> findActiveByUploadedBy(Long userId, Pageable pageable);

    // ============================================================================
    // FIND OPERATIONS - POR FORMATO
    // ============================================================================

    /**
     * Busca mídias por formato
     */
    List<MediaDto> findByFormat(Media.MediaFormat format);

    /**
     * Busca mídias por formato com paginação
     */
    Page<MediaDto> findByFormat(Media.MediaFormat format, Pageable pageable);

    /**
     * Busca mídias de uma empresa por formato
     */
    List<MediaDto> findByCompanyIdAndFormat(Long companyId, Media.MediaFormat format);

    /**
     * Busca mídias de uma empresa por formato com paginação
     */
    Page<MediaDto> findByCompanyIdAndFormat(Long companyId, Media.MediaFormat format, Pageable pageable);

    // ============================================================================
    // FIND OPERATIONS - POR STATUS DE VALIDAÇÃO
    // ============================================================================

    /**
     * Busca mídias por status de validação
     */
    List<MediaDto> findByValidationStatus(Media.MediaValidationStatus validationStatus);

    /**
     * Busca mídias por status de validação com paginação
     */
    Page<MediaDto> findByValidationStatus(Media.MediaValidationStatus validationStatus, Pageable pageable);

    /**
     * Busca mídias de uma empresa por status de validação
     */
    List<MediaDto> findByCompanyIdAndValidationStatus(Long companyId, Media.MediaValidationStatus validationStatus);

    /**
     * Busca mídias de uma empresa por status de validação com paginação
     */
    Page<MediaDto> findByCompanyIdAndValidationStatus(Long companyId, Media.MediaValidationStatus validationStatus, Pageable pageable);

    // ============================================================================
    // FIND OPERATIONS - POR VISIBILIDADE
    // ============================================================================

    /**
     * Busca mídias públicas
     */
    List<MediaDto> findByIsPublic(Boolean isPublic);

    /**
     * Busca mídias públicas com paginação
     */
    Page<MediaDto> findByIsPublic(Boolean isPublic, Pageable pageable);

    /**
     * Busca mídias públicas de uma empresa
     */
    List<MediaDto> findByCompanyIdAndIsPublic(Long companyId, Boolean isPublic);

    /**
     * Busca mídias públicas de uma empresa com paginação
     */
    Page<MediaDto> findByCompanyIdAndIsPublic(Long companyId, Boolean isPublic, Pageable pageable);

    // ============================================================================
    // FIND OPERATIONS - BASEADAS EM DATA
    // ============================================================================

    /**
     * Busca mídias por período de upload
     */
    List<MediaDto> findByUploadedAtBetween(LocalDateTime startDate, LocalDateTime endDate);

    /**
     * Busca mídias por período de upload com paginação
     */
    Page<MediaDto> findByUploadedAtBetween(LocalDateTime startDate, LocalDateTime endDate, Pageable pageable);

    /**
     * Busca mídias de uma empresa por período
     */
    List<MediaDto> findByCompanyIdAndUploadedAtBetween(Long companyId, LocalDateTime startDate, LocalDateTime endDate);

    /**
     * Busca mídias de uma empresa por período com paginação
     */
    Page<MediaDto> findByCompanyIdAndUploadedAtBetween(Long companyId, LocalDateTime startDate, LocalDateTime endDate, Pageable pageable);

    // ============================================================================
    // FIND OPERATIONS - BASEADAS EM TAMANHO
    // ============================================================================

    /**
     * Busca mídias por faixa de tamanho
     */
    List<MediaDto> findByFileSizeBetween(Long minSize, Long maxSize);

    /**
     * Busca mídias por faixa de tamanho com paginação
     */
    Page<MediaDto> findByFileSizeBetween(Long minSize, Long maxSize, Pageable pageable);

    /**
     * Busca mídias grandes por empresa
     */
    List<MediaDto> findLargeFilesByCompanyId(Long companyId, Long minSize);

    // ============================================================================
    // FIND OPERATIONS - BASEADAS EM MIME TYPE
    // ============================================================================

    /**
     * Busca mídias por tipo MIME
     */
    List<MediaDto> findByMimeType(String mimeType);

    /**
     * Busca mídias por tipo MIME (contém)
     */
    List<MediaDto> findByMimeTypeContaining(String mimeTypePart);

    // ============================================================================
    // FIND OPERATIONS - BUSCA POR TEXTO
    // ============================================================================

    /**
     * Busca mídias de uma empresa por texto
     */
    List<MediaDto> searchByCompanyId(Long companyId, String searchText);

    /**
     * Busca mídias por texto com paginação
     */
    Page<MediaDto> searchByCompanyId(Long companyId, String searchText, Pageable pageable);

    /**
     * Busca avançada com múltiplos filtros
     */
    Page<MediaDto> findWithFilters(Long companyId, Media.MediaFormat format, Media.MediaValidationStatus status, 
                                   Boolean isPublic, Long uploadedBy, Pageable pageable);

    // ============================================================================
    // FIND OPERATIONS - ESPECIALIZADAS
    // ============================================================================

    /**
     * Busca imagens de uma empresa
     */
    List<MediaDto> findImagesByCompanyId(Long companyId);

    /**
     * Busca imagens de uma empresa com paginação
     */
    Page<MediaDto> findImagesByCompanyId(Long companyId, Pageable pageable);

    /**
     * Busca vídeos de uma empresa
     */
    List<MediaDto> findVideosByCompanyId(Long companyId);

    /**
     * Busca vídeos de uma empresa com paginação
     */
    Page<MediaDto> findVideosByCompanyId(Long companyId, Pageable pageable);

    /**
     * Busca áudios de uma empresa
     */
    List<MediaDto> findAudiosByCompanyId(Long companyId);

    /**
     * Busca áudios de uma empresa com paginação
     */
    Page<MediaDto> findAudiosByCompanyId(Long companyId, Pageable pageable);

    /**
     * Busca documentos de uma empresa
     */
    List<MediaDto> findDocumentsByCompanyId(Long companyId);

    /**
     * Busca documentos de uma empresa com paginação
     */
    Page<MediaDto> findDocumentsByCompanyId(Long companyId, Pageable pageable);

    // ============================================================================
    // UPLOAD OPERATIONS
    // ============================================================================

    /**
     * Upload de arquivo
     */
    MediaDto uploadFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic);

    /**
     * Upload de arquivo com metadados
     */
    MediaDto uploadFileWithMetadata(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, 
                                    Boolean isPublic, Map<String, Object> metadata);

    /**
     * Upload múltiplo de arquivos
     */
    List<MediaDto> uploadMultipleFiles(MultipartFile[] files, Long companyId, Long uploadedBy, Boolean isPublic);

    /**
     * Upload de imagem (com processamento)
     */
    MediaDto processImageFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic);

    /**
     * Upload de vídeo (com processamento)
     */
    MediaDto processVideoFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic);

    /**
     * Upload de áudio (com processamento)
     */
    MediaDto processAudioFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic);

    /**
     * Upload de documento (com processamento)
     */
    MediaDto processDocumentFile(MultipartFile file, Long companyId, Long uploadedBy, String title, String description, Boolean isPublic);

    // ============================================================================
    // VALIDATION OPERATIONS
    // ============================================================================

    /**
     * Aprova mídia
     */
    void approveMedia(Long mediaId, String validationNotes);

    /**
     * Rejeita mídia
     */
    void rejectMedia(Long mediaId, String rejectionReason);

    /**
     * Marca mídia como suspeita
     */
    void flagMedia(Long mediaId, String flagReason);

    /**
     * Solicita revisão manual
     */
    void requestReview(Long mediaId);

    /**
     * Busca mídias pendentes de validação
     */
    List<MediaDto> findPendingValidation(Long companyId);

    /**
     * Busca mídias pendentes de validação com paginação
     */
    Page<MediaDto> findPendingValidation(Long companyId, Pageable pageable);

    /**
     * Busca mídias pendentes de validação anteriores a uma data
     */
    List<MediaDto> findPendingValidationOlderThan(LocalDateTime cutoff);

    // ============================================================================
    // UTILITY OPERATIONS
    // ============================================================================

    /**
     * Obtém o conteúdo do arquivo
     */
    byte[] getFileContent(Long mediaId);

    /**
     * Overload keyed by stored filename instead of media id. A bare null argument compiles for
     * neither form, because null fits both Long and String; cast it to choose one. The whole file
     * comes back as one byte array, so its full size is held in memory.
     */
    byte[] getFileContent(String storedFilename);

    /**
     * Obtém URL do arquivo
     */
    String getFileUrl(Long mediaId);

    /**
     * String overload of getFileUrl. As with getFileContent, a null literal is ambiguous between
     * this and the Long form and needs a cast.
     */
    String getFileUrl(String storedFilename);

    /**
     * Obtém URL de thumbnail
     */
    String getThumbnailUrl(Long mediaId);

    /**
     * Obtém URL de preview da mídia
     */
    String getPreviewUrl(Long mediaId);

    /**
     * Verifica se arquivo existe no storage
     */
    boolean fileExists(Long mediaId);

    /**
     * String overload of fileExists. A plain int literal does not select the Long form either:
     * Java will not widen and then box in one step, so pass 5L rather than 5.
     */
    boolean fileExists(String storedFilename);

    /**
     * Verifica duplicatas por checksum
     */
    List<MediaDto> findDuplicatesByChecksum(Long companyId, String checksum);

    /**
     * Verifica duplicatas por nome e tamanho
     */
    List<MediaDto> findPotentialDuplicates(Long companyId, String originalFilename, Long fileSize);

    /**
     * Verifica se existe mídia duplicada
     */
    boolean isDuplicate(Long companyId, String checksum);

    /**
     * Adds excludeMediaId so that one media can be left out of the duplicate check, and a media
     * being re-checked does not match its own checksum. The two-argument form takes no exclusion
     * parameter.
     */
    boolean isDuplicate(Long companyId, String checksum, Long excludeMediaId);

    // ============================================================================
    // CLEANUP OPERATIONS
    // ============================================================================

    /**
     * Busca mídias removidas (soft delete)
     */
    List<MediaDto> findDeleted();

    /**
     * Busca mídias removidas com paginação
     */
    Page<MediaDto> findDeleted(Pageable pageable);

    /**
     * Busca mídias removidas antes de uma data
     */
    List<MediaDto> findDeletedBefore(LocalDateTime cutoffDate);

    /**
     * Remove permanentemente uma mídia
     */
    void permanentDelete(Long mediaId);

    /**
     * Limpa arquivos deletados antigos
     */
    void cleanupDeletedFiles(LocalDateTime cutoffDate);

    /**
     * Valida integridade do arquivo
     */
    void validateFileIntegrity(Long mediaId);

    /**
     * Busca arquivos órfãos
     */
    List<String> findOrphanedFiles(Long companyId);

    /**
     * Limpa arquivos órfãos
     */
    void cleanupOrphanedFiles(Long companyId);

    // ============================================================================
    // STATISTICS
    // ============================================================================

    /**
     * Conta mídias ativas de uma empresa
     */
    Long countActiveByCompanyId(Long companyId);

    /**
     * Conta mídias por formato de uma empresa
     */
    Long countByCompanyIdAndFormat(Long companyId, Media.MediaFormat format);

    /**
     * Conta mídias por status de validação de uma empresa
     */
    Long countByCompanyIdAndValidationStatus(Long companyId, Media.MediaValidationStatus validationStatus);

    /**
     * Obtém estatísticas de tamanho total de uma empresa
     */
    Long getTotalFileSizeByCompanyId(Long companyId);

    /**
     * Obtém estatísticas de tamanho médio de uma empresa
     */
    Double getAverageFileSizeByCompanyId(Long companyId);

    /**
     * Obtém estatísticas por formato de uma empresa
     */
    Map<String, Long> getFormatStatisticsByCompanyId(Long companyId);

    /**
     * Obtém estatísticas de top usuários uploaders
     */
    Map<String, Long> getTopUploadersByCompanyId(Long companyId);

    /**
     * Obtém estatísticas de mídia de uma empresa
     */
    Map<String, Object> getCompanyMediaStatistics(Long companyId);

    /**
     * Obtém estatísticas gerais da plataforma
     */
    Map<String, Object> getGlobalMediaStatistics();

    // ============================================================================
    // STORAGE OPERATIONS
    // ============================================================================

    /**
     * Migra mídias para um novo storage provider
     */
    void migrateToStorageProvider(Long companyId, String newProvider);

    /**
     * Migra arquivo específico para storage provider
     */
    void migrateFileToStorageProvider(Long mediaId, String newProvider);

    /**
     * Busca mídias por storage provider
     */
    List<MediaDto> findByStorageProvider(String provider);

    /**
     * Busca mídias ativas por storage provider
     */
    List<MediaDto> findActiveByStorageProvider(String provider);

    // ============================================================================
    // RECENT & RELATED OPERATIONS
    // ============================================================================

    /**
     * Busca mídias recentes de uma empresa
     */
    List<MediaDto> findRecentUploads(Long companyId, LocalDateTime since);

    /**
     * Busca mídias recentes de uma empresa com paginação
     */
    Page<MediaDto> findRecentUploads(Long companyId, LocalDateTime since, Pageable pageable);

    /**
     * Busca mídias recentes de um usuário
     */
    List<MediaDto> findRecentUploadsByUser(Long userId, LocalDateTime since);

    // ============================================================================
    // BULK OPERATIONS
    // ============================================================================

    /**
     * Aprova múltiplas mídias
     */
    void approveMultiple(List<Long> mediaIds, String validationNotes);

    /**
     * Rejeita múltiplas mídias
     */
    void rejectMultiple(List<Long> mediaIds, String rejectionReason);

    /**
     * Remove múltiplas mídias
     */
    void deleteMultiple(List<Long> mediaIds);

    /**
     * Remove múltiplas mídias (soft delete)
     */
    void softDeleteMultiple(List<Long> mediaIds);

    /**
     * Restaura múltiplas mídias
     */
    void restoreMultiple(List<Long> mediaIds);

    /**
     * Atualiza visibilidade de múltiplas mídias
     */
    void updateVisibilityMultiple(List<Long> mediaIds, Boolean isPublic);

    /**
     * Move mídias para outra empresa
     */
    void moveToCompany(List<Long> mediaIds, Long targetCompanyId);

    // ============================================================================
    // PROCESSING OPERATIONS
    // ============================================================================

    /**
     * Gera thumbnail para mídia
     */
    MediaDto generateThumbnail(Long mediaId);

    /**
     * Gera preview para mídia
     */
    MediaDto generatePreview(Long mediaId);

    /**
     * Redimensiona imagem
     */
    MediaDto resizeImage(Long mediaId, Integer width, Integer height);

    /**
     * Converte formato de arquivo
     */
    MediaDto convertFormat(Long mediaId, Media.MediaFormat targetFormat);

    /**
     * Comprime arquivo
     */
    MediaDto compressFile(Long mediaId);

    /**
     * Extrai metadados do arquivo
     */
    MediaDto extractMetadata(Long mediaId);

    /**
     * Atualiza metadados do arquivo
     */
    void refreshMetadata(Long mediaId);

    /**
     * Atualiza metadados de todas as mídias de uma empresa
     */
    void refreshAllMetadata(Long companyId);

    // ============================================================================
    // ACCESS CONTROL OPERATIONS
    // ============================================================================

    /**
     * Verifica se usuário tem acesso à mídia
     */
    boolean hasAccess(Long mediaId, Long userId);

    /**
     * Verifica se usuário tem acesso à mídia em uma empresa específica
     */
    boolean hasAccess(Long mediaId, Long userId, Long companyId);

    /**
     * Verifica se usuário pode editar mídia
     */
    boolean canEdit(Long mediaId, Long userId);

    /**
     * Verifica se usuário pode deletar mídia
     */
    boolean canDelete(Long mediaId, Long userId);

    /**
     * Verifica se usuário pode aprovar mídia
     */
    boolean canApprove(Long mediaId, Long userId);

    /**
     * Define permissões de acesso para uma mídia
     */
    void setPermissions(Long mediaId, Map<String, Object> permissions);

    /**
     * Obtém permissões de acesso de uma mídia
     */
    Map<String, Object> getPermissions(Long mediaId);

    // ============================================================================
    // IMPORT/EXPORT OPERATIONS
    // ============================================================================

    /**
     * Importa mídia de URL externa
     */
    MediaDto importFromUrl(String url, Long companyId, Long uploadedBy, String title);

    /**
     * Importa múltiplas mídias de URLs
     */
    List<MediaDto> importFromUrl(List<String> urls, Long companyId, Long uploadedBy);

    /**
     * Exporta mídia para cloud storage
     */
    void exportToCloud(Long mediaId, String cloudProvider, Map<String, Object> cloudConfig);

    /**
     * Exporta seleção de mídias
     */
    void exportSelection(List<Long> mediaIds, String cloudProvider, String exportPath);

    // ============================================================================
    // VALIDATION OPERATIONS (INTERNAL)
    // ============================================================================

    /**
     * Valida formato de arquivo
     */
    boolean isValidFormat(String format);

    /**
     * Valida tamanho do arquivo
     */
    boolean isValidSize(Long fileSize);

    /**
     * Valida tipo MIME
     */
    boolean isValidMimeType(String mimeType);

    /**
     * Detecta formato do arquivo
     */
    Media.MediaFormat detectFormat(String filename, String mimeType);

    /**
     * Gera nome único para arquivo
     */
    String generateUniqueFilename(String originalFilename, Long companyId);

    /**
     * Calcula checksum do arquivo
     */
    String calculateChecksum(byte[] fileContent);

    // ============================================================================
    // EXISTENCE CHECKS
    // ============================================================================

    /**
     * Verifica se mídia existe por código
     */
    boolean existsByMediaCode(String mediaCode);

    /**
     * Verifica se mídia existe por nome de arquivo
     */
    boolean existsByStoredFilename(String storedFilename);

    /**
     * Verifica se mídia existe por checksum
     */
    boolean existsByFileChecksum(String checksum);

    /**
     * Verifica se a empresa já possui mídia com o nome de arquivo armazenado
     */
    boolean existsByCompanyIdAndStoredFilename(Long companyId, String storedFilename);
}
