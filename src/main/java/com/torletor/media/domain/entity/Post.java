/*
 * Minimal id-only mapping with no accessors, so code can use a Post only as a reference or as a
 * query target.
 */
package com.torletor.media.domain.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * The post that PostMedia links to, and that the JPQL of PostMediaRepository names "Post". Only the
 * id is mapped here; the other columns of core_business.posts belong to
 * infrastructure.persistence.entity.PostEntity, so posts are never written through this class.
 */
@Entity(name = "Post")
@Table(name = "posts", schema = "core_business")
public class Post {

    /**
     * The id is the primary key of core_business.posts, so a link through this class resolves to
     * the same row that PostEntity writes.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
}
