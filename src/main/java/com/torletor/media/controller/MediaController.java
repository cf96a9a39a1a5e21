/*
 * Exposes media records over HTTP under /api/media and turns each request into a single call on
 * the injected MediaService, which returns the DTOs, pages or maps sent back. Listing handlers
 * share one pattern: read page, size and sort options from the query string, build a Pageable, and
 * pass it to the matching service finder. Write handlers pick the status code themselves: 201 for
 * creation and upload, 204 for single delete, soft delete and restore, and an empty 200 for
 * validation and batch actions. The statistics handler is the only one that builds its result from
 * many service calls; the MediaService field is the only state the handlers share.
 */
package com.torletor.media.controller;

import com.torletor.media.domain.entity.Media;
import com.torletor.media.dto.MediaDto;
import com.torletor.media.service.MediaService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Controller REST para gerenciamento de mídias e arquivos.
 * Fornece endpoints para CRUD completo de mídias, upload de arquivos,
 * validação, relatórios e operações em lote.
 */
@RestController
@RequestMapping("/api/media")
@Tag(name = "Media", description = "API para gerenciamento de mídias e arquivos")
@CrossOrigin(origins = "*")
public class MediaController {

    /**
     * Shared by every handler to log one info line per request, before the service call, so the
     * log shows the request even when the service then throws.
     */
    private static final Logger logger = LoggerFactory.getLogger(MediaController.class);

    /**
     * Field injection means the reference is null until Spring has built the controller; every
     * handler relies on it being set by the time a request arrives.
     */
    @Autowired
    private MediaService mediaService;

    // =====================================================================
    // ENDPOINTS CRUD BÁSICOS
    // =====================================================================

    /**
     * Lista todas as mídias com paginação.
     */
    @GetMapping
    @Operation(summary = "Listar todas as mídias", 
               description = "Retorna uma lista paginada de todas as mídias")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Lista de mídias retornada com sucesso",
                    content = @Content(mediaType = "application/json", 
                                     schema = @Schema(implementation = Page.class))),
        @ApiResponse(responseCode = "500", description = "Erro interno do servidor")
    })
    public ResponseEntity<Page<MediaDto>> getAllMedia(
            @Parameter(description = "Número da página") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "Tamanho da página") @RequestParam(defaultValue = "20") int size,
            @Parameter(description = "Campo para ordenação") @RequestParam(defaultValue = "uploadedAt") String sortBy,
            @Parameter(description = "Direção da ordenação") @RequestParam(defaultValue = "desc") String sortDir) {
        
        // Only page and size are logged here; sortBy and sortDir are used below but do not appear
        // in the log line.
        logger.info("Listando todas as mídias - página: {}, tamanho: {}", page, size);
        
        // Only the word "desc", in any letter case, selects descending order; anything else falls
        // to ascending, so sortDir=DESC sorts newest first while sortDir=down sorts oldest first.
        // The sortBy text goes unchecked into Sort.by, so whether it names a real property is
        // found out only when the service runs the query.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? 
            Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        // PageRequest.of rejects a negative page or a size below one with
        // IllegalArgumentException, so page=-1 or size=0 fails here before the service is called;
        // page is zero-based, so page=2 with size=20 asks for rows 40 to 59.
        Pageable pageable = PageRequest.of(page, size, sort);
        
        // Spring serializes the returned Page as JSON, with content plus paging metadata such as
        // total elements and pages.
        Page<MediaDto> mediaPage = mediaService.findAll(pageable);
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Busca uma mídia por ID.
     */
    @GetMapping("/{id}")
    @Operation(summary = "Buscar mídia por ID", 
               description = "Retorna uma mídia específica pelo seu ID")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Mídia encontrada",
                    content = @Content(mediaType = "application/json", 
                                     schema = @Schema(implementation = MediaDto.class))),
        @ApiResponse(responseCode = "404", description = "Mídia não encontrada"),
        @ApiResponse(responseCode = "500", description = "Erro interno do servidor")
    })
    public ResponseEntity<MediaDto> getMediaById(
            @Parameter(description = "ID da mídia") @PathVariable Long id) {
        
        logger.info("Buscando mídia por ID: {}", id);
        
        // The lookup returns an Optional, so a missing id surfaces as an empty value rather than
        // an exception from this call.
        Optional<MediaDto> media = mediaService.findById(id);
        
        // Present values become 200 with the DTO as body; an empty Optional becomes 404 with no
        // body. The 404 entity passed to orElse is built on every call, even when the media is
        // found, and is then discarded.
        return media.map(ResponseEntity::ok)
                   .orElse(ResponseEntity.notFound().build());
    }

    /**
     * Busca uma mídia por código.
     */
    @GetMapping("/code/{mediaCode}")
    @Operation(summary = "Buscar mídia por código", 
               description = "Retorna uma mídia específica pelo seu código")
    public ResponseEntity<MediaDto> getMediaByCode(
            @Parameter(description = "Código da mídia") @PathVariable String mediaCode) {
        
        logger.info("Buscando mídia por código: {}", mediaCode);
        
        // Same lookup pattern as getMediaById, but keyed by the textual media code from the path;
        // the literal "code" segment keeps this route apart from /{id}.
        Optional<MediaDto> media = mediaService.findByMediaCode(mediaCode);
        
        // An unknown code yields 404 with an empty body rather than an error payload, matching the
        // behaviour of the id lookup.
        return media.map(ResponseEntity::ok)
                   .orElse(ResponseEntity.notFound().build());
    }

    /**
     * Cria uma nova mídia.
     */
    @PostMapping
    @Operation(summary = "Criar nova mídia", 
               description = "Cria uma nova mídia no sistema")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "201", description = "Mídia criada com sucesso",
                    content = @Content(mediaType = "application/json", 
                                     schema = @Schema(implementation = MediaDto.class))),
        @ApiResponse(responseCode = "400", description = "Dados inválidos"),
        @ApiResponse(responseCode = "500", description = "Erro interno do servidor")
    })
    public ResponseEntity<MediaDto> createMedia(
            @Parameter(description = "Dados da mídia") @Valid @RequestBody MediaDto mediaDto) {
        
        // By the time this runs, @Valid has already made Spring reject a body that breaks the
        // DTO's constraints with 400, so the method never sees an invalid DTO.
        logger.info("Criando nova mídia: {}", mediaDto.getOriginalFilename());
        
        // The DTO returned by the service, not the request body, is what the client receives, so
        // any fields the service fills in on save are reflected in the 201 response.
        MediaDto savedMedia = mediaService.save(mediaDto);
        // 201 is set explicitly; no Location header is added, so clients must read the new id from
        // the body.
        return ResponseEntity.status(HttpStatus.CREATED).body(savedMedia);
    }

    /**
     * Atualiza uma mídia existente.
     */
    @PutMapping("/{id}")
    @Operation(summary = "Atualizar mídia", 
               description = "Atualiza uma mídia existente")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Mídia atualizada com sucesso",
                    content = @Content(mediaType = "application/json", 
                                     schema = @Schema(implementation = MediaDto.class))),
        @ApiResponse(responseCode = "404", description = "Mídia não encontrada"),
        @ApiResponse(responseCode = "400", description = "Dados inválidos"),
        @ApiResponse(responseCode = "500", description = "Erro interno do servidor")
    })
    public ResponseEntity<MediaDto> updateMedia(
            @Parameter(description = "ID da mídia") @PathVariable Long id,
            @Parameter(description = "Dados atualizados da mídia") @Valid @RequestBody MediaDto mediaDto) {
        
        logger.info("Atualizando mídia ID: {}", id);
        
        // The path id and the body are passed separately; how the service reconciles them, or what
        // it does for an unknown id, is decided in the service, since this handler never produces
        // 404 itself.
        MediaDto updatedMedia = mediaService.update(id, mediaDto);
        return ResponseEntity.ok(updatedMedia);
    }

    /**
     * Exclui uma mídia.
     */
    @DeleteMapping("/{id}")
    @Operation(summary = "Excluir mídia", 
               description = "Exclui uma mídia permanentemente")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "204", description = "Mídia excluída com sucesso"),
        @ApiResponse(responseCode = "404", description = "Mídia não encontrada"),
        @ApiResponse(responseCode = "500", description = "Erro interno do servidor")
    })
    public ResponseEntity<Void> deleteMedia(
            @Parameter(description = "ID da mídia") @PathVariable Long id) {
        
        logger.info("Excluindo mídia ID: {}", id);
        
        // Permanent removal; any failure, such as an unknown id, propagates from the service, and
        // only a normal return leads to the 204 below.
        mediaService.delete(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * Exclui uma mídia (soft delete).
     */
    @DeleteMapping("/{id}/soft")
    @Operation(summary = "Excluir mídia (soft delete)", 
               description = "Marca uma mídia como excluída sem removê-la fisicamente")
    public ResponseEntity<Void> softDeleteMedia(
            @Parameter(description = "ID da mídia") @PathVariable Long id) {
        
        logger.info("Soft delete da mídia ID: {}", id);
        
        // Counterpart to deleteMedia that keeps the record; restoreMedia and getDeletedMedia
        // operate on the records marked here.
        mediaService.softDelete(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * Restaura uma mídia excluída.
     */
    @PutMapping("/{id}/restore")
    @Operation(summary = "Restaurar mídia", 
               description = "Restaura uma mídia que foi marcada como excluída")
    public ResponseEntity<Void> restoreMedia(
            @Parameter(description = "ID da mídia") @PathVariable Long id) {
        
        logger.info("Restaurando mídia ID: {}", id);
        
        // Reverses softDeleteMedia for one id and, like it, answers 204 with no body on a normal
        // return.
        mediaService.restore(id);
        return ResponseEntity.noContent().build();
    }

    // =====================================================================
    // ENDPOINTS DE CONSULTA POR EMPRESA
    // =====================================================================

    /**
     * Lista mídias por empresa.
     */
    @GetMapping("/company/{companyId}")
    @Operation(summary = "Listar mídias por empresa", 
               description = "Retorna todas as mídias de uma empresa específica")
    public ResponseEntity<Page<MediaDto>> getMediaByCompanyId(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @Parameter(description = "Incluir apenas mídias ativas") @RequestParam(defaultValue = "true") Boolean activeOnly,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size,
            @RequestParam(defaultValue = "uploadedAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        
        logger.info("Listando mídias da empresa ID: {} - ativos apenas: {}", companyId, activeOnly);
        
        // Same sort rule as getAllMedia: "desc" in any case gives descending, any other text gives
        // ascending on the unchecked sortBy property.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? 
            Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        // activeOnly defaults to true, so a caller must send activeOnly=false explicitly to reach
        // findByCompanyId and see inactive media as well; the Boolean is unboxed here and cannot
        // be null because of the default.
        Page<MediaDto> mediaPage = activeOnly ? 
            mediaService.findActiveByCompanyId(companyId, pageable) :
            mediaService.findByCompanyId(companyId, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Lista mídias por usuário que fez upload.
     */
    @GetMapping("/user/{uploadedBy}")
    @Operation(summary = "Listar mídias por usuário", 
               description = "Retorna todas as mídias carregadas por um usuário específico")
    public ResponseEntity<Page<MediaDto>> getMediaByUploadedBy(
            @Parameter(description = "ID do usuário") @PathVariable Long uploadedBy,
            @Parameter(description = "Incluir apenas mídias ativas") @RequestParam(defaultValue = "true") Boolean activeOnly,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size,
            @RequestParam(defaultValue = "uploadedAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        
        logger.info("Listando mídias do usuário ID: {} - ativos apenas: {}", uploadedBy, activeOnly);
        
        Sort sort = sortDir.equalsIgnoreCase("desc") ? 
            Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        // Chooses between the active-only and unrestricted finder exactly as the company listing
        // does, with the uploader id from the path as the key.
        Page<MediaDto> mediaPage = activeOnly ? 
            mediaService.findActiveByUploadedBy(uploadedBy, pageable) :
            mediaService.findByUploadedBy(uploadedBy, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Lista mídias por formato.
     */
    @GetMapping("/format/{format}")
    @Operation(summary = "Listar mídias por formato", 
               description = "Retorna todas as mídias de um formato específico")
    public ResponseEntity<Page<MediaDto>> getMediaByFormat(
            @Parameter(description = "Formato da mídia") @PathVariable Media.MediaFormat format,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando mídias do formato: {}", format);
        
        // Format is an enum path variable, so a value that matches no MediaFormat constant fails
        // conversion and the request is rejected before this line. Sorting is fixed to newest
        // upload first; this route accepts no sortBy or sortDir.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findByFormat(format, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Lista mídias por empresa e formato.
     */
    @GetMapping("/company/{companyId}/format/{format}")
    @Operation(summary = "Listar mídias por empresa e formato", 
               description = "Retorna mídias de uma empresa filtradas por formato")
    public ResponseEntity<Page<MediaDto>> getMediaByCompanyIdAndFormat(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @Parameter(description = "Formato da mídia") @PathVariable Media.MediaFormat format,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando mídias da empresa ID: {} com formato: {}", companyId, format);
        
        // Combines the company and format filters in one service call, with the same fixed
        // newest-first order and default page size 20.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findByCompanyIdAndFormat(companyId, format, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Lista imagens por empresa.
     */
    @GetMapping("/company/{companyId}/images")
    @Operation(summary = "Listar imagens por empresa", 
               description = "Retorna todas as imagens de uma empresa")
    public ResponseEntity<Page<MediaDto>> getImagesByCompanyId(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando imagens da empresa ID: {}", companyId);
        
        // The images, videos, audios and documents routes differ only in which service finder they
        // call; each uses the fixed uploadedAt descending order.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findImagesByCompanyId(companyId, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Lista vídeos por empresa.
     */
    @GetMapping("/company/{companyId}/videos")
    @Operation(summary = "Listar vídeos por empresa", 
               description = "Retorna todos os vídeos de uma empresa")
    public ResponseEntity<Page<MediaDto>> getVideosByCompanyId(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando vídeos da empresa ID: {}", companyId);
        
        // Same paging rules as the image listing; an invalid page or size fails in PageRequest.of
        // before the service call.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findVideosByCompanyId(companyId, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Lista áudios por empresa.
     */
    @GetMapping("/company/{companyId}/audios")
    @Operation(summary = "Listar áudios por empresa", 
               description = "Retorna todos os áudios de uma empresa")
    public ResponseEntity<Page<MediaDto>> getAudiosByCompanyId(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando áudios da empresa ID: {}", companyId);
        
        // Same shape as the video listing, delegating to the audio finder for the company.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findAudiosByCompanyId(companyId, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Lista documentos por empresa.
     */
    @GetMapping("/company/{companyId}/documents")
    @Operation(summary = "Listar documentos por empresa", 
               description = "Retorna todos os documentos de uma empresa")
    public ResponseEntity<Page<MediaDto>> getDocumentsByCompanyId(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando documentos da empresa ID: {}", companyId);
        
        // Same shape as the audio listing, delegating to the document finder for the company.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findDocumentsByCompanyId(companyId, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    // =====================================================================
    // ENDPOINTS DE UPLOAD DE ARQUIVOS
    // =====================================================================

    /**
     * Upload de um arquivo.
     */
    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @Operation(summary = "Upload de arquivo", 
               description = "Faz upload de um arquivo para o sistema")
    @ApiResponses(value = {
        @ApiResponse(responseCode = "201", description = "Arquivo carregado com sucesso",
                    content = @Content(mediaType = "application/json", 
                                     schema = @Schema(implementation = MediaDto.class))),
        @ApiResponse(responseCode = "400", description = "Arquivo inválido ou dados obrigatórios ausentes"),
        @ApiResponse(responseCode = "413", description = "Arquivo muito grande"),
        @ApiResponse(responseCode = "415", description = "Tipo de arquivo não suportado"),
        @ApiResponse(responseCode = "500", description = "Erro interno do servidor")
    })
    public ResponseEntity<MediaDto> uploadFile(
            @Parameter(description = "Arquivo para upload") @RequestParam("file") MultipartFile file,
            @Parameter(description = "ID da empresa") @RequestParam("companyId") Long companyId,
            @Parameter(description = "ID do usuário que está fazendo o upload") @RequestParam("uploadedBy") Long uploadedBy,
            @Parameter(description = "Descrição do arquivo") @RequestParam(value = "description", required = false) String description,
            @Parameter(description = "Texto alternativo") @RequestParam(value = "altText", required = false) String altText,
            @Parameter(description = "Se o arquivo é público") @RequestParam(value = "isPublic", defaultValue = "false") Boolean isPublic) {
        
        // The file, companyId and uploadedBy parts are required request parameters, so a request
        // missing any of them is rejected with 400 before this line and file cannot be null here.
        logger.info("Upload de arquivo: {} para empresa ID: {}", file.getOriginalFilename(), companyId);
        
        // Arguments follow the service's parameter order, altText before description, which is the
        // reverse of how they are declared in this method; swapping them here would store each
        // text in the other field. isPublic defaults to false when the form omits it.
        MediaDto uploadedMedia = mediaService.uploadFile(file, companyId, uploadedBy, altText, description, isPublic);
        return ResponseEntity.status(HttpStatus.CREATED).body(uploadedMedia);
    }

    /**
     * Upload de múltiplos arquivos.
     */
    @PostMapping(value = "/upload/multiple", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @Operation(summary = "Upload múltiplo de arquivos", 
               description = "Faz upload de múltiplos arquivos para o sistema")
    public ResponseEntity<List<MediaDto>> uploadMultipleFiles(
            @Parameter(description = "Arquivos para upload") @RequestParam("files") MultipartFile[] files,
            @Parameter(description = "ID da empresa") @RequestParam("companyId") Long companyId,
            @Parameter(description = "ID do usuário que está fazendo o upload") @RequestParam("uploadedBy") Long uploadedBy,
            @Parameter(description = "Se os arquivos são públicos") @RequestParam(value = "isPublic", defaultValue = "false") Boolean isPublic) {
        
        // files.length is the number of parts received under the name "files"; the array is
        // required, so a request with no such part never reaches this line.
        logger.info("Upload múltiplo de {} arquivos para empresa ID: {}", files.length, companyId);
        
        // All files share one companyId, uploadedBy and isPublic value; per-file altText and
        // description are not accepted on this route, unlike single upload.
        List<MediaDto> uploadedFiles = mediaService.uploadMultipleFiles(files, companyId, uploadedBy, isPublic);
        return ResponseEntity.status(HttpStatus.CREATED).body(uploadedFiles);
    }

    // =====================================================================
    // ENDPOINTS DE VALIDAÇÃO
    // =====================================================================

    /**
     * Aprova uma mídia.
     */
    @PutMapping("/{id}/approve")
    @Operation(summary = "Aprovar mídia", 
               description = "Aprova uma mídia para uso")
    public ResponseEntity<Void> approveMedia(
            @Parameter(description = "ID da mídia") @PathVariable Long id,
            @Parameter(description = "Notas de aprovação") @RequestParam(value = "notes", required = false) String notes) {
        
        logger.info("Aprovando mídia ID: {}", id);
        
        // notes is optional and may be null; the handler answers 200 with an empty body rather
        // than 204 once the service returns.
        mediaService.approveMedia(id, notes);
        return ResponseEntity.ok().build();
    }

    /**
     * Rejeita uma mídia.
     */
    @PutMapping("/{id}/reject")
    @Operation(summary = "Rejeitar mídia", 
               description = "Rejeita uma mídia")
    public ResponseEntity<Void> rejectMedia(
            @Parameter(description = "ID da mídia") @PathVariable Long id,
            @Parameter(description = "Notas de rejeição") @RequestParam(value = "notes", required = false) String notes) {
        
        logger.info("Rejeitando mídia ID: {}", id);
        
        // Mirrors approveMedia with the rejection action; notes may be null and the response is an
        // empty 200.
        mediaService.rejectMedia(id, notes);
        return ResponseEntity.ok().build();
    }

    /**
     * Sinaliza uma mídia.
     */
    @PutMapping("/{id}/flag")
    @Operation(summary = "Sinalizar mídia", 
               description = "Sinaliza uma mídia para revisão")
    public ResponseEntity<Void> flagMedia(
            @Parameter(description = "ID da mídia") @PathVariable Long id,
            @Parameter(description = "Motivo da sinalização") @RequestParam(value = "notes", required = false) String notes) {
        
        logger.info("Sinalizando mídia ID: {}", id);
        
        // The optional notes parameter carries the reason for flagging and may be null when
        // omitted.
        mediaService.flagMedia(id, notes);
        return ResponseEntity.ok().build();
    }

    /**
     * Solicita revisão para uma mídia.
     */
    @PutMapping("/{id}/request-review")
    @Operation(summary = "Solicitar revisão", 
               description = "Solicita revisão para uma mídia")
    public ResponseEntity<Void> requestReview(
            @Parameter(description = "ID da mídia") @PathVariable Long id) {
        
        logger.info("Solicitando revisão para mídia ID: {}", id);
        
        // Takes no notes, unlike approve, reject and flag; only the id is passed to the service.
        mediaService.requestReview(id);
        return ResponseEntity.ok().build();
    }

    /**
     * Lista mídias pendentes de validação.
     */
    @GetMapping("/company/{companyId}/pending-validation")
    @Operation(summary = "Listar mídias pendentes de validação", 
               description = "Retorna mídias que aguardam validação")
    public ResponseEntity<Page<MediaDto>> getPendingValidation(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando mídias pendentes de validação da empresa ID: {}", companyId);
        
        // Unlike most listings this one sorts oldest upload first, so the items that have waited
        // longest for validation appear on the first page.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").ascending());
        Page<MediaDto> mediaPage = mediaService.findPendingValidation(companyId, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    // =====================================================================
    // ENDPOINTS DE PESQUISA E FILTRO
    // =====================================================================

    /**
     * Pesquisa mídias por texto.
     */
    @GetMapping("/company/{companyId}/search")
    @Operation(summary = "Pesquisar mídias", 
               description = "Pesquisa mídias por termos específicos")
    public ResponseEntity<Page<MediaDto>> searchMedia(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @Parameter(description = "Termo de pesquisa") @RequestParam("q") String searchTerm,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Pesquisando mídias da empresa ID: {} com termo: {}", companyId, searchTerm);
        
        // The search term comes from the required q parameter; a request without q is rejected
        // before this handler runs, and results are ordered newest first.
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.searchByCompanyId(companyId, searchTerm, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Filtra mídias por múltiplos critérios.
     */
    @GetMapping("/company/{companyId}/filter")
    @Operation(summary = "Filtrar mídias", 
               description = "Filtra mídias por múltiplos critérios")
    public ResponseEntity<Page<MediaDto>> filterMedia(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @Parameter(description = "Formato da mídia") @RequestParam(required = false) Media.MediaFormat format,
            @Parameter(description = "Status de validação") @RequestParam(required = false) Media.MediaValidationStatus validationStatus,
            @Parameter(description = "Se é público") @RequestParam(required = false) Boolean isPublic,
            @Parameter(description = "ID do usuário que fez upload") @RequestParam(required = false) Long uploadedBy,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size,
            @RequestParam(defaultValue = "uploadedAt") String sortBy,
            @RequestParam(defaultValue = "desc") String sortDir) {
        
        logger.info("Filtrando mídias da empresa ID: {} com filtros: format={}, status={}, public={}, user={}", 
                   companyId, format, validationStatus, isPublic, uploadedBy);
        
        // Same sort rule as the other configurable listings; sortDir=Desc or DESC also sorts
        // descending.
        Sort sort = sortDir.equalsIgnoreCase("desc") ? 
            Sort.by(sortBy).descending() : Sort.by(sortBy).ascending();
        Pageable pageable = PageRequest.of(page, size, sort);
        
        // Every filter except companyId is optional and may reach the service as null; how a null
        // filter is treated, for example ignored or matched literally, is decided by
        // findWithFilters.
        Page<MediaDto> mediaPage = mediaService.findWithFilters(
            companyId, format, validationStatus, isPublic, uploadedBy, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    // =====================================================================
    // ENDPOINTS DE ESTATÍSTICAS
    // =====================================================================

    /**
     * Obtém estatísticas de mídia por empresa.
     */
    @GetMapping("/company/{companyId}/statistics")
    @Operation(summary = "Estatísticas de mídia da empresa", 
               description = "Retorna estatísticas de uso de mídia de uma empresa")
    public ResponseEntity<Map<String, Object>> getCompanyMediaStatistics(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId) {
        
        logger.info("Obtendo estatísticas de mídia da empresa ID: {}", companyId);
        
        // A HashMap is used, so the JSON key order in the response is not the order in which the
        // entries are added below.
        Map<String, Object> statistics = new HashMap<>();
        
        // Estatísticas básicas
        statistics.put("totalCount", mediaService.countActiveByCompanyId(companyId));
        // Total and average size are separate service calls, so together with the count above they
        // are not read as one consistent snapshot if uploads happen meanwhile.
        statistics.put("totalSize", mediaService.getTotalFileSizeByCompanyId(companyId));
        // Whatever type the service returns for the average is placed into the map unchanged and
        // serialized as is.
        statistics.put("averageSize", mediaService.getAverageFileSizeByCompanyId(companyId));
        
        // Estatísticas por formato
        statistics.put("formatStatistics", mediaService.getFormatStatisticsByCompanyId(companyId));
        
        // Top uploaders
        statistics.put("topUploaders", mediaService.getTopUploadersByCompanyId(companyId));
        
        // Contadores por formato
        for (Media.MediaFormat format : Media.MediaFormat.values()) {
            // The key is the enum constant name in lower case plus "_count", so a constant named
            // FOO produces the key foo_count; one count query runs per format constant, so adding
            // a constant adds a key and a query.
            String key = format.name().toLowerCase() + "_count";
            statistics.put(key, mediaService.countByCompanyIdAndFormat(companyId, format));
        }
        
        // Contadores por status de validação
        for (Media.MediaValidationStatus status : Media.MediaValidationStatus.values()) {
            // Status keys use the same name pattern as the format keys and go into the same map
            // after them, so if a status constant ever shared a name with a format constant, its
            // count would overwrite the format count under the shared key.
            String key = status.name().toLowerCase() + "_count";
            statistics.put(key, mediaService.countByCompanyIdAndValidationStatus(companyId, status));
        }
        
        return ResponseEntity.ok(statistics);
    }

    /**
     * Obtém estatísticas globais de mídia.
     */
    @GetMapping("/statistics/global")
    @Operation(summary = "Estatísticas globais de mídia", 
               description = "Retorna estatísticas globais do sistema")
    public ResponseEntity<Map<String, Object>> getGlobalMediaStatistics() {
        
        logger.info("Obtendo estatísticas globais de mídia");
        
        // Unlike the company statistics, the whole map is assembled by the service; the handler
        // only wraps it in a 200.
        Map<String, Object> statistics = mediaService.getGlobalMediaStatistics();
        return ResponseEntity.ok(statistics);
    }

    /**
     * Obtém uploads recentes por empresa.
     */
    @GetMapping("/company/{companyId}/recent")
    @Operation(summary = "Uploads recentes por empresa", 
               description = "Retorna uploads recentes de uma empresa")
    public ResponseEntity<Page<MediaDto>> getRecentUploads(
            @Parameter(description = "ID da empresa") @PathVariable Long companyId,
            @Parameter(description = "Número de horas para considerar como recente") @RequestParam(defaultValue = "24") int hours,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Obtendo uploads recentes da empresa ID: {} das últimas {} horas", companyId, hours);
        
        // The window ends at the server's current local time, so hours=24 at 10:00 gives a since
        // value of 10:00 the previous day; hours=0 gives now, and a negative value gives a time in
        // the future.
        LocalDateTime since = LocalDateTime.now().minusHours(hours);
        Pageable pageable = PageRequest.of(page, size, Sort.by("uploadedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findRecentUploads(companyId, since, pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    // =====================================================================
    // ENDPOINTS DE GERENCIAMENTO
    // =====================================================================

    /**
     * Lista mídias que foram excluídas.
     */
    @GetMapping("/deleted")
    @Operation(summary = "Listar mídias excluídas", 
               description = "Retorna mídias que foram marcadas como excluídas")
    public ResponseEntity<Page<MediaDto>> getDeletedMedia(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {
        
        logger.info("Listando mídias excluídas");
        
        // The literal /deleted path takes precedence over /{id} in Spring's path matching, so this
        // route is not read as an id. Results are ordered by deletedAt, most recently deleted
        // first.
        Pageable pageable = PageRequest.of(page, size, Sort.by("deletedAt").descending());
        Page<MediaDto> mediaPage = mediaService.findDeleted(pageable);
        
        return ResponseEntity.ok(mediaPage);
    }

    /**
     * Remove arquivos excluídos permanentemente.
     */
    @DeleteMapping("/cleanup/deleted")
    @Operation(summary = "Limpar arquivos excluídos", 
               description = "Remove permanentemente arquivos excluídos há mais de X dias")
    public ResponseEntity<Void> cleanupDeletedFiles(
            @Parameter(description = "Dias para considerar para limpeza") @RequestParam(defaultValue = "30") int days) {
        
        logger.info("Iniciando limpeza de arquivos excluídos há mais de {} dias", days);
        
        // The cutoff is days before the current local time, so days=30 at noon gives noon thirty
        // days earlier; the service receives only this timestamp, not the day count.
        LocalDateTime cutoffDate = LocalDateTime.now().minusDays(days);
        mediaService.cleanupDeletedFiles(cutoffDate);
        
        return ResponseEntity.ok().build();
    }

    // =====================================================================
    // ENDPOINTS PARA OPERAÇÕES EM LOTE
    // =====================================================================

    /**
     * Aprova múltiplas mídias.
     */
    @PostMapping("/batch/approve")
    @Operation(summary = "Aprovar múltiplas mídias", 
               description = "Aprova múltiplas mídias de uma vez")
    public ResponseEntity<Void> approveMultiple(
            @Parameter(description = "Lista de IDs das mídias") @RequestBody List<Long> ids,
            @Parameter(description = "Notas de aprovação") @RequestParam(value = "notes", required = false) String notes) {
        
        // The id list comes from the JSON body; an empty array logs 0 and is still passed to the
        // service, while a missing body is rejected because @RequestBody is required by default.
        logger.info("Aprovando {} mídias em lote", ids.size());
        
        // Each item in the batch receives the same optional notes value.
        mediaService.approveMultiple(ids, notes);
        return ResponseEntity.ok().build();
    }

    /**
     * Rejeita múltiplas mídias.
     */
    @PostMapping("/batch/reject")
    @Operation(summary = "Rejeitar múltiplas mídias", 
               description = "Rejeita múltiplas mídias de uma vez")
    public ResponseEntity<Void> rejectMultiple(
            @Parameter(description = "Lista de IDs das mídias") @RequestBody List<Long> ids,
            @Parameter(description = "Notas de rejeição") @RequestParam(value = "notes", required = false) String notes) {
        
        logger.info("Rejeitando {} mídias em lote", ids.size());
        
        // Batch rejection with one shared notes value for every id; the response is an empty 200.
        mediaService.rejectMultiple(ids, notes);
        return ResponseEntity.ok().build();
    }

    /**
     * Exclui múltiplas mídias.
     */
    @DeleteMapping("/batch")
    @Operation(summary = "Excluir múltiplas mídias", 
               description = "Exclui múltiplas mídias permanentemente")
    public ResponseEntity<Void> deleteMultiple(
            @Parameter(description = "Lista de IDs das mídias") @RequestBody List<Long> ids) {
        
        logger.info("Excluindo {} mídias em lote", ids.size());
        
        // Batch permanent delete answers 200 with no body, whereas the single delete answers 204;
        // the literal /batch path wins over /{id} for DELETE requests.
        mediaService.deleteMultiple(ids);
        return ResponseEntity.ok().build();
    }

    /**
     * Soft delete de múltiplas mídias.
     */
    @DeleteMapping("/batch/soft")
    @Operation(summary = "Soft delete de múltiplas mídias", 
               description = "Marca múltiplas mídias como excluídas")
    public ResponseEntity<Void> softDeleteMultiple(
            @Parameter(description = "Lista de IDs das mídias") @RequestBody List<Long> ids) {
        
        logger.info("Soft delete de {} mídias em lote", ids.size());
        
        // Batch counterpart of softDeleteMedia; like the other batch actions it returns an empty
        // 200 rather than 204.
        mediaService.softDeleteMultiple(ids);
        return ResponseEntity.ok().build();
    }

    /**
     * Restaura múltiplas mídias.
     */
    @PutMapping("/batch/restore")
    @Operation(summary = "Restaurar múltiplas mídias", 
               description = "Restaura múltiplas mídias marcadas como excluídas")
    public ResponseEntity<Void> restoreMultiple(
            @Parameter(description = "Lista de IDs das mídias") @RequestBody List<Long> ids) {
        
        logger.info("Restaurando {} mídias em lote", ids.size());
        
        // Batch counterpart of restoreMedia, receiving the ids as a JSON array in the PUT body.
        mediaService.restoreMultiple(ids);
        return ResponseEntity.ok().build();
    }

    /**
     * Altera visibilidade de múltiplas mídias.
     */
    @PutMapping("/batch/visibility")
    @Operation(summary = "Alterar visibilidade de múltiplas mídias", 
               description = "Altera a visibilidade de múltiplas mídias")
    public ResponseEntity<Void> updateVisibilityMultiple(
            @Parameter(description = "Lista de IDs das mídias") @RequestBody List<Long> ids,
            @Parameter(description = "Se deve ser público") @RequestParam("isPublic") Boolean isPublic) {
        
        logger.info("Alterando visibilidade de {} mídias para público: {}", ids.size(), isPublic);
        
        // isPublic is a required query parameter here, with no default, so omitting it rejects the
        // request; the same value is applied to every id in the body.
        mediaService.updateVisibilityMultiple(ids, isPublic);
        return ResponseEntity.ok().build();
    }

    // =====================================================================
    // ENDPOINTS AUXILIARES
    // =====================================================================

    /**
     * Obtém todos os formatos de mídia suportados.
     */
    @GetMapping("/formats")
    @Operation(summary = "Listar formatos suportados", 
               description = "Retorna todos os formatos de mídia suportados")
    public ResponseEntity<Media.MediaFormat[]> getSupportedFormats() {
        // values() returns a fresh array in the enum's declaration order, so the JSON array lists
        // formats in that order on every call.
        return ResponseEntity.ok(Media.MediaFormat.values());
    }

    /**
     * Obtém todos os status de validação disponíveis.
     */
    @GetMapping("/validation-statuses")
    @Operation(summary = "Listar status de validação", 
               description = "Retorna todos os status de validação disponíveis")
    public ResponseEntity<Media.MediaValidationStatus[]> getValidationStatuses() {
        // Same approach as getSupportedFormats, listing validation statuses in declaration order.
        return ResponseEntity.ok(Media.MediaValidationStatus.values());
    }

    /**
     * Verifica se uma mídia existe.
     */
    @GetMapping("/{id}/exists")
    @Operation(summary = "Verificar se mídia existe", 
               description = "Verifica se uma mídia existe no sistema")
    public ResponseEntity<Map<String, Boolean>> checkMediaExists(
            @Parameter(description = "ID da mídia") @PathVariable Long id) {
        
        // Reuses the full findById lookup, so the DTO is fetched only to test whether it is
        // present.
        Optional<MediaDto> media = mediaService.findById(id);
        Map<String, Boolean> result = new HashMap<>();
        // The answer is always 200 with a boolean under the key "exists", so an unknown id gives
        // {"exists": false} instead of the 404 that getMediaById returns.
        result.put("exists", media.isPresent());
        
        return ResponseEntity.ok(result);
    }
}
