/*
 * Converts between the Post aggregate and PostEntity in both directions, building a fresh entity
 * on every save. Enums cross by constant name, media ids keep their list order and target accounts
 * travel as a set. The engagement counters widen from int to long on the way out and narrow back
 * on the way in.
 */
package com.torletor.media.infrastructure.persistence.mapper;

import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.content.aggregate.Post;
import com.torletor.media.domain.content.valueobject.ContentCategoryId;
import com.torletor.media.domain.content.valueobject.MediaId;
import com.torletor.media.domain.content.valueobject.PostContent;
import com.torletor.media.domain.content.valueobject.PostId;
import com.torletor.media.domain.content.valueobject.PostStatus;
import com.torletor.media.domain.content.valueobject.PostType;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.infrastructure.persistence.entity.PostEntity;
import com.torletor.media.infrastructure.persistence.entity.PostStatusEntity;
import com.torletor.media.infrastructure.persistence.entity.PostTypeEntity;

import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Maps between the Post aggregate and PostEntity. The status and type constants carry the same
 * names on both sides.
 */
@Component
public class PostEntityMapper {

    public PostEntity toEntity(Post post) {
        // Unlike the company and user mappers, no stored row is loaded, so every mapped column
        // takes the aggregate's value.
        PostEntity entity = new PostEntity();
        entity.setId(post.getId() != null ? post.getId().value() : null);
        entity.setCompanyId(post.getCompanyId().value());
        entity.setAuthorId(post.getAuthorId().value());
        entity.setCategoryId(post.getCategoryId() != null ? post.getCategoryId().value() : null);
        entity.setContentText(post.getContent().text());
        entity.setPostType(PostTypeEntity.valueOf(post.getPostType().name()));
        entity.setStatus(PostStatusEntity.valueOf(post.getStatus().name()));
        entity.setMediaIds(post.getMediaIds().stream().map(MediaId::value).collect(Collectors.toList()));
        // A set drops duplicate account ids and keeps no order.
        entity.setTargetSocialAccountIds(post.getTargetSocialAccounts().stream()
                .map(SocialAccountId::value).collect(Collectors.toSet()));
        entity.setScheduledFor(post.getScheduledFor());
        entity.setPublishedAt(post.getPublishedAt());
        entity.setCreatedAt(post.getCreatedAt());
        entity.setUpdatedAt(post.getUpdatedAt());
        entity.setTags(post.getTags());
        entity.setIsPinned(post.isPinned());
        entity.setViewCount((long) post.getViewCount());
        entity.setLikeCount((long) post.getLikeCount());
        entity.setShareCount((long) post.getShareCount());
        entity.setCommentCount((long) post.getCommentCount());
        return entity;
    }

    public Post toDomain(PostEntity entity) {
        // The entity's media id list and target account set must be non-null, or the stream calls
        // throw. The counters narrow with intValue, which keeps only the low 32 bits, so a stored
        // count of 2147483648 reads back as -2147483648.
        return new Post(
                PostId.of(entity.getId()),
                CompanyId.of(entity.getCompanyId()),
                UserId.of(entity.getAuthorId()),
                entity.getCategoryId() != null ? ContentCategoryId.of(entity.getCategoryId()) : null,
                PostContent.of(entity.getContentText()),
                PostType.valueOf(entity.getPostType().name()),
                PostStatus.valueOf(entity.getStatus().name()),
                entity.getMediaIds().stream().map(MediaId::of).toList(),
                entity.getTargetSocialAccountIds().stream().map(SocialAccountId::of).collect(Collectors.toSet()),
                entity.getScheduledFor(),
                entity.getPublishedAt(),
                entity.getCreatedAt(),
                entity.getUpdatedAt(),
                entity.getTags(),
                entity.getIsPinned(),
                entity.getViewCount().intValue(),
                entity.getLikeCount().intValue(),
                entity.getShareCount().intValue(),
                entity.getCommentCount().intValue());
    }
}
