/*
 * Tests the bot REST routes end to end as the company 1 admin, through the client that asAdmin
 * signs in. The tests cover create, read, listing, update, delete, start/stop and the company
 * access rule. Bodies are read as plain maps and lists, and ids are compared as they come out of
 * the JSON. To test another company's bot, one bot is created normally and then moved to company 2
 * with SQL.
 */
package com.torletor.media.automation;

import static org.assertj.core.api.Assertions.assertThat;

import com.torletor.media.SignedIn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BotControllerJobsTest {

    private static final String BASE = "/api/v1/bots";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Requires 201 and returns the id in the form the JSON parser produced, which listed later
     * compares against with equals.
     */
    private Object create(Map<String, Object> body) {
        var response = rest.postForEntity(BASE, body, Map.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        return response.getBody().get("id");
    }

    /**
     * Reads the route's answer as a list of maps and looks for an element whose id equals the
     * given one.
     */
    private boolean listed(String path, Object id) {
        return rest.getForObject(BASE + path, List.class).stream().anyMatch(b -> id.equals(((Map<?, ?>) b).get("id")));
    }

    private HttpStatus post(Object id, String action) {
        return (HttpStatus) rest.postForEntity(BASE + "/" + id + "/" + action, null, String.class).getStatusCode();
    }

    @Test
    void botIsCreatedFoundListedUpdatedAndDeleted() {
        String name = "Bot " + System.nanoTime();
        Object id = create(Map.of("name", name, "botType", "LIKER", "targetSocialAccountIds", List.of("5"),
                "configuration", Map.of("maxActionsPerHour", 5, "maxActionsPerDay", 50)));

        // A new bot starts INACTIVE and records the admin, user 1, as its creator, returned as the
        // string "1".
        assertThat(rest.getForObject(BASE + "/" + id, Map.class)).containsEntry("name", name)
                .containsEntry("status", "INACTIVE").containsEntry("createdBy", "1");
        // The same bot must appear in the company list, the plain list and the caller's own list.
        for (String path : List.of("/company/1", "", "/my-bots")) {
            assertThat(listed(path, id)).as(path).isTrue();
        }
        assertThat(rest.getForEntity(BASE + "/company/2", String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        Object foreign = create(Map.of("name", "Foreign " + name, "botType", "ANALYTICS"));
        // The bot was created in company 1; moving it to company 2 in the database makes both the
        // read and the delete answer 403 for the company 1 admin.
        jdbc.update("UPDATE automation.bots SET company_id = 2 WHERE id = ?", Long.valueOf(foreign.toString()));
        assertThat(rest.getForEntity(BASE + "/" + foreign, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(rest.exchange(BASE + "/" + foreign, HttpMethod.DELETE, null, Void.class).getStatusCode())
                .as("a bot of company 2").isEqualTo(HttpStatus.FORBIDDEN);

        // The update replaces the target list, so the old target "5" is gone and only "6" and "7"
        // remain.
        rest.put(BASE + "/" + id, Map.of("name", "Renamed " + name, "targetSocialAccountIds", List.of("6", "7")));
        Map<String, Object> updated = rest.getForObject(BASE + "/" + id, Map.class);
        assertThat(updated).containsEntry("name", "Renamed " + name);
        assertThat((List<Object>) updated.get("targetSocialAccountIds")).containsExactlyInAnyOrder("6", "7");

        assertThat(rest.exchange(BASE + "/" + id, HttpMethod.DELETE, null, Void.class).getStatusCode())
                .isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(listed("/company/1", id)).isFalse();
    }

    @Test
    void anActiveBotIsStartedAndStopped() {
        // A bot may be created ACTIVE directly; start moves it to RUNNING and stop returns it to
        // ACTIVE, not INACTIVE.
        Object id = create(Map.of("name", "Runner " + System.nanoTime(), "botType", "ANALYTICS", "status", "ACTIVE"));

        assertThat(post(id, "start")).isEqualTo(HttpStatus.OK);
        assertThat(rest.getForObject(BASE + "/" + id, Map.class)).containsEntry("status", "RUNNING");
        assertThat(post(id, "stop")).isEqualTo(HttpStatus.OK);
        assertThat(rest.getForObject(BASE + "/" + id, Map.class)).containsEntry("status", "ACTIVE");
    }

    @Test
    void onlyActiveBotsStartAndAFailedActivationStoresNothing() {
        Object id = create(Map.of("name", "Idle " + System.nanoTime(), "botType", "ANALYTICS"));
        // Starting an INACTIVE bot is refused with 500.
        assertThat(post(id, "start")).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        String name = "No targets " + System.nanoTime();
        // An ACTIVE FOLLOWER with no target accounts is refused. The list check after it requires
        // that no bot with this name was stored, so the failed creation leaves nothing behind.
        assertThat(rest.postForEntity(BASE, Map.of("name", name, "botType", "FOLLOWER", "status", "ACTIVE"), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(rest.getForObject(BASE, List.class)).noneMatch(b -> name.equals(((Map<?, ?>) b).get("name")));
    }
}
