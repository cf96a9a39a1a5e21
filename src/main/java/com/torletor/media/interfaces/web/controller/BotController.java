package com.torletor.media.interfaces.web.controller;

import com.torletor.media.domain.user.valueobject.UserId;
import com.torletor.media.interfaces.web.dto.bot.CreateBotRequest;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/bots")
public class BotController {

    /**
     * CREATE Bot
     */
    @PostMapping
    public ResponseEntity<String> createBot(@Valid @RequestBody CreateBotRequest request) {
        // استخراج معلومات المستخدم الحالي
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // يمكنك استخدام authInfo.userId() و authInfo.companyId()
        return ResponseEntity.status(HttpStatus.CREATED)
                .body("Bot created successfully by user: " + authInfo.userId().value() +
                        " in company: " + authInfo.companyId());
    }

    /**
     * READ Single Bot
     */
    @GetMapping("/{id}")
    public ResponseEntity<String> getBot(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // يمكنك التحقق من أن البوت ينتمي للشركة المطلوبة أو ملكية المستخدم
        return ResponseEntity.ok("Bot with ID: " + id + " for user: " + authInfo.userId().value() +
                " in company: " + authInfo.companyId());
    }

    /**
     * READ All Bots for Company: يتحقق من companyId
     */
    @GetMapping("/company/{companyId}")
    public ResponseEntity<String> getBotsByCompany(@PathVariable Long companyId) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // تحقق أن المستخدم ينتمي لنفس الشركة
        if (!authInfo.companyId().equals(companyId)) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN)
                    .body("Access denied to company: " + companyId);
        }

        return ResponseEntity.ok("Bots for company: " + companyId + " accessed by user: " + authInfo.userId().value());
    }

    /**
     * READ All Bots المرئية للمستخدم
     */
    @GetMapping
    public ResponseEntity<String> getAllBots() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        return ResponseEntity.ok("All bots for user: " + authInfo.userId().value() +
                " in company: " + authInfo.companyId());
    }

    /**
     * READ Bots التي أنشأها المستخدم
     */
    @GetMapping("/my-bots")
    public ResponseEntity<String> getMyBots() {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        return ResponseEntity.ok("Bots created by user: " + authInfo.userId().value() +
                " in company: " + authInfo.companyId());
    }

    /**
     * UPDATE Bot
     */
    @PutMapping("/{id}")
    public ResponseEntity<String> updateBot(@PathVariable Long id,
                                            @Valid @RequestBody CreateBotRequest request) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // في التطبيق الحقيقي: تحقق أن ownerId = authInfo.userId() أو المستخدم من نفس الشركة
        return ResponseEntity.ok("Bot " + id + " updated by user: " + authInfo.userId().value() +
                " in company: " + authInfo.companyId());
    }

    /**
     * DELETE Bot
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<String> deleteBot(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();

        // يمكنك إضافة فحص الصلاحية هنا
        return ResponseEntity.ok("Bot " + id + " deleted by user: " + authInfo.userId().value() +
                " in company: " + authInfo.companyId());
    }

    /**
     * START Bot System
     */
    @PostMapping("/{id}/start")
    public ResponseEntity<String> startBot(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        return ResponseEntity.ok("Bot " + id + " started successfully by user: " + authInfo.userId().value() +
                " in company: " + authInfo.companyId());
    }

    /**
     * STOP Bot System
     */
    @PostMapping("/{id}/stop")
    public ResponseEntity<String> stopBot(@PathVariable Long id) {
        AuthenticatedUserInfo authInfo = getAuthenticatedUserInfo();
        return ResponseEntity.ok("Bot " + id + " stopped successfully by user: " + authInfo.userId().value() +
                " in company: " + authInfo.companyId());
    }

    /**
     * HEALTH Check (لا يحتاج مصادقة)
     */
    @GetMapping("/health")
    public ResponseEntity<String> health() {
        return ResponseEntity.ok("Bot service is healthy");
    }

    /**
     * Helper Methods
     */
    private AuthenticatedUserInfo getAuthenticatedUserInfo() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if (authentication != null && authentication.isAuthenticated()) {
            Long userId = extractUserIdFromAuthentication(authentication);
            Long companyId = extractCompanyIdFromAuthentication(authentication);
            return new AuthenticatedUserInfo(
                    UserId.of(userId),
                    companyId
            );
        }
        throw new RuntimeException("User not authenticated");
    }

    private Long extractUserIdFromAuthentication(Authentication authentication) {
        // للاختبار: قيمة ثابتة
        // في التطبيق الحقيقي: استخرج من JWT Token
        return 1L; // افترض أن userId = 1
    }

    private Long extractCompanyIdFromAuthentication(Authentication authentication) {
        // للاختبار: قيمة ثابتة
        // في التطبيق الحقيقي: استخرج من JWT Token
        return 1L; // افترض أن companyId = 1
    }

    /**
     * DTO لحمل معلومات المستخدم المعتمد
     */
    private record AuthenticatedUserInfo(UserId userId, Long companyId) {}
}
