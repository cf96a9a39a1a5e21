/*
 * Integration tests for the interaction-record REST API, run over HTTP against a live server. They
 * cover company scoping between companies 1 and 2, filtered lists and statistics over a time
 * window, duplicate detection, linking records to a bot id, and a limit of 100 interactions an
 * hour per origin account. Account and bot names carry a System.nanoTime() suffix so records from
 * other runs do not collide with these.
 */
package com.torletor.media.automation;

import static org.assertj.core.api.Assertions.assertThat;

import com.torletor.media.SignedIn;

import java.time.LocalDateTime;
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
class InteractionRecordControllerTest {

    private static final String BASE = "/api/v1/interaction-records";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    /**
     * Posts a record for company 1 and returns the raw response, so callers can check either a 201
     * or a refusal.
     */
    private ResponseEntity<Map> record(String origin, String target, String type, String botName) {
        return rest.postForEntity(BASE, Map.of("companyId", 1, "targetAccount", target, "interactionType", type,
                "originAccount", origin, "botName", botName), Map.class);
    }

    /**
     * Matches a list entry by its "id" key. Parsed JSON entries arrive as untyped maps.
     */
    private static boolean hasId(Object record, Object id) {
        return id.equals(((Map<?, ?>) record).get("id"));
    }

    @Test
    void interactionIsRecordedListedCountedAndDeleted() {
        String suffix = String.valueOf(System.nanoTime());
        // A two-hour window around now, with each LocalDateTime written in ISO form by toString.
        // It is shared by the statistics and date-range queries so the new record falls inside it.
        String period = "?start=" + LocalDateTime.now().minusHours(1) + "&end=" + LocalDateTime.now().plusHours(1);
        Map<?, ?> before = rest.getForObject(BASE + "/company/1/statistics" + period, Map.class);

        ResponseEntity<Map> created = record("origin" + suffix, "target" + suffix, "FOLLOWED", "bot" + suffix);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        Object id = created.getBody().get("id");
        assertThat(rest.getForObject(BASE + "/" + id, Map.class)).containsEntry("targetAccount", "target" + suffix);
        // A company-2 record posted by the admin. Reading it as company 1 gives 404 and deleting
        // it gives 403.
        Object foreign = rest.postForObject(BASE, Map.of("companyId", 2, "targetAccount", "target" + suffix, "interactionType",
                "LIKED", "originAccount", "origin" + suffix, "botName", "bot" + suffix), Map.class).get("id");
        assertThat(rest.getForEntity(BASE + "/" + foreign, Map.class).getStatusCode()).as("a record of company 2")
                .isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(rest.exchange(BASE + "/" + foreign, HttpMethod.DELETE, null, Void.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
        HttpHeaders other = SignedIn.userOfCompany2(rest);
        // A company-2 user cannot list company 1 but can list its own company.
        assertThat(rest.exchange(BASE + "/company/1", HttpMethod.GET, new HttpEntity<>(other), String.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(rest.exchange(BASE + "/company/2", HttpMethod.GET, new HttpEntity<>(other), List.class).getBody())
                .as("company 2 reads its own records").anyMatch(r -> hasId(r, foreign));

        // /recent?limit=1 passes only when this id is company 1's newest record, since the
        // company-2 record made after it is not counted there.
        for (String path : List.of("/company/1", "/company/1/date-range" + period, "/company/1/type/FOLLOWED",
                "/company/1/recent?limit=1")) {
            assertThat(rest.getForObject(BASE + path, List.class)).as(path).anyMatch(r -> hasId(r, id));
        }
        Map<?, ?> after = rest.getForObject(BASE + "/company/1/statistics" + period, Map.class);
        // Only the FOLLOWED record adds to "follows". The foreign record is LIKED and belongs to
        // company 2.
        assertThat(((Number) after.get("follows")).longValue() - ((Number) before.get("follows")).longValue()).isEqualTo(1);

        // Same origin, target, type and bot as the first record, so it is refused with a 500.
        assertThat(record("origin" + suffix, "target" + suffix, "FOLLOWED", "bot" + suffix).getStatusCode())
                .as("the same interaction again is a duplicate").isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        // Swapping origin and target makes a new interaction that is accepted.
        assertThat(record("target" + suffix, "origin" + suffix, "FOLLOWED", "bot" + suffix).getStatusCode())
                .as("the reverse direction is another interaction").isEqualTo(HttpStatus.CREATED);

        long botId = System.nanoTime();
        // Attaches the bot id to company 1's records with this bot name. That is 2 records: the
        // first one and the reversed one, because the duplicate was refused.
        rest.put(BASE + "/company/1/associate-bot?botName=bot" + suffix + "&botId=" + botId, null);
        assertThat(rest.getForObject(BASE + "/bot/" + botId, List.class)).hasSize(2).anyMatch(r -> hasId(r, id));

        rest.exchange(BASE + "/" + id, HttpMethod.DELETE, null, Void.class);
        assertThat(rest.getForEntity(BASE + "/" + id, Map.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(rest.getForObject(BASE + "/interaction-types", List.class)).contains("LIKED", "SAVED");
    }

    @Test
    void anOriginAccountMakesAtMostOneHundredInteractionsAnHour() {
        // A fresh origin name, so no interactions from earlier runs count toward this hour.
        String origin = "busy" + System.nanoTime();
        // Records 0..99 use distinct targets, so none is a duplicate and all 100 are accepted.
        for (int i = 0; i < 100; i++) {
            assertThat(record(origin, "target" + i, "VIEWED", "bot").getStatusCode()).as("interaction " + i)
                    .isEqualTo(HttpStatus.CREATED);
        }
        // The 101st within the hour from the same origin is refused with a 500.
        assertThat(record(origin, "target100", "VIEWED", "bot").getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
