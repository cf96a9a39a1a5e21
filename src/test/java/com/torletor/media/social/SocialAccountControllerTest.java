/*
 * Exercises the social-account endpoints: create, read, update and delete, lookup lists and
 * filters, per-company totals, and connect, sync and disconnect. Each test creates a new social
 * network, so per-network results contain only its own accounts. Most tests also use a
 * clock-derived company id, so company totals see only the accounts made in that test. create
 * fills every field plus a metrics map, and has asks whether a list response contains a given id.
 */
package com.torletor.media.social;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.offset;

import com.fasterxml.jackson.databind.JsonNode;
import com.torletor.media.SignedIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SocialAccountControllerTest {

    private static final String BASE = "/api/social-accounts";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    private long networkId() {
        // The network code is made unique per call, so each test gets its own network.
        Map<String, Object> network = Map.of("networkCode", "A" + System.nanoTime(), "name", "Accounts net", "isActive", true);
        return rest.postForObject("/api/social-networks", network, JsonNode.class).get("id").asLong();
    }

    private JsonNode create(long companyId, long networkId, String username, Map<String, Object> metrics) {
        // Map.of takes at most ten pairs and returns an immutable map, so the rest of the fields
        // are added to a HashMap copy. accountCode and businessCategory are derived from username
        // so that lookups by them find this account.
        Map<String, Object> body = new HashMap<>(Map.of("companyId", companyId, "socialNetworkId", networkId,
                "username", username, "displayName", "Shop " + username, "accountCode", username, "active", true,
                "verified", true, "accountType", "BUSINESS", "businessCategory", "CAT" + username, "responsibleUserId", 1));
        body.putAll(Map.of("followerTarget", 1000, "engagementTarget", 0.05, "metrics", metrics));
        ResponseEntity<JsonNode> response = rest.postForEntity(BASE, body, JsonNode.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        return response.getBody();
    }

    private JsonNode get(String path) {
        return rest.getForObject(BASE + path, JsonNode.class);
    }

    private boolean has(String path, long id) {
        return SocialNetworkControllerTest.containsId(get(path), id);
    }

    private JsonNode post(String path) {
        // Action routes are sent an empty map as their body.
        return rest.postForObject(BASE + path, Map.of(), JsonNode.class);
    }

    @Test
    void createGetUpdateListAndDelete() {
        long networkId = networkId();
        String username = "u" + System.nanoTime();
        long id = create(1, networkId, username, Map.of("followers", 10)).get("id").asLong();

        // A new account starts out PENDING until it is connected.
        assertThat(get("/" + id).get("connectionStatus").asText()).isEqualTo("PENDING");
        // The account must appear in every listing it qualifies for, and size=50 widens the pages
        // that other accounts share.
        for (String list : new String[] {"?size=50", "/company/1?size=50", "/company/1/active?size=50",
                "/social-network/" + networkId, "/user/1?size=50", "/company/1/status/PENDING?size=50"}) {
            assertThat(has(list, id)).as(list).isTrue();
        }
        // The same company, network and username again is expected to give 500, while a body with
        // only companyId gives 400.
        assertThat(rest.postForEntity(BASE, Map.of("companyId", 1, "socialNetworkId", networkId, "username", username),
                String.class).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(rest.postForEntity(BASE, Map.of("companyId", 1), String.class).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

        // PUT replaces the whole record: accountType, left out of the body, comes back null, and
        // active false drops the account from the active list.
        Map<String, Object> update = Map.of("companyId", 1, "socialNetworkId", networkId, "username", username,
                "displayName", "Renamed", "active", false);
        JsonNode updated = rest.exchange(BASE + "/" + id, HttpMethod.PUT, new HttpEntity<>(update), JsonNode.class).getBody();
        assertThat(updated.get("displayName").asText()).isEqualTo("Renamed");
        assertThat(updated.get("accountType").isNull()).isTrue();
        assertThat(has("/company/1/active?size=50", id)).isFalse();

        rest.delete(BASE + "/" + id);
        // After deletion, reading the account gives 500 and the company list omits it, while the
        // code check still returns true.
        assertThat(rest.getForEntity(BASE + "/" + id, String.class).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(has("/company/1?size=50", id)).isFalse();
        assertThat(get("/check-account-code?accountCode=" + username).asBoolean()).isTrue();
    }

    @Test
    void findAccounts() {
        long networkId = networkId();
        String username = "f" + System.nanoTime();
        // A follower count between 1,000,000 and 1,999,999, for example 1,000,000 + 345,678, so an
        // exact range picks out this account.
        int followers = 1_000_000 + (int) (System.nanoTime() % 1_000_000);
        long id = create(1, networkId, username, Map.of("followers", followers, "engagement", 0.01, "reach", 500)).get("id").asLong();

        // The username search ignores case, and the company search matches the display name "Shop
        // " + username only within company 1.
        assertThat(has("/search?username=" + username.toUpperCase(), id)).isTrue();
        assertThat(has("/company/1/search?searchTerm=shop " + username, id)).isTrue();
        assertThat(has("/company/2/search?searchTerm=" + username, id)).isFalse();
        assertThat(has("/followers-range?minFollowers=" + followers + "&maxFollowers=" + followers, id)).isTrue();
        assertThat(has("/followers-range?minFollowers=0&maxFollowers=" + (followers - 1) + "&size=1000", id)).isFalse();
        // Engagement of 0.01 lies inside the narrow bounds.
        assertThat(has("/engagement-range?minEngagement=0.0099&maxEngagement=0.0101&size=1000", id)).isTrue();
        assertThat(has("/low-performing", id)).isTrue();
        assertThat(has("/verified?size=50", id)).isTrue();
        assertThat(has("/company/1/business?size=50", id)).isTrue();
        assertThat(has("/type/BUSINESS?size=50", id)).isTrue();
        assertThat(has("/category/CAT" + username, id)).isTrue();
        // The account is above its follower target of 1000 but below its engagement target of 0.05
        // with 0.01, so only the first list includes it.
        assertThat(has("/reaching-follower-targets", id)).isTrue();
        assertThat(has("/reaching-engagement-targets", id)).isFalse();
        assertThat(has("/stale-metrics", id)).isFalse();
        assertThat(has("/sync-errors?size=1000", id)).isFalse();

        // In a fresh company, top engagement picks 0.2 over 0.1 and top followers picks 70 over
        // 50; the third account has neither metric.
        long company = System.nanoTime();
        long top = create(company, networkId, username + "a", Map.of("followers", 50, "engagement", 0.2)).get("id").asLong();
        long most = create(company, networkId, username + "b", Map.of("followers", 70, "engagement", 0.1)).get("id").asLong();
        create(company, networkId, username + "c", Map.of("reach", 5));
        assertThat(get("/company/" + company + "/top-engagement?size=1").get("content").get(0).get("id").asLong()).isEqualTo(top);
        assertThat(get("/company/" + company + "/top-followers?size=1").get("content").get(0).get("id").asLong()).isEqualTo(most);
    }

    @Test
    void accountFigures() {
        long networkId = networkId();
        long company = System.nanoTime();
        String username = "m" + company;
        long id = create(company, networkId, username, Map.of("followers", 100, "engagement", 0.04)).get("id").asLong();
        create(company, networkId, username + "b", Map.of("followers", 250, "engagement", 0.02));

        // 100 + 250 = 350 followers, and (0.04 + 0.02) / 2 = 0.03, compared with a tolerance for
        // floating-point error.
        assertThat(get("/company/" + company + "/total-followers").asLong()).isEqualTo(350);
        assertThat(get("/company/" + company + "/average-engagement").asDouble()).isEqualTo(0.03, offset(1e-9));
        assertThat(get("/company/" + company + "/count").asLong()).isEqualTo(2);
        assertThat(get("/company/" + company + "/count-active").asLong()).isEqualTo(2);
        assertThat(get("/social-network/" + networkId + "/count").asLong()).isEqualTo(2);

        // The metrics PUT replaces the whole map, so engagement disappears and the total becomes
        // 1000 + 250 = 1250.
        JsonNode updated = rest.exchange(BASE + "/" + id + "/metrics", HttpMethod.PUT,
                new HttpEntity<>(Map.of("followers", 1000)), JsonNode.class).getBody();
        assertThat(updated.get("metrics").has("engagement")).isFalse();
        assertThat(updated.get("lastMetricsUpdate").isNull()).isFalse();
        assertThat(get("/company/" + company + "/total-followers").asLong()).isEqualTo(1250);
        // A cutoff far in the future makes any metrics update count as stale.
        assertThat(has("/stale-metrics?cutoffDateStr=2999-01-01T00:00:00", id)).isTrue();

        post("/" + id + "/connect");
        // The summary is a list of rows per network, with the network id in column 0 and 1000 in
        // column 2: only the connected account's followers, not the company's 1250.
        JsonNode summary = get("/company/" + company + "/summary");
        assertThat(summary.size()).isEqualTo(1);
        assertThat(summary.get(0).get(0).asLong()).isEqualTo(networkId);
        assertThat(summary.get(0).get(2).asLong()).isEqualTo(1000);
        assertThat(get("/company/" + company + "/count-connected").asLong()).isEqualTo(1);
        // Connecting does not change the active count.
        assertThat(get("/company/" + company + "/count-active").asLong()).isEqualTo(2);
    }

    @Test
    void connectSyncAndDisconnect() {
        long networkId = networkId();
        long company = System.nanoTime();
        String username = "c" + company;
        long id = create(company, networkId, username, Map.of()).get("id").asLong();

        // Syncing before connecting gives 500.
        assertThat(rest.postForEntity(BASE + "/" + id + "/sync", null, String.class).getStatusCode())
                .isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        JsonNode connected = post("/" + id + "/connect");
        assertThat(connected.get("connectionStatus").asText()).isEqualTo("CONNECTED");
        // Connecting sets a next sync date, and the account is then absent from the needing-sync
        // list.
        assertThat(connected.get("nextSyncDate").isNull()).isFalse();
        assertThat(has("/company/" + company + "/connected", id)).isTrue();
        assertThat(has("/needing-sync", id)).isFalse();

        JsonNode synced = post("/" + id + "/sync");
        // The timestamps are compared as text, which orders correctly while both use the same ISO
        // format.
        assertThat(synced.get("lastSyncDate").asText()).isGreaterThan(connected.get("lastSyncDate").asText());
        assertThat(rest.postForObject(BASE + "/company/" + company + "/sync-all", null, JsonNode.class).size()).isEqualTo(1);
        assertThat(get("/check-username?companyId=" + company + "&socialNetworkId=" + networkId + "&username=" + username).asBoolean()).isTrue();
        assertThat(get("/check-username?companyId=" + company + "&socialNetworkId=" + networkId + "&username=x" + username).asBoolean()).isFalse();

        // Disconnecting also makes the account inactive, so a single sync then fails and sync-all
        // syncs nothing.
        JsonNode disconnected = post("/" + id + "/disconnect");
        assertThat(disconnected.get("connectionStatus").asText()).isEqualTo("DISCONNECTED");
        JsonNode after = get("/" + id);
        assertThat(after.get("connectionStatus").asText()).isEqualTo("DISCONNECTED");
        assertThat(after.get("active").asBoolean()).isFalse();
        assertThat(rest.postForEntity(BASE + "/" + id + "/sync", null, String.class).getStatusCode())
                .isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(rest.postForObject(BASE + "/company/" + company + "/sync-all", null, JsonNode.class).size()).isZero();
    }
}
