package com.torletor.media.companies;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CompanyHierarchyControllerTest {

    private static final String BASE = "/api/companies/hierarchy";

    @Autowired
    private TestRestTemplate rest;

    @Test
    void filialIsCreatedUnderAMatrizCountedMovedAndPromoted() {
        long n = System.nanoTime();
        int before = (int) rest.getForObject(BASE + "/1/stats", Map.class).get("totalCompanies");
        Map filial = rest.postForObject(BASE + "/1/filial",
                Map.of("name", "Filial" + n, "email", "filial" + n + "@example.com", "region", "R" + n), Map.class);
        Object id = filial.get("id");
        assertThat(filial).containsEntry("branchType", "FILIAL").containsEntry("hierarchyLevel", 1);

        assertThat(ids(BASE + "/1/children")).contains(id);
        assertThat(rest.getForObject(BASE + "/1/stats", Map.class)).containsEntry("totalCompanies", before + 1);
        assertThat(ids(BASE + "/search?branchType=FILIAL&region=R" + n + "&minLevel=1")).containsExactly(id);
        assertThat(ids(BASE + "/search?region=R" + n + "&branchStatus=INACTIVE")).isEmpty();

        Object matriz = rest.postForObject(BASE + "/matriz",
                Map.of("name", "Matriz" + n, "email", "matriz" + n + "@example.com"), Map.class).get("id");
        assertThat(put(BASE + "/" + id + "/move/" + matriz).get("parentCompany")).asString().contains("id=" + matriz);
        assertThat(put(BASE + "/" + id + "/status/INACTIVE")).containsEntry("branchStatus", "INACTIVE");
        assertThat(rest.getForObject(BASE + "/" + matriz + "/stats", Map.class))
                .containsEntry("totalCompanies", 2).containsEntry("activeCompanies", 1);
        assertThat(put(BASE + "/" + id + "/promote")).containsEntry("branchType", "MATRIZ").containsEntry("hierarchyLevel", 0);
        // Listing every matriz is for a SUPER_ADMIN only
        assertThat(rest.getForEntity(BASE + "/matriz", String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    private Map put(String path) {
        return rest.exchange(path, HttpMethod.PUT, null, Map.class).getBody();
    }

    private List<Object> ids(String path) {
        return ((List<Map>) rest.getForObject(path, List.class)).stream().map(c -> (Object) c.get("id")).toList();
    }
}
