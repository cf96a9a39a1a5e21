package com.torletor.media;

import java.util.List;
import java.util.Map;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequestInterceptor;

/**
 * The program answers 401 to a request without a token on all but its public routes. asAdmin signs the
 * tests' client in as the seeded admin, user 1 of company 1: a request that brings no Authorization
 * header of its own gets the admin's token. anonymous is a client of the same program that sends none.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static void asAdmin(TestRestTemplate rest) {
        List<ClientHttpRequestInterceptor> interceptors = rest.getRestTemplate().getInterceptors();
        if (interceptors.isEmpty()) {
            String token = token(rest, Map.of("email", "admin@torletor.media", "password", "Admin@2026!"));
            interceptors.add((request, body, execution) -> {
                if (!request.getHeaders().containsKey(HttpHeaders.AUTHORIZATION)) {
                    request.getHeaders().setBearerAuth(token);
                }
                return execution.execute(request, body);
            });
        }
    }

    public static TestRestTemplate anonymous(TestRestTemplate rest) {
        return new TestRestTemplate(new RestTemplateBuilder().rootUri(rest.getRootUri()));
    }

    /**
     * The token of a newly registered USER of company 2.
     */
    public static HttpHeaders userOfCompany2(TestRestTemplate rest) {
        return userOfCompany(rest, 2);
    }

    public static HttpHeaders userOfCompany(TestRestTemplate rest, long companyId) {
        String email = "company" + companyId + "." + System.nanoTime() + "@x.io";
        anonymous(rest).postForObject("/api/v1/auth/register",
                Map.of("name", "Member", "email", email, "password", "Secret123", "companyId", companyId), Map.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token(rest, Map.of("email", email, "password", "Secret123")));
        return headers;
    }

    private static String token(TestRestTemplate rest, Map<String, String> login) {
        return (String) anonymous(rest).postForObject("/api/v1/auth/login", login, Map.class).get("accessToken");
    }
}
