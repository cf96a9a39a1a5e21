package com.torletor.media.domain.socialnetwork.repository;

import com.torletor.media.domain.socialnetwork.aggregate.SocialNetwork;
import com.torletor.media.domain.socialnetwork.valueobject.PlatformType;
import com.torletor.media.domain.socialnetwork.valueobject.SocialNetworkId;

import java.util.List;
import java.util.Optional;

/**
 * Repository interface for SocialNetwork aggregate.
 *
 * Represents the contract for persisting and retrieving SocialNetwork entities.
 * This is a domain interface, independent of persistence implementation.
 */
public interface SocialNetworkRepository {

    /**
     * Save a social network.
     *
     * @param socialNetwork SocialNetwork to save
     * @return Saved SocialNetwork
     */
    SocialNetwork save(SocialNetwork socialNetwork);

    /**
     * Find social network by ID.
     *
     * @param id SocialNetworkId
     * @return Optional containing SocialNetwork if found
     */
    Optional<SocialNetwork> findById(SocialNetworkId id);

    /**
     * Find social network by name.
     *
     * @param lowercasePlatformType Platform name
     * @return Optional containing SocialNetwork if found
     */
    Optional<SocialNetwork> findByName(String lowercasePlatformType);

    /**
     * Find social network by platform type.
     *
     * @param platformType PlatformType
     * @return Optional containing SocialNetwork if found
     */
    Optional<SocialNetwork> findByPlatformType(PlatformType platformType);

    /**
     * Check if social network name exists.
     *
     * @param lowercaseName Platform name
     * @return true if name exists
     */
    boolean existsByName(String lowercaseName);

    /**
     * Check if platform type exists.
     *
     * @param platformType PlatformType to check
     * @return true if platform type exists
     */
    boolean existsByPlatformType(PlatformType platformType);

    /**
     * Find all active social networks.
     *
     * @return List of active SocialNetworks
     */
    List<SocialNetwork> findAllActive();

    /**
     * Find all social networks.
     *
     * @return List of all SocialNetworks
     */
    List<SocialNetwork> findAll();

    /**
     * Delete social network.
     *
     * @param id SocialNetworkId
     */
    void delete(SocialNetworkId id);

    /**
     * Count all social networks.
     *
     * @return Total count
     */
    long countSocialNetworks();

    /**
     * Count active social networks.
     *
     * @return Count of active networks
     */
    long countActiveSocialNetworks();
}
