/*
 * Drives the user-credentials endpoints end to end: lockout after failed attempts, unlocking,
 * password change and reset tokens, email verification, two-factor flags and reports. Each effect
 * is checked through a real sign-in or a later read. Most tests register a fresh user with a
 * unique address through the auth route and work on its id, and the email field keeps the latest
 * address so login tries passwords for that user. call sends paths starting with /api unchanged
 * and puts the rest under the credentials base; it adds a bearer header only when given a token,
 * otherwise relying on the template prepared before each test.
 */
package com.torletor.media.credentials;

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
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UserCredentialsControllerTest {

    /**
     * The password every new user registers with. The tests log in with it, or are refused with
     * it, to tell whether a password change took effect.
     */
    private static final String PASSWORD = "Start@2026!";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    /**
     * A null token leaves the Authorization header unset on this request.
     */
    private <T> ResponseEntity<T> call(HttpMethod method, String path, Object body, Class<T> type, String token) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.setBearerAuth(token);
        }
        return rest.exchange(path.startsWith("/api") ? path : "/api/v1/user-credentials" + path, method,
                new HttpEntity<>(body, headers), type);
    }

    private Map<String, Object> post(String path, Object body) {
        // Uses the raw Map type, so reading nested values needs the unchecked casts seen below.
        return call(HttpMethod.POST, path, body, Map.class, null).getBody();
    }

    /**
     * Reads the body as Object, so Jackson yields a Map or a List depending on the JSON, and
     * callers cast it to what they expect.
     */
    private Object get(String path) {
        return call(HttpMethod.GET, path, null, Object.class, null).getBody();
    }

    private HttpStatus status(HttpMethod method, String path, Object body) {
        // getStatusCode is typed as HttpStatusCode, and the cast lets callers compare against
        // HttpStatus constants directly.
        return (HttpStatus) call(method, path, body, String.class, null).getStatusCode();
    }

    /**
     * Set by newUser and read by login, so login always targets the user registered most recently
     * in the running test.
     */
    private String email;

    private long newUser() {
        // System.nanoTime() keeps addresses unique across tests and runs, so registration never
        // collides with an existing user.
        email = "cred" + System.nanoTime() + "@x.io";
        Map<String, Object> user = (Map<String, Object>) post("/api/v1/auth/register",
                Map.of("name", "Cred User", "email", email, "password", PASSWORD)).get("user");
        // The new user's id arrives as a string and is parsed so it can be used to build paths.
        return Long.parseLong((String) user.get("id"));
    }

    private boolean authenticates(long id, String password) {
        // A wrong password gives false rather than an error status, and each such call counts as a
        // failed attempt, which the lockout test relies on.
        return (Boolean) post("/" + id + "/authenticate", Map.of("password", password)).get("authenticated");
    }

    private boolean locked(long id) {
        return (Boolean) ((Map<String, Object>) get("/" + id + "/locked")).get("locked");
    }

    private HttpStatus login(String password) {
        // Uses the real sign-in route, so it shows whether a credential change reached
        // authentication.
        return status(HttpMethod.POST, "/api/v1/auth/login", Map.of("email", email, "password", password));
    }

    @Test
    void credentialRecordsOnTheUserRow() {
        long id = newUser();
        assertThat((Map<String, Object>) get("/" + id)).containsEntry("failedLoginAttempts", 0);
        // Posting a record for an existing user returns 201. The value sent as passwordHash is
        // then accepted as the login password.
        assertThat(call(HttpMethod.POST, "", Map.of("userId", id, "twoFactorEnabled", false, "passwordHash", "Made@2026!x"),
                Map.class, null).getStatusCode()).isEqualTo(HttpStatus.CREATED);
        assertThat(login("Made@2026!x")).isEqualTo(HttpStatus.OK);
        // PUT sets the counter and the two-factor flag and echoes them back.
        assertThat(call(HttpMethod.PUT, "/" + id, Map.of("userId", id, "twoFactorEnabled", true, "failedLoginAttempts", 2),
                Map.class, null).getBody()).containsEntry("failedLoginAttempts", 2).containsEntry("twoFactorEnabled", true);
        assertThat((Map<String, Object>) get("?size=1")).containsKey("totalElements");
        // After the record is deleted, the same password no longer authenticates.
        assertThat(status(HttpMethod.DELETE, "/" + id, null)).isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(authenticates(id, "Made@2026!x")).isFalse();
        assertThat(status(HttpMethod.GET, "/999999999", null)).isEqualTo(HttpStatus.NOT_FOUND);
        // Creating a record for an unknown user id gives 404, not 400.
        assertThat(status(HttpMethod.POST, "", Map.of("userId", 999999999, "twoFactorEnabled", false)))
                .isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void failedAttemptsLockAndMaintenanceKeepsPermanentLocks() {
        long id = newUser();
        // Five wrong passwords in a row are expected to lock the account, and the correct password
        // is refused until an unlock.
        for (int i = 0; i < 5; i++) {
            assertThat(authenticates(id, "wrong")).isFalse();
        }
        assertThat(locked(id)).isTrue();
        assertThat(authenticates(id, PASSWORD)).isFalse();
        post("/" + id + "/unlock", null);
        assertThat(authenticates(id, PASSWORD)).isTrue();

        // A permanent lock survives the maintenance run; here only resetting the failed attempts
        // clears it.
        post("/" + id + "/lock-permanent", null);
        post("/maintenance", null);
        assertThat(locked(id)).isTrue();
        post("/" + id + "/reset-failed-attempts", null);
        assertThat(locked(id)).isFalse();

        // Stores five failures with a lockout that has already expired, which maintenance is
        // expected to clear back to zero without leaving a permanent lock.
        call(HttpMethod.PUT, "/" + id, Map.of("userId", id, "twoFactorEnabled", false, "failedLoginAttempts", 5,
                "lockedUntil", "2020-01-01 00:00:00"), Map.class, null);
        post("/maintenance", null);
        assertThat((Map<String, Object>) get("/" + id)).containsEntry("failedLoginAttempts", 0)
                .containsEntry("isPermanentlyLocked", false);
    }

    @Test
    void passwordChangesReachSignIn() {
        long id = newUser();
        // A wrong current password and a weak new password both give 400 and leave the password
        // unchanged.
        assertThat(status(HttpMethod.POST, "/" + id + "/change-password",
                Map.of("currentPassword", "wrong", "newPassword", "Next@2026!x"))).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(status(HttpMethod.POST, "/" + id + "/change-password",
                Map.of("currentPassword", PASSWORD, "newPassword", "weak"))).isEqualTo(HttpStatus.BAD_REQUEST);
        post("/" + id + "/change-password", Map.of("currentPassword", PASSWORD, "newPassword", "Next@2026!x"));
        assertThat(login("Next@2026!x")).isEqualTo(HttpStatus.OK);
        // After the change the old password gets 401 at sign-in.
        assertThat(login(PASSWORD)).isEqualTo(HttpStatus.UNAUTHORIZED);
        // A password changed moments ago is younger than the one-day limit, so no change is
        // needed.
        assertThat((Map<String, Object>) get("/" + id + "/password-age?maxAgeInDays=1")).containsEntry("needsChange", false);

        // The reset token is single-use: the first reset works, and reusing it gives 400.
        String token = (String) post("/" + id + "/password-reset-token?expirationHours=1", null).get("token");
        assertThat((Map<String, Object>) get("/password-reset-token/" + token + "/validate")).containsEntry("valid", true);
        post("/password-reset-token/" + token + "/reset", Map.of("newPassword", "Reset@2026!y"));
        assertThat(login("Reset@2026!y")).isEqualTo(HttpStatus.OK);
        assertThat(status(HttpMethod.POST, "/password-reset-token/" + token + "/reset", Map.of("newPassword", "Again@2026!z")))
                .isEqualTo(HttpStatus.BAD_REQUEST);
        // This reset needs no current password.
        post("/" + id + "/reset-password", Map.of("newPassword", "Admin@Set2026"));
        assertThat(login("Admin@Set2026")).isEqualTo(HttpStatus.OK);
        // Registering returns the other user's own access token, which is then sent as the bearer
        // token in place of the default sign-in.
        String other = (String) post("/api/v1/auth/register", Map.of("name", "Other User", "email",
                "other" + System.nanoTime() + "@x.io", "password", PASSWORD)).get("accessToken");
        assertThat(call(HttpMethod.POST, "/" + id + "/reset-password", Map.of("newPassword", "Taken@2026!x"), String.class,
                other).getStatusCode()).as("a USER resets another's password").isEqualTo(HttpStatus.FORBIDDEN);
        // Confirms that the forbidden request left the password as it was.
        assertThat(login("Admin@Set2026")).isEqualTo(HttpStatus.OK);

        // A password with upper case, lower case, a digit and a special character reaches the top
        // score of 100.
        assertThat(post("/password/check-strength", Map.of("password", "Admin@2026!")))
                .containsEntry("isStrong", true).containsEntry("score", 100);
        // "abcdefgh" has no upper case letter, digit or special character, so exactly those three
        // violations are listed, in that order.
        assertThat(post("/password/validate-policy", Map.of("password", "abcdefgh")))
                .containsEntry("meetsPolicy", false)
                .containsEntry("violations", List.of("Password must contain an upper case letter",
                        "Password must contain a digit", "Password must contain a special character"));
    }

    @Test
    void emailVerificationMarksAUserFromTheUsersRoute() {
        // Logs in explicitly to get an admin token for the users route, so the user is created
        // there and starts with emailVerified false.
        String admin = (String) post("/api/v1/auth/login",
                Map.of("email", "admin@torletor.media", "password", "Admin@2026!")).get("accessToken");
        Map<String, Object> user = call(HttpMethod.POST, "/api/v1/users", Map.of("name", "Pending User", "email",
                "pend" + System.nanoTime() + "@x.io", "password", PASSWORD, "type", "USER", "companyId", 1),
                Map.class, admin).getBody();
        String id = (String) user.get("id");
        assertThat(user).containsEntry("emailVerified", false);

        // The verification token validates and works once; a second verify with it gives 400, and
        // the flag is read back through the users route.
        String token = (String) post("/" + id + "/email-verification-token", null).get("token");
        assertThat((Map<String, Object>) get("/email-verification-token/" + token + "/validate")).containsEntry("valid", true);
        assertThat(status(HttpMethod.POST, "/email-verification-token/" + token + "/verify", null)).isEqualTo(HttpStatus.OK);
        assertThat(status(HttpMethod.POST, "/email-verification-token/" + token + "/verify", null))
                .isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((Map<String, Object>) get("/api/v1/users/" + id)).containsEntry("emailVerified", true);
    }

    @Test
    void aRecordShowsItsOwnSecurityStatus() {
        long id = newUser();
        // The security description follows the most serious state: the temporary lock replaces the
        // two-factor message, and the permanent lock then replaces that.
        post("/" + id + "/two-factor/enable", null);
        assertThat((Map<String, Object>) get("/" + id)).containsEntry("securityStatusDescription",
                "Account secured with two-factor authentication");
        post("/" + id + "/lock?lockoutMinutes=45", null);
        assertThat((Map<String, Object>) get("/" + id)).containsEntry("timeUntilUnlock", "44 minutes")
                .containsEntry("securityStatusDescription", "Account temporarily locked due to failed login attempts");
        post("/" + id + "/lock-permanent", null);
        assertThat((Map<String, Object>) get("/" + id)).containsEntry("securityStatusDescription",
                "Account permanently locked due to security violations");
    }

    @Test
    void twoFactorFlagSingleAndBulk() {
        long id = newUser();
        post("/" + id + "/two-factor/enable", null);
        assertThat((Map<String, Object>) get("/" + id + "/two-factor/status")).containsEntry("enabled", true);
        // The bulk routes take a list of user ids, and an unknown id in the list does not stop the
        // known one from being changed.
        post("/bulk/two-factor/disable", List.of(id));
        assertThat((Map<String, Object>) get("/" + id + "/two-factor/status")).containsEntry("enabled", false);
        post("/bulk/two-factor/enable", List.of(id, 999999999L));
        assertThat((Map<String, Object>) get("/" + id + "/two-factor/status")).containsEntry("enabled", true);
    }

    @Test
    void securityListsAndBulkUnlock() {
        long id = newUser();
        authenticates(id, "wrong");
        // The list is matched through its toString form, where an entry shows as "userId=<id>,";
        // the trailing comma prevents a match on a longer id that shares the same prefix.
        assertThat(get("/security/failed-attempts").toString()).contains("userId=" + id + ",");
        post("/" + id + "/lock?lockoutMinutes=10", null);
        assertThat(get("/security/locked").toString()).contains("userId=" + id + ",");
        // The bulk unlock removes the user from the locked list and clears its locked flag.
        post("/bulk/unlock", List.of(id));
        assertThat(get("/security/locked").toString()).doesNotContain("userId=" + id + ",");
        assertThat(locked(id)).isFalse();
    }

    @Test
    void reportsCountTheAccounts() {
        // The counts include other tests' users, so the enabled figure is compared as an increase
        // of one.
        Map<String, Object> before = (Map<String, Object>) get("/statistics/two-factor");
        long id = newUser();
        post("/" + id + "/two-factor/enable", null);
        Map<String, Object> after = (Map<String, Object>) get("/statistics/two-factor");
        assertThat(((Number) after.get("enabled")).longValue()).isEqualTo(((Number) before.get("enabled")).longValue() + 1);
        // All three reports must agree on the total. They are compared as strings because JSON
        // numbers may arrive as Integer or Long.
        assertThat(((Map<String, Object>) get("/statistics")).get("total").toString())
                .isEqualTo(((Map<String, Object>) get("/status-counts")).get("total").toString())
                .isEqualTo(after.get("total").toString());
        // These reports are checked only for a 200 answer.
        for (String path : List.of("/analytics", "/report", "/anomalies", "/health", "/recommendations")) {
            assertThat(status(HttpMethod.GET, path, null)).isEqualTo(HttpStatus.OK);
        }
    }
}
