/*
 * Checks that posts created through the contents routes appear on the posts routes, with counters,
 * status filters and company isolation following them. Content bodies are built by hand as JSON
 * strings so that extra fields can be spliced in as raw fragments. A JdbcTemplate reads the posts
 * table directly to check a stored array column. Tests delete what they create, and counts are
 * compared before and after so that rows from other tests don't matter.
 */
package com.torletor.media.posts;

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
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PostsAndContentsTest {

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The JSON content type is set explicitly because the body is a prebuilt string rather than an
     * object for Jackson to write.
     */
    private HttpEntity<String> json(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(body, headers);
    }

    /**
     * more is either empty or a raw fragment starting with a comma, spliced in after postType;
     * text is not escaped, so it must not contain quotes.
     */
    private String create(String text, String more) {
        ResponseEntity<Map> created = rest.postForEntity("/api/v1/contents",
                json("{\"content\":\"" + text + "\",\"postType\":\"FEED\"" + more + "}"), Map.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        return (String) created.getBody().get("id");
    }

    private Map<String, Object> firstOf(String url) {
        // Returns the first element of a page's content list, and callers sort by id descending so
        // that the newest post comes first.
        return ((List<Map<String, Object>>) rest.getForObject(url, Map.class).get("content")).get(0);
    }

    @Test
    void contentIsCreatedChangedAndDeletedThroughTheContentRoutes() {
        long count = rest.getForObject("/api/v1/posts/count", Long.class);
        String text = "content " + System.nanoTime();
        // A clock-derived category between 1 and 1,000,000,000, so only this post falls in it and
        // containsExactly can hold.
        long category = System.nanoTime() % 1_000_000_000 + 1;
        String id = create(text, ",\"categoryId\":" + category + ",\"targetSocialAccountIds\":[\"7\"]");

        assertThat(rest.getForObject("/api/v1/posts/" + id, Map.class)).containsEntry("contentText", text);
        assertThat(rest.getForObject("/api/v1/posts/count", Long.class)).isEqualTo(count + 1);
        assertThat(rest.getForObject("/api/v1/contents/category/" + category, List.class))
                .extracting(post -> ((Map<?, ?>) post).get("id")).containsExactly(id);
        // contains rather than containsExactly, because the signed-in user may own other posts.
        assertThat(rest.getForObject("/api/v1/contents/my-contents", List.class))
                .extracting(post -> ((Map<?, ?>) post).get("id")).contains(id);

        // The update replaces target account 7 with accounts 8 and 9.
        ResponseEntity<Map> updated = rest.exchange("/api/v1/contents/" + id, HttpMethod.PUT,
                json("{\"content\":\"" + text + " edited\",\"targetSocialAccountIds\":[\"8\",\"9\"]}"), Map.class);
        assertThat(updated.getStatusCode()).isEqualTo(HttpStatus.OK);
        // A user of company 2 must not see the post in the list and gets 403 when reading,
        // updating or deleting it.
        HttpHeaders other = SignedIn.userOfCompany2(rest);
        assertThat(rest.exchange("/api/v1/posts", HttpMethod.GET, new HttpEntity<>(other), String.class).getBody())
                .as("the posts of company 2").doesNotContain(text);
        assertThat(rest.exchange("/api/v1/contents/" + id, HttpMethod.GET, new HttpEntity<>(other), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(rest.exchange("/api/v1/contents/" + id, HttpMethod.PUT, new HttpEntity<>(Map.of("content", "taken"),
                other), String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(rest.exchange("/api/v1/contents/" + id, HttpMethod.DELETE, new HttpEntity<>(other), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // The edited text survives the forbidden update attempt.
        assertThat(rest.getForObject("/api/v1/contents/" + id, Map.class)).containsEntry("content", text + " edited");
        // the array column that the analytics' native SQL reads follows the target accounts
        assertThat(jdbc.queryForObject("SELECT array(SELECT unnest(target_social_accounts) ORDER BY 1)::text "
                + "FROM core_business.posts WHERE id = ?", String.class, Long.valueOf(id))).isEqualTo("{8,9}");

        // After the delete, reading the post returns an error status and the count falls back to
        // its starting value.
        ResponseEntity<Void> deleted = rest.exchange("/api/v1/contents/" + id, HttpMethod.DELETE, null, Void.class);
        assertThat(deleted.getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(rest.getForEntity("/api/v1/posts/" + id, String.class).getStatusCode().isError()).isTrue();
        assertThat(rest.getForObject("/api/v1/posts/count", Long.class)).isEqualTo(count);
    }

    @Test
    void postsAreBrowsedByStatus() {
        // A scheduled time far in the future is expected to give the post SCHEDULED status.
        String id = create("scheduled " + System.nanoTime(), ",\"scheduledFor\":\"2099-01-01T10:00:00\"");

        assertThat(firstOf("/api/v1/posts/scheduled?sort=id,desc").get("id")).hasToString(id);
        // The status path is given in lower case here, while an unknown status name returns an
        // error.
        assertThat(firstOf("/api/v1/posts/status/scheduled?sort=id,desc")).containsEntry("status", "SCHEDULED");
        assertThat(firstOf("/api/v1/posts/my-posts?sort=id,desc").get("id")).hasToString(id);
        assertThat(rest.getForEntity("/api/v1/posts/status/bogus", String.class).getStatusCode().isError()).isTrue();
        rest.delete("/api/v1/contents/" + id);
    }

    @Test
    void countersFollowTheStoredPosts() {
        // A post created without a schedule is counted among the drafts.
        long drafts = rest.getForObject("/api/v1/posts/count/status/DRAFT", Long.class);
        String text = "draft " + System.nanoTime();
        String id = create(text, "");

        assertThat(rest.getForObject("/api/v1/posts/count/status/DRAFT", Long.class)).isEqualTo(drafts + 1);
        // The check matches the exact text, so adding one character returns false.
        assertThat(rest.getForObject("/api/v1/posts/check-content?contentText=" + text, Boolean.class)).isTrue();
        assertThat(rest.getForObject("/api/v1/posts/check-content?contentText=" + text + "x", Boolean.class)).isFalse();
        assertThat(rest.getForEntity("/api/v1/posts/count/status/bogus", String.class).getStatusCode().isError()).isTrue();
        rest.delete("/api/v1/contents/" + id);
    }
}
