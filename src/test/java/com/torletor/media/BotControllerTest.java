/*
 * Starts the whole application on a random port and checks over real HTTP that the bot health
 * route answers 200 with a fixed text. No token is sent, so a pass also shows that this route is
 * reachable without logging in.
 */
package com.torletor.media;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BotControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void healthAnswersFromTheRunningProgram() {
        ResponseEntity<String> response = rest.getForEntity("/api/v1/bots/health", String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).isEqualTo("Bot service is healthy");
    }
}
