/*
 * Assembles a company dashboard from queries run on the injected EntityManager: post counts in
 * total and by status, the company's non-deleted social accounts, per-platform totals, summaries
 * of active accounts and the ten newest activity-log rows. getDashboardAnalytics delegates to
 * getRealDashboardResponse, which calls the helpers in sequence and packs their results into one
 * DashboardAnalyticsResponse. Every helper but the account query catches its own exception and
 * answers 0, "Unknown" or an empty list; anything reaching the top-level catch replaces the whole
 * response with zeros and empty lists.
 */
package com.torletor.media.application.service;

import com.torletor.media.domain.analytics.repository.AccountMetricsRepository;
import com.torletor.media.infrastructure.persistence.entity.SocialAccountEntity;
import com.torletor.media.interfaces.web.dto.analytics.DashboardAnalyticsResponse;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring bean; entityManager is field-injected after construction, while the other two
 * dependencies come through the constructor.
 */
@Service
public class DashboardAnalyticsServiceReal {

    private static final Logger logger = LoggerFactory.getLogger(DashboardAnalyticsServiceReal.class);

    private final AccountMetricsRepository accountMetricsRepository;
    private final PostsAnalyticsService postsAnalyticsService;

    @PersistenceContext
    private EntityManager entityManager;

    public DashboardAnalyticsServiceReal(
            AccountMetricsRepository accountMetricsRepository,
            PostsAnalyticsService postsAnalyticsService) {
        this.accountMetricsRepository = accountMetricsRepository;
        this.postsAnalyticsService = postsAnalyticsService;
    }

    /**
     * Obtém dados consolidados do dashboard para uma empresa
     */
    public DashboardAnalyticsResponse getDashboardAnalytics(Long companyId) {
        // Failures no helper catches, such as the account query or a null figure on an account,
        // end here and give a response that looks the same as a company with no data.
        try {
            logger.info("Getting real dashboard analytics for company: {}", companyId);

            // Dados reais do banco de dados
            return getRealDashboardResponse(companyId);

        } catch (Exception e) {
            // Passing e after the placeholder arguments makes SLF4J log the full stack trace,
            // unlike the helpers' warn lines.
            logger.error("Error getting dashboard analytics for company {}: {}", companyId, e.getMessage(), e);

            // Resposta de fallback vazia
            return new DashboardAnalyticsResponse(0L, 0L, 0L, 0L, 0L,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * Implementação real que faz consultas no banco de dados
     */
    private DashboardAnalyticsResponse getRealDashboardResponse(Long companyId) {
        logger.info("Fetching real dashboard data for company: {}", companyId);

        // Buscar dados reais dos posts
        long totalPosts = getTotalPostsByCompanyId(companyId);
        long publishedPosts = getPublishedPostsByCompanyId(companyId);
        long scheduledPosts = getScheduledPostsByCompanyId(companyId);

        // Buscar dados reais das contas sociais
        List<SocialAccountEntity> socialAccounts = getSocialAccountsByCompanyId(companyId);
        int totalAccounts = socialAccounts.size();
        // The method reference unboxes getActive, so every account needs a non-null active flag; a
        // null throws and ends in the top-level catch. Deleted accounts are already excluded by
        // the query.
        int activeAccounts = (int) socialAccounts.stream()
            .filter(SocialAccountEntity::getActive)
            .filter(account -> !account.getDeleted())
            .count();

        // Calcular estatísticas por plataforma
        List<DashboardAnalyticsResponse.PlatformStatsDto> platformStats =
            calculatePlatformStats(socialAccounts);

        // Resumo de métricas por conta
        List<DashboardAnalyticsResponse.AccountMetricsSummaryDto> accountMetrics =
            getAccountMetricsSummary(socialAccounts);

        // Atividade recente
        List<DashboardAnalyticsResponse.ActivityLogDto> recentActivity =
            getRecentActivity(companyId);

        // Positional order: three post counts, two account counts, then the platform, account and
        // activity lists, matching the fallback above.
        return new DashboardAnalyticsResponse(
            totalPosts,
            publishedPosts,
            scheduledPosts,
            totalAccounts,
            activeAccounts,
            platformStats,
            accountMetrics,
            recentActivity
        );
    }

    // Métodos auxiliares for consultas no banco de dados
    private List<SocialAccountEntity> getSocialAccountsByCompanyId(Long companyId) {
        // Non-deleted accounts of the company, newest first; this one list feeds the account
        // counts, platform stats and summaries. It has no catch, so its failure aborts the whole
        // dashboard. The text block's line breaks are plain whitespace to JPQL.
        String query = """
            SELECT sa FROM SocialAccountEntity sa
            WHERE sa.companyId = :companyId
            AND sa.deleted = false
            ORDER BY sa.createdAt DESC
            """;

        return entityManager.createQuery(query, SocialAccountEntity.class)
            .setParameter("companyId", companyId)
            .getResultList();
    }

    private long getTotalPostsByCompanyId(Long companyId) {
        // COUNT yields a Long; null becomes 0, and any failure is logged at warn without a stack
        // trace and reported as 0.
        String query = """
            SELECT COUNT(p)
            FROM PostEntity p
            WHERE p.companyId = :companyId
            """;

        try {
            Long result = entityManager.createQuery(query, Long.class)
                .setParameter("companyId", companyId)
                .getSingleResult();
            return result != null ? result : 0L;
        } catch (Exception e) {
            logger.warn("Could not get total posts for company {}: {}", companyId, e.getMessage());
            return 0L;
        }
    }

    private long getPublishedPostsByCompanyId(Long companyId) {
        // Only a status equal to the literal 'PUBLISHED' counts; the scheduled count below matches
        // 'SCHEDULED' the same way, and both are subsets of the total.
        String query = """
            SELECT COUNT(p)
            FROM PostEntity p
            WHERE p.companyId = :companyId
            AND p.status = 'PUBLISHED'
            """;

        try {
            Long result = entityManager.createQuery(query, Long.class)
                .setParameter("companyId", companyId)
                .getSingleResult();
            return result != null ? result : 0L;
        } catch (Exception e) {
            logger.warn("Could not get published posts for company {}: {}", companyId, e.getMessage());
            return 0L;
        }
    }

    private long getScheduledPostsByCompanyId(Long companyId) {
        String query = """
            SELECT COUNT(p)
            FROM PostEntity p
            WHERE p.companyId = :companyId
            AND p.status = 'SCHEDULED'
            """;

        try {
            Long result = entityManager.createQuery(query, Long.class)
                .setParameter("companyId", companyId)
                .getSingleResult();
            return result != null ? result : 0L;
        } catch (Exception e) {
            logger.warn("Could not get scheduled posts for company {}: {}", companyId, e.getMessage());
            return 0L;
        }
    }

    /**
     * Groups accounts under the network name from getPlatformName, one name query per account, and
     * emits one PlatformStatsDto per name. The share is the group's size over all accounts passed
     * in, inactive ones included: 2 of 5 gives 40.0. Failed lookups share one "Unknown" group, and
     * HashMap iteration sets the list order.
     */
    private List<DashboardAnalyticsResponse.PlatformStatsDto> calculatePlatformStats(
            List<SocialAccountEntity> socialAccounts) {

        // Agrupar contas por plataforma
        Map<String, PlatformStatsCalculator> platformCalculators =
            new HashMap<>();

        for (SocialAccountEntity account : socialAccounts) {
            // Simplificar - usar nome da rede obtido dinamicamente
            String platformName = getPlatformName(account);
            platformCalculators.computeIfAbsent(platformName, k -> new PlatformStatsCalculator())
                .addAccount(account);
        }

        // Converter para lista de PlatformStatsDto
        List<DashboardAnalyticsResponse.PlatformStatsDto> result = new ArrayList<>();
        for (Map.Entry<String, PlatformStatsCalculator> entry : platformCalculators.entrySet()) {
            PlatformStatsCalculator calc = entry.getValue();
            // Division in double, so 1 of 3 gives 33.33…; the isEmpty branch keeps the divisor
            // away from zero.
            double percentage = socialAccounts.isEmpty() ? 0.0 :
                (calc.getAccountCount() * 100.0 / socialAccounts.size());

            result.add(new DashboardAnalyticsResponse.PlatformStatsDto(
                entry.getKey(),
                calc.getAccountCount(),
                percentage,
                calc.getAverageEngagement(),
                calc.getTotalFollowers(),
                calc.getAverageGrowthRate()
            ));
        }

        return result;
    }

    /**
     * One summary per active account, in the query's order, each costing a name lookup and a post
     * count. followersCount and engagement are dereferenced directly, so both must be non-null for
     * an active account; a null throws past this method to the top-level catch.
     */
    private List<DashboardAnalyticsResponse.AccountMetricsSummaryDto> getAccountMetricsSummary(
            List<SocialAccountEntity> socialAccounts) {

        List<DashboardAnalyticsResponse.AccountMetricsSummaryDto> result = new ArrayList<>();

        for (SocialAccountEntity account : socialAccounts) {
            if (account.getActive() && !account.getDeleted()) {
                // Para real, buscar métricas reais do banco
                String platformName = getPlatformName(account);
                long totalPosts = getTotalPostsByAccountId(account.getId());

                result.add(new DashboardAnalyticsResponse.AccountMetricsSummaryDto(
                    account.getId().toString(),
                    account.getUsername(),
                    platformName,
                    account.getFollowersCount().longValue(),
                    account.getEngagement().doubleValue(),
                    totalPosts,
                    0.0, // avgLikes - seria calculado a partir de métricas reais
                    0.0, // avgComments - seria calculado a partir de métricas reais
                    account.getLastUpdateDate() // lastUpdate
                ));
            }
        }

        return result;
    }

    private long getTotalPostsByAccountId(Long accountId) {
        // MEMBER OF matches posts whose targetSocialAccountIds collection holds this id; with no
        // company or status filter, every post targeting the account counts.
        String query = """
            SELECT COUNT(p)
            FROM PostEntity p
            WHERE :accountId MEMBER OF p.targetSocialAccountIds
            """;

        try {
            Long result = entityManager.createQuery(query, Long.class)
                .setParameter("accountId", accountId)
                .getSingleResult();
            return result != null ? result : 0L;
        } catch (Exception e) {
            logger.warn("Could not get total posts for account {}: {}", accountId, e.getMessage());
            return 0L;
        }
    }

    private String getPlatformName(SocialAccountEntity account) {
        // getSingleResult throws when no network matches, and the catch turns that into "Unknown";
        // platform stats and summaries both call this, so an active account's name is queried
        // twice.
        String query = """
            SELECT sn.name
            FROM SocialNetworkEntity sn
            WHERE sn.id = :socialNetworkId
            """;

        try {
            return entityManager.createQuery(query, String.class)
                .setParameter("socialNetworkId", account.getSocialNetworkId())
                .getSingleResult();
        } catch (Exception e) {
            logger.warn("Could not get platform name for social network {}: {}", account.getSocialNetworkId(), e.getMessage());
            return "Unknown";
        }
    }

    private List<DashboardAnalyticsResponse.ActivityLogDto> getRecentActivity(Long companyId) {
        // Native SQL: the schema-qualified table and column names are used as written, LIMIT 10
        // goes to the database unchanged, and rows arrive as Object[] in SELECT order.
        String query = """
            SELECT al.id, al.action, al.description, al.timestamp, al.user_id, al.entity_type, al.entity_id
            FROM analytics.activity_logs al
            WHERE al.company_id = :companyId
            ORDER BY al.timestamp DESC
            LIMIT 10
            """;

        try {
            @SuppressWarnings("unchecked")
            List<Object[]> results = entityManager.createNativeQuery(query)
                .setParameter("companyId", companyId)
                .getResultList();

            List<DashboardAnalyticsResponse.ActivityLogDto> activities = new ArrayList<>();
            // A null user_id becomes "SYSTEM" and a null entity_id stays null; a null id or
            // timestamp, or a timestamp not returned as java.sql.Timestamp, throws inside the try,
            // and the catch returns an empty list, dropping rows already mapped.
            for (Object[] row : results) {
                activities.add(new DashboardAnalyticsResponse.ActivityLogDto(
                    row[0].toString(),                    // id
                    (String) row[1],                      // action
                    (String) row[2],                      // description
                    ((Timestamp) row[3]).toLocalDateTime(), // timestamp
                    row[4] != null ? row[4].toString() : "SYSTEM", // userId
                    (String) row[5],                            // entityType
                    row[6] != null ? row[6].toString() : null // entityId
                ));
            }
            return activities;
        } catch (Exception e) {
            logger.warn("Could not get recent activity for company {}: {}", companyId, e.getMessage());
            return new ArrayList<>();
        }
    }

    // Classe auxiliar for cálculos de plataforma
    private static class PlatformStatsCalculator {
        /**
         * Running totals for one platform group, filled during grouping and read once when the
         * DTOs are built.
         */
        private int accountCount = 0;
        private long totalFollowers = 0;
        private double totalEngagement = 0.0;
        // Nunca acumulado, portanto a média de crescimento é sempre 0
        private double totalGrowthRate = 0.0;

        /**
         * Both += statements unbox, so a null followers count or engagement throws; inactive
         * accounts are added too, and followers accumulate in a long.
         */
        public void addAccount(SocialAccountEntity account) {
            accountCount++;
            totalFollowers += account.getFollowersCount();
            totalEngagement += account.getEngagement();
        }

        public int getAccountCount() { return accountCount; }
        public long getTotalFollowers() { return totalFollowers; }
        /**
         * Plain mean over the group: engagement 2.0 and 4.0 give 3.0; an empty group gives 0.0
         * instead of NaN.
         */
        public double getAverageEngagement() {
            return accountCount > 0 ? totalEngagement / accountCount : 0.0;
        }
        public double getAverageGrowthRate() {
            return accountCount > 0 ? totalGrowthRate / accountCount : 0.0;
        }
    }
}
