/*
 * Drives the analytics HTTP routes end to end against a running application and its database. Each
 * test builds its own data through the REST API, such as networks, accounts and posts. It then
 * sets fields the API does not expose, such as post counters, activity logs, user lists and metric
 * rows, directly with SQL. Results are read back through the analytics routes. Because the
 * database is shared between tests and runs, dashboard totals are checked as before/after
 * differences, and names and codes carry System.nanoTime() so that rows stay distinct. The tests
 * also check the access rules: a missing or malformed token gets 401, and another company's data
 * gets 403.
 */
package com.torletor.media.analytics;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.torletor.media.SignedIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the whole application on a random port; TestRestTemplate is bound to that port, so paths
 * here are relative.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AnalyticsControllerTest {

    private static final String BASE = "/api/v1/analytics";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The admin's bearer header, fetched once per test instance. JUnit creates a new instance for
     * each test method, so each test logs in again at most once.
     */
    private HttpHeaders token;

    /**
     * Logs in through the client that asAdmin already signed in. The login route's answer is read
     * for accessToken, and the result is cached in the field.
     */
    private HttpHeaders token() {
        if (token == null) {
            Map<String, String> login = Map.of("email", "admin@torletor.media", "password", "Admin@2026!");
            token = new HttpHeaders();
            token.setBearerAuth(rest.postForObject("/api/v1/auth/login", login, JsonNode.class).get("accessToken").asText());
        }
        return token;
    }

    /**
     * Sends the given headers explicitly. The interceptor installed by asAdmin only adds a token
     * when no Authorization header is present, so a member's or a malformed token passed here is
     * the one the server sees.
     */
    private ResponseEntity<JsonNode> call(HttpMethod method, String path, Object body, HttpHeaders headers) {
        return rest.exchange(BASE + path, method, new HttpEntity<>(body, headers), JsonNode.class);
    }

    private JsonNode get(String path) {
        return get(path, token());
    }

    /**
     * Fails the test unless the answer is 200, labelling the failure with the path, then returns
     * the parsed body.
     */
    private JsonNode get(String path, HttpHeaders headers) {
        ResponseEntity<JsonNode> response = call(HttpMethod.GET, path, null, headers);
        assertThat(response.getStatusCode()).as(path).isEqualTo(HttpStatus.OK);
        return response.getBody();
    }

    /**
     * Uses a networkCode built from System.nanoTime() so that repeated runs against the same
     * database never reuse a code; the name is chosen by the caller.
     */
    private long network(String name) {
        Map<String, Object> net = Map.of("networkCode", "AN" + System.nanoTime(), "name", name, "isActive", true);
        return rest.postForObject("/api/social-networks", net, JsonNode.class).get("id").asLong();
    }

    private long account(long companyId, long networkId, Map<String, Object> metrics) {
        Map<String, Object> body = Map.of("companyId", companyId, "socialNetworkId", networkId, "username",
                "an" + System.nanoTime(), "displayName", "Analytics shop", "active", true, "metrics", metrics);
        return rest.postForObject("/api/social-accounts", body, JsonNode.class).get("id").asLong();
    }

    /**
     * Creates the post through the contents API, then overwrites its status, like and view counts
     * and publish time with SQL. This lets a test give a post exact numbers, for example PUBLISHED
     * with 5 likes and 10 views.
     */
    private void post(long accountId, String status, long likes, long views) {
        Map<String, Object> body = Map.of("content", "analytics " + System.nanoTime(), "postType", "FEED",
                "targetSocialAccountIds", List.of(String.valueOf(accountId)));
        long id = rest.postForObject("/api/v1/contents", body, JsonNode.class).get("id").asLong();
        jdbc.update("UPDATE core_business.posts SET status = ?, like_count = ?, view_count = ?, published_at = now() "
                + "WHERE id = ?", status, likes, views, id);
    }

    /**
     * asText turns numbers into strings, so a count of 120 is compared as "120".
     */
    private static List<String> texts(JsonNode list, String field) {
        List<String> values = new ArrayList<>();
        list.forEach(item -> values.add(item.get(field).asText()));
        return values;
    }

    /**
     * If no element has the value, indexOf gives -1, ArrayNode.get(-1) returns null, and the next
     * field access fails with a NullPointerException rather than an assertion message.
     */
    private static JsonNode find(JsonNode list, String field, String value) {
        return list.get(texts(list, field).indexOf(value));
    }

    /**
     * Subtracts the earlier reading from the later one, so rows left by other tests in company 1
     * cancel out.
     */
    private static long delta(JsonNode after, JsonNode before, String field) {
        return after.get(field).asLong() - before.get(field).asLong();
    }

    @Test
    void dashboardCountsTheCompanysAccountsPostsAndActivity() {
        // The baseline comes from the admin's own dashboard and the later reading from
        // /dashboard/1; the deltas only hold because the admin belongs to company 1.
        JsonNode before = get("/dashboard");
        String network = "Dashboard net " + System.nanoTime();
        // an account without an engagement figure counts 0, one without an active flag as inactive; neither
        // blanks the dashboard
        long networkId = network(network);
        long account = account(1, networkId, Map.of("followers", 100));
        // A second account with no metrics and no active flag; it must count toward totalAccounts
        // but not activeAccounts.
        rest.postForObject("/api/social-accounts", Map.of("companyId", 1, "socialNetworkId", networkId, "username",
                "an" + System.nanoTime()), JsonNode.class);
        post(account, "PUBLISHED", 5, 10);
        post(account, "SCHEDULED", 0, 0);
        String action = "TESTED_" + System.nanoTime();
        jdbc.update("INSERT INTO analytics.activity_logs (company_id, user_id, action) VALUES (1, 1, ?)", action);

        JsonNode after = get("/dashboard/1");
        // Two posts were added, one PUBLISHED and one SCHEDULED, giving deltas of 2, 1 and 1. The
        // two new accounts give 2 total and 1 active.
        assertThat(delta(after, before, "totalPosts")).isEqualTo(2);
        assertThat(delta(after, before, "publishedPosts")).isEqualTo(1);
        assertThat(delta(after, before, "scheduledPosts")).isEqualTo(1);
        assertThat(delta(after, before, "totalAccounts")).isEqualTo(2);
        assertThat(delta(after, before, "activeAccounts")).isEqualTo(1);
        JsonNode platform = find(after.get("platformStats"), "platform", network);
        assertThat(platform.get("accountCount").asInt()).isEqualTo(2);
        // Only the first account has a followers figure (100); the second adds nothing to the
        // platform total.
        assertThat(platform.get("totalFollowers").asLong()).isEqualTo(100);
        JsonNode summary = find(after.get("accountMetrics"), "accountId", String.valueOf(account));
        assertThat(summary.get("totalPosts").asLong()).isEqualTo(2);
        // The account's metrics hold only followers, so engagement reads as 0.
        assertThat(summary.get("engagement").asDouble()).isZero();
        assertThat(after.get("recentActivity").get(0).get("action").asText()).isEqualTo(action);
        // The dev dashboard route must answer the same totals, yet it still refuses a client
        // without a token.
        assertThat(get("/dashboard/dev/1").get("totalPosts")).isEqualTo(after.get("totalPosts"));
        assertThat(SignedIn.anonymous(rest).getForEntity(BASE + "/dashboard/dev/1", String.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        // The admin of company 1 asking for company 2's dashboard gets 403, not an empty
        // dashboard.
        assertThat(call(HttpMethod.GET, "/dashboard/2", null, token()).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    void followerRoutesReadTheCompanysListsAndTheAccountsMetrics() {
        // System.nanoTime() serves as a company id that no other run uses, so the two lists
        // inserted below are the only lists of that company.
        long company = System.nanoTime();
        long account = account(company, network("Followers net"), Map.of("followers", 120, "following", 30));
        jdbc.update("INSERT INTO automation.user_lists (company_id, name, usernames, total_users) VALUES "
                + "(?, 'Seguidores A', '{bob,alice}', 2), (?, 'Seguindo B', '{carol}', 1)", company, company);

        HttpHeaders member = SignedIn.userOfCompany(rest, company);
        // The list stores the usernames as bob then alice, but the answer must come back as alice
        // then bob.
        assertThat(texts(get("/followers/by-lists/" + account, member), "username_seguidor")).containsExactly("alice", "bob");
        assertThat(texts(get("/followers/specific/" + account, member), "username")).containsExactlyInAnyOrder("alice", "bob");
        JsonNode complete = get("/followers/complete/" + account, member);
        assertThat(texts(complete, "username_seguidor")).containsExactly("alice", "bob");
        // Every row carries the account's followers metric of 120 as the real follower total.
        assertThat(texts(complete, "total_seguidores_reais")).containsOnly("120");
        JsonNode count = get("/followers/count/" + account, member);
        assertThat(count).hasSize(1);
        assertThat(count.get(0).get("total_seguidores_real").asText()).isEqualTo("120");
        // The real total (120) comes from the account metrics; the stored count (2) is the two
        // usernames in the followers list.
        assertThat(count.get(0).get("seguidores_armazenados").asInt()).isEqualTo(2);
        JsonNode total = get("/followers/total/" + account, member);
        // Only the list named "Seguindo B" is answered here, and its real total 30 is the
        // account's following metric.
        assertThat(texts(total, "lista")).containsExactly("Seguindo B");
        assertThat(total.get(0).get("total_seguidores_real").asText()).isEqualTo("30");
    }

    @Test
    void postAndLikeRoutesSumTheAccountsPosts() {
        long account = account(1, network("Posts net"), Map.of("followers", 10));
        // Two published posts with 12 and 60 likes and one draft with none.
        post(account, "PUBLISHED", 12, 200);
        post(account, "PUBLISHED", 60, 0);
        post(account, "DRAFT", 0, 0);

        JsonNode posts = get("/posts/total/" + account);
        assertThat(posts.get("total_posts").asLong()).isEqualTo(3);
        assertThat(posts.get("posts_publicados").asLong()).isEqualTo(2);
        assertThat(posts.get("rascunhos").asLong()).isEqualTo(1);
        // Likes sum to 12 + 60 = 72 and views to 200 + 0 = 200; the draft counts toward
        // total_posts (3) and rascunhos (1).
        assertThat(posts.get("total_likes").asLong()).isEqualTo(72);
        assertThat(posts.get("total_visualizacoes").asLong()).isEqualTo(200);
        JsonNode likes = get("/likes/total/" + account);
        assertThat(likes.get("total_curtidas_geral").asLong()).isEqualTo(72);
        // The minimum is 12, not 0, and the median is (12 + 60) / 2 = 36, so the like statistics
        // count only the published posts and leave the draft out.
        assertThat(likes.get("max_curtidas_post").asLong()).isEqualTo(60);
        assertThat(likes.get("min_curtidas_post").asLong()).isEqualTo(12);
        assertThat(likes.get("mediana_curtidas").asDouble()).isEqualTo(36.0);
        assertThat(likes.get("posts_acima_50_curtidas").asLong()).isEqualTo(1);
        assertThat(likes.get("taxa_curtidas_media_pct").asDouble()).isEqualTo(3.0);
        // Per-post likes come back highest first: 60, then 12.
        assertThat(texts(get("/likes/by-post/" + account), "curtidas")).containsExactly("60", "12");
    }

    @Test
    void reportIsStoredAndListedForItsCompany() {
        String name = "Report " + System.nanoTime();
        // The start is given as a plain date and the end as a date-time; both must be accepted,
        // and the start is read as midnight.
        Map<String, Object> body = Map.of("companyId", 1, "reportName", name, "reportType", "ACCOUNT_OVERVIEW",
                "reportPeriod", "MONTHLY", "startDate", "2026-03-01", "endDate", "2026-04-01T00:00:00");
        ResponseEntity<JsonNode> created = call(HttpMethod.POST, "/reports", body, token());
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        Map<String, Object> foreign = new HashMap<>(body);
        foreign.put("companyId", 2);
        // The same body aimed at company 2 is refused with 403 for the company 1 admin.
        assertThat(call(HttpMethod.POST, "/reports", foreign, token()).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(created.getBody().get("reportPeriod").asText()).isEqualTo("2026-03-01T00:00/2026-04-01T00:00");

        JsonNode listed = find(get("/company/1"), "id", created.getBody().get("id").asText());
        assertThat(listed.get("reportName").asText()).isEqualTo(name);
        assertThat(listed.get("reportType").asText()).isEqualTo("ACCOUNT_OVERVIEW");
        // An unknown report type and an end earlier than the start must each be rejected with 400.
        for (Map<String, ?> bad : List.<Map<String, ?>>of(Map.of("companyId", 1, "reportName", name, "reportType", "NONE",
                "reportPeriod", "MONTHLY"), Map.of("companyId", 1, "reportName", name, "reportType", "ROI_REPORT",
                "reportPeriod", "MONTHLY", "startDate", "2026-05-01", "endDate", "2026-04-01"))) {
            assertThat(call(HttpMethod.POST, "/reports", bad, token()).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        }
    }

    @Test
    void accountMetricsAnswerTheStoredRows() {
        long account = account(1, network("Metrics net"), Map.of("followers", 10));
        String id = "m" + System.nanoTime();
        // Inserts one daily metrics row for the account and attaches three values to it by the
        // row's id.
        jdbc.update("INSERT INTO analytics.account_metrics (id, company_id, social_account_id, period, period_start, "
                + "period_end, collected_at) VALUES (?, 1, ?, 'DAILY', '2026-03-01', '2026-03-02', now())", id, account);
        jdbc.update("INSERT INTO analytics.account_metric_values (account_metrics_id, metric_type, metric_value) "
                + "VALUES (?, 'FOLLOWERS', 120), (?, 'ENGAGEMENT_RATE', 4.5), (?, 'SAVES', 7)", id, id, id);

        JsonNode metrics = get("/metrics/account/" + account);
        assertThat(texts(metrics, "id")).containsExactly(id);
        // FOLLOWERS and ENGAGEMENT_RATE fill named fields, while a type without its own field,
        // SAVES, appears under additionalMetrics.
        assertThat(metrics.get(0).get("followersCount").asLong()).isEqualTo(120);
        assertThat(metrics.get(0).get("engagementRate").asDouble()).isEqualTo(4.5);
        assertThat(metrics.get(0).get("metricDate").asText()).isEqualTo("2026-03-01");
        assertThat(metrics.get(0).get("additionalMetrics").get("SAVES").asInt()).isEqualTo(7);
        // A member of company 2 must get 403 on each route for an account of company 1.
        HttpHeaders other = SignedIn.userOfCompany2(rest);
        for (String path : List.of("/metrics/account/", "/followers/count/", "/likes/by-post/")) {
            assertThat(call(HttpMethod.GET, path + account, null, other).getStatusCode()).as(path)
                    .isEqualTo(HttpStatus.FORBIDDEN);
        }
    }

    @Test
    void healthIsOpenAndDataRoutesNeedAValidToken() {
        // The health route answers without a token, so the admin token added by the interceptor is
        // not required there.
        assertThat(rest.getForObject(BASE + "/health", String.class)).isEqualTo("Analytics service is healthy");
        HttpHeaders bad = new HttpHeaders();
        // A token that cannot be parsed must be refused with 401, the same as sending none.
        bad.setBearerAuth("not.a.token");
        for (String path : List.of("/dashboard", "/dashboard/1", "/followers/count/1", "/likes/total/1",
                "/company/1", "/metrics/account/1")) {
            assertThat(call(HttpMethod.GET, path, null, bad).getStatusCode()).as(path).isEqualTo(HttpStatus.UNAUTHORIZED);
            assertThat(SignedIn.anonymous(rest).getForEntity(BASE + path, String.class).getStatusCode()).as(path)
                    .isEqualTo(HttpStatus.UNAUTHORIZED);
        }
    }
}
