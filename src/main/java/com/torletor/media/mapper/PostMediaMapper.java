/*
 * Converts post–media links between the PostMedia entity and PostMediaDto in both directions, and
 * merges a DTO into an entity that is already loaded. toDto and toEntity return null when given
 * null.
 */
package com.torletor.media.mapper;

import com.torletor.media.domain.entity.PostMedia;
import com.torletor.media.dto.PostMediaDto;

import org.springframework.stereotype.Component;

/**
 * Mapper manual para PostMedia
 */
@Component
public class PostMediaMapper {

    /**
     * Copies all six fields one to one, including the id and createdAt.
     */
    public PostMediaDto toDto(PostMedia postMedia) {
        if (postMedia == null) {
            return null;
        }
        PostMediaDto dto = new PostMediaDto();
        dto.setId(postMedia.getId());
        dto.setPostId(postMedia.getPostId());
        dto.setMediaId(postMedia.getMediaId());
        dto.setDisplayOrder(postMedia.getDisplayOrder());
        dto.setIsPrimary(postMedia.getIsPrimary());
        dto.setCreatedAt(postMedia.getCreatedAt());
        return dto;
    }

    public PostMedia toEntity(PostMediaDto dto) {
        if (dto == null) {
            return null;
        }
        // The entity is built through PostMedia.create from post, media, order and primary flag,
        // and the id is copied afterwards, so a DTO without an id gives an entity without one.
        PostMedia postMedia = PostMedia.create(dto.getPostId(), dto.getMediaId(), dto.getDisplayOrder(), dto.getIsPrimary());
        postMedia.setId(dto.getId());
        return postMedia;
    }

    /**
     * Applies the display order and primary flag of the DTO, where set; the post and media of a
     * link don't change.
     */
    public PostMedia updateEntity(PostMedia existing, PostMediaDto dto) {
        // A null field in the DTO means no change, so a client can send just one of the two
        // values.
        if (dto.getDisplayOrder() != null) {
            existing.setDisplayOrder(dto.getDisplayOrder());
        }
        if (dto.getIsPrimary() != null) {
            existing.setIsPrimary(dto.getIsPrimary());
        }
        return existing;
    }
}
