package com.torletor.media.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO com lógica de anotações do Lombok
 * 
 * @JsonInclude: Exclui campos null na serialização
 * @JsonProperty: Nomes de campos snake_case para JSON
 * @JsonFormat: Formatação customizada de timestamps
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PostMediaDto {

    /**
     * The id has no validation constraints, and the class-level NON_NULL rule drops it from the
     * JSON when it is null.
     */
    private Long id;
    
    @NotNull(message = "Post ID is required")
    @Positive(message = "Post ID must be positive")
    @JsonProperty("post_id")
    private Long postId;
    
    @NotNull(message = "Media ID is required")
    @Positive(message = "Media ID must be positive")
    @JsonProperty("media_id")
    private Long mediaId;
    
    @NotNull(message = "Display order is required")
    @Positive(message = "Display order must be positive")
    @JsonProperty("display_order")
    private Integer displayOrder;
    
    @NotNull(message = "Primary status is required")
    @JsonProperty("is_primary")
    private Boolean isPrimary;
    
    /**
     * The timestamp is written with second precision and no zone or offset.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonProperty("created_at")
    private LocalDateTime createdAt;
    
    // Campos relacionados (incluídos apenas quando necessário)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private PostDto post;
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private MediaDto media;

    // Métodos customizados para lógica de negócio
    /**
     * Verifica se o relacionamento é válido
     */
    @JsonProperty("is_valid")
    public Boolean getIsValid() {
        // This combines hasRequiredFields and hasValidDisplayOrder. Unlike isComplete, it does not
        // require isPrimary.
        return postId != null && mediaId != null && displayOrder != null && displayOrder > 0;
    }
    
    /**
     * Verifica se a mídia pode ser movida para cima na ordem
     */
    @JsonProperty("can_move_up")
    public Boolean getCanMoveUp() {
        // Position 1 is the top, so only orders of 2 or more report true.
        return displayOrder != null && displayOrder > 1;
    }
    
    /**
     * Verifica se a mídia pode ser movida para baixo na ordem
     */
    @JsonProperty("can_move_down")
    public Boolean getCanMoveDown() {
        // No upper bound is known here, so any non-null order reports true.
        return displayOrder != null;
    }
    
    /**
     * Retorna o tipo de relacionamento
     */
    @JsonProperty("relationship_type")
    public String getRelationshipType() {
        // A null isPrimary counts as SECONDARY here, while isSecondaryMedia returns false for
        // null.
        if (isPrimary != null && isPrimary) {
            return "PRIMARY";
        }
        return "SECONDARY";
    }
    
    /**
     * Retorna a descrição do relacionamento
     */
    @JsonProperty("description")
    public String getDescription() {
        // %d prints "null" for null arguments. For example, postId 5, mediaId 9, order 2 and not
        // primary give "Post 5 - Media 9 (Order: 2, SECONDARY)".
        return String.format("Post %d - Media %d (Order: %d, %s)",
                postId, mediaId, displayOrder, getRelationshipType());
    }

    // Métodos de validação
    
    /**
     * Verifica se o relacionamento é completo
     */
    public boolean isValidRelationship() {
        return getIsValid();
    }
    
    /**
     * Verifica se é mídia primária
     */
    public boolean isPrimaryMedia() {
        // Both this and isSecondaryMedia return false when isPrimary is null.
        return isPrimary != null && isPrimary;
    }
    
    /**
     * Verifica se é mídia secundária
     */
    public boolean isSecondaryMedia() {
        return isPrimary != null && !isPrimary;
    }
    
    /**
     * Verifica se pode ser definida como primária
     */
    public boolean canSetAsPrimary() {
        return isValidRelationship();
    }

    // Métodos de conveniência para criação
    
    /**
     * Cria um PostMediaDto básico
     */
    public static PostMediaDto create(Long postId, Long mediaId, Integer displayOrder, Boolean isPrimary) {
        PostMediaDto dto = new PostMediaDto();
        dto.setPostId(postId);
        dto.setMediaId(mediaId);
        // A null order becomes 1 and a null flag becomes false, so both are always set. The ids
        // are stored as given and may be null.
        dto.setDisplayOrder(displayOrder != null ? displayOrder : 1);
        dto.setIsPrimary(isPrimary != null ? isPrimary : false);
        return dto;
    }
    
    /**
     * Cria um PostMediaDto como primário
     */
    public static PostMediaDto createPrimary(Long postId, Long mediaId) {
        // A primary entry always takes position 1.
        return create(postId, mediaId, 1, true);
    }
    
    /**
     * Cria um PostMediaDto como secundário
     */
    public static PostMediaDto createSecondary(Long postId, Long mediaId, Integer displayOrder) {
        return create(postId, mediaId, displayOrder, false);
    }
    
    /**
     * Adiciona dados do post relacionado
     */
    public PostMediaDto withPost(PostDto post) {
        this.post = post;
        return this;
    }
    
    /**
     * Adiciona dados da mídia relacionada
     */
    public PostMediaDto withMedia(MediaDto media) {
        this.media = media;
        return this;
    }
    
    /**
     * Atualiza a ordem de exibição
     */
    public PostMediaDto withDisplayOrder(Integer displayOrder) {
        // These with-methods change this instance and return it without validation. A null or 0
        // order is only caught later by hasValidDisplayOrder.
        this.displayOrder = displayOrder;
        return this;
    }
    
    /**
     * Atualiza o status de primário
     */
    public PostMediaDto withPrimaryStatus(Boolean isPrimary) {
        this.isPrimary = isPrimary;
        return this;
    }

    // Métodos de validação para operações específicas
    
    /**
     * Verifica se o relacionamento tem ordem válida
     */
    public boolean hasValidDisplayOrder() {
        return displayOrder != null && displayOrder > 0;
    }
    
    /**
     * Verifica se o relacionamento tem IDs válidos
     */
    public boolean hasRequiredFields() {
        return postId != null && mediaId != null;
    }
    
    /**
     * Verifica se o relacionamento está completo
     */
    public boolean isComplete() {
        // This is stricter than getIsValid because it also requires a non-null isPrimary.
        return hasRequiredFields() && hasValidDisplayOrder() && isPrimary != null;
    }

    // Validation Groups para operações específicas
    public interface CreateValidation {}
    public interface UpdateValidation {}
    public interface ReorderValidation {}
}
