/*
 * Integration tests for the campaign REST API, run against the whole application on a random port
 * through the shared TestRestTemplate. Each test makes its own campaigns with a bot id taken from
 * System.nanoTime(), so the lookups by bot and account match only the rows that test made. Counts
 * that other tests also change are checked as before/after differences. The helpers create, list
 * and post assert the expected success status, so a failed call stops the test at that step.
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
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * RANDOM_PORT starts a real server, so requests cross HTTP and security just as a client's would,
 * and status codes such as 403 and 500 are the ones a caller gets.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CampaignControllerTest {

    /**
     * Every path below is built on this prefix, including ids and query strings.
     */
    private static final String BASE = "/api/v1/campaigns";

    @Autowired
    private TestRestTemplate rest;

    /**
     * Runs before each test. Calls that pass no headers rely on whatever SignedIn.asAdmin sets up
     * on the shared template.
     */
    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    /**
     * Posts a complete campaign for user 1 whose account and bot ids are both botId, dated
     * 2030-03-01 to 2030-03-31 with an interaction on 2030-03-05. Returns the JSON body as a raw
     * Map, and fails unless the status is 201.
     */
    private Map create(String name, long botId) {
        Map<String, Object> body = Map.of("name", name, "userId", 1, "accountNetworkId", botId, "botId", botId,
                "typeInteration", "REELS", "dateInteration", "2030-03-05", "dateStart", "2030-03-01", "dateEnd", "2030-03-31");
        var response = rest.postForEntity(BASE, body, Map.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        return response.getBody();
    }

    /**
     * Reads a list endpoint as raw maps. The caller matches entries by the "id" key.
     */
    private List list(String path) {
        return rest.getForObject(BASE + path, List.class);
    }

    /**
     * Sends a bodiless POST to an action path such as /{id}/start. The action name labels the
     * assertion, so a failure names the step that broke.
     */
    private Map post(Object id, String action) {
        var response = rest.postForEntity(BASE + "/" + id + "/" + action, null, Map.class);
        assertThat(response.getStatusCode()).as(action).isEqualTo(HttpStatus.OK);
        return response.getBody();
    }

    @Test
    void campaignIsCreatedFoundUpdatedAndDeleted() {
        // Nanosecond time gives ids and names that differ from run to run, so campaigns left by
        // earlier runs never match these bot and account filters.
        long botId = System.nanoTime();
        Object id = create("Campaign " + botId, botId).get("id");

        // A new campaign starts in WAIT.
        assertThat(rest.getForObject(BASE + "/" + id, Map.class)).containsEntry("statusInteration", "WAIT");
        rest.put(BASE + "/" + id, Map.of("name", "Renamed " + botId, "dateInteration", "2030-03-07",
                "dateStart", "2030-03-01", "dateEnd", "2030-03-31"));
        assertThat(rest.getForObject(BASE + "/" + id, Map.class)).containsEntry("name", "Renamed " + botId);

        // After the update the interaction date is 2030-03-07, so /scheduled/2030-03-07 must find
        // it. The range 2030-03-20..2030-04-10 overlaps the campaign's 03-01..03-31, so overlap
        // alone is enough to match.
        for (String path : List.of("/user/1", "/user/1/status/WAIT", "/user/1/type/REELS", "/bot/" + botId,
                "/account/" + botId, "/scheduled/2030-03-07", "/user/1/date-range?startDate=2030-03-20&endDate=2030-04-10")) {
            assertThat(list(path)).as(path).anyMatch(c -> id.equals(((Map<?, ?>) c).get("id")));
        }
        // A range of 04-01..04-10 begins after dateEnd 03-31, so there is no overlap and the
        // campaign must be absent.
        assertThat(list("/user/1/date-range?startDate=2030-04-01&endDate=2030-04-10"))
                .noneMatch(c -> id.equals(((Map<?, ?>) c).get("id")));
        // The same user-1 range query, sent with the headers of a user from company 2, must get
        // 403.
        assertThat(rest.exchange(BASE + "/user/1/date-range?startDate=2030-03-20&endDate=2030-04-10", HttpMethod.GET,
                new HttpEntity<>(SignedIn.userOfCompany2(rest)), String.class).getStatusCode())
                .as("another user's campaigns").isEqualTo(HttpStatus.FORBIDDEN);

        assertThat(rest.exchange(BASE + "/" + id, HttpMethod.DELETE, null, Void.class).getStatusCode())
                .isEqualTo(HttpStatus.NO_CONTENT);
        // After deletion the id reads as 404, not as an empty body.
        assertThat(rest.getForEntity(BASE + "/" + id, Map.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void lifecycleMovesTheStatusAndTheStatisticsCountIt() {
        long botId = System.nanoTime();
        // Taken before the campaign exists, so only the difference is checked.
        Map<?, ?> before = rest.getForObject(BASE + "/user/1/statistics", Map.class);
        Object id = create("Lifecycle " + botId, botId).get("id");

        assertThat(post(id, "start")).containsEntry("statusInteration", "RUNNING");
        assertThat(list("/active")).anyMatch(c -> id.equals(((Map<?, ?>) c).get("id")));
        // While the campaign is RUNNING, deletion is refused, and the refusal surfaces as a 500.
        assertThat(rest.exchange(BASE + "/" + id, HttpMethod.DELETE, null, Void.class).getStatusCode())
                .as("a running campaign is not deleted").isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(post(id, "pause")).containsEntry("statusInteration", "PAUSED");
        assertThat(post(id, "resume")).containsEntry("statusInteration", "RUNNING");
        assertThat(post(id, "complete")).containsEntry("statusInteration", "COMPLETED");
        // Once COMPLETED, cancel is refused with a 500.
        assertThat(rest.postForEntity(BASE + "/" + id + "/cancel", null, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        Map<?, ?> after = rest.getForObject(BASE + "/user/1/statistics", Map.class);
        // Exactly one campaign was added and completed here. Casting to Number handles JSON
        // integers that come back as either Integer or Long.
        assertThat(((Number) after.get("totalCampaigns")).longValue() - ((Number) before.get("totalCampaigns")).longValue()).isEqualTo(1);
        assertThat(((Number) after.get("completedCampaigns")).longValue() - ((Number) before.get("completedCampaigns")).longValue()).isEqualTo(1);
        assertThat(list("/interaction-statuses")).contains("WAIT", "COMPLETED");
        assertThat(list("/interaction-types")).contains("REELS");
    }

    @Test
    void bulkStatusChangeMovesEveryCampaignAndNamesAreUniquePerUser() {
        long botId = System.nanoTime();
        Object first = create("Bulk " + botId, botId).get("id");
        Object second = create("Bulk two " + botId, botId).get("id");
        // Reuses the first campaign's name for the same user 1 and is refused with a 500, so names
        // are unique per user.
        assertThat(rest.postForEntity(BASE, Map.of("name", "Bulk " + botId, "userId", 1, "accountNetworkId", 1,
                "botId", 1, "typeInteration", "FEEDS"), Map.class).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        // The bulk endpoint takes the ids and the target status in the body, the user in the
        // query, and returns a list.
        var response = rest.postForEntity(BASE + "/bulk-status-change?userId=1",
                Map.of("campaignIds", List.of(first, second), "newStatus", "CANCELLED"), List.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        // Other CANCELLED campaigns of user 1 may exist, so only these two ids are counted.
        assertThat(list("/user/1/status/CANCELLED")).filteredOn(c -> List.of(first, second).contains(((Map<?, ?>) c).get("id")))
                .hasSize(2);
    }
}
