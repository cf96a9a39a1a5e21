/*
 * Tests the authentication endpoints under /api/v1/auth against a running server. The call helper
 * sends a method, path, body and optional bearer token and returns the body as a raw Map, so tests
 * can read tokens and check statuses in one place. It covers the seeded account's sign-in and its
 * two token kinds, registration conflicts, and locking after five wrong passwords. Each
 * registration uses a nanoTime-stamped email so repeated runs never collide.
 */
package com.torletor.media.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.torletor.media.SignedIn;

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
class AuthControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        // Runs before every test; the call helper still sends its own bearer token, or none.
        SignedIn.asAdmin(rest);
    }

    /**
     * With a null token no Authorization header is set; the status isn't checked, so error bodies
     * are parsed into the Map as well.
     */
    private ResponseEntity<Map> call(HttpMethod method, String path, Object body, String token) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.setBearerAuth(token);
        }
        return rest.exchange("/api/v1/auth" + path, method, new HttpEntity<>(body, headers), Map.class);
    }

    @Test
    void seedUserSignsInAndUsesItsTokens() {
        // Signs in with the seeded account and keeps both tokens for the checks that follow.
        ResponseEntity<Map> login = call(HttpMethod.POST, "/login",
                Map.of("email", "admin@torletor.media", "password", "Admin@2026!"), null);
        assertThat(login.getStatusCode()).isEqualTo(HttpStatus.OK);
        String access = (String) login.getBody().get("accessToken");
        String refresh = (String) login.getBody().get("refreshToken");

        assertThat(call(HttpMethod.GET, "/me", null, access).getBody()).containsEntry("email", "admin@torletor.media");
        // The two token kinds are not interchangeable: a refresh token is refused at /me, and an
        // access token is refused at /refresh.
        assertThat(call(HttpMethod.GET, "/me", null, refresh).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // The template from SignedIn.anonymous is expected to get 401 at /me.
        assertThat(SignedIn.anonymous(rest).getForEntity("/api/v1/auth/me", Map.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(call(HttpMethod.POST, "/refresh", Map.of("refreshToken", refresh), null).getBody())
                .containsKey("accessToken");
        assertThat(call(HttpMethod.POST, "/refresh", Map.of("refreshToken", access), null).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
        // Logout takes the access token as bearer and answers 204 with no body.
        assertThat(call(HttpMethod.POST, "/logout", null, access).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
    }

    @Test
    void failedSignInAnswers401() {
        assertThat(call(HttpMethod.POST, "/login", Map.of("email", "admin@torletor.media", "password", "wrong"), null)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // An unknown email gets the same 401 as a wrong password.
        assertThat(call(HttpMethod.POST, "/login", Map.of("email", "nobody" + System.nanoTime() + "@x.io",
                "password", "Admin@2026!"), null).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void registeredUserSignsInOnceAndOnlyOnce() {
        Map<String, String> user = Map.of("name", "Reg User", "email", "reg" + System.nanoTime() + "@x.io",
                "password", "Secret123");
        ResponseEntity<Map> registered = call(HttpMethod.POST, "/register", user, null);
        assertThat(registered.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        assertThat((Map<String, Object>) registered.getBody().get("user")).containsEntry("type", "USER");
        // Registering the same map again gives 409; the extra name field in the login body does
        // not stop login from answering 200.
        assertThat(call(HttpMethod.POST, "/register", user, null).getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
        assertThat(call(HttpMethod.POST, "/login", user, null).getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    @Test
    void anEmailOfAnotherCompanyIsNotRegisteredAgain() {
        String email = "twice" + System.nanoTime() + "@x.io";
        call(HttpMethod.POST, "/register", Map.of("name", "First", "email", email, "password", "Secret123"), null);
        // A different companyId doesn't permit a second account, so the email conflict spans
        // companies and the first password still works.
        assertThat(call(HttpMethod.POST, "/register", Map.of("name", "Second", "email", email, "password", "Secret123",
                "companyId", 2), null).getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
        assertThat(call(HttpMethod.POST, "/login", Map.of("email", email, "password", "Secret123"), null).getStatusCode())
                .isEqualTo(HttpStatus.OK);
    }

    @Test
    void fiveWrongPasswordsAreCountedAndLockTheAccount() {
        String email = "fail" + System.nanoTime() + "@x.io";
        // The new user's id comes from the user object nested in the register response.
        Map<String, Object> user = (Map<String, Object>) call(HttpMethod.POST, "/register",
                Map.of("name", "Fail User", "email", email, "password", "Secret123"), null).getBody().get("user");
        // Five failures in a row; the credentials record must then show a count of 5 and the
        // account locked.
        for (int i = 0; i < 5; i++) {
            assertThat(call(HttpMethod.POST, "/login", Map.of("email", email, "password", "wrong"), null).getStatusCode())
                    .isEqualTo(HttpStatus.UNAUTHORIZED);
        }
        assertThat(rest.getForObject("/api/v1/user-credentials/" + user.get("id"), Map.class))
                .containsEntry("failedLoginAttempts", 5).containsEntry("isAccountLocked", true);
        // Once locked, even the correct password is refused with 401.
        assertThat(call(HttpMethod.POST, "/login", Map.of("email", email, "password", "Secret123"), null).getStatusCode())
                .as("the right password on a locked account").isEqualTo(HttpStatus.UNAUTHORIZED);
    }
}
