/*
 * Adapts the domain analytics report repository to a Spring Data JPA repository, with the mapper
 * converting between domain aggregates and entities on every save and read. Each company-scoped
 * query also passes the authenticated user's id, read fresh on every call, so listing, counting
 * and bulk deletion cover only that user's reports in the company, while findById, existsById and
 * deleteById match on the report id alone. List queries load all matches newest first and then
 * page in memory with a zero-based page index, and the filter method dispatches to the narrower
 * queries by which arguments are set.
 */
package com.torletor.media.infrastructure.persistence.analytics.repository.impl;

import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.analytics.aggregate.AnalyticsReport;
import com.torletor.media.domain.analytics.repository.AnalyticsReportRepository;
import com.torletor.media.domain.analytics.valueobject.AnalyticsId;
import com.torletor.media.domain.analytics.valueobject.MetricType;
import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.infrastructure.persistence.analytics.entity.AnalyticsReportEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.MetricTypeEntity;
import com.torletor.media.infrastructure.persistence.analytics.entity.ReportTypeEntity;
import com.torletor.media.infrastructure.persistence.analytics.mapper.AnalyticsReportEntityMapper;
import com.torletor.media.infrastructure.persistence.analytics.repository.AnalyticsReportJpaRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class AnalyticsReportRepositoryImpl implements AnalyticsReportRepository {

    /**
     * The JPA repository does the storage, the mapper converts in both directions, and the
     * authentication service supplies the user id that scopes each company query.
     */
    private final AnalyticsReportJpaRepository jpaRepository;
    private final AnalyticsReportEntityMapper mapper;
    private final AuthenticationService authenticationService;

    public AnalyticsReportRepositoryImpl(AnalyticsReportJpaRepository jpaRepository, 
                                       AnalyticsReportEntityMapper mapper,
                                       AuthenticationService authenticationService) {
        this.jpaRepository = jpaRepository;
        this.mapper = mapper;
        this.authenticationService = authenticationService;
    }

    /**
     * Método auxiliar para obter userId do usuário autenticado
     */
    private Long getCurrentUserId() {
        // Resolves the user on each call rather than caching it, so an authenticated context must
        // exist at the moment a query runs.
        return authenticationService.getAuthenticatedUserInfo().getUserIdAsLong();
    }

    /**
     * Método auxiliar para obter companyId do usuário autenticado
     */
    private Long getCurrentCompanyId() {
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    @Override
    public AnalyticsReport save(AnalyticsReport analyticsReport) {
        // The saved entity, not the input, is mapped back, so any values set on the entity during
        // saving appear in the returned aggregate.
        AnalyticsReportEntity entity = mapper.toEntity(analyticsReport);
        AnalyticsReportEntity savedEntity = jpaRepository.save(entity);
        return mapper.toDomain(savedEntity);
    }

    @Override
    public Optional<AnalyticsReport> findById(AnalyticsId id) {
        // An absent row yields an empty Optional; the match uses the raw id value only.
        return jpaRepository.findById(id.getValue()).map(mapper::toDomain);
    }

    @Override
    public List<AnalyticsReport> findByCompanyId(CompanyId companyId, int page, int size) {
        List<AnalyticsReportEntity> entities = jpaRepository.findByCompanyIdAndUserIdOrderByGeneratedAtDesc(
            companyId.value(),
            getCurrentUserId()
        );
        
        // Pages in memory after loading every match: page is zero-based, so page 2 with size 10
        // skips 20 rows and returns rows 21 to 30. The long cast keeps page * size from
        // overflowing int, and a negative page or size makes skip or limit throw
        // IllegalArgumentException. The other list queries page the same way.
        return entities.stream()
                .skip((long) page * size)
                .limit(size)
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AnalyticsReport> findByCompanyIdAndReportType(CompanyId companyId, ReportType reportType, int page, int size) {
        // Translates the domain enum into the entity enum that the JPA query takes as a parameter.
        ReportTypeEntity reportTypeEntity = mapReportType(reportType);
        List<AnalyticsReportEntity> entities = jpaRepository.findByCompanyIdAndReportTypeAndUserIdOrderByGeneratedAtDesc(
            companyId.value(),
            reportTypeEntity,
            getCurrentUserId()
        );

        return entities.stream()
                .skip((long) page * size)
                .limit(size)
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AnalyticsReport> findByCompanyIdAndMetricType(CompanyId companyId, MetricType metricType, int page, int size) {
        // Same shape as the report-type query, translating the metric type before querying.
        MetricTypeEntity metricTypeEntity = mapMetricType(metricType);
        List<AnalyticsReportEntity> entities = jpaRepository.findByCompanyIdAndMetricTypeAndUserIdOrderByGeneratedAtDesc(
            companyId.value(),
            metricTypeEntity,
            getCurrentUserId()
        );

        return entities.stream()
                .skip((long) page * size)
                .limit(size)
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AnalyticsReport> findByCompanyIdAndPeriod(CompanyId companyId, LocalDateTime periodStart, LocalDateTime periodEnd, int page, int size) {
        // The period bounds go to the date-range query unchanged, with the user id narrowing
        // results as in the other company queries.
        List<AnalyticsReportEntity> entities = jpaRepository.findByCompanyIdAndDateRangeAndUserIdOrderByGeneratedAtDesc(
            companyId.value(),
            periodStart,
            periodEnd,
            getCurrentUserId()
        );

        return entities.stream()
                .skip((long) page * size)
                .limit(size)
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AnalyticsReport> findByCompanyIdWithFilters(CompanyId companyId, ReportType reportType, MetricType metricType,
                                                          LocalDateTime periodStart, LocalDateTime periodEnd, int page, int size) {
        List<AnalyticsReportEntity> entities;
        
        // Se tem filtros complexos, usar queries mais específicas
        if (reportType != null && metricType != null) {
            ReportTypeEntity reportTypeEntity = mapReportType(reportType);
            MetricTypeEntity metricTypeEntity = mapMetricType(metricType);
            entities = jpaRepository.findByCompanyIdAndReportTypeAndMetricTypeAndPeriodAndUserId(
                companyId.value(), reportTypeEntity, metricTypeEntity, periodStart, periodEnd, getCurrentUserId());
        }
        else if (reportType != null) {
            // Delegated calls already page their result, so these branches return directly and
            // skip the paging at the end.
            return findByCompanyIdAndReportType(companyId, reportType, page, size);
        }
        else if (metricType != null) {
            return findByCompanyIdAndMetricType(companyId, metricType, page, size);
        }
        else if (periodStart != null && periodEnd != null) {
            return findByCompanyIdAndPeriod(companyId, periodStart, periodEnd, page, size);
        }
        else {
            return findByCompanyId(companyId, page, size);
        }

        // Reached only from the combined report-type and metric-type branch.
        return entities.stream()
                .skip((long) page * size)
                .limit(size)
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AnalyticsReport> findRecentReports(int hoursThreshold, int page, int size) {
        return List.of();
    }

    @Override
    public List<AnalyticsReport> findRecentReportsByCompany(CompanyId companyId, int hoursThreshold, int page, int size) {
        // With hoursThreshold 24 and a call at 10:00, since is 10:00 the previous day; the upper
        // bound is a second now() call taken a moment later, so the window ends at the time of the
        // query.
        LocalDateTime since = LocalDateTime.now().minusHours(hoursThreshold);

        List<AnalyticsReportEntity> entities = jpaRepository.findByCompanyIdAndGeneratedAtBetweenAndUserIdOrderByGeneratedAtDesc(
            companyId.value(),
            since,
            LocalDateTime.now(),
            getCurrentUserId()
        );

        return entities.stream()
                .skip((long) page * size)
                .limit(size)
                .map(mapper::toDomain)
                .collect(Collectors.toList());
    }

    @Override
    public List<AnalyticsReport> findRecentReportsByCompanyAndType(CompanyId companyId, ReportType reportType, int hoursThreshold, int page, int size) {
        // Loads the whole recent window as page 0 of size Integer.MAX_VALUE, where the long cast
        // keeps 0 * MAX_VALUE at 0. It then filters by report type on the domain objects and only
        // afterwards applies the caller's page, so page boundaries count matching reports only.
        return findRecentReportsByCompany(companyId, hoursThreshold, 0, Integer.MAX_VALUE)
                .stream()
                .filter(report -> report.getReportType().equals(reportType))
                .skip((long) page * size)
                .limit(size)
                .collect(Collectors.toList());
    }

    @Override
    public boolean existsById(AnalyticsId analyticsId) {
        return jpaRepository.existsById(analyticsId.getValue());
    }

    @Override
    public void deleteById(AnalyticsId id) {
        jpaRepository.deleteById(id.getValue());
    }

    @Override
    public void deleteByCompanyId(CompanyId companyId) {
        // Deletes only what the user-scoped query returns, so reports of other users in the same
        // company remain; an empty list deletes nothing.
        List<AnalyticsReportEntity> reports = jpaRepository.findByCompanyIdAndUserIdOrderByGeneratedAtDesc(
            companyId.value(),
            getCurrentUserId()
        );
        jpaRepository.deleteAll(reports);
    }

    @Override
    public long countByCompanyId(CompanyId companyId) {
        // Counted by the database, with the same company and user scoping as the list queries.
        return jpaRepository.countByCompanyIdAndUserId(companyId.value(), getCurrentUserId());
    }

    /**
     * Mapear ReportType de domain para entity
     */
    private ReportTypeEntity mapReportType(ReportType reportType) {
        // Null returns early because switching on a null enum throws NullPointerException. The
        // switch expression has no default, so a constant added to ReportType fails compilation
        // until it gets a case here.
        if (reportType == null) return null;
        
        return switch (reportType) {
            case ACCOUNT_OVERVIEW -> ReportTypeEntity.ACCOUNT_OVERVIEW;
            case ENGAGEMENT_ANALYSIS -> ReportTypeEntity.ENGAGEMENT_ANALYSIS;
            case CONTENT_PERFORMANCE -> ReportTypeEntity.CONTENT_PERFORMANCE;
            case GROWTH_TRACKING -> ReportTypeEntity.GROWTH_TRACKING;
            case COMPETITIVE_ANALYSIS -> ReportTypeEntity.COMPETITIVE_ANALYSIS;
            case AUDIENCE_INSIGHTS -> ReportTypeEntity.AUDIENCE_INSIGHTS;
            case HASHTAG_PERFORMANCE -> ReportTypeEntity.HASHTAG_PERFORMANCE;
            case CAMPAIGN_ANALYSIS -> ReportTypeEntity.CAMPAIGN_ANALYSIS;
            case ROI_REPORT -> ReportTypeEntity.ROI_REPORT;
            case CUSTOM_METRICS -> ReportTypeEntity.CUSTOM_METRICS;
        };
    }

    /**
     * Mapear MetricType de domain para entity
     */
    private MetricTypeEntity mapMetricType(MetricType metricType) {
        // Mirrors mapReportType: null maps to null, and each metric constant maps to the entity
        // constant of the same name.
        if (metricType == null) return null;
        
        return switch (metricType) {
            case FOLLOWERS -> MetricTypeEntity.FOLLOWERS;
            case FOLLOWING -> MetricTypeEntity.FOLLOWING;
            case POSTS -> MetricTypeEntity.POSTS;
            case LIKES -> MetricTypeEntity.LIKES;
            case COMMENTS -> MetricTypeEntity.COMMENTS;
            case SHARES -> MetricTypeEntity.SHARES;
            case VIEWS -> MetricTypeEntity.VIEWS;
            case REACH -> MetricTypeEntity.REACH;
            case ENGAGEMENT_RATE -> MetricTypeEntity.ENGAGEMENT_RATE;
            case CLICK_THROUGH_RATE -> MetricTypeEntity.CLICK_THROUGH_RATE;
            case SAVES -> MetricTypeEntity.SAVES;
            case PROFILE_VISITS -> MetricTypeEntity.PROFILE_VISITS;
            case WEBSITE_CLICKS -> MetricTypeEntity.WEBSITE_CLICKS;
            case EMAIL_CONTACTS -> MetricTypeEntity.EMAIL_CONTACTS;
            case PHONE_CONTACTS -> MetricTypeEntity.PHONE_CONTACTS;
            case MENTIONS -> MetricTypeEntity.MENTIONS;
            case HASHTAG_PERFORMANCE -> MetricTypeEntity.HASHTAG_PERFORMANCE;
            case STORY_VIEWS -> MetricTypeEntity.STORY_VIEWS;
            case REEL_PLAYS -> MetricTypeEntity.REEL_PLAYS;
            case LIVE_VIEWERS -> MetricTypeEntity.LIVE_VIEWERS;
        };
    }
}
