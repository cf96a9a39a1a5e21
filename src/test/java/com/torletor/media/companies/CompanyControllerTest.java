/*
 * Integration tests for the company REST API over HTTP. They create companies with unique
 * nanoTime-based names, emails and CNPJs, and check creation with defaults, partial updates,
 * deletion, lookups by name, status and plan, and the checks tied to the signed-in admin's company
 * 1. One test builds a branch through the hierarchy API to show that a plain update keeps its
 * hierarchy fields.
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
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CompanyControllerTest {

    private static final String BASE = "/api/v1/companies";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    @Test
    void companyIsCreatedFoundUpdatedAndDeleted() {
        long n = System.nanoTime();
        // Without a CNPJ, as the seeded company 1 is: the two must not clash
        ResponseEntity<Map> created = rest.postForEntity(BASE,
                Map.of("name", "Acme" + n, "email", "acme" + n + "@example.com", "plan", "premium"), Map.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        Object id = created.getBody().get("id");
        // The plan sent as "premium" is stored in upper case, and a new company's status defaults
        // to ATIVO.
        assertThat(rest.getForObject(BASE + "/" + id, Map.class))
                .containsEntry("name", "Acme" + n).containsEntry("plan", "PREMIUM").containsEntry("status", "ATIVO");

        // Only website and plan are sent, and only those are asserted to change.
        rest.put(BASE + "/" + id, Map.of("website", "https://acme.example", "plan", "enterprise"));
        assertThat(rest.getForObject(BASE + "/" + id, Map.class))
                .containsEntry("website", "https://acme.example").containsEntry("plan", "ENTERPRISE");

        assertThat(rest.exchange(BASE + "/" + id, HttpMethod.DELETE, null, Void.class).getStatusCode())
                .isEqualTo(HttpStatus.NO_CONTENT);
        // Any error status after deletion is accepted, whatever code it is.
        assertThat(rest.getForEntity(BASE + "/" + id, String.class).getStatusCode().isError()).isTrue();
    }

    @Test
    void companiesAreFoundByNameStatusAndPlanAndChecked() {
        long n = System.nanoTime();
        String email = "find" + n + "@example.com";
        // Digits of n fill the CNPJ mask so it differs from run to run. For example, n=123456789
        // gives 89, 567, 234 and 17636684%100=84, which makes "89.567.234/0001-84".
        Object id = rest.postForObject(BASE, Map.of("name", "Findable" + n, "email", email,
                "cnpj", String.format("%02d.%03d.%03d/0001-%02d", n % 100, n / 100 % 1000, n / 100000 % 1000, n / 7 % 100),
                "plan", "BASICO"), Map.class).get("id");

        // The lower-case "findable" still finds "Findable", so name search ignores case. The
        // unique n leaves exactly one hit.
        assertThat(ids("/search?name=findable" + n)).containsExactly(id);
        // Descending id order puts the newest company on the first page.
        assertThat(ids("/status/ativo?sort=id,desc")).contains(id);
        assertThat(ids("/plan/basico?sort=id,desc")).contains(id);
        assertThat(ids("/plan/premium?sort=id,desc")).doesNotContain(id);
        assertThat(rest.getForObject(BASE + "/check-email?email=" + email, Boolean.class)).isTrue();
        // The signed-in admin belongs to company 1.
        assertThat(rest.getForObject(BASE + "/my-company", Map.class)).containsEntry("id", 1);
        assertThat(rest.getForObject(BASE + "/1/validate-user", Boolean.class)).isTrue();
        // The admin is not a user of the newly created company.
        assertThat(rest.getForObject(BASE + "/" + id + "/validate-user", Boolean.class)).isFalse();
    }

    @Test
    void updateKeepsTheCompanysPlaceInTheHierarchy() {
        long n = System.nanoTime();
        // Made as a FILIAL under company 1 through the hierarchy endpoint, so it has a parent, a
        // level and a region.
        Object id = rest.postForObject("/api/companies/hierarchy/1/filial",
                Map.of("name", "Branch" + n, "email", "branch" + n + "@example.com", "region", "Sul"), Map.class).get("id");

        rest.put(BASE + "/" + id, Map.of("phoneNumber", "+55 51 3333-0000"));

        // The children list reports the phone under "phone", even though the update sent
        // "phoneNumber".
        Map child = ((List<Map>) rest.getForObject("/api/companies/hierarchy/1/children", List.class))
                .stream().filter(c -> id.equals(c.get("id"))).findFirst().orElseThrow();
        assertThat(child).containsEntry("phone", "+55 51 3333-0000").containsEntry("branchType", "FILIAL")
                .containsEntry("hierarchyLevel", 1).containsEntry("region", "Sul");
        // Removes the branch so company 1's children do not pile up across runs.
        rest.delete(BASE + "/" + id);
    }

    /**
     * These endpoints return a page, so the ids are read from its "content" array.
     */
    private List<Object> ids(String path) {
        List<Map> content = (List<Map>) rest.getForObject(BASE + path, Map.class).get("content");
        return content.stream().map(c -> (Object) c.get("id")).toList();
    }
}
