/*
 * Assembles a company dashboard and per-account metric views from queries on the injected
 * EntityManager and from the account-metrics repository. getDashboardAnalytics hands off to
 * getRealDashboardResponse, which counts the company's posts in total and by status, loads its
 * non-deleted social accounts, groups them into per-platform totals, summarises the active ones
 * and reads the ten newest activity-log rows. Every query helper except the account lookup catches
 * its own exception and answers 0, "Unknown" or an empty list, so one failing query blanks only
 * its own part. getAccountMetrics maps stored aggregates to responses; the three total endpoints
 * fill in at most the post counts and answer constants elsewhere.
 */
package com.torletor.media.application.service;

import com.torletor.media.domain.analytics.aggregate.AccountMetrics;
import com.torletor.media.domain.analytics.repository.AccountMetricsRepository;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.socialaccount.valueobject.SocialAccountId;
import com.torletor.media.infrastructure.persistence.entity.SocialAccountEntity;
import com.torletor.media.interfaces.web.dto.analytics.AccountMetricsResponse;
import com.torletor.media.interfaces.web.dto.analytics.DashboardAnalyticsResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalFollowersResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalLikesResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalPostsResponse;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring bean: the repository and posts service arrive through the constructor, while
 * entityManager is injected into the field after construction, so it cannot be used from the
 * constructor.
 */
@Service
public class DashboardAnalyticsService {

    private static final Logger logger = LoggerFactory.getLogger(DashboardAnalyticsService.class);

    /**
     * Metrics that AccountMetricsResponse answers in fields of their own.
     */
    private static final Set<MetricType> METRICS_WITH_FIELD = EnumSet.of(MetricType.FOLLOWERS,
            MetricType.FOLLOWING, MetricType.POSTS, MetricType.LIKES, MetricType.COMMENTS, MetricType.SHARES,
            MetricType.VIEWS, MetricType.REACH, MetricType.ENGAGEMENT_RATE);

    /**
     * Source of the AccountMetrics aggregates that getAccountMetrics turns into responses.
     */
    private final AccountMetricsRepository accountMetricsRepository;
    private final PostsAnalyticsService postsAnalyticsService;

    /**
     * Persistence context shared by every query helper; the JPQL queries name entity classes and
     * their fields, while getRecentActivity addresses table and column names directly.
     */
    @PersistenceContext
    private EntityManager entityManager;

    public DashboardAnalyticsService(
            AccountMetricsRepository accountMetricsRepository,
            PostsAnalyticsService postsAnalyticsService) {
        this.accountMetricsRepository = accountMetricsRepository;
        this.postsAnalyticsService = postsAnalyticsService;
    }

    /**
     * Obtém dados consolidados do dashboard para uma empresa
     */
    public DashboardAnalyticsResponse getDashboardAnalytics(Long companyId) {
        // Only failures the helpers do not catch land here, such as an error in the account query.
        // They replace the whole response with zeros and empty lists, which looks the same as a
        // company with no data.
        try {
            logger.info("Getting real dashboard analytics for company: {}", companyId);

            // Dados reais do banco de dados
            return getRealDashboardResponse(companyId);

        } catch (Exception e) {
            // Passing e after the placeholder arguments makes SLF4J log the full stack trace,
            // unlike the helpers' warn lines, which log only the message.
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
        // Each count is a separate query and each helper turns its own failure into 0, so one
        // figure can read 0 while the others are correct.
        long publishedPosts = getPublishedPostsByCompanyId(companyId);
        long scheduledPosts = getScheduledPostsByCompanyId(companyId);

        // Buscar dados reais das contas sociais
        List<SocialAccountEntity> socialAccounts = getSocialAccountsByCompanyId(companyId);
        // totalAccounts counts every account returned, which are already the non-deleted ones;
        // activeAccounts keeps those whose flag is Boolean.TRUE, so a null flag counts as
        // inactive. Example: five accounts with three true, one false and one null give 5 and 3.
        int totalAccounts = socialAccounts.size();
        int activeAccounts = (int) socialAccounts.stream()
                .filter(account -> Boolean.TRUE.equals(account.getActive()))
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

        // Positional order: the three post counts, the two account counts, then the platform,
        // account and activity lists; the fallback in getDashboardAnalytics uses the same order.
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
        // Non-deleted accounts of the company, newest first; this one list feeds totalAccounts,
        // the platform stats and the summaries, so its order is the summary list's order.
        String query = "SELECT sa FROM SocialAccountEntity sa WHERE sa.companyId = :companyId AND sa.deleted = false ORDER BY sa.createdAt DESC";

        return entityManager.createQuery(query, SocialAccountEntity.class)
                .setParameter("companyId", companyId)
                .getResultList();
    }

    private long getTotalPostsByCompanyId(Long companyId) {
        // COUNT yields a Long; the null check maps an absent value to 0, and any query failure is
        // logged at warn and also reported as 0.
        String query = "SELECT COUNT(p) FROM PostEntity p WHERE p.companyId = :companyId";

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
        // Counts only rows whose status equals the literal 'PUBLISHED'; posts in any other status,
        // or with none, are left out here but included in the total.
        String query = "SELECT COUNT(p) FROM PostEntity p WHERE p.companyId = :companyId AND p.status = 'PUBLISHED'";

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
        // Same shape as the published count, matching the literal 'SCHEDULED' instead.
        String query = "SELECT COUNT(p) FROM PostEntity p WHERE p.companyId = :companyId AND p.status = 'SCHEDULED'";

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
     * in, inactive ones included: 2 of 5 accounts gives 40.0. Accounts whose lookup fails all land
     * in one "Unknown" group, and the list order follows HashMap iteration, so callers cannot rely
     * on it.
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
            // The division is done in double, so 1 of 3 gives 33.33… rather than an integer; the
            // isEmpty branch keeps the divisor away from zero.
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
     * Produces one summary per account whose active flag is Boolean.TRUE, keeping the newest-first
     * order; each costs two more queries, a name lookup and a post count by target id. lastUpdate
     * is passed through as stored.
     */
    private List<DashboardAnalyticsResponse.AccountMetricsSummaryDto> getAccountMetricsSummary(
            List<SocialAccountEntity> socialAccounts) {

        List<DashboardAnalyticsResponse.AccountMetricsSummaryDto> result = new ArrayList<>();

        for (SocialAccountEntity account : socialAccounts) {
            if (Boolean.TRUE.equals(account.getActive()) && !account.getDeleted()) {
                // Para real, buscar métricas reais do banco
                String platformName = getPlatformName(account);
                long totalPosts = getTotalPostsByAccountId(account.getId());

                // An account without a followers or engagement figure counts 0.
                result.add(new DashboardAnalyticsResponse.AccountMetricsSummaryDto(
                        account.getId().toString(),
                        account.getUsername(),
                        platformName,
                        Objects.requireNonNullElse(account.getFollowersCount(), 0).longValue(),
                        Objects.requireNonNullElse(account.getEngagement(), 0.0),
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
        // MEMBER OF matches posts whose targetSocialAccountIds collection holds this id; there is
        // no company or status filter, so every post targeting the account counts, whatever its
        // state.
        String query = "SELECT COUNT(p) FROM PostEntity p WHERE :accountId MEMBER OF p.targetSocialAccountIds";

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
        // getSingleResult throws when no network matches the id, and the catch turns that, like
        // any other failure, into "Unknown". Both calculatePlatformStats and
        // getAccountMetricsSummary call this, so an active account's name is queried twice per
        // dashboard.
        String query = "SELECT sn.name FROM SocialNetworkEntity sn WHERE sn.id = :socialNetworkId";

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
        // Native SQL: the schema-qualified table and its column names are used as written, LIMIT
        // 10 goes to the database unchanged, and rows come back as Object[] in SELECT order.
        String query = "SELECT al.id, al.action, al.description, al.timestamp, al.user_id, al.entity_type, al.entity_id FROM analytics.activity_logs al WHERE al.company_id = :companyId ORDER BY al.timestamp DESC LIMIT 10";

        try {
            @SuppressWarnings("unchecked")
            List<Object[]> results = entityManager.createNativeQuery(query)
                    .setParameter("companyId", companyId)
                    .getResultList();

            List<DashboardAnalyticsResponse.ActivityLogDto> activities = new ArrayList<>();
            // Indices follow the SELECT list. id and entity_id go through toString, so any column
            // type maps to text; a null user_id becomes "SYSTEM" and a null entity_id stays null.
            // A null id or timestamp, or a timestamp the driver does not return as
            // java.sql.Timestamp, throws inside the try, and the catch then returns an empty list,
            // dropping rows already mapped.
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

    /**
     * The stored metrics of one social account, newest collection first; the metrics without a
     * field of their own are listed by name in additionalMetrics.
     */
    public List<AccountMetricsResponse> getAccountMetrics(Long accountId) {
        // find returns null for an unknown id; the metrics are still loaded and every response
        // then carries a null account name.
        SocialAccountEntity account = entityManager.find(SocialAccountEntity.class, accountId);
        String accountName = account != null ? account.getUsername() : null;
        // The username is read once and shared by every mapped row, so twelve stored collections
        // still cost one entity lookup.
        return accountMetricsRepository.findBySocialAccountId(SocialAccountId.of(accountId)).stream()
                .map(metrics -> toAccountMetricsResponse(metrics, accountName))
                .toList();
    }

    private AccountMetricsResponse toAccountMetricsResponse(AccountMetrics metrics, String accountName) {
        // LinkedHashMap keeps the extra metrics in the order getMetrics yields them, each keyed by
        // the enum constant's name and converted to BigDecimal.
        Map<String, Object> additionalMetrics = new LinkedHashMap<>();
        metrics.getMetrics().forEach((type, value) -> {
            if (!METRICS_WITH_FIELD.contains(type)) {
                additionalMetrics.put(type.name(), value.asBigDecimal());
            }
        });
        // Argument order must match AccountMetricsResponse's constructor. periodStart is cut to
        // its date; counts go through asLong, while ENGAGEMENT_RATE is read with
        // getEngagementRateValue instead of getMetric.
        return new AccountMetricsResponse(
                metrics.getId().value(),
                metrics.getSocialAccountId().value(),
                accountName,
                metrics.getPeriodStart().toLocalDate(),
                metrics.getMetric(MetricType.FOLLOWERS).asLong(),
                metrics.getMetric(MetricType.FOLLOWING).asLong(),
                metrics.getMetric(MetricType.POSTS).asLong(),
                metrics.getMetric(MetricType.LIKES).asLong(),
                metrics.getMetric(MetricType.COMMENTS).asLong(),
                metrics.getMetric(MetricType.SHARES).asLong(),
                metrics.getMetric(MetricType.VIEWS).asLong(),
                metrics.getMetric(MetricType.REACH).asLong(),
                metrics.getEngagementRateValue(),
                additionalMetrics
        );
    }

    /**
     * Obtém o total de seguidores para uma empresa
     * @param companyId ID da empresa
     * @return Resposta com o total de seguidores e detalhes
     */
    public TotalFollowersResponse getTotalFollowers(CompanyId companyId) {
        // Answers constant labels and a zero count; companyId reaches only the log lines.
        // lastUpdated is the server's local time rendered by LocalDateTime.toString, and the catch
        // branch returns the same figures.
        logger.info("Getting total followers for company: {}", companyId);

        try {
            // Valores fixos: ainda não buscados do banco
            Long totalFollowers = 0L;

            return new TotalFollowersResponse(
                    "Empresa",           // companyName
                    "Conta Principal",   // accountName
                    "principal",         // platform
                    totalFollowers.intValue(), // followersCount
                    String.valueOf(totalFollowers), // formattedCount
                    totalFollowers.intValue(), // rawCount
                    LocalDateTime.now().toString() // lastUpdated
            );

        } catch (Exception e) {
            logger.error("Error getting total followers for company {}: {}", companyId, e.getMessage(), e);
            return new TotalFollowersResponse(
                    "Empresa",
                    "Conta Principal",
                    "principal",
                    0,
                    "0",
                    0,
                    LocalDateTime.now().toString()
            );
        }
    }

    /**
     * Obtém o total de publicações para uma empresa
     * @param companyId ID da empresa
     * @return Resposta com o total de publicações e detalhes
     */
    public TotalPostsResponse getTotalPosts(CompanyId companyId) {
        logger.info("Getting total posts for company: {}", companyId);

        try {
            // Buscar dados reais do banco
            long totalPosts = getTotalPostsByCompanyId(companyId.value());
            long publishedPosts = getPublishedPostsByCompanyId(companyId.value());
            long scheduledPosts = getScheduledPostsByCompanyId(companyId.value());

            return new TotalPostsResponse(
                    totalPosts,     // totalPosts
                    publishedPosts, // publishedPosts
                    scheduledPosts, // scheduledPosts
                    0L,            // draftPosts
                    0L,            // failedPosts
                    0L,            // postsToday
                    0L,            // postsThisMonth
                    0L,            // postsThisWeek
                    0.0,           // averagePostsPerDay
                    "",            // mostActiveNetwork
                    ""             // mostActiveTime
            );

        } catch (Exception e) {
            logger.error("Error getting total posts for company {}: {}", companyId, e.getMessage(), e);
            return new TotalPostsResponse(
                    0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0.0, "", ""
            );
        }
    }

    /**
     * Obtém o total de curtidas para uma empresa
     * @param companyId ID da empresa
     * @return Resposta com o total de curtidas e detalhes
     */
    public TotalLikesResponse getTotalLikes(CompanyId companyId) {
        // All twelve positional values are constants, with totalLikes fourth and
        // likesChangePercentage last; companyId is used only for logging, and the catch answers
        // the same zeros.
        logger.info("Getting total likes for company: {}", companyId);

        try {
            // Valores fixos: ainda não buscados das métricas
            Long totalLikes = 0L;
            Double likesChangePercentage = 0.0;

            return new TotalLikesResponse(
                    0L, 0L, 0L, totalLikes, 0.0, 0L, 0L, 0.0, 0L, 0L, 0L, likesChangePercentage
            );

        } catch (Exception e) {
            logger.error("Error getting total likes for company {}: {}", companyId, e.getMessage(), e);
            return new TotalLikesResponse(
                    0L, 0L, 0L, 0L, 0.0, 0L, 0L, 0.0, 0L, 0L, 0L, 0.0
            );
        }
    }

    // Classe auxiliar for cálculos de plataforma
    private static class PlatformStatsCalculator {
        /**
         * Running totals for one platform group, filled by addAccount during grouping and read
         * once when the DTO list is built.
         */
        private int accountCount = 0;
        private long totalFollowers = 0;
        private double totalEngagement = 0.0;
        // Nunca acumulado, portanto a média de crescimento é sempre 0
        private double totalGrowthRate = 0.0;

        /**
         * Each call counts one account, active or not; followers accumulate in a long, so summing
         * many int counts stays clear of int overflow.
         */
        public void addAccount(SocialAccountEntity account) {
            accountCount++;
            // A missing figure counts 0.
            totalFollowers += Objects.requireNonNullElse(account.getFollowersCount(), 0);
            totalEngagement += Objects.requireNonNullElse(account.getEngagement(), 0.0);
        }

        public int getAccountCount() { return accountCount; }
        public long getTotalFollowers() { return totalFollowers; }
        /**
         * Plain mean over the group, not weighted by followers: engagement 2.0 and 4.0 give 3.0;
         * an empty group gives 0.0 instead of NaN.
         */
        public double getAverageEngagement() {
            return accountCount > 0 ? totalEngagement / accountCount : 0.0;
        }
        public double getAverageGrowthRate() {
            return accountCount > 0 ? totalGrowthRate / accountCount : 0.0;
        }
    }
}
