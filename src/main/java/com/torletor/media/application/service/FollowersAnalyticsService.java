/*
 * Reads follower-list data for one social account straight from PostgreSQL through a JdbcTemplate
 * and returns it as web response records. All four methods join core_business.social_accounts to
 * automation.user_lists on company_id, so every list owned by the account's company is a
 * candidate; a list name pattern then picks the follower lists. Three methods expand each list's
 * usernames array with unnest, yielding one row per stored username with the list columns repeated
 * on each. Each method logs the request, binds the account id as the only positional parameter,
 * and rethrows any failure as a RuntimeException.
 */
package com.torletor.media.application.service;

import com.torletor.media.interfaces.web.dto.analytics.CompleteAccountFollowersResponse;
import com.torletor.media.interfaces.web.dto.analytics.FollowersByListResponse;
import com.torletor.media.interfaces.web.dto.analytics.FollowersCountResponse;
import com.torletor.media.interfaces.web.dto.analytics.SpecificFollowersResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class FollowersAnalyticsService {

    private static final Logger logger = LoggerFactory.getLogger(FollowersAnalyticsService.class);

    private final JdbcTemplate jdbcTemplate;

    public FollowersAnalyticsService(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
    
    /**
     * Returns one row per username in each matching list, ordered by list name and then username.
     * The name filter here is a case-sensitive LIKE on "Seguidores" with no exclusion of
     * "seguindo", unlike the ILIKE filters in the other three methods, so a list named
     * "seguidores" in lower case is not matched here. A list whose usernames array is empty or
     * NULL produces no rows, because unnest returns nothing for it.
     */
    public List<FollowersByListResponse> getFollowersByLists(String socialAccountId) {
        logger.info("Getting followers by lists for social account: {}", socialAccountId);

        String sql = """
            SELECT 
                ul.name as lista_nome,
                ul.description as descricao,
                unnest(ul.usernames) as username_seguidor,
                ul.total_users as total_seguidores
            FROM automation.user_lists ul
            JOIN core_business.social_accounts sa ON sa.company_id = ul.company_id
            WHERE sa.id = ?
            AND ul.name LIKE '%Seguidores%'
            ORDER BY ul.name, username_seguidor
            """;

        // getInt maps a NULL total_users to 0, so a list without a stored total reads as zero
        // followers rather than failing.
        RowMapper<FollowersByListResponse> rowMapper = (rs, rowNum) -> new FollowersByListResponse(
                rs.getString("lista_nome"),
                rs.getString("descricao"),
                rs.getString("username_seguidor"),
                rs.getInt("total_seguidores")
        );

        // Any failure, whether a database error or a mapping error, is logged with its stack trace
        // and wrapped, so callers see one RuntimeException type with the cause kept.
        try {
            return jdbcTemplate.query(sql, rowMapper, socialAccountId);
        } catch (Exception e) {
            logger.error("Error getting followers by lists for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Error retrieving followers by lists", e);
        }
    }
    
    /**
     * Emits one row per username from the follower lists, each tagged with the constant type
     * "Seguidor" and a position taken from row_number. The query has no outer ORDER BY, so the
     * list order relies on the window ordering alone.
     */
    public List<SpecificFollowersResponse> getSpecificFollowers(String socialAccountId) {
        logger.info("Getting specific followers for social account: {}", socialAccountId);

        String sql = """
            SELECT 
                'Seguidor' as tipo,
                unnest(usernames) as username,
                row_number() OVER (ORDER BY unnest(usernames)) as posicao
            FROM automation.user_lists ul
            JOIN core_business.social_accounts sa ON sa.company_id = ul.company_id  
            WHERE sa.id = ?
            AND ul.name ILIKE '%seguidores%'
            AND ul.name NOT ILIKE '%seguindo%'
            """;

        RowMapper<SpecificFollowersResponse> rowMapper = (rs, rowNum) -> new SpecificFollowersResponse(
                rs.getString("tipo"),
                rs.getString("username"),
                rs.getInt("posicao")
        );

        try {
            return jdbcTemplate.query(sql, rowMapper, socialAccountId);
        } catch (Exception e) {
            logger.error("Error getting specific followers for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Error retrieving specific followers", e);
        }
    }
    
    /**
     * Joins in the other direction but keeps the same follower-list filter and ordering, adding
     * the account's username, display name and followers metric to every username row. The
     * followers metric comes from the JSON metrics column via ->>, which yields text, so it is
     * read with getString and stays NULL when the key is absent.
     */
    public List<CompleteAccountFollowersResponse> getCompleteAccountFollowers(String socialAccountId) {
        logger.info("Getting complete account followers for social account: {}", socialAccountId);

        String sql = """
            SELECT 
                sa.username as conta_instagram,
                sa.display_name as nome_conta,
                sa.metrics->>'followers' as total_seguidores_reais,
                ul.name as nome_lista,
                ul.total_users as total_na_lista,
                unnest(ul.usernames) as username_seguidor
            FROM core_business.social_accounts sa
            JOIN automation.user_lists ul ON ul.company_id = sa.company_id  
            WHERE sa.id = ?
            AND ul.name ILIKE '%seguidores%'
            AND ul.name NOT ILIKE '%seguindo%'
            ORDER BY ul.name, username_seguidor
            """;

        RowMapper<CompleteAccountFollowersResponse> rowMapper = (rs, rowNum) -> new CompleteAccountFollowersResponse(
                rs.getString("conta_instagram"),
                rs.getString("nome_conta"),
                rs.getString("total_seguidores_reais"),
                rs.getString("nome_lista"),
                rs.getInt("total_na_lista"),
                rs.getString("username_seguidor")
        );

        try {
            return jdbcTemplate.query(sql, rowMapper, socialAccountId);
        } catch (Exception e) {
            logger.error("Error getting complete account followers for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Error retrieving complete account followers", e);
        }
    }
    
    /**
     * Returns one row per matching list without unnest, so the list's declared total_users, the
     * account's followers metric and the number of usernames actually stored can be compared side
     * by side. array_length returns NULL for an empty array, which getInt turns into 0.
     */
    public List<FollowersCountResponse> getFollowersCount(String socialAccountId) {
        logger.info("Getting followers count for social account: {}", socialAccountId);

        String sql = """
            SELECT
                sa.username as conta,
                ul.name as lista,
                ul.total_users as total_seguidores_lista,
                sa.metrics->>'followers' as total_seguidores_real,
                array_length(ul.usernames, 1) as seguidores_armazenados
            FROM core_business.social_accounts sa
            JOIN automation.user_lists ul ON ul.company_id = sa.company_id
            WHERE sa.id = ?
            AND ul.name ILIKE '%seguidores%'
            AND ul.name NOT ILIKE '%seguindo%'
            """;

        RowMapper<FollowersCountResponse> rowMapper = (rs, rowNum) -> new FollowersCountResponse(
                rs.getString("conta"),
                rs.getString("lista"),
                rs.getInt("total_seguidores_lista"),
                rs.getString("total_seguidores_real"),
                rs.getInt("seguidores_armazenados")
        );

        try {
            return jdbcTemplate.query(sql, rowMapper, socialAccountId);
        } catch (Exception e) {
            logger.error("Error getting followers count for account {}: {}", socialAccountId, e.getMessage(), e);
            throw new RuntimeException("Error retrieving followers count", e);
        }
    }
}
