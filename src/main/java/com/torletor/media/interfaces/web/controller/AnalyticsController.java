/*
 * Serves the analytics REST API under /api/v1/analytics: creating and listing reports, per-account
 * metrics, company dashboards, and follower, post and like figures for a social account. Each
 * endpoint reads the Bearer token from the Authorization header and resolves it through
 * AuthService.getCurrentUser. It then compares that user's company with the requested company or,
 * for social-account routes, with the company the SocialAccountRepository records for the account.
 * Only after these checks does it delegate to one of the analytics services, answering failures
 * with an empty 401, 403, 400 or 500. Apart from its injected collaborators the controller holds
 * no state.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.analytics.dto.AnalyticsResponseDto;
import com.torletor.media.application.analytics.service.AnalyticsApplicationService;
import com.torletor.media.application.exception.AuthenticationException;
import com.torletor.media.application.service.AuthService;
import com.torletor.media.application.service.DashboardAnalyticsService;
import com.torletor.media.application.service.FollowersAnalyticsService;
import com.torletor.media.application.service.PostsAnalyticsService;
import com.torletor.media.domain.analytics.valueobject.ReportType;
import com.torletor.media.domain.analytics.valueobject.TimePeriod;
import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;
import com.torletor.media.interfaces.web.dto.analytics.AccountMetricsResponse;
import com.torletor.media.interfaces.web.dto.analytics.AnalyticsReportResponse;
import com.torletor.media.interfaces.web.dto.analytics.CompleteAccountFollowersResponse;
import com.torletor.media.interfaces.web.dto.analytics.DashboardAnalyticsResponse;
import com.torletor.media.interfaces.web.dto.analytics.FollowersByListResponse;
import com.torletor.media.interfaces.web.dto.analytics.FollowersCountResponse;
import com.torletor.media.interfaces.web.dto.analytics.GenerateReportRequest;
import com.torletor.media.interfaces.web.dto.analytics.LikesByPostResponse;
import com.torletor.media.interfaces.web.dto.analytics.SpecificFollowersResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalFollowersResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalLikesResponse;
import com.torletor.media.interfaces.web.dto.analytics.TotalPostsResponse;
import com.torletor.media.interfaces.web.dto.user.UserResponse;
import com.torletor.media.repository.SocialAccountRepository;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/analytics")
public class AnalyticsController {
    
    /**
     * Shared by all handlers: unexpected failures are logged at error level with their stack
     * trace, while rejected tokens and bad input are logged at warn level.
     */
    private static final Logger logger = LoggerFactory.getLogger(AnalyticsController.class);
    
    /**
     * The analytics services split the work by topic. The dashboard service answers dashboards and
     * per-account metrics. The followers service answers the by-lists, specific, complete and
     * count routes. The posts service answers total posts, total likes, likes by post and the
     * total-followers route.
     */
    private final DashboardAnalyticsService dashboardAnalyticsService;
    private final FollowersAnalyticsService followersAnalyticsService;
    private final PostsAnalyticsService postsAnalyticsService;
    private final AuthService authService;
    /**
     * Stores and lists reports for generateReport and getCompanyAnalytics; it takes company ids as
     * text, hence the String.valueOf conversions at both call sites.
     */
    private final AnalyticsApplicationService analyticsApplicationService;
    /**
     * Read only by isAccountOfOtherCompany, to learn which company owns a social account.
     */
    private final SocialAccountRepository socialAccountRepository;
    
    public AnalyticsController(DashboardAnalyticsService dashboardAnalyticsService,
                             FollowersAnalyticsService followersAnalyticsService,
                             PostsAnalyticsService postsAnalyticsService,
                             AuthService authService,
                             AnalyticsApplicationService analyticsApplicationService,
                             SocialAccountRepository socialAccountRepository) {
        this.dashboardAnalyticsService = dashboardAnalyticsService;
        this.followersAnalyticsService = followersAnalyticsService;
        this.postsAnalyticsService = postsAnalyticsService;
        this.authService = authService;
        this.analyticsApplicationService = analyticsApplicationService;
        this.socialAccountRepository = socialAccountRepository;
    }
    
    /**
     * Creates and stores a report. reportType is a ReportType name and reportPeriod a TimePeriod
     * name; without startDate the period is the reportPeriod's length before endDate (default now).
     * Dates are ISO dates or date-times.
     */
    @PostMapping("/reports")
    public ResponseEntity<AnalyticsReportResponse> generateReport(@Valid @RequestBody GenerateReportRequest request,
            HttpServletRequest httpRequest) {
        // Authentication is checked before membership, so a missing or rejected token yields 401
        // rather than 403. Both checks resolve the token through AuthService, so it is looked up
        // twice for this request.
        if (!isAuthenticated(httpRequest)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        if (!isCompanyMember(httpRequest, request.companyId())) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        try {
            // An unknown name makes valueOf throw IllegalArgumentException, which the first catch
            // answers with 400; the same happens for an unknown reportType below.
            TimePeriod period = TimePeriod.valueOf(request.reportPeriod());
            // parseDate accepts either a date or a date-time; an unparsable string throws
            // DateTimeParseException, which is also answered with 400.
            LocalDateTime periodEnd = request.endDate() != null ? parseDate(request.endDate()) : LocalDateTime.now();
            // Without a start date, the window is counted back from the end. For example, a period
            // whose getHours() returns 168 and an end at noon give a start seven days earlier at
            // noon. An explicit start is used as given and is not compared with the end here.
            LocalDateTime periodStart = request.startDate() != null ? parseDate(request.startDate())
                    : periodEnd.minusHours(period.getHours());
            // The nulls leave unset the optional arguments of createReport that this endpoint does
            // not collect; the report name is passed through as given.
            AnalyticsResponseDto report = analyticsApplicationService.createReport(
                    String.valueOf(request.companyId()), ReportType.valueOf(request.reportType()), null,
                    periodStart, periodEnd, request.reportName(), null, null);
            return ResponseEntity.status(HttpStatus.CREATED).body(toReportResponse(report));
        } catch (IllegalArgumentException | DateTimeParseException | BusinessRuleViolationException e) {
            // Client-side errors, including a BusinessRuleViolationException raised by
            // createReport, are answered with an empty 400 and not treated as server faults.
            logger.warn("Invalid report request: {}", e.getMessage());
            return ResponseEntity.badRequest().build();
        } catch (Exception e) {
            // Any other failure becomes a 500, logged with the company id and stack trace.
            logger.error("Error generating report for company {}: {}", request.companyId(), e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Because accountId is bound as a Long, its text form for a non-negative id always passes the
     * digit check in isAccountOfOtherCompany, so the ownership lookup runs. An id with no stored
     * account passes that check and reaches the dashboard service.
     */
    @GetMapping("/metrics/account/{accountId}")
    public ResponseEntity<List<AccountMetricsResponse>> getAccountMetrics(@PathVariable Long accountId,
            HttpServletRequest request) {
        if (!isAuthenticated(request)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        if (isAccountOfOtherCompany(request, String.valueOf(accountId))) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        try {
            return ResponseEntity.ok(dashboardAnalyticsService.getAccountMetrics(accountId));
        } catch (Exception e) {
            logger.error("Error getting metrics for account {}: {}", accountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * The company's reports, newest first
     */
    @GetMapping("/company/{companyId}")
    public ResponseEntity<List<AnalyticsReportResponse>> getCompanyAnalytics(@PathVariable Long companyId,
            HttpServletRequest request) {
        // Same two-step guard as generateReport, here against the company id taken from the path.
        if (!isAuthenticated(request)) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        if (!isCompanyMember(request, companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        try {
            // Page 0 with size Integer.MAX_VALUE fetches every report in one call; the four nulls
            // leave the service's other optional arguments unset. Each result is mapped through
            // toReportResponse.
            List<AnalyticsReportResponse> reports = analyticsApplicationService.getAnalyticsReportsByCompany(
                    String.valueOf(companyId), null, null, null, null, 0, Integer.MAX_VALUE)
                    .stream().map(this::toReportResponse).toList();
            return ResponseEntity.ok(reports);
        } catch (Exception e) {
            logger.error("Error getting reports for company {}: {}", companyId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * The parser is chosen by the presence of a T. Text containing T goes to LocalDateTime.parse
     * as an ISO date-time. Any other text goes to LocalDate.parse and is moved to midnight, so a
     * bare end date marks the very start of that day. Callers check for null before calling.
     */
    private static LocalDateTime parseDate(String date) {
        return date.contains("T") ? LocalDateTime.parse(date) : LocalDate.parse(date).atStartOfDay();
    }
    
    /**
     * A stored report is complete; its period is answered as an ISO interval, start/end.
     */
    private AnalyticsReportResponse toReportResponse(AnalyticsResponseDto report) {
        // The report type is sent as its enum name, and the period text joins the two
        // LocalDateTime toString values with a slash. Id, title, data and the timestamps pass
        // through unchanged.
        return new AnalyticsReportResponse(report.id(), report.companyId(), report.title(),
                report.reportType().name(), report.periodStart() + "/" + report.periodEnd(), report.data(),
                report.generatedAt(), "COMPLETED", report.createdAt(), report.updatedAt());
    }
    
    /**
     * Obtiene el resumen completo de analytics para el dashboard de una empresa
     */
    @GetMapping("/dashboard/{companyId}")
    public ResponseEntity<DashboardAnalyticsResponse> getDashboard(
            @PathVariable Long companyId,
            HttpServletRequest request) {
        // Here the token and company checks are done inline rather than through isAuthenticated
        // and isCompanyMember, so the token is resolved once and the user is reused for logging.
        // An AuthenticationException maps to 401. Any other exception maps to 500, including one
        // raised while converting the user's company id to a Long.
        try {
            // Extraer token y validar autenticación
            String authHeader = request.getHeader("Authorization");
            if (authHeader == null || !authHeader.startsWith("Bearer ")) {
                logger.warn("Missing or invalid Authorization header for company: {}", companyId);
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            
            // Seven is the length of the prefix "Bearer ", so the token is everything after it.
            String token = authHeader.substring(7);
            UserResponse currentUser = authService.getCurrentUser(token);
            
            // Validar que el usuario tenga acceso a esta empresa
            Long userCompanyId = Long.valueOf(currentUser.companyId());
            // Both sides are Long objects compared with equals, so the test is by value. A user of
            // another company gets 403, and the attempt is logged with the user's email.
            if (!userCompanyId.equals(companyId)) {
                logger.warn("User {} from company {} attempted to access data from company {}", 
                    currentUser.email(), userCompanyId, companyId);
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting dashboard analytics for company: {} by user: {}", companyId, currentUser.email());
            DashboardAnalyticsResponse response = dashboardAnalyticsService.getDashboardAnalytics(companyId);
            return ResponseEntity.ok(response);
            
        } catch (AuthenticationException e) {
            logger.warn("Invalid token: {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        } catch (Exception e) {
            logger.error("Error getting dashboard analytics for company {}: {}", companyId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Endpoint para desarrollo/testing
     */
    @GetMapping("/dashboard/dev/{companyId}")
    public ResponseEntity<DashboardAnalyticsResponse> getDashboardDev(
            @PathVariable Long companyId,
            HttpServletRequest request) {
        try {
            // Only the membership check runs. With a missing or rejected token isCompanyMember
            // returns false, so such callers get 403 rather than 401.
            if (!isCompanyMember(request, companyId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            logger.info("Getting dashboard analytics for company: {} (DEVELOPMENT MODE)", companyId);
            DashboardAnalyticsResponse response = dashboardAnalyticsService.getDashboardAnalytics(companyId);
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            logger.error("Error getting dashboard analytics for company {} (DEV): {}", companyId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Obtiene el resumen completo de analytics para el usuario actualmente logueado
     * El companyId se obtiene del usuario asociado al token
     */
    @GetMapping("/dashboard")
    public ResponseEntity<DashboardAnalyticsResponse> getDashboard(HttpServletRequest request) {
        // The company comes from the token's user, not from the request, so no membership check is
        // needed. Error handling matches the company-specific variant: AuthenticationException
        // gives 401 and any other exception gives 500.
        try {
            // Extraer token y validar autenticación
            String authHeader = request.getHeader("Authorization");
            if (authHeader == null || !authHeader.startsWith("Bearer ")) {
                logger.warn("Missing or invalid Authorization header");
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            
            String token = authHeader.substring(7);
            UserResponse currentUser = authService.getCurrentUser(token);
            
            // Obtener companyId del usuario logueado
            Long companyId = Long.valueOf(currentUser.companyId());
            
            logger.info("Getting dashboard analytics for logged user: {} (company: {})", 
                currentUser.email(), companyId);
            
            DashboardAnalyticsResponse response = dashboardAnalyticsService.getDashboardAnalytics(companyId);
            return ResponseEntity.ok(response);
            
        } catch (AuthenticationException e) {
            logger.warn("Invalid token: {}", e.getMessage());
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        } catch (Exception e) {
            logger.error("Error getting dashboard analytics for logged user: {}", e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    // ===== ENDPOINTS DE SEGUIDORES =====
    
    /**
     * Seguidores desde listas
     * GET /api/v1/analytics/followers/by-lists/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/followers/by-lists/{socialAccountId}")
    public ResponseEntity<List<FollowersByListResponse>> getFollowersByLists(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // The guards sit inside the try, so a repository failure during the ownership lookup
            // also becomes 500. A missing or rejected token gives 401. An account found under
            // another company gives 403. An id that is not all digits, or that has no stored
            // account, passes through to the followers service.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting followers by lists for social account: {}", socialAccountId);
            List<FollowersByListResponse> followers = followersAnalyticsService.getFollowersByLists(socialAccountId);
            return ResponseEntity.ok(followers);
        } catch (Exception e) {
            logger.error("Error getting followers by lists for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Seguidores específicos
     * GET /api/v1/analytics/followers/specific/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/followers/specific/{socialAccountId}")
    public ResponseEntity<List<SpecificFollowersResponse>> getSpecificFollowers(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // Guards and error handling match getFollowersByLists; only the followers-service call
            // differs.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting specific followers for social account: {}", socialAccountId);
            List<SpecificFollowersResponse> followers = followersAnalyticsService.getSpecificFollowers(socialAccountId);
            return ResponseEntity.ok(followers);
        } catch (Exception e) {
            logger.error("Error getting specific followers for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Seguidores de toda la cuenta
     * GET /api/v1/analytics/followers/complete/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/followers/complete/{socialAccountId}")
    public ResponseEntity<List<CompleteAccountFollowersResponse>> getCompleteAccountFollowers(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // Same guard order as the other follower routes: authentication first, then the
            // ownership check on the account id.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting complete account followers for social account: {}", socialAccountId);
            List<CompleteAccountFollowersResponse> followers = followersAnalyticsService.getCompleteAccountFollowers(socialAccountId);
            return ResponseEntity.ok(followers);
        } catch (Exception e) {
            logger.error("Error getting complete account followers for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Cantidad de seguidores
     * GET /api/v1/analytics/followers/count/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/followers/count/{socialAccountId}")
    public ResponseEntity<List<FollowersCountResponse>> getFollowersCount(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // Guarded like the other follower routes; the count data comes back as a list from the
            // followers service.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting followers count for social account: {}", socialAccountId);
            List<FollowersCountResponse> count = followersAnalyticsService.getFollowersCount(socialAccountId);
            return ResponseEntity.ok(count);
        } catch (Exception e) {
            logger.error("Error getting followers count for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Total de seguidores
     * GET /api/v1/analytics/followers/total/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/followers/total/{socialAccountId}")
    public ResponseEntity<List<TotalFollowersResponse>> getTotalFollowers(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // Guarded like the follower routes, but the data comes from postsAnalyticsService
            // rather than the followers service.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting total followers for social account: {}", socialAccountId);
            List<TotalFollowersResponse> followers = postsAnalyticsService.getTotalFollowers(socialAccountId);
            return ResponseEntity.ok(followers);
        } catch (Exception e) {
            logger.error("Error getting total followers for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    // ===== ENDPOINTS DE POSTS Y LIKES =====
    
    /**
     * Total de posts
     * GET /api/v1/analytics/posts/total/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/posts/total/{socialAccountId}")
    public ResponseEntity<TotalPostsResponse> getTotalPosts(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // Returns a single TotalPostsResponse rather than a list; the guards and error
            // handling match the follower routes.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting total posts for social account: {}", socialAccountId);
            TotalPostsResponse posts = postsAnalyticsService.getTotalPosts(socialAccountId);
            return ResponseEntity.ok(posts);
        } catch (Exception e) {
            logger.error("Error getting total posts for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Total de likes
     * GET /api/v1/analytics/likes/total/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/likes/total/{socialAccountId}")
    public ResponseEntity<TotalLikesResponse> getTotalLikes(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // A single TotalLikesResponse object is returned; the checks run in the same order as
            // on every social-account route.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting total likes for social account: {}", socialAccountId);
            TotalLikesResponse likes = postsAnalyticsService.getTotalLikes(socialAccountId);
            return ResponseEntity.ok(likes);
        } catch (Exception e) {
            logger.error("Error getting total likes for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Likes por post
     * GET /api/v1/analytics/likes/by-post/{socialAccountId}
     * Headers: Authorization: Bearer {token}
     */
    @GetMapping("/likes/by-post/{socialAccountId}")
    public ResponseEntity<List<LikesByPostResponse>> getLikesByPost(
            @PathVariable String socialAccountId,
            HttpServletRequest request) {
        try {
            // One entry per post is returned as a list from postsAnalyticsService, after the usual
            // authentication and ownership checks.
            if (!isAuthenticated(request)) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
            }
            if (isAccountOfOtherCompany(request, socialAccountId)) {
                return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
            }
            
            logger.info("Getting likes by post for social account: {}", socialAccountId);
            List<LikesByPostResponse> likesByPost = postsAnalyticsService.getLikesByPost(socialAccountId);
            return ResponseEntity.ok(likesByPost);
        } catch (Exception e) {
            logger.error("Error getting likes by post for account {}: {}", socialAccountId, e.getMessage(), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
    
    /**
     * Método auxiliar para verificar autenticación
     */
    private boolean isAuthenticated(HttpServletRequest request) {
        // Only success matters here; the resolved user is discarded. Any exception from
        // getCurrentUser, not just AuthenticationException, counts as a rejected token and yields
        // false.
        String authHeader = request.getHeader("Authorization");
        if (authHeader != null && authHeader.startsWith("Bearer ")) {
            try {
                String token = authHeader.substring(7);
                // Validar token usando AuthService
                authService.getCurrentUser(token);
                return true;
            } catch (Exception e) {
                logger.warn("Invalid token: {}", e.getMessage());
                return false;
            }
        }
        logger.warn("Missing or invalid Authorization header");
        return false;
    }
    
    /**
     * Takes Object because callers pass either a Long from the path or the company id read from a
     * stored social account. Both sides are compared as text, so a Long 5 matches a user company
     * id of 5 whatever its type. A null company id, a missing or non-Bearer header, or a token
     * that fails to resolve each give false.
     */
    private boolean isCompanyMember(HttpServletRequest request, Object companyId) {
        String authHeader = request.getHeader("Authorization");
        if (companyId == null || authHeader == null || !authHeader.startsWith("Bearer ")) {
            return false;
        }
        try {
            UserResponse currentUser = authService.getCurrentUser(authHeader.substring(7));
            return String.valueOf(companyId).equals(String.valueOf(currentUser.companyId()));
        } catch (Exception e) {
            logger.warn("Invalid token: {}", e.getMessage());
            return false;
        }
    }
    
    /**
     * True when the social account exists and belongs to a company other than the token user's
     */
    private boolean isAccountOfOtherCompany(HttpServletRequest request, String socialAccountId) {
        // The digit check keeps Long.valueOf from throwing on ids such as abc; those skip the
        // lookup and return false. A digit string too long for a Long still throws
        // NumberFormatException, which the callers' catch blocks answer with 500. A found account
        // survives the filter only when the token user is not a member of its company, so
        // isPresent is true exactly for an account owned elsewhere.
        return socialAccountId.matches("\\d+") && socialAccountRepository.findById(Long.valueOf(socialAccountId))
                .filter(account -> !isCompanyMember(request, account.getCompanyId())).isPresent();
    }
    
    /**
     * Needs no token and touches no service; it always answers 200 with fixed text.
     */
    @GetMapping("/health")
    public ResponseEntity<String> health() {
        return ResponseEntity.ok("Analytics service is healthy");
    }
}
