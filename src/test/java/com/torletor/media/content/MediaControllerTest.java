/*
 * Integration tests for the media REST API over HTTP, covering metadata CRUD, soft delete and
 * restore, multipart uploads stored on disk, moderation statuses one item at a time and in
 * batches, search, filters, statistics and trash cleanup. Each test instance takes a fresh company
 * id from System.nanoTime(), so per-company page totals start at zero. The small helpers wrap each
 * call: create posts metadata and returns the id, total reads a page's totalElements, send returns
 * only the status, and upload adds the company and uploader to a multipart form.
 */
package com.torletor.media.content;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.torletor.media.SignedIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MediaControllerTest {

    private static final String BASE = "/api/media";

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void signIn() {
        SignedIn.asAdmin(rest);
    }

    /**
     * An instance field set when the instance is built. Under JUnit's default of one instance per
     * test method, every test gets its own company.
     */
    private final long company = System.nanoTime();

    /**
     * Posts metadata alone with fileSize 100, so the statistics test expects sizes in steps of
     * 100. Fails unless the status is 201.
     */
    private long create(String filename, String mimeType, long uploadedBy) {
        var response = rest.postForEntity(BASE, Map.of("companyId", company, "uploadedBy", uploadedBy,
                "originalFilename", filename, "mimeType", mimeType, "fileSize", 100), JsonNode.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        return response.getBody().get("id").asLong();
    }

    private JsonNode get(String path) {
        return rest.getForObject(BASE + path, JsonNode.class);
    }

    /**
     * Reads totalElements from a paged response, so counts do not depend on the page size.
     */
    private long total(String path) {
        return get(path).get("totalElements").asLong();
    }

    /**
     * The body is read as String, so error responses never fail to parse and only the status is
     * returned.
     */
    private HttpStatusCode send(HttpMethod method, String path, Object body) {
        return rest.exchange(BASE + path, method, new HttpEntity<>(body), String.class).getStatusCode();
    }

    /**
     * Overriding getFilename makes the multipart writer send the part as a named file. A plain
     * ByteArrayResource has no filename.
     */
    private static HttpEntity<ByteArrayResource> file(String name, String type, String content) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(type));
        return new HttpEntity<>(new ByteArrayResource(content.getBytes()) {
            @Override
            public String getFilename() {
                return name;
            }
        }, headers);
    }

    /**
     * Adds companyId and uploadedBy to the caller's form, which changes that form, then posts it
     * as multipart.
     */
    private ResponseEntity<JsonNode> upload(String path, MultiValueMap<String, Object> form) {
        form.add("companyId", company);
        form.add("uploadedBy", 1);
        return rest.postForEntity(BASE + path, form, JsonNode.class);
    }

    @Test
    void mediaIsCreatedFoundUpdatedSoftDeletedRestoredAndDeleted() {
        long id = create("clip.mp4", "video/mp4", 1);
        JsonNode media = get("/" + id);
        // The video/mp4 MIME type maps to the VIDEO format.
        assertThat(media.get("format").asText()).isEqualTo("VIDEO");
        assertThat(get("/code/" + media.get("mediaCode").asText()).get("id").asLong()).isEqualTo(id);

        // The update sends the required fields again along with the new description.
        rest.put(BASE + "/" + id, Map.of("companyId", company, "uploadedBy", 1, "originalFilename", "clip.mp4",
                "description", "Launch clip"));
        assertThat(get("/" + id).get("description").asText()).isEqualTo("Launch clip");

        assertThat(send(HttpMethod.DELETE, "/" + id + "/soft", null)).isEqualTo(HttpStatus.NO_CONTENT);
        // A soft-deleted item leaves the default listing but still counts when activeOnly=false.
        assertThat(total("/company/" + company)).isZero();
        assertThat(total("/company/" + company + "?activeOnly=false")).isEqualTo(1);
        // A size of 1000 puts this item on the first page of the shared trash listing.
        assertThat(get("/deleted?size=1000").get("content").findValuesAsText("id")).contains(String.valueOf(id));
        send(HttpMethod.PUT, "/" + id + "/restore", null);
        assertThat(total("/company/" + company)).isEqualTo(1);

        assertThat(send(HttpMethod.DELETE, "/" + id, null)).isEqualTo(HttpStatus.NO_CONTENT);
        // After a hard delete, /exists reports false and a GET returns 404.
        assertThat(get("/" + id + "/exists").get("exists").asBoolean()).isFalse();
        assertThat(send(HttpMethod.GET, "/" + id, null)).isEqualTo(HttpStatus.NOT_FOUND);
        // A body without companyId and filename is rejected with 400.
        assertThat(send(HttpMethod.POST, "", Map.of("uploadedBy", 1))).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void mediaIsListedByCompanyUploaderFormatKindAndRecency() {
        // A unique uploader, so /user/{id} counts only the logo.
        long uploader = System.nanoTime();
        create("logo.png", "image/png", uploader);
        create("terms.pdf", "application/pdf", 1);

        assertThat(total("/company/" + company + "/images")).isEqualTo(1);
        // application/pdf counts as a document, and this company has no videos or audio.
        assertThat(total("/company/" + company + "/documents")).isEqualTo(1);
        assertThat(total("/company/" + company + "/videos")).isZero();
        assertThat(total("/company/" + company + "/audios")).isZero();
        assertThat(total("/company/" + company + "/format/DOCUMENT")).isEqualTo(1);
        // This path is not scoped to a company, so only a positive total can be asserted.
        assertThat(total("/format/IMAGE")).isPositive();
        assertThat(total("/user/" + uploader)).isEqualTo(1);
        // Both items were created within the last hour.
        assertThat(total("/company/" + company + "/recent?hours=1")).isEqualTo(2);
    }

    @Test
    void uploadStoresFilesOnDiskAndTheirMetadata() throws Exception {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", file("banner.png", "image/png", "png bytes"));
        form.add("description", "Summer banner");
        form.add("altText", "A beach");
        ResponseEntity<JsonNode> one = upload("/upload", form);
        assertThat(one.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        JsonNode media = one.getBody();
        // The returned filePath points to the stored file, whose text matches what was sent.
        assertThat(Files.readString(Path.of(media.get("filePath").asText()))).isEqualTo("png bytes");
        assertThat(media.get("description").asText()).isEqualTo("Summer banner");
        assertThat(media.get("altText").asText()).isEqualTo("A beach");
        // The size is 9, the byte length of "png bytes".
        assertThat(media.get("fileSize").asLong()).isEqualTo(9);
        // Uploads start PENDING.
        assertThat(get("/" + media.get("id").asLong()).get("validationStatus").asText()).isEqualTo("PENDING");

        MultiValueMap<String, Object> several = new LinkedMultiValueMap<>();
        several.add("files", file("song.mp3", "audio/mpeg", "mp3"));
        several.add("files", file("pack.zip", "application/zip", "zip"));
        ResponseEntity<JsonNode> many = upload("/upload/multiple", several);
        assertThat(many.getStatusCode()).isEqualTo(HttpStatus.CREATED);
        // Formats come back in upload order: audio/mpeg is AUDIO and application/zip is ARCHIVE.
        assertThat(many.getBody().findValuesAsText("format")).containsExactly("AUDIO", "ARCHIVE");

        MultiValueMap<String, Object> unknown = new LinkedMultiValueMap<>();
        unknown.add("file", file("data.bin", "application/x-unknown", "?"));
        // An unrecognised MIME type gives 415. An empty file of a known type gives 400.
        assertThat(upload("/upload", unknown).getStatusCode()).isEqualTo(HttpStatus.UNSUPPORTED_MEDIA_TYPE);
        MultiValueMap<String, Object> empty = new LinkedMultiValueMap<>();
        empty.add("file", file("empty.png", "image/png", ""));
        assertThat(upload("/upload", empty).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void moderationChangesStatusesOneByOneAndInBatches() {
        long first = create("a.png", "image/png", 1);
        long second = create("b.png", "image/png", 1);
        long third = create("c.png", "image/png", 1);
        assertThat(total("/company/" + company + "/pending-validation")).isEqualTo(3);

        send(HttpMethod.PUT, "/" + first + "/approve?notes=fine", null);
        send(HttpMethod.PUT, "/" + second + "/flag?notes=check", null);
        send(HttpMethod.PUT, "/" + third + "/request-review", null);
        assertThat(get("/" + first).get("validationNotes").asText()).isEqualTo("fine");
        assertThat(List.of(first, second, third)).extracting(id -> get("/" + id).get("validationStatus").asText())
                .containsExactly("APPROVED", "FLAGGED", "UNDER_REVIEW");
        send(HttpMethod.PUT, "/" + first + "/reject", null);
        assertThat(get("/" + first).get("isRejected").asBoolean()).isTrue();
        // None is pending now: the first is rejected, the second flagged and the third under
        // review.
        assertThat(total("/company/" + company + "/pending-validation")).isZero();

        List<Long> ids = List.of(first, second, third);
        // Batch approval covers all three, including the one rejected before.
        send(HttpMethod.POST, "/batch/approve", ids);
        assertThat(total("/company/" + company + "/filter?validationStatus=APPROVED")).isEqualTo(3);
        // Batch reject overrides the third item's approval.
        send(HttpMethod.POST, "/batch/reject?notes=no", List.of(third));
        assertThat(get("/" + third).get("validationStatus").asText()).isEqualTo("REJECTED");
        send(HttpMethod.PUT, "/batch/visibility?isPublic=true", ids);
        assertThat(total("/company/" + company + "/filter?isPublic=true")).isEqualTo(3);
        send(HttpMethod.DELETE, "/batch/soft", ids);
        assertThat(total("/company/" + company)).isZero();
        send(HttpMethod.PUT, "/batch/restore", ids);
        assertThat(total("/company/" + company)).isEqualTo(3);
        // A batch hard delete removes all three, so even activeOnly=false finds none, and
        // approving the first then gives 404.
        send(HttpMethod.DELETE, "/batch", ids);
        assertThat(total("/company/" + company + "?activeOnly=false")).isZero();
        assertThat(send(HttpMethod.PUT, "/" + first + "/approve", null)).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void searchFiltersStatisticsAndTrashCountTheCompanyMedia() {
        // The global total is shared with other tests, so only its change is checked.
        long globalBefore = get("/statistics/global").get("totalCount").asLong();
        long report = create("Quarterly-Report.pdf", "application/pdf", 1);
        long photo = create("team.jpg", "image/jpeg", 7);
        send(HttpMethod.PUT, "/" + photo + "/approve", null);

        // "REPORT" matches "Quarterly-Report.pdf", so search ignores case. The photo is not
        // matched.
        assertThat(get("/company/" + company + "/search?q=REPORT").get("content").findValuesAsText("id"))
                .containsExactly(String.valueOf(report));
        assertThat(total("/company/" + company + "/filter?format=IMAGE&validationStatus=APPROVED&uploadedBy=7"))
                .isEqualTo(1);
        // The only image belongs to uploader 7, so filtering on uploader 1 finds none.
        assertThat(total("/company/" + company + "/filter?format=IMAGE&uploadedBy=1")).isZero();

        JsonNode statistics = get("/company/" + company + "/statistics");
        assertThat(statistics.get("totalCount").asLong()).isEqualTo(2);
        // 2 items of size 100 give a total of 200 and an average of 100.0.
        assertThat(statistics.get("totalSize").asLong()).isEqualTo(200);
        assertThat(statistics.get("averageSize").asDouble()).isEqualTo(100.0);
        assertThat(statistics.get("image_count").asLong()).isEqualTo(1);
        assertThat(statistics.get("approved_count").asLong()).isEqualTo(1);
        // The report was never approved, so it stays pending.
        assertThat(statistics.get("pending_count").asLong()).isEqualTo(1);
        assertThat(statistics.get("formatStatistics").get("DOCUMENT").asLong()).isEqualTo(1);
        // Uploaders are keyed by their id written as a string.
        assertThat(statistics.get("topUploaders").get("7").asLong()).isEqualTo(1);
        assertThat(get("/statistics/global").get("totalCount").asLong() - globalBefore).isEqualTo(2);

        send(HttpMethod.DELETE, "/" + report + "/soft", null);
        // With days=0, every item already soft-deleted is purged. The photo was never
        // soft-deleted, so it is still found.
        send(HttpMethod.DELETE, "/cleanup/deleted?days=0", null);
        assertThat(send(HttpMethod.GET, "/" + report, null)).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(send(HttpMethod.GET, "/" + photo, null)).isEqualTo(HttpStatus.OK);
    }
}
