/*
 * Declares lookups for social network aggregates: a single match by id as an Optional, a check for
 * whether a name exists, and paged listings filtered by active flag, partial name or network type,
 * each sized and ordered by the caller's Pageable.
 */
package com.torletor.media.application.socialnetwork.query;

import com.torletor.media.domain.socialnetwork.aggregate.SocialNetwork;
import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

// SocialNetworkQueryService interface
public interface SocialNetworkQueryService {
    Optional<SocialNetwork> findById(SocialNetworkId socialNetworkId);
    Page<SocialNetwork> findAll(Pageable pageable);
    Page<SocialNetwork> findByIsActive(boolean isActive, Pageable pageable);
    Page<SocialNetwork> findByNameContaining(String name, Pageable pageable);
    boolean existsByName(String name);
    Page<SocialNetwork> findByNetworkType(String networkType, Pageable pageable);
}
