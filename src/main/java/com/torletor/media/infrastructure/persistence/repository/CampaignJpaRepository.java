/*
 * Declares derived queries over campaigns. Spring Data builds each query from the method name, so
 * every name segment must match a CampaignEntity property exactly as spelled, such as
 * statusInteration, or query derivation fails. Filters take raw Long ids and enum values, and a
 * list comes back empty when nothing matches.
 */
package com.torletor.media.infrastructure.persistence.repository;

import com.torletor.media.domain.campaign.valueobject.CampaignInteractionStatus;
import com.torletor.media.domain.campaign.valueobject.CampaignInteractionType;
import com.torletor.media.infrastructure.persistence.entity.CampaignEntity;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Spring Data repository of CampaignEntity, used by CampaignRepositoryImpl.
 */
@Repository
public interface CampaignJpaRepository extends JpaRepository<CampaignEntity, Long> {

    List<CampaignEntity> findByUserId(Long userId);

    List<CampaignEntity> findByUserIdAndStatusInteration(Long userId, CampaignInteractionStatus status);

    List<CampaignEntity> findByUserIdAndTypeInteration(Long userId, CampaignInteractionType type);

    List<CampaignEntity> findByBotId(Long botId);

    List<CampaignEntity> findByAccountNetworkId(Long accountNetworkId);

    List<CampaignEntity> findByStatusInteration(CampaignInteractionStatus status);

    List<CampaignEntity> findByDateInteration(LocalDate date);

    /** Campaigns whose start-end period overlaps [from, to]: dateStart <= to and dateEnd >= from. */
    List<CampaignEntity> findByDateStartLessThanEqualAndDateEndGreaterThanEqual(LocalDate to, LocalDate from);

    /**
     * Same overlap test as the query above, narrowed to one user. The second argument is the range
     * end and the third the range start, bound in the order the clauses appear in the name.
     */
    List<CampaignEntity> findByUserIdAndDateStartLessThanEqualAndDateEndGreaterThanEqual(Long userId, LocalDate to, LocalDate from);

    boolean existsByUserIdAndName(Long userId, String name);

    long countByUserId(Long userId);

    long countByUserIdAndStatusInteration(Long userId, CampaignInteractionStatus status);
}
