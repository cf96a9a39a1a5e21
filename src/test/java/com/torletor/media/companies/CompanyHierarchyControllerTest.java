/*
 * Integration tests for the company hierarchy API, in which a matriz at level 0 has filial
 * branches below it. One test registers a new user, promotes it to SUPER_ADMIN with direct SQL,
 * and keeps its bearer token in superAdmin, which the put and ids helpers send. It then contrasts
 * what the plain admin may do with what only the super admin may do: creating and listing
 * matrizes, moving a branch to another company tree, searching, and promoting a branch.
 */
package com.torletor.media.companies;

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
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CompanyHierarchyControllerTest {

    private static final String BASE = "/api/companies/hierarchy";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Empty until the test sets its bearer token, so put and ids work only after that step. JUnit
     * makes a new instance for each test, so the token does not carry over.
     */
    private final HttpHeaders superAdmin = new HttpHeaders();

    @Test
    void filialIsCreatedUnderAMatrizCountedMovedAndPromoted() {
        long n = System.nanoTime();
        // Registers and logs in a fresh user. The SQL update in between makes it SUPER_ADMIN
        // before login, so the issued token carries that type.
        Map<String, String> user = Map.of("name", "Super", "email", "super" + n + "@x.io", "password", "Secret123");
        rest.postForObject("/api/v1/auth/register", user, Map.class);
        jdbc.update("UPDATE core_business.users SET type = 'SUPER_ADMIN' WHERE email = ?", user.get("email"));
        superAdmin.setBearerAuth((String) rest.postForObject("/api/v1/auth/login", user, Map.class).get("accessToken"));
        // Company 1's tree size before the branch is added.
        int before = (int) rest.getForObject(BASE + "/1/stats", Map.class).get("totalCompanies");
        Map filial = rest.postForObject(BASE + "/1/filial",
                Map.of("name", "Filial" + n, "email", "filial" + n + "@example.com", "region", "R" + n), Map.class);
        Object id = filial.get("id");
        // A filial created under a matriz sits at hierarchy level 1.
        assertThat(filial).containsEntry("branchType", "FILIAL").containsEntry("hierarchyLevel", 1);

        assertThat(ids(BASE + "/1/children")).contains(id);
        assertThat(rest.exchange(BASE + "/1/children", HttpMethod.GET, new HttpEntity<>(SignedIn.userOfCompany2(rest)),
                String.class).getStatusCode()).as("a user of company 2").isEqualTo(HttpStatus.FORBIDDEN);
        // The tree of company 1 grows by exactly the one branch.
        assertThat(rest.getForObject(BASE + "/1/stats", Map.class)).containsEntry("totalCompanies", before + 1);
        // The stats of a leaf branch count only itself.
        assertThat(rest.getForObject(BASE + "/" + id + "/stats", Map.class)).as("a branch of company 1").containsEntry("totalCompanies", 1);
        assertThat(ids(BASE + "/search?branchType=FILIAL&region=R" + n + "&minLevel=1")).containsExactly(id);
        // The new branch is still active, so filtering on INACTIVE finds nothing.
        assertThat(ids(BASE + "/search?region=R" + n + "&branchStatus=INACTIVE")).isEmpty();

        Map<String, String> newMatriz = Map.of("name", "Matriz" + n, "email", "matriz" + n + "@example.com");
        // The admin may not create a matriz, but the super admin may.
        assertThat(rest.postForEntity(BASE + "/matriz", newMatriz, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        Object matriz = rest.postForObject(BASE + "/matriz", new HttpEntity<>(newMatriz, superAdmin), Map.class).get("id");
        // Moving the branch under a matriz outside company 1 is forbidden for the admin and
        // allowed for the super admin.
        assertThat(rest.exchange(BASE + "/" + id + "/move/" + matriz, HttpMethod.PUT, null, String.class).getStatusCode())
                .as("the new matriz is outside company 1").isEqualTo(HttpStatus.FORBIDDEN);
        // parentCompany comes back as a nested object, read here in its string form "id=...".
        assertThat(put(BASE + "/" + id + "/move/" + matriz).get("parentCompany")).asString().contains("id=" + matriz);
        assertThat(put(BASE + "/" + id + "/status/INACTIVE")).containsEntry("branchStatus", "INACTIVE");
        // The new matriz's tree holds itself and the moved filial, so 2 in total. Only 1 is
        // active, because the filial was just set INACTIVE.
        assertThat(rest.exchange(BASE + "/" + matriz + "/stats", HttpMethod.GET, new HttpEntity<>(superAdmin), Map.class).getBody())
                .containsEntry("totalCompanies", 2).containsEntry("activeCompanies", 1);
        Map<String, String> sub = Map.of("name", "Sub" + n, "email", "sub" + n + "@example.com");
        rest.postForObject(BASE + "/" + id + "/filial", new HttpEntity<>(sub, superAdmin), Map.class);
        // After promotion the branch becomes a MATRIZ at level 0. Its sub-branch, checked next,
        // stays at level 1.
        assertThat(put(BASE + "/" + id + "/promote")).containsEntry("branchType", "MATRIZ").containsEntry("hierarchyLevel", 0);
        assertThat(rest.exchange(BASE + "/" + id + "/children", HttpMethod.GET, new HttpEntity<>(superAdmin), List.class).getBody())
                .singleElement().asString().contains("hierarchyLevel=1");
        // Listing every matriz is for a SUPER_ADMIN only
        assertThat(rest.getForEntity(BASE + "/matriz", String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // Search without the super admin's token is refused.
        assertThat(rest.getForEntity(BASE + "/search?region=R" + n, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    /**
     * A PUT with no body, sent with the super admin's token.
     */
    private Map put(String path) {
        return rest.exchange(path, HttpMethod.PUT, new HttpEntity<>(superAdmin), Map.class).getBody();
    }

    /**
     * Lists are read with the super admin's token and reduced to their ids.
     */
    private List<Object> ids(String path) {
        return ((List<Map>) rest.exchange(path, HttpMethod.GET, new HttpEntity<>(superAdmin), List.class).getBody())
                .stream().map(c -> (Object) c.get("id")).toList();
    }
}
