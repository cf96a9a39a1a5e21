/*
 * Exercises the post-media link endpoints end to end against a server on a random port, signing in
 * again before each test. Helpers create a fresh post and fresh media rows through other
 * endpoints, then send requests under the link base path and read JSON back. layout condenses a
 * post's links into "mediaId:order" strings, with a star on the primary, so a whole ordering can
 * be asserted in one line. Each test builds its own post and media. The statistics test compares
 * totals against a count taken before it starts, because rows from other tests share the same
 * tables.
 */
package com.torletor.media.content;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.torletor.media.SignedIn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PostMediaControllerTest {

    /**
     * Every helper prefixes its path with this, so the paths passed in start with "/" or "?", or
     * are empty for the collection itself.
     */
    private static final String BASE = "/api/post-media";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        // Runs before every test, so no test depends on another having prepared the shared
        // template first.
        SignedIn.asAdmin(rest);
    }

    /** A post to link media to. */
    private long newPost() {
        // The content text includes System.nanoTime() so repeated runs don't create identical
        // posts. The id is read with asText and parsed, which works whether the JSON holds it as a
        // string or as a number.
        return Long.parseLong(rest.postForObject("/api/v1/contents",
                Map.of("content", "media post " + System.nanoTime(), "postType", "FEED"), JsonNode.class).get("id").asText());
    }

    private long newMedia() {
        // Uses fixed company 1 and uploader 1, and each call yields a new id, so a test can create
        // several distinct media items.
        return rest.postForObject("/api/media", Map.of("companyId", 1, "uploadedBy", 1,
                "originalFilename", "photo.png", "mimeType", "image/png"), JsonNode.class).get("id").asLong();
    }

    private JsonNode get(String path) {
        return rest.getForObject(BASE + path, JsonNode.class);
    }

    private JsonNode send(HttpMethod method, String path, Object body) {
        // exchange is used so that one helper covers POST, PUT and DELETE. A null body sends an
        // entity with no content, and only the body is returned, so the status is not checked
        // here.
        return rest.exchange(BASE + path, method, new HttpEntity<>(body), JsonNode.class).getBody();
    }

    private HttpStatusCode status(HttpMethod method, String path, Object body) {
        // Reads the body as a String so that error responses need not parse as JSON; only the
        // status is returned.
        return rest.exchange(BASE + path, method, new HttpEntity<>(body), String.class).getStatusCode();
    }

    /** The post's media as "mediaId:order", the primary one marked with "*". */
    private List<String> layout(long post) {
        // findParents collects every object holding a media_id field, in the order the endpoint
        // returns the links, so containsExactly on this list also checks ordering. Example: media
        // 5 at order 1 as primary and media 6 at order 2 gives ["5:1*", "6:2"].
        return get("/post/" + post).findParents("media_id").stream()
                .map(link -> link.get("media_id").asText() + ":" + link.get("display_order").asInt()
                        + (link.get("is_primary").asBoolean() ? "*" : ""))
                .toList();
    }

    @Test
    void linksAreCreatedReadUpdatedAndRemoved() {
        long post = newPost();
        long a = newMedia(), b = newMedia(), c = newMedia(), d = newMedia();

        // The first link is made primary at order 1, and its returned id is reused later for the
        // read, the update and the deletes.
        JsonNode link = send(HttpMethod.POST, "", Map.of("post_id", post, "media_id", a, "display_order", 1, "is_primary", true));
        // Linking the same media to the same post again is expected to fail with 400, even with a
        // different order and primary flag.
        assertThat(status(HttpMethod.POST, "", Map.of("post_id", post, "media_id", a, "display_order", 2, "is_primary", false)))
                .isEqualTo(HttpStatus.BAD_REQUEST);
        // The single-path and per-post batch routes take no order, yet b and c are expected to
        // append at 2 and 3. The full-object batch route returns the links it created.
        send(HttpMethod.POST, "/post/" + post + "/media/" + b, null);
        send(HttpMethod.POST, "/post/" + post + "/media/batch", List.of(c));
        assertThat(send(HttpMethod.POST, "/batch", List.of(Map.of("post_id", post, "media_id", d, "display_order", 4,
                "is_primary", false)))).hasSize(1);
        // Only a, which was created with the flag set, is primary.
        assertThat(layout(post)).containsExactly(a + ":1*", b + ":2", c + ":3", d + ":4");

        assertThat(get("/" + link.get("id").asLong()).get("media_id").asLong()).isEqualTo(a);
        // A large page size lets the first page include the new link alongside rows left by other
        // tests.
        assertThat(get("?size=1000").get("content").findValuesAsText("media_id")).contains(String.valueOf(a));
        assertThat(get("/post/" + post + "/primary").get("media_id").asLong()).isEqualTo(a);
        // The secondary list holds the three non-primary links: b, c and d.
        assertThat(get("/post/" + post + "/secondary")).hasSize(3);
        // The total counts all four links, even though a page holds only 2.
        assertThat(get("/post/" + post + "/paginated?size=2").get("totalElements").asInt()).isEqualTo(4);
        assertThat(get("/post/" + post + "/count").asInt()).isEqualTo(4);
        assertThat(get("/post/" + post + "/has-media").asBoolean()).isTrue();
        assertThat(get("/media/" + a + "/posts").findValuesAsText("post_id")).containsExactly(String.valueOf(post));
        assertThat(get("/media/" + a + "/primary-posts")).hasSize(1);
        assertThat(get("/media/" + a + "/usage-count").asInt()).isEqualTo(1);
        assertThat(get("/media/" + a + "/is-used").asBoolean()).isTrue();
        assertThat(get("/media/" + b + "/is-primary").asBoolean()).isFalse();

        // The update moves a to order 9 while keeping it primary.
        send(HttpMethod.PUT, "/" + link.get("id").asLong(), Map.of("post_id", post, "media_id", a, "display_order", 9, "is_primary", true));
        assertThat(layout(post)).contains(a + ":9*");
        send(HttpMethod.DELETE, "/" + link.get("id").asLong(), null);
        send(HttpMethod.DELETE, "/post/" + post + "/media/" + c, null);
        // After the update a sat at 9, so deleting it leaves b at 2; removing c at order 3 shifts
        // d from 4 down to 3, and the primary passes to b.
        assertThat(layout(post)).containsExactly(b + ":2*", d + ":3");
        // remove-all unlinks d from every post. The next call clears the rest of this post (b), so
        // has-media turns false.
        send(HttpMethod.DELETE, "/media/" + d + "/remove-all", null);
        send(HttpMethod.DELETE, "/post/" + post + "/media", null);
        assertThat(get("/post/" + post + "/has-media").asBoolean()).isFalse();
        // Deleting a link id that is already gone reports 404 rather than being ignored.
        assertThat(status(HttpMethod.DELETE, "/" + link.get("id").asLong(), null)).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void primaryMediaAndDisplayOrderAreKept() {
        long post = newPost();
        long a = newMedia(), b = newMedia(), c = newMedia();
        // A batch on an empty post numbers the ids 1 to 3 in list order and makes the first one
        // primary.
        send(HttpMethod.POST, "/post/" + post + "/media/batch", List.of(a, b, c));
        assertThat(layout(post)).containsExactly(a + ":1*", b + ":2", c + ":3");

        // reorder takes the full id list in its new order and renumbers from 1. Setting b as
        // primary then moves only the star, as the next layout shows.
        send(HttpMethod.PUT, "/post/" + post + "/reorder", List.of(c, a, b));
        send(HttpMethod.PUT, "/post/" + post + "/primary/" + b, null);
        assertThat(layout(post)).containsExactly(c + ":1", a + ":2", b + ":3*");
        // move-up swaps b with the link above it, giving c:1, b:2, a:3.
        send(HttpMethod.PUT, "/post/" + post + "/media/" + b + "/move-up", null);
        assertThat(layout(post)).containsExactly(c + ":1", b + ":2*", a + ":3");
        // Moving c down gives b:1, c:2, a:3; moving a to first then gives a:1, b:2, c:3. The
        // primary star stays on b throughout.
        send(HttpMethod.PUT, "/post/" + post + "/media/" + c + "/move-down", null);
        send(HttpMethod.PUT, "/post/" + post + "/media/" + a + "/move-to-first", null);
        assertThat(layout(post)).containsExactly(a + ":1", b + ":2*", c + ":3");
        // Moving a to last gives b:1, c:2, a:3; moving c to position 1 then gives c:1, b:2, a:3.
        send(HttpMethod.PUT, "/post/" + post + "/media/" + a + "/move-to-last", null);
        send(HttpMethod.PUT, "/post/" + post + "/media/" + c + "/move-to/1", null);
        assertThat(layout(post)).containsExactly(c + ":1", b + ":2*", a + ":3");

        // Clearing the primary leaves the post without one, and auto-assign then picks c, the link
        // at order 1.
        send(HttpMethod.DELETE, "/post/" + post + "/primary", null);
        assertThat(get("/post/" + post + "/has-primary").asBoolean()).isFalse();
        assertThat(send(HttpMethod.POST, "/post/" + post + "/auto-assign-primary", null).get("media_id").asLong()).isEqualTo(c);

        // This expects the post listing in display order, so index 2 is a's link in the c, b, a
        // layout above.
        long linkOfA = get("/post/" + post).get(2).get("id").asLong();
        send(HttpMethod.PUT, "/" + linkOfA, Map.of("post_id", post, "media_id", a, "display_order", 7, "is_primary", false));
        // next-order is the largest order plus one (7 + 1 = 8), not the link count plus one.
        assertThat(get("/post/" + post + "/next-order").asInt()).isEqualTo(8);
        // Normalizing closes the gap, so orders 1, 2, 7 become 1, 2, 3 with the primary unchanged,
        // and next-order drops to 4.
        send(HttpMethod.POST, "/post/" + post + "/normalize-orders", null);
        assertThat(layout(post)).containsExactly(c + ":1*", b + ":2", a + ":3");
        assertThat(get("/post/" + post + "/next-order").asInt()).isEqualTo(4);
    }

    @Test
    void autoAssignKeepsTheOnePrimary() {
        long post = newPost();
        long a = newMedia(), b = newMedia(), c = newMedia();
        send(HttpMethod.POST, "/post/" + post + "/media/batch", List.of(a, b, c));
        send(HttpMethod.PUT, "/post/" + post + "/primary/" + c, null);
        // With c already primary, auto-assign returns c and leaves the flags alone rather than
        // choosing a at order 1.
        assertThat(send(HttpMethod.POST, "/post/" + post + "/auto-assign-primary", null).get("media_id").asLong()).isEqualTo(c);
        assertThat(layout(post)).containsExactly(a + ":1", b + ":2", c + ":3*");
        assertThat(get("/post/" + post + "/primary").get("media_id").asLong()).isEqualTo(c);
    }

    @Test
    void reportsMaintenanceAndCopiesBetweenPosts() {
        // The total includes every other test's links, so it is compared as a difference from this
        // starting value.
        long before = get("/statistics").get("totalRelationships").asLong();
        long source = newPost(), copy = newPost(), moved = newPost(), duplicate = newPost();
        long a = newMedia(), b = newMedia();
        send(HttpMethod.POST, "/post/" + source + "/media/batch", List.of(a, b));

        JsonNode statistics = get("/statistics");
        // The two batch links are expected to be the only ones added between the two readings. The
        // health report must give the same total as the statistics.
        assertThat(statistics.get("totalRelationships").asLong() - before).isEqualTo(2);
        assertThat(get("/health").get("totalRelationships").asLong()).isEqualTo(statistics.get("totalRelationships").asLong());
        // b is source's only non-primary link, because the batch made a primary.
        assertThat(get("/search?postId=" + source + "&isPrimary=false").get("content").findValuesAsText("media_id"))
                .containsExactly(String.valueOf(b));
        // a sits at order 1, below the minimum of 2, so nothing matches.
        assertThat(get("/search?mediaId=" + a + "&minDisplayOrder=2").get("totalElements").asInt()).isZero();
        // This route returns bare post ids, so it is read as a Long array rather than as JSON
        // nodes.
        assertThat(rest.getForObject(BASE + "/posts/multiple-media", Long[].class)).contains(source);
        assertThat(get("/media/most-used?limit=1")).hasSize(1);
        assertThat(get("/posts/most-media?limit=1")).hasSize(1);
        // The distribution is keyed by display order as a string, and b at order 2 makes that
        // bucket positive.
        assertThat(get("/distribution/display-order").get("2").asLong()).isPositive();
        // Keyed by media id, with a count of the posts where that media is primary; a is primary
        // on source only.
        assertThat(get("/usage/primary-status").get(String.valueOf(a)).get("primary").asLong()).isEqualTo(1);
        assertThat(get("/validate/integrity").get("orphanedRelationships").asInt()).isZero();
        assertThat(send(HttpMethod.POST, "/maintenance/cleanup-invalid", null).get("cleanedRelationships").asInt()).isZero();
        // Each maintenance call reports its own counter in the response map.
        assertThat(send(HttpMethod.POST, "/maintenance/fix-display-orders", null).get("fixedPosts").asInt()).isPositive();

        // copy keeps the orders but not the primary flag, while duplicate keeps the flag as well,
        // as the two layouts show.
        send(HttpMethod.POST, "/copy/" + source + "/to/" + copy, null);
        assertThat(layout(copy)).containsExactly(a + ":1", b + ":2");
        send(HttpMethod.POST, "/duplicate/" + source + "/to/" + duplicate, null);
        assertThat(layout(duplicate)).containsExactly(a + ":1*", b + ":2");
        // move carries the links over without a primary and empties source, which is why moved
        // then appears among the posts without a primary.
        send(HttpMethod.POST, "/move/" + source + "/to/" + moved, null);
        assertThat(layout(moved)).containsExactly(a + ":1", b + ":2");
        assertThat(layout(source)).isEmpty();
        assertThat(rest.getForObject(BASE + "/posts/without-primary", Long[].class)).contains(moved);
        // a is now linked to the copy, duplicate and moved posts.
        assertThat(rest.getForObject(BASE + "/media/multiple-posts", Long[].class)).contains(a);
    }
}
