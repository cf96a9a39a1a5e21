/*
 * Exposes social network configuration records over REST under /api/social-networks, with every
 * handler delegating to SocialNetworkService and wrapping its result in a ResponseEntity. The only
 * state is the injected service, set once through the Lombok-generated constructor, so handlers
 * share nothing else and need no call order. Reads return DTOs, pages or lists. State-changing
 * actions return 200 with an empty body. The check endpoints wrap a single service answer in a
 * one-key map so clients receive a small JSON object instead of a bare value.
 */
package com.torletor.media.controller;

import com.torletor.media.dto.SocialNetworkDto;
import com.torletor.media.service.SocialNetworkService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Literal mappings such as /active, /search, /stats and /approval-required share the
 * single-segment shape of /{id}, but Spring prefers a literal pattern over a variable one, so
 * those paths reach their own handlers instead of being parsed as an id.
 */
@Slf4j
@RestController
@RequestMapping("/api/social-networks")
@RequiredArgsConstructor
@Tag(name = "Social Networks", description = "Social Network Management API")
public class SocialNetworkController {

    private final SocialNetworkService socialNetworkService;

    @PostMapping
    @Operation(summary = "Create a new social network", description = "Creates a new social network configuration")
    public ResponseEntity<SocialNetworkDto> createSocialNetwork(@Valid @RequestBody SocialNetworkDto socialNetworkDto) {
        // @Valid runs bean validation before this body executes, so a DTO that fails its
        // constraints is rejected without reaching this log line or the service.
        log.info("Creating new social network: {}", socialNetworkDto.getNetworkCode());
        SocialNetworkDto created = socialNetworkService.create(socialNetworkDto);
        // Answers 201 rather than 200 and returns the service's DTO, which may carry values the
        // service assigned, instead of echoing the request body.
        return ResponseEntity.status(HttpStatus.CREATED).body(created);
    }

    @PutMapping("/{id}")
    @Operation(summary = "Update a social network", description = "Updates an existing social network configuration")
    public ResponseEntity<SocialNetworkDto> updateSocialNetwork(
            @Parameter(description = "Social Network ID") @PathVariable Long id,
            @Valid @RequestBody SocialNetworkDto socialNetworkDto) {
        log.info("Updating social network with ID: {}", id);
        // The id comes from the path and is passed beside the validated body, so any id inside the
        // DTO is not what selects the record here; the service decides how the two relate.
        SocialNetworkDto updated = socialNetworkService.update(id, socialNetworkDto);
        return ResponseEntity.ok(updated);
    }

    @GetMapping("/{id}")
    @Operation(summary = "Get social network by ID", description = "Retrieves a social network by its ID")
    public ResponseEntity<SocialNetworkDto> getSocialNetworkById(
            @Parameter(description = "Social Network ID") @PathVariable Long id) {
        // The service returns an Optional: a present DTO becomes 200 with that body, and an empty
        // one becomes 404 with no body.
        return socialNetworkService.findById(id)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.notFound().build());
    }

    @GetMapping("/code/{networkCode}")
    @Operation(summary = "Get social network by code", description = "Retrieves a social network by its network code")
    public ResponseEntity<SocialNetworkDto> getSocialNetworkByCode(
            @Parameter(description = "Network Code") @PathVariable String networkCode) {
        // Same Optional-to-404 mapping as the id lookup, keyed on the network code under the
        // literal /code prefix so it cannot collide with /{id}.
        return socialNetworkService.findByNetworkCode(networkCode)
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.notFound().build());
    }

    @GetMapping
    @Operation(summary = "Get all social networks", description = "Retrieves all social networks with pagination")
    public ResponseEntity<Page<SocialNetworkDto>> getAllSocialNetworks(
            @Parameter(description = "Page number") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "Page size") @RequestParam(defaultValue = "20") int size,
            @Parameter(description = "Sort field") @RequestParam(defaultValue = "sortOrder") String sortBy,
            @Parameter(description = "Sort direction") @RequestParam(defaultValue = "ASC") String sortDir) {
        
        // Sort.Direction.fromString ignores case, so "asc" and "DESC" both work, but any other
        // text throws IllegalArgumentException before the service is called. sortBy is passed
        // through unchecked, so whether a field name is accepted is up to the layer that runs the
        // query.
        Sort sort = Sort.by(Sort.Direction.fromString(sortDir), sortBy);
        // PageRequest.of rejects a negative page or a size below one with
        // IllegalArgumentException. With the defaults, page 0, size 20 and sortOrder ascending
        // return the first twenty records.
        Pageable pageable = PageRequest.of(page, size, sort);
        
        Page<SocialNetworkDto> networks = socialNetworkService.findAll(pageable);
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/active")
    @Operation(summary = "Get all active social networks", description = "Retrieves all active social networks")
    public ResponseEntity<List<SocialNetworkDto>> getActiveSocialNetworks() {
        // Unpaged, so the whole active set is loaded into one list. For large sets, the paged
        // variant below bounds the response size.
        List<SocialNetworkDto> networks = socialNetworkService.findAllActive();
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/active/paged")
    @Operation(summary = "Get active social networks with pagination", description = "Retrieves active social networks with pagination")
    public ResponseEntity<Page<SocialNetworkDto>> getActiveSocialNetworksPaged(
            @Parameter(description = "Page number") @RequestParam(defaultValue = "0") int page,
            @Parameter(description = "Page size") @RequestParam(defaultValue = "20") int size) {
        
        // No Sort is given, so the order of rows within and across pages is whatever the service
        // or query applies, and it can shift between requests.
        Pageable pageable = PageRequest.of(page, size);
        Page<SocialNetworkDto> networks = socialNetworkService.findAllActive(pageable);
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/platform/{platform}")
    @Operation(summary = "Get social networks by platform", description = "Retrieves social networks by platform type")
    public ResponseEntity<List<SocialNetworkDto>> getSocialNetworksByPlatform(
            @Parameter(description = "Platform name") @PathVariable String platform) {
        // The platform string goes to the service as typed, so matching rules such as case
        // handling live there.
        List<SocialNetworkDto> networks = socialNetworkService.findByPlatform(platform);
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/platform/{platform}/active")
    @Operation(summary = "Get active social networks by platform", description = "Retrieves active social networks by platform type")
    public ResponseEntity<List<SocialNetworkDto>> getActiveSocialNetworksByPlatform(
            @Parameter(description = "Platform name") @PathVariable String platform) {
        // Same as the platform lookup, with the active filter applied by the service instead of in
        // this controller.
        List<SocialNetworkDto> networks = socialNetworkService.findActiveByPlatform(platform);
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/feature/{feature}")
    @Operation(summary = "Get networks supporting a feature", description = "Retrieves social networks that support a specific feature")
    public ResponseEntity<List<SocialNetworkDto>> getNetworksWithFeature(
            @Parameter(description = "Feature name") @PathVariable String feature) {
        // The feature name is passed verbatim. How it is matched against a network's stored
        // feature data is the service's concern.
        List<SocialNetworkDto> networks = socialNetworkService.findNetworksWithFeature(feature);
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/feature/{feature}/active")
    @Operation(summary = "Get active networks supporting a feature", description = "Retrieves active social networks that support a specific feature")
    public ResponseEntity<List<SocialNetworkDto>> getActiveNetworksWithFeature(
            @Parameter(description = "Feature name") @PathVariable String feature) {
        List<SocialNetworkDto> networks = socialNetworkService.findActiveNetworksWithFeature(feature);
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/approval-required")
    @Operation(summary = "Get networks requiring approval", description = "Retrieves social networks that require approval for connections")
    public ResponseEntity<List<SocialNetworkDto>> getNetworksRequiringApproval() {
        // No parameters; the service alone defines which networks count as requiring approval.
        List<SocialNetworkDto> networks = socialNetworkService.findNetworksRequiringApproval();
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/production-ready")
    @Operation(summary = "Get production-ready networks", description = "Retrieves social networks that are ready for production use")
    public ResponseEntity<List<SocialNetworkDto>> getProductionReadyNetworks() {
        // The service alone defines what production-ready means; this handler only returns its
        // list.
        List<SocialNetworkDto> networks = socialNetworkService.findProductionReadyNetworks();
        return ResponseEntity.ok(networks);
    }

    @GetMapping("/search")
    @Operation(summary = "Search social networks by name", description = "Searches social networks by name (case-insensitive)")
    public ResponseEntity<List<SocialNetworkDto>> searchSocialNetworks(
            @Parameter(description = "Search query") @RequestParam String query) {
        // query is a required request parameter, so a request without it gets 400 from Spring
        // before this line runs.
        List<SocialNetworkDto> networks = socialNetworkService.searchByName(query);
        return ResponseEntity.ok(networks);
    }

    @PostMapping("/{id}/activate")
    @Operation(summary = "Activate a social network", description = "Activates a social network")
    public ResponseEntity<Void> activateSocialNetwork(
            @Parameter(description = "Social Network ID") @PathVariable Long id) {
        // Returns 200 with an empty body once the service returns. Any exception it raises, for
        // example for an unknown id, is not caught here and goes to Spring's exception handling.
        socialNetworkService.activate(id);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{id}/deactivate")
    @Operation(summary = "Deactivate a social network", description = "Deactivates a social network")
    public ResponseEntity<Void> deactivateSocialNetwork(
            @Parameter(description = "Social Network ID") @PathVariable Long id) {
        // Mirrors activation; calling it twice is handled entirely by the service.
        socialNetworkService.deactivate(id);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{id}/enable-approval")
    @Operation(summary = "Enable approval requirement", description = "Enables approval requirement for a social network")
    public ResponseEntity<Void> enableApproval(
            @Parameter(description = "Social Network ID") @PathVariable Long id) {
        // Toggles the approval flag through the service. It has the same empty-200 reply and
        // exception behaviour as activate.
        socialNetworkService.enableApproval(id);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{id}/disable-approval")
    @Operation(summary = "Disable approval requirement", description = "Disables approval requirement for a social network")
    public ResponseEntity<Void> disableApproval(
            @Parameter(description = "Social Network ID") @PathVariable Long id) {
        // Counterpart of enableApproval, behaving the same way.
        socialNetworkService.disableApproval(id);
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}/sort-order")
    @Operation(summary = "Update sort order", description = "Updates the sort order for a social network")
    public ResponseEntity<Void> updateSortOrder(
            @Parameter(description = "Social Network ID") @PathVariable Long id,
            @Parameter(description = "New sort order") @RequestParam Integer sortOrder) {
        // sortOrder is a required Integer query parameter, so a missing or non-numeric value gets
        // 400 before the service is called. This value is what the list endpoint sorts on by
        // default.
        socialNetworkService.updateSortOrder(id, sortOrder);
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}/api-config")
    @Operation(summary = "Update API configuration", description = "Updates the API configuration for a social network")
    public ResponseEntity<Void> updateApiConfig(
            @Parameter(description = "Social Network ID") @PathVariable Long id,
            @RequestBody String apiConfig) {
        // Because the body parameter is a String, Spring hands over the raw request text as-is
        // without JSON binding or @Valid. Any parsing or validation of the configuration happens
        // in the service.
        socialNetworkService.updateApiConfig(id, apiConfig);
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}/rate-limits")
    @Operation(summary = "Update rate limits", description = "Updates the rate limits for a social network")
    public ResponseEntity<Void> updateRateLimits(
            @Parameter(description = "Social Network ID") @PathVariable Long id,
            @RequestBody String rateLimits) {
        // Raw body text as with the API config. The stored rate-limit data is what getRateLimit
        // later reads per limit type.
        socialNetworkService.updateRateLimits(id, rateLimits);
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}/supported-features")
    @Operation(summary = "Update supported features", description = "Updates the supported features for a social network")
    public ResponseEntity<Void> updateSupportedFeatures(
            @Parameter(description = "Social Network ID") @PathVariable Long id,
            @RequestBody String supportedFeatures) {
        // Raw body text again. The stored feature data is what the feature search and supports
        // endpoints consult.
        socialNetworkService.updateSupportedFeatures(id, supportedFeatures);
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Delete a social network", description = "Soft deletes a social network by deactivating it")
    public ResponseEntity<Void> deleteSocialNetwork(
            @Parameter(description = "Social Network ID") @PathVariable Long id) {
        // The service decides what deletion does. This handler returns 200 with no body instead of
        // 204.
        socialNetworkService.delete(id);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/stats")
    @Operation(summary = "Get social network statistics", description = "Retrieves various statistics about social networks")
    public ResponseEntity<Map<String, Object>> getSocialNetworkStats() {
        // Each count is a separate service call, so the four numbers are not one consistent
        // snapshot if records change in between. HashMap also gives no fixed key order in the
        // JSON.
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalCount", socialNetworkService.getTotalCount());
        stats.put("activeCount", socialNetworkService.getActiveCount());
        stats.put("approvalRequiredCount", socialNetworkService.getApprovalRequiredCount());
        stats.put("productionReadyCount", socialNetworkService.getProductionReadyCount());
        
        return ResponseEntity.ok(stats);
    }

    @GetMapping("/{networkCode}/exists")
    @Operation(summary = "Check if network code exists", description = "Checks if a network code already exists")
    public ResponseEntity<Map<String, Boolean>> checkNetworkCodeExists(
            @Parameter(description = "Network Code") @PathVariable String networkCode) {
        // Two path segments keep this apart from /{id}. Here the first segment is read as a
        // network code, not a numeric id.
        boolean exists = socialNetworkService.existsByNetworkCode(networkCode);
        Map<String, Boolean> response = new HashMap<>();
        response.put("exists", exists);
        return ResponseEntity.ok(response);
    }

    @GetMapping("/{networkCode}/active-status")
    @Operation(summary = "Check if network is active", description = "Checks if a social network is currently active")
    public ResponseEntity<Map<String, Boolean>> checkNetworkActiveStatus(
            @Parameter(description = "Network Code") @PathVariable String networkCode) {
        // Only the boolean is returned. Whether an unknown code yields false or an error is
        // decided by the service.
        boolean isActive = socialNetworkService.isNetworkActive(networkCode);
        Map<String, Boolean> response = new HashMap<>();
        response.put("isActive", isActive);
        return ResponseEntity.ok(response);
    }

    @GetMapping("/{networkCode}/supports/{feature}")
    @Operation(summary = "Check feature support", description = "Checks if a social network supports a specific feature")
    public ResponseEntity<Map<String, Boolean>> checkFeatureSupport(
            @Parameter(description = "Network Code") @PathVariable String networkCode,
            @Parameter(description = "Feature name") @PathVariable String feature) {
        // Both values come from the path, so a feature name containing a slash cannot be expressed
        // here.
        boolean supports = socialNetworkService.supportsFeature(networkCode, feature);
        Map<String, Boolean> response = new HashMap<>();
        response.put("supports", supports);
        return ResponseEntity.ok(response);
    }

    @GetMapping("/{networkCode}/rate-limit/{limitType}")
    @Operation(summary = "Get rate limit", description = "Gets the rate limit for a specific network and limit type")
    public ResponseEntity<Map<String, Integer>> getRateLimit(
            @Parameter(description = "Network Code") @PathVariable String networkCode,
            @Parameter(description = "Limit type") @PathVariable String limitType) {
        // Integer, not int, so the service may return null. HashMap accepts a null value, and the
        // reply then carries the key with a null value instead of failing.
        Integer rateLimit = socialNetworkService.getRateLimit(networkCode, limitType);
        Map<String, Integer> response = new HashMap<>();
        response.put("rateLimit", rateLimit);
        return ResponseEntity.ok(response);
    }

    @GetMapping("/{networkCode}/validate-config")
    @Operation(summary = "Validate API configuration", description = "Validates the API configuration for a social network")
    public ResponseEntity<Map<String, Boolean>> validateApiConfig(
            @Parameter(description = "Network Code") @PathVariable String networkCode) {
        // GET with no body: the configuration already stored for the code is checked, not a
        // submitted one.
        boolean isValid = socialNetworkService.validateApiConfig(networkCode);
        Map<String, Boolean> response = new HashMap<>();
        response.put("isValid", isValid);
        return ResponseEntity.ok(response);
    }

    @PostMapping("/{networkCode}/test-connection")
    @Operation(summary = "Test network connection", description = "Tests the connection to a social network")
    public ResponseEntity<Map<String, Boolean>> testConnection(
            @Parameter(description = "Network Code") @PathVariable String networkCode) {
        // Mapped as POST because the check is an action rather than a plain read. Only its boolean
        // outcome is returned, with 200 even when the connection fails.
        boolean connectionSuccessful = socialNetworkService.testConnection(networkCode);
        Map<String, Boolean> response = new HashMap<>();
        response.put("connectionSuccessful", connectionSuccessful);
        return ResponseEntity.ok(response);
    }
}
