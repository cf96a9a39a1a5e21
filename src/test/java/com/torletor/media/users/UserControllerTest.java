/*
 * Tests the user management endpoints under /api/v1/users with a bearer token. The call helper
 * signs in on first use, caches the access token in the token field and sends it on every users
 * request, while other endpoints are reached through rest directly. JdbcTemplate reads and writes
 * the core_business.users table for what these endpoints don't expose here: the stored password
 * reset token and a parent link. Users get nanoTime-stamped emails, and counts are compared
 * against a snapshot taken at the start of a test.
 */
package com.torletor.media.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.torletor.media.SignedIn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UserControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        // Runs before every test on the shared template, in addition to the bearer token that call
        // adds.
        SignedIn.asAdmin(rest);
    }

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Null until the first call; JUnit creates a new instance per test method by default, so each
     * test signs in afresh.
     */
    private String token;

    /**
     * Signs in only when no token is cached, then sends the request with the token as bearer; the
     * status is returned unchecked.
     */
    private <T> ResponseEntity<T> call(HttpMethod method, String path, Object body, Class<T> type) {
        if (token == null) {
            token = (String) rest.postForObject("/api/v1/auth/login",
                    Map.of("email", "admin@torletor.media", "password", "Admin@2026!"), Map.class).get("accessToken");
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return rest.exchange("/api/v1/users" + path, method, new HttpEntity<>(body, headers), type);
    }

    /**
     * Passes type through unchanged, so tests can check how the server normalizes case; every user
     * goes to company 1.
     */
    private Map<String, Object> newUser(String type) {
        return Map.of("name", "Test User", "email", "user" + System.nanoTime() + "@x.io", "password", "Secret123",
                "type", type, "companyId", 1);
    }

    @Test
    void manageUsers() {
        // Taken before creating, so the count afterwards must be exactly one higher, provided
        // nothing else creates users meanwhile.
        long count = call(HttpMethod.GET, "/count", null, Long.class).getBody();
        // The template from SignedIn.anonymous carries no token and must be refused with 401.
        assertThat(SignedIn.anonymous(rest).postForEntity("/api/v1/users", newUser("user"), String.class).getStatusCode())
                .as("no token").isEqualTo(HttpStatus.UNAUTHORIZED);
        ResponseEntity<Map> created = call(HttpMethod.POST, "", newUser("user"), Map.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        // A newly created user starts out PENDING.
        assertThat(created.getBody()).containsEntry("status", "PENDING");
        String id = (String) created.getBody().get("id");
        String email = (String) created.getBody().get("email");
        assertThat(call(HttpMethod.GET, "/count", null, Long.class).getBody()).isEqualTo(count + 1);
        // The lowercase type sent in newUser is stored as USER.
        assertThat(call(HttpMethod.GET, "/" + id, null, Map.class).getBody()).containsEntry("type", "USER");

        assertThat(call(HttpMethod.PUT, "/" + id, Map.of("name", "Renamed User", "department", "Design"), Map.class)
                .getBody()).containsEntry("name", "Renamed User").containsEntry("department", "Design");
        // The update accepts a userType field and turns the type into MANAGER.
        call(HttpMethod.PUT, "/" + id, Map.of("userType", "manager"), Map.class);
        assertThat(call(HttpMethod.GET, "/" + id, null, Map.class).getBody()).containsEntry("type", "MANAGER");
        // The page is searched as text via toString, with a size of 1000 so the new user fits on
        // one page.
        assertThat(call(HttpMethod.GET, "/status/pending?size=1000", null, Map.class).getBody().toString())
                .contains("Renamed User", email);
        assertThat(call(HttpMethod.GET, "/type/MANAGER?size=1000", null, Map.class).getBody().toString()).contains(email);

        assertThat(call(HttpMethod.DELETE, "/" + id, null, Void.class).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        // After delete the email reads as free; restore sets the status to ACTIVE and the email
        // counts as taken again.
        assertThat(call(HttpMethod.GET, "/check-email?email=" + email, null, Boolean.class).getBody()).isFalse();
        assertThat(call(HttpMethod.POST, "/" + id + "/restore", null, Void.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(call(HttpMethod.GET, "/" + id, null, Map.class).getBody()).containsEntry("status", "ACTIVE");
        assertThat(call(HttpMethod.GET, "/check-email?email=" + email, null, Boolean.class).getBody()).isTrue();
        assertThat(call(HttpMethod.GET, "/check-cpf?cpf=529.982.247-25", null, Boolean.class).getBody()).isFalse();
    }

    @Test
    void aUserSetActiveAndVerifiedSignsIn() {
        Map<String, Object> user = newUser("user");
        String id = (String) call(HttpMethod.POST, "", user, Map.class).getBody().get("id");
        // A lowercase status of active is accepted and stored as ACTIVE.
        assertThat(call(HttpMethod.PUT, "/" + id, Map.of("status", "SUSPENDED"), Map.class).getBody())
                .containsEntry("status", "SUSPENDED");
        assertThat(call(HttpMethod.PUT, "/" + id, Map.of("status", "active"), Map.class).getBody())
                .containsEntry("status", "ACTIVE");
        // This local token is an email verification token and shadows the cached bearer token
        // field; verifying it, with the status set to ACTIVE above, lets the user sign in.
        String token = (String) rest.postForObject("/api/v1/user-credentials/" + id + "/email-verification-token", null,
                Map.class).get("token");
        rest.postForObject("/api/v1/user-credentials/email-verification-token/" + token + "/verify", null, Map.class);
        assertThat(rest.postForEntity("/api/v1/auth/login", Map.of("email", user.get("email"), "password", "Secret123"),
                Map.class).getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    @Test
    void anAdminCanNeitherCreateAnotherAdminNorDeleteItself() {
        long count = call(HttpMethod.GET, "/count", null, Long.class).getBody();
        // Neither creating an ADMIN nor deleting user 1 returns 2xx, and the unchanged count
        // confirms nothing was created.
        assertThat(call(HttpMethod.POST, "", newUser("ADMIN"), Map.class).getStatusCode().is2xxSuccessful()).isFalse();
        assertThat(call(HttpMethod.DELETE, "/1", null, Void.class).getStatusCode().is2xxSuccessful()).isFalse();
        assertThat(call(HttpMethod.GET, "/count", null, Long.class).getBody()).isEqualTo(count);
    }

    @Test
    void profileAndSubordinatesOfTheSignedInUser() {
        assertThat(call(HttpMethod.GET, "/profile", null, Map.class).getBody()).containsEntry("email", "admin@torletor.media");
        // Sends the headers from SignedIn.userOfCompany2 to read a different user's profile.
        assertThat(rest.exchange("/api/v1/users/profile", HttpMethod.GET, new HttpEntity<>(SignedIn.userOfCompany2(rest)),
                Map.class).getBody()).extractingByKey("email").asString().startsWith("company2.");
        String id = (String) call(HttpMethod.POST, "", newUser("VIEWER"), Map.class).getBody().get("id");
        // The parent link is set in SQL, and subordinates of the signed-in user must then include
        // the new user.
        jdbc.update("UPDATE core_business.users SET parent_user_id = 1 WHERE id = ?", Long.valueOf(id));
        List<Map<String, Object>> subordinates = (List<Map<String, Object>>) call(HttpMethod.GET,
                "/subordinates?size=1000", null, Map.class).getBody().get("content");
        // Ids come back as strings, so the comparison is on strings.
        assertThat(subordinates).anyMatch(user -> id.equals(user.get("id")));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void passwordResetByToken(CapturedOutput output) {
        String email = "reset" + System.nanoTime() + "@x.io";
        rest.postForEntity("/api/v1/auth/register", Map.of("name", "Reset User", "email", email, "password", "Old12345"),
                Map.class);
        assertThat(call(HttpMethod.POST, "/reset-password", Map.of("email", email), Void.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // The reset token is read straight from the database.
        String resetToken = jdbc.queryForObject("SELECT password_reset_token FROM core_business.users WHERE email = ?",
                String.class, email);
        assertThat(output.getOut()).as("the token is not written out").doesNotContain(resetToken);
        Map<String, String> confirm = Map.of("token", resetToken, "newPassword", "New12345");
        assertThat(call(HttpMethod.POST, "/confirm-password-reset", confirm, Void.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // Reusing the same token fails, so a reset token works only once.
        assertThat(call(HttpMethod.POST, "/confirm-password-reset", confirm, Void.class).getStatusCode().is2xxSuccessful())
                .isFalse();
        // The new password signs in afterwards.
        assertThat(rest.postForEntity("/api/v1/auth/login", Map.of("email", email, "password", "New12345"), Map.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);
    }
}
