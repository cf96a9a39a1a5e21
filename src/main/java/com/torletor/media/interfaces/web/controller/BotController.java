/*
 * Exposes bot management over HTTP under /api/v1/bots and hands each request to an
 * application-layer command or query handler. Every request first resolves the caller with
 * getAuthenticatedUserInfo: the user id comes from the authentication name and the company id from
 * AuthenticationService. Endpoints that act on one bot then call isBotOfCompany, which loads all
 * of the caller's company bots through botsOfCompany and returns 403 when the path id is not among
 * them. Listing endpoints reuse botsOfCompany and filter in memory. Creation may chain an
 * activation inside the same transaction.
 */
package com.torletor.media.interfaces.web.controller;

import com.torletor.media.application.bot.command.ActivateBotCommand;
import com.torletor.media.application.bot.command.CreateBotCommand;
import com.torletor.media.application.bot.command.DeleteBotCommand;
import com.torletor.media.application.bot.command.StartBotCommand;
import com.torletor.media.application.bot.command.StopBotCommand;
import com.torletor.media.application.bot.command.UpdateBotCommand;
import com.torletor.media.application.bot.dto.BotResponseDto;
import com.torletor.media.application.bot.handler.ActivateBotCommandHandler;
import com.torletor.media.application.bot.handler.CreateBotCommandHandler;
import com.torletor.media.application.bot.handler.DeleteBotCommandHandler;
import com.torletor.media.application.bot.handler.GetBotByIdQueryHandler;
import com.torletor.media.application.bot.handler.GetBotsByCompanyQueryHandler;
import com.torletor.media.application.bot.handler.StartBotCommandHandler;
import com.torletor.media.application.bot.handler.StopBotCommandHandler;
import com.torletor.media.application.bot.handler.UpdateBotCommandHandler;
import com.torletor.media.application.bot.query.GetBotByIdQuery;
import com.torletor.media.application.bot.query.GetBotsByCompanyQuery;
import com.torletor.media.application.shared.security.AuthenticationService;
import com.torletor.media.domain.bot.valueobject.BotId;
import com.torletor.media.domain.bot.valueobject.BotStatus;
import com.torletor.media.domain.company.valueobject.CompanyId;
import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.interfaces.web.dto.bot.CreateBotRequest;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring builds the single instance and injects the handlers through the only constructor; the
 * class keeps no per-request state, so one instance serves concurrent requests.
 */
@RestController
@RequestMapping("/api/v1/bots")
public class BotController {

    private final CreateBotCommandHandler createBotCommandHandler;
    private final ActivateBotCommandHandler activateBotCommandHandler;
    private final GetBotByIdQueryHandler getBotByIdQueryHandler;
    private final GetBotsByCompanyQueryHandler getBotsByCompanyQueryHandler;
    private final UpdateBotCommandHandler updateBotCommandHandler;
    private final DeleteBotCommandHandler deleteBotCommandHandler;
    private final StartBotCommandHandler startBotCommandHandler;
    /**
     * Used only to look up the caller's company id; the user id comes straight from the Spring
     * Security Authentication.
     */
    private final AuthenticationService authenticationService;
    private final StopBotCommandHandler stopBotCommandHandler;

    /**
     * The parameter order differs from the field order (stop before authentication), which matters
     * only to code that calls this constructor by hand, such as tests.
     */
    public BotController(CreateBotCommandHandler createBotCommandHandler,
                         ActivateBotCommandHandler activateBotCommandHandler,
                         GetBotByIdQueryHandler getBotByIdQueryHandler,
                         GetBotsByCompanyQueryHandler getBotsByCompanyQueryHandler,
                         UpdateBotCommandHandler updateBotCommandHandler,
                         DeleteBotCommandHandler deleteBotCommandHandler,
                         StartBotCommandHandler startBotCommandHandler,
                         StopBotCommandHandler stopBotCommandHandler,
                         AuthenticationService authenticationService) {
        this.createBotCommandHandler = createBotCommandHandler;
        this.activateBotCommandHandler = activateBotCommandHandler;
        this.getBotByIdQueryHandler = getBotByIdQueryHandler;
        this.getBotsByCompanyQueryHandler = getBotsByCompanyQueryHandler;
        this.updateBotCommandHandler = updateBotCommandHandler;
        this.deleteBotCommandHandler = deleteBotCommandHandler;
        this.startBotCommandHandler = startBotCommandHandler;
        this.stopBotCommandHandler = stopBotCommandHandler;
        this.authenticationService = authenticationService;
    }

    /**
     * CREATE Bot
     */
    @PostMapping
    @Transactional
    public ResponseEntity<BotResponseDto> createBot(@Valid @RequestBody CreateBotRequest request) {
        // استخراج معلومات المستخدم الحالي
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // يمكنك استخدام authInfo.userId() و authInfo.companyId()
        BotResponseDto bot = createBotCommandHandler.handle(new CreateBotCommand(
                CompanyId.of(authInfo.companyId()), authInfo.userId(), request.name(), request.description(),
                request.botType(), request.configuration(), request.targetSocialAccountIds(), request.targetUserListIds()));
        // A new bot is INACTIVE; status ACTIVE in the request activates it in the same transaction
        if (request.status() == BotStatus.ACTIVE) {
            // The activation result replaces the creation result, so the 201 body shows the bot
            // after activation rather than its state right after creation.
            bot = activateBotCommandHandler.handle(new ActivateBotCommand(BotId.of(bot.getId())));
        }
        // Answers 201 for both paths, whether or not the activation step ran.
        return ResponseEntity.status(HttpStatus.CREATED).body(bot);
    }

    /**
     * READ Single Bot
     */
    @GetMapping("/{id}")
    public ResponseEntity<BotResponseDto> getBot(@PathVariable Long id) {
        // Throws before any lookup if the request has no authenticated principal, so the
        // membership check below always has a company id.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // يمكنك التحقق من أن البوت ينتمي للشركة المطلوبة أو ملكية المستخدم
        if (!isBotOfCompany(authInfo, id)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        return ResponseEntity.ok(getBotByIdQueryHandler.handle(new GetBotByIdQuery(BotId.of(id))));
    }

    /**
     * READ All Bots for Company: يتحقق من companyId
     */
    @GetMapping("/company/{companyId}")
    public ResponseEntity<?> getBotsByCompany(@PathVariable Long companyId) {
        // Only the caller's company id matters here; the user id is resolved but not compared.
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // تحقق أن المستخدم ينتمي لنفس الشركة
        if (!authInfo.companyId().equals(companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body("Access denied to company: " + companyId);
        }

        return ResponseEntity.ok(botsOfCompany(companyId));
    }

    /**
     * READ All Bots المرئية للمستخدم
     */
    @GetMapping
    public ResponseEntity<List<BotResponseDto>> getAllBots() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // Returns every bot of the caller's company, with no filter on who created each one.
        return ResponseEntity.ok(botsOfCompany(authInfo.companyId()));
    }

    /**
     * READ Bots التي أنشأها المستخدم
     */
    @GetMapping("/my-bots")
    public ResponseEntity<List<BotResponseDto>> getMyBots() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        // createdBy is compared with the user id's value as a string, so user 42 keeps only bots
        // whose getCreatedBy() is "42".
        return ResponseEntity.ok(botsOfCompany(authInfo.companyId()).stream()
                .filter(bot -> bot.getCreatedBy().equals(authInfo.userId().value().toString()))
                .toList());
    }

    /**
     * UPDATE Bot
     */
    @PutMapping("/{id}")
    public ResponseEntity<BotResponseDto> updateBot(@PathVariable Long id,
                                            @Valid @RequestBody CreateBotRequest request) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // في التطبيق الحقيقي: تحقق أن ownerId = authInfo.userId() أو المستخدم من نفس الشركة
        if (!isBotOfCompany(authInfo, id)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // Only name, description, configuration and the two target lists are forwarded; botType
        // and status from the shared CreateBotRequest do not reach the update.
        return ResponseEntity.ok(updateBotCommandHandler.handle(new UpdateBotCommand(BotId.of(id), request.name(),
                request.description(), request.configuration(), request.targetSocialAccountIds(), request.targetUserListIds())));
    }

    /**
     * DELETE Bot
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteBot(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // يمكنك إضافة فحص الصلاحية هنا
        if (!isBotOfCompany(authInfo, id)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // Runs only after the membership check passes, so a delete is never issued for a bot
        // outside the caller's company.
        deleteBotCommandHandler.handle(new DeleteBotCommand(BotId.of(id)));
        // 204 with no body; the deleted bot is not echoed back.
        return ResponseEntity.noContent().build();
    }

    /**
     * START Bot System
     */
    @PostMapping("/{id}/start")
    public ResponseEntity<BotResponseDto> startBot(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        if (!isBotOfCompany(authInfo, id)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // The handler's DTO is returned as-is, so the response shows the bot's state after
        // starting.
        return ResponseEntity.ok(startBotCommandHandler.handle(new StartBotCommand(BotId.of(id))));
    }

    /**
     * STOP Bot System
     */
    @PostMapping("/{id}/stop")
    public ResponseEntity<BotResponseDto> stopBot(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        if (!isBotOfCompany(authInfo, id)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        // Mirrors startBot: the same membership gate, then the handler's post-stop DTO as the 200
        // body.
        return ResponseEntity.ok(stopBotCommandHandler.handle(new StopBotCommand(BotId.of(id))));
    }

    /**
     * HEALTH Check (لا يحتاج مصادقة)
     */
    @GetMapping("/health")
    public ResponseEntity<String> health() {
        // Returns a fixed string and never touches the security context or any handler.
        return ResponseEntity.ok("Bot service is healthy");
    }

    /**
     * Helper Methods
     */
    private List<BotResponseDto> botsOfCompany(Long companyId) {
        // Passes the company id, two nulls, 0 and Integer.MAX_VALUE to the query; each caller in
        // this class treats the result as the company's full bot list.
        return getBotsByCompanyQueryHandler.handle(
                new GetBotsByCompanyQuery(CompanyId.of(companyId), null, null, 0, Integer.MAX_VALUE));
    }

    /**
     * Loads the full company list on every call and matches by converting the Long path id to
     * text, e.g. 12 becomes "12" and must equal bot.getId() exactly.
     */
    private boolean isBotOfCompany(AuthenticatedUserInfo authInfo, Long id) {
        return botsOfCompany(authInfo.companyId()).stream()
                .anyMatch(bot -> id.toString().equals(bot.getId()));
    }

    /**
     * Shared by every endpoint except health; it reads the thread's SecurityContext, so it must
     * run on the request thread.
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        // Both conditions are needed: a missing Authentication and one marked unauthenticated are
        // each rejected.
        if (authentication != null && authentication.isAuthenticated()) {
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            return new AuthenticatedUserInfo(
                    UserId.of(userId),
                    companyId
            );
        }
        // Thrown as an unchecked exception, so the HTTP status depends on whatever exception
        // handling sits outside this controller.
        throw new RuntimeException("User not authenticated");
    }

    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // Expects the principal name to be a numeric user id; a non-numeric name makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(authentication.getName());
    }

    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        // Ignores its argument and asks AuthenticationService for the company id.
        return authenticationService.getAuthenticatedUserInfo().companyIdAsLong();
    }

    /**
     * DTO لحمل معلومات المستخدم المعتمد
     */
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
