/*
 * Exercises the automation campaign REST routes end to end as the company 1 admin: create, lookup,
 * filters, update, lifecycle transitions, statistics, execution paging and the date-based lists.
 * Requests pass through call, which attaches the admin's bearer token. ok additionally requires
 * 200 or 201. Campaign names carry System.nanoTime() so that runs in the shared database do not
 * collide. Expected failures are asserted as the status codes the server returns, mostly 500, and
 * one test stores execution rows through the domain repository instead of the API.
 */
package com.torletor.media.automation;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.torletor.media.SignedIn;
import com.torletor.media.domain.campaign.entity.CampaignExecution;
import com.torletor.media.domain.campaign.repository.CampaignExecutionRepository;
import com.torletor.media.domain.campaign.valueobject.ActionType;
import com.torletor.media.domain.campaign.valueobject.ExecutionStatus;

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

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AutomationCampaignControllerTest {

    private static final String BASE = "/api/v1/automation-campaigns";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    @Autowired
    private CampaignExecutionRepository executionRepository;

    /**
     * Filled with the admin's token on the first call and then reused for the rest of the test
     * instance.
     */
    private final HttpHeaders headers = new HttpHeaders();

    /**
     * The explicit Authorization header means the interceptor from asAdmin adds nothing to these
     * requests.
     */
    private ResponseEntity<JsonNode> call(HttpMethod method, String path, Object body) {
        if (headers.isEmpty()) {
            headers.setBearerAuth(rest.postForObject("/api/v1/auth/login",
                    Map.of("email", "admin@torletor.media", "password", "Admin@2026!"), JsonNode.class).get("accessToken").asText());
        }
        return rest.exchange(BASE + path, method, new HttpEntity<>(body, headers), JsonNode.class);
    }

    private JsonNode ok(HttpMethod method, String path, Object body) {
        ResponseEntity<JsonNode> response = call(method, path, body);
        // Accepts 200 or 201, so the same helper serves reads, updates and creates.
        assertThat(response.getStatusCode()).as(method + " " + path).isIn(HttpStatus.OK, HttpStatus.CREATED);
        return response.getBody();
    }

    private JsonNode create(String name, String start, String end) {
        return ok(HttpMethod.POST, "", body(1, name, start, end));
    }

    /**
     * A campaign body for socialAccountId 7 with one hashtag, one LIKE action and a daily limit of
     * 50. It is a mutable HashMap so callers can change fields.
     */
    private static Map<String, Object> body(long companyId, String name, String start, String end) {
        Map<String, Object> body = new HashMap<>(Map.of("companyId", companyId, "socialAccountId", 7, "name", name,
                "campaignType", "ENGAGEMENT", "targetHashtags", List.of("cats"), "actions", List.of("LIKE")));
        body.putAll(Map.of("startDate", start, "endDate", end, "dailyLimit", 50));
        return body;
    }

    /**
     * Accepts either a page object, by reading its content array, or a plain array, and matches on
     * the id node.
     */
    private static boolean has(JsonNode list, JsonNode campaign) {
        for (JsonNode item : list.has("content") ? list.get("content") : list) {
            if (item.get("id").equals(campaign.get("id"))) {
                return true;
            }
        }
        return false;
    }

    private long count(String path, String field) {
        return ok(HttpMethod.GET, path, null).get(field).asLong();
    }

    @Test
    void campaignIsCreatedFoundFilteredUpdatedAndDeleted() {
        String name = "Auto " + System.nanoTime();
        JsonNode campaign = create(name, "2030-01-01T00:00:00", "2030-02-01T00:00:00");
        String id = "/" + campaign.get("id").asText();

        assertThat(ok(HttpMethod.GET, id, null).get("status").asText()).isEqualTo("DRAFT");
        assertThat(ok(HttpMethod.GET, "/code/" + campaign.get("campaignCode").asText(), null).get("id")).isEqualTo(campaign.get("id"));
        // The size of 1000 keeps the new campaign on the first page; the combined filters on
        // company, status, type and account must all match it.
        assertThat(has(ok(HttpMethod.GET, "?companyId=1&status=DRAFT&type=ENGAGEMENT&socialAccountId=7&size=1000", null), campaign)).isTrue();
        assertThat(has(ok(HttpMethod.GET, "?status=ACTIVE&size=1000", null), campaign)).isFalse();
        HttpHeaders other = SignedIn.userOfCompany2(rest);
        // A member of company 2 creates a campaign with the same name in its own company; the list
        // it gets back must include that campaign and leave out company 1's.
        JsonNode own = rest.exchange(BASE, HttpMethod.POST, new HttpEntity<>(body(2, name, "2030-01-01T00:00:00",
                "2030-02-01T00:00:00"), other), JsonNode.class).getBody();
        JsonNode listed = rest.exchange(BASE + "?size=1000", HttpMethod.GET, new HttpEntity<>(other), JsonNode.class).getBody();
        assertThat(has(listed, own)).as("a user of company 2 lists its company's campaign").isTrue();
        assertThat(has(listed, campaign)).isFalse();
        // A second company 1 campaign with this name is refused, and the server answers 500.
        assertThat(call(HttpMethod.POST, "", Map.of("companyId", 1, "name", name)).getStatusCode())
                .as("a name is unique in its company").isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        // The update carries the configs copied from the created campaign, but a schedule with
        // only a new start, which the answer must echo.
        Map<String, Object> body = new HashMap<>(Map.of("name", name + " renamed", "targetConfig", campaign.get("targetConfig"),
                "actionConfig", campaign.get("actionConfig"), "scheduleConfig", Map.of("startDate", "2030-01-02T00:00:00")));
        assertThat(ok(HttpMethod.PUT, id, body).at("/scheduleConfig/startDate").asText()).isEqualTo("2030-01-02T00:00:00");
        assertThat(ok(HttpMethod.GET, id, null).get("name").asText()).isEqualTo(name + " renamed");
        body.remove("actionConfig");
        // Without actionConfig the same update is refused with 500.
        assertThat(call(HttpMethod.PUT, id, body).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        assertThat(call(HttpMethod.DELETE, id, null).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        // After deletion, a read of the id answers 500 rather than 404.
        assertThat(call(HttpMethod.GET, id, null).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Test
    void lifecycleMovesTheStatusAndBothStatisticsCountIt() {
        // Baselines taken before creating, so the later checks compare with +1 and do not depend
        // on campaigns other tests left behind.
        long total = count("/company/1/statistics", "totalCampaigns");
        long completed = count("/company/1/statistics", "completedCampaigns");
        JsonNode campaign = create("Lifecycle " + System.nanoTime(), "2030-01-01T00:00:00", "2030-02-01T00:00:00");
        String id = "/" + campaign.get("id").asText();

        // A DRAFT campaign cannot be resumed; only start leads out of DRAFT, to ACTIVE.
        assertThat(call(HttpMethod.POST, id + "/resume", null).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(ok(HttpMethod.POST, id + "/start", null).get("status").asText()).isEqualTo("ACTIVE");
        // Editing is refused while the campaign is ACTIVE, even with otherwise valid configs.
        assertThat(call(HttpMethod.PUT, id, Map.of("name", "x", "targetConfig", campaign.get("targetConfig"),
                "actionConfig", campaign.get("actionConfig"), "scheduleConfig", campaign.get("scheduleConfig"))).getStatusCode())
                .as("an active campaign is not modified").isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(ok(HttpMethod.POST, id + "/pause", null).get("status").asText()).isEqualTo("PAUSED");
        assertThat(ok(HttpMethod.POST, id + "/resume", null).get("status").asText()).isEqualTo("ACTIVE");
        assertThat(ok(HttpMethod.POST, id + "/complete", null).get("status").asText()).isEqualTo("COMPLETED");
        // A COMPLETED campaign cannot be cancelled, while a fresh DRAFT can be, as the last lines
        // check.
        assertThat(call(HttpMethod.POST, id + "/cancel", null).getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);

        assertThat(count("/company/1/statistics", "totalCampaigns")).isEqualTo(total + 1);
        // completedCampaigns is read from the campaign's own statistics route but compared with
        // the company-wide baseline, so both statistics routes must report company totals.
        assertThat(count(id + "/statistics", "completedCampaigns")).isEqualTo(completed + 1);
        String draft = "/" + create("Cancel " + System.nanoTime(), "2030-01-01T00:00:00", "2030-02-01T00:00:00").get("id").asText();
        assertThat(ok(HttpMethod.POST, draft + "/cancel", null).get("status").asText()).isEqualTo("CANCELLED");
    }

    @Test
    void executionsOfTheCampaignAreListedByPage() {
        JsonNode campaign = create("Executions " + System.nanoTime(), "2030-01-01T00:00:00", "2030-02-01T00:00:00");
        Long campaignId = campaign.get("id").asLong();
        for (ExecutionStatus status : new ExecutionStatus[] {ExecutionStatus.RUNNING, ExecutionStatus.COMPLETED}) {
            // Taking System.nanoTime() modulo 100000000 keeps the code's number to at most eight
            // digits.
            CampaignExecution execution = CampaignExecution.builder().executionCode("EXE-" + System.nanoTime() % 100000000)
                    .campaignId(campaignId).actionType(ActionType.LIKE).status(status).actionParams("{\"post\": \"p1\"}")
                    .retryCount(0).maxRetries(3).build();
            if (status == ExecutionStatus.COMPLETED) {
                // Only the COMPLETED execution gets a result (3 likes) and a duration of 2000.
                execution.markAsCompleted("{\"likes\": 3}", 2000L);
            }
            executionRepository.save(execution);
        }

        JsonNode page = ok(HttpMethod.GET, "/" + campaignId + "/executions?size=1", null);
        // With a page size of 1, the page holds one execution while totalElements still reports
        // both.
        assertThat(page.get("totalElements").asInt()).isEqualTo(2);
        assertThat(page.get("content")).hasSize(1);
        JsonNode all = ok(HttpMethod.GET, "/" + campaignId + "/executions", null).get("content");
        assertThat(all.findValuesAsText("status")).containsExactlyInAnyOrder("RUNNING", "COMPLETED");
        // findValuesAsText searches nested objects, so the likes field comes only from the
        // completed execution's result, and the post field comes once from each execution's action
        // parameters.
        assertThat(all.findValuesAsText("likes")).containsExactly("3");
        assertThat(all.findValuesAsText("post")).containsExactly("p1", "p1");
    }

    @Test
    void scheduledAndEndingFollowTheDates() {
        // One campaign whose whole window is in the past and one whose window is far in the
        // future.
        JsonNode due = create("Due " + System.nanoTime(), "2020-01-01T00:00:00", "2020-02-01T00:00:00");
        JsonNode later = create("Later " + System.nanoTime(), "2099-01-01T00:00:00", "2099-02-01T00:00:00");

        // /scheduled lists the draft whose start has passed and leaves out the one still to come;
        // /ending ignores the draft until it is started.
        assertThat(has(ok(HttpMethod.GET, "/scheduled", null), due)).isTrue();
        assertThat(has(ok(HttpMethod.GET, "/scheduled", null), later)).isFalse();
        assertThat(has(ok(HttpMethod.GET, "/ending", null), due)).isFalse();
        ok(HttpMethod.POST, "/" + due.get("id").asText() + "/start", null);
        ok(HttpMethod.POST, "/" + later.get("id").asText() + "/start", null);
        // Once started, the past-window campaign appears under /ending and leaves /scheduled,
        // while the far-future one stays out of /ending.
        assertThat(has(ok(HttpMethod.GET, "/ending", null), due)).isTrue();
        assertThat(has(ok(HttpMethod.GET, "/ending", null), later)).isFalse();
        assertThat(has(ok(HttpMethod.GET, "/scheduled", null), due)).isFalse();
    }
}
