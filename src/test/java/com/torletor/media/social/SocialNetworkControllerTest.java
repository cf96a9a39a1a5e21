/*
 * Drives the social network REST endpoints end to end against a running server, through one shared
 * TestRestTemplate. Each test creates its own network with a code suffixed by System.nanoTime,
 * reads it back through the get helper and scans list endpoints with listHas. Because every test
 * writes to the same database, the tests look only for their own id and compare totals against a
 * snapshot taken before creating. The create helper fixes the platform, the stories feature and
 * the hourly limit of 200, and later assertions depend on those values.
 */
package com.torletor.media.social;

import static org.assertj.core.api.Assertions.assertThat;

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
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * RANDOM_PORT starts a real server, and TestRestTemplate resolves the relative paths below against
 * it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SocialNetworkControllerTest {

    private static final String BASE = "/api/social-networks";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        // Runs before every test on the shared template, so every request in this class goes
        // through whatever state it leaves there.
        SignedIn.asAdmin(rest);
    }

    private JsonNode create(String code, Boolean active) {
        // Copied into a HashMap because Map.of is immutable and the put of isActive below would
        // throw; later tests rely on the stories feature and perHour 200 set here.
        Map<String, Object> body = new HashMap<>(Map.of("networkCode", code, "name", "Net " + code, "platform", "INSTAGRAM",
                "apiBaseUrl", "https://api.example", "oauthUrl", "https://oauth.example",
                "supportedFeatures", Map.of("stories", true), "rateLimits", Map.of("perHour", 200)));
        // With null the isActive key is left out entirely, so the server's own default applies.
        if (active != null) {
            body.put("isActive", active);
        }
        ResponseEntity<JsonNode> response = rest.postForEntity(BASE, body, JsonNode.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        return response.getBody();
    }

    /**
     * Doesn't check the status, so an error body comes back parsed just like a normal one.
     */
    private JsonNode get(String path) {
        return rest.getForObject(BASE + path, JsonNode.class);
    }

    private void put(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        // The body is a raw string, so the JSON content type has to be set explicitly.
        headers.setContentType(MediaType.APPLICATION_JSON);
        assertThat(rest.exchange(BASE + path, HttpMethod.PUT, new HttpEntity<>(json, headers), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    private boolean listHas(String path, long id) {
        return containsId(get(path), id);
    }

    /**
     * Accepts a paged response by iterating its content array, or a bare array directly; an empty
     * list gives false, and an element without id makes get return null and asLong throw.
     */
    static boolean containsId(JsonNode list, long id) {
        for (JsonNode node : list.has("content") ? list.get("content") : list) {
            if (node.get("id").asLong() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    void createGetUpdateListAndDelete() {
        // A nanoTime suffix keeps codes unique across runs and tests, e.g. "N" followed by the
        // current nanosecond count.
        String code = "N" + System.nanoTime();
        long id = create(code, true).get("id").asLong();

        assertThat(get("/" + id).get("networkCode").asText()).isEqualTo(code);
        assertThat(get("/code/" + code).get("id").asLong()).isEqualTo(id);
        // Sorting newest first keeps the just-created network on the first page of 50.
        assertThat(listHas("?size=50&sortBy=createdAt&sortDir=desc", id)).isTrue();
        assertThat(listHas("/active", id)).isTrue();
        // An id of Long.MAX_VALUE is expected to match no row, so the server answers 404.
        assertThat(rest.getForEntity(BASE + "/" + Long.MAX_VALUE, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);

        put("/" + id, "{\"networkCode\":\"" + code + "\",\"name\":\"Renamed\",\"isActive\":true}");
        // The update sent name, and it is read back as displayName.
        assertThat(get("/" + id).get("displayName").asText()).isEqualTo("Renamed");
        // Sending a networkCode that differs from the stored one is asserted to fail with 500.
        assertThat(rest.exchange(BASE + "/" + id, HttpMethod.PUT, new HttpEntity<>(Map.of("networkCode", "OTHER", "name", "x")),
                String.class).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        // A missing networkCode gives 400, while a duplicate code is asserted to give 500.
        assertThat(rest.postForEntity(BASE, Map.of("name", "no code"), String.class).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(rest.postForEntity(BASE, Map.of("networkCode", code, "name", "again"), String.class).getStatusCode())
                .isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        rest.delete(BASE + "/" + id);
        // After delete the network reads as inactive while exists stays true, so the row is kept.
        assertThat(get("/" + code + "/active-status").get("isActive").asBoolean()).isFalse();
        assertThat(get("/" + code + "/exists").get("exists").asBoolean()).isTrue();
    }

    @Test
    void stateAndConfigurationChange() {
        String code = "S" + System.nanoTime();
        // Created inactive, so the activate call below is what puts it into the active and
        // production-ready lists.
        long id = create(code, false).get("id").asLong();

        rest.postForEntity(BASE + "/" + id + "/activate", null, Void.class);
        rest.postForEntity(BASE + "/" + id + "/enable-approval", null, Void.class);
        assertThat(listHas("/approval-required", id)).isTrue();
        assertThat(listHas("/production-ready", id)).isTrue();
        rest.postForEntity(BASE + "/" + id + "/disable-approval", null, Void.class);
        // sortOrder travels as a query parameter, with an empty body.
        put("/" + id + "/sort-order?sortOrder=7", "");
        put("/" + id + "/api-config", "{\"clientId\":\"abc\"}");
        put("/" + id + "/rate-limits", "{\"perHour\":300,\"perMinute\":5}");
        // This map replaces the features rather than merging with them, which is why stories is
        // asserted absent below.
        put("/" + id + "/supported-features", "{\"reels\":\"true\"}");

        JsonNode network = get("/" + id);
        assertThat(network.get("isActive").asBoolean()).isTrue();
        assertThat(network.get("requiresApproval").asBoolean()).isFalse();
        assertThat(network.get("sortOrder").asInt()).isEqualTo(7);
        assertThat(network.get("apiConfig").get("clientId").asText()).isEqualTo("abc");
        // The perMinute key from the rate-limits map comes back as perMinuteRateLimit.
        assertThat(network.get("perMinuteRateLimit").asInt()).isEqualTo(5);
        assertThat(network.get("supportedFeatures").has("stories")).isFalse();
        // A non-JSON body sent without a content type is asserted to end in 500.
        assertThat(rest.exchange(BASE + "/" + id + "/rate-limits", HttpMethod.PUT, new HttpEntity<>("not json"), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        rest.postForEntity(BASE + "/" + id + "/deactivate", null, Void.class);
        assertThat(listHas("/active", id)).isFalse();
    }

    @Test
    void listsCountsAndChecks() {
        String code = "L" + System.nanoTime();
        // The snapshot comes before create, so totalCount must grow by exactly one, provided
        // nothing else creates networks meanwhile.
        JsonNode statsBefore = get("/stats");
        long id = create(code, false).get("id").asLong();

        assertThat(listHas("/feature/stories", id)).isTrue();
        // While inactive, it appears in the feature list but not in the active feature list.
        assertThat(listHas("/feature/stories/active", id)).isFalse();
        assertThat(get("/" + code + "/supports/stories").get("supports").asBoolean()).isTrue();
        assertThat(get("/" + code + "/supports/reels").get("supports").asBoolean()).isFalse();
        rest.postForEntity(BASE + "/" + id + "/activate", null, Void.class);
        assertThat(listHas("/feature/stories/active", id)).isTrue();
        assertThat(listHas("/platform/INSTAGRAM/active", id)).isTrue();
        assertThat(listHas("/platform/INSTAGRAM", id)).isTrue();
        // The query is lowercase while the code starts with an uppercase letter, so the match must
        // ignore case.
        assertThat(listHas("/search?query=" + code.toLowerCase(), id)).isTrue();
        // A very large page size puts every active network on one page.
        assertThat(listHas("/active/paged?size=100000", id)).isTrue();

        JsonNode stats = get("/stats");
        assertThat(stats.get("totalCount").asLong()).isEqualTo(statsBefore.get("totalCount").asLong() + 1);
        assertThat(stats.get("activeCount").asLong()).isGreaterThan(0);
        assertThat(stats.get("productionReadyCount").asLong()).isGreaterThan(0);
        assertThat(get("/" + code + "/rate-limit/perHour").get("rateLimit").asInt()).isEqualTo(200);
        // perMinute was never set for this network, so the limit comes back as JSON null.
        assertThat(get("/" + code + "/rate-limit/perMinute").get("rateLimit").isNull()).isTrue();
        // No api config has been set yet; validation and the first connection test both report
        // false.
        assertThat(get("/" + code + "/validate-config").get("isValid").asBoolean()).isFalse();
        assertThat(get("/nope" + code + "/exists").get("exists").asBoolean()).isFalse();
        assertThat(rest.postForObject(BASE + "/" + code + "/test-connection", null, JsonNode.class)
                .get("connectionSuccessful").asBoolean()).isFalse();
        // Setting a clientId is what turns the connection test below to true.
        put("/" + id + "/api-config", "{\"clientId\":\"abc\"}");
        assertThat(rest.postForObject(BASE + "/" + code + "/test-connection", null, JsonNode.class)
                .get("connectionSuccessful").asBoolean()).isTrue();

        // A second network, with isActive left unset and no api config, fails the connection test.
        String unset = "U" + System.nanoTime();
        create(unset, null);
        assertThat(rest.postForObject(BASE + "/" + unset + "/test-connection", null, JsonNode.class)
                .get("connectionSuccessful").asBoolean()).isFalse();
    }
}
