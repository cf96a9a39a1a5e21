package com.torletor.media.util;

import com.torletor.media.domain.entity.UserCredentials;
import com.torletor.media.dto.UserCredentialsDto;
import com.torletor.media.service.UserCredentialsService;

import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Utility class to demonstrate encrypted password formats and credential creation processes
 * This class helps with testing, debugging, and understanding BCrypt encryption format
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class PasswordTestHelper {

    private final UserCredentialsService userCredentialsService;
    private final PasswordEncoder passwordEncoder;

    /**
     * Creates a new user credentials with encrypted password
     * This method demonstrates the complete process of creating credentials with valid encrypted password
     *
     * @param userId the user ID to associate with credentials
     * @param password the plain text password to encrypt
     * @return the created UserCredentialsDto with encrypted password
     */
    public UserCredentialsDto createTestUserWithEncryptedPassword(Long userId, String password) {
        log.info("Creating test credentials for user ID: {} with encrypted password", userId);

        // Every failure, including the IllegalArgumentException from validation, is rethrown as a
        // RuntimeException with the cause attached. The password policy is checked here and again
        // inside createEncryptedCredentials, so it runs twice on this path.
        try {
            // Validate password strength before encryption
            validatePasswordStrength(password);

            // Create credentials using the service (handles encryption automatically)
            UserCredentialsDto credentials = createEncryptedCredentials(userId, password);

            log.info("Successfully created test credentials for user ID: {} with encrypted password", userId);
            return credentials;

        } catch (Exception e) {
            log.error("Failed to create test credentials with encrypted password", e);
            throw new RuntimeException("Failed to create test credentials: " + e.getMessage(), e);
        }
    }

    /**
     * Creates user credentials with encrypted password
     * This is a convenience method that wraps the service call with additional validation
     *
     * @param userId the user ID
     * @param rawPassword the raw password to encrypt
     * @return the created UserCredentialsDto
     */
    public UserCredentialsDto createEncryptedCredentials(Long userId, String rawPassword) {
        log.info("Creating encrypted credentials for user ID: {}", userId);

        // Validate password before encryption
        validatePasswordStrength(rawPassword);

        UserCredentialsDto credentialsDto = new UserCredentialsDto();
        credentialsDto.setUserId(userId);
        credentialsDto.setPasswordHash(rawPassword); // Senha em texto puro; o service faz a criptografia
        credentialsDto.setTwoFactorEnabled(false);
        // Starting lockout state: zero failures, lock after 5 failed attempts, for 30 minutes.
        credentialsDto.setFailedLoginAttempts(0);
        credentialsDto.setMaxFailedAttempts(UserCredentials.MAX_FAILED_ATTEMPTS);
        credentialsDto.setLockoutDurationMinutes(UserCredentials.LOCKOUT_MINUTES);
        credentialsDto.setIsAccountLocked(false);
        credentialsDto.setIsPermanentlyLocked(false);
        // Uses the server's local clock with no time zone.
        credentialsDto.setPasswordChangedAt(LocalDateTime.now());

        // Create credentials through the service
        UserCredentialsDto created = userCredentialsService.create(credentialsDto);

        log.info("Successfully created encrypted credentials for user ID: {}", userId);
        return created;
    }

    /**
     * Demonstrates authentication of a user with the given password
     * Analyzes the password first, then authenticates through the service
     *
     * @param userId the user ID to test
     * @param rawPassword the password to use in test
     * @return true if authentication succeeds, false otherwise
     */
    public boolean demonstrateAuthentication(Long userId, String rawPassword) {
        log.info("Demonstrating authentication for user ID: {} with provided password", userId);

        // Analyze password strength
        analyzePassword(rawPassword);

        // Validate the password using authentication
        boolean authResult = userCredentialsService.authenticate(userId, rawPassword);
        log.info("Authentication result for user ID {}: {}", userId, authResult);
        return authResult;
    }

    /**
     * Analyzes password strength and policy compliance
     *
     * @param password the password to analyze
     */
    public void analyzePassword(String password) {
        log.info("Analyzing password strength and policy compliance");

        System.out.println("=== ANÁLISE DA SENHA ===");
        System.out.println("Senha: ********");

        // Check policy compliance
        boolean meetsPolicy = userCredentialsService.meetsPasswordPolicy(password);
        System.out.println("Atende à política: " + meetsPolicy);

        // Get strength score
        int strengthScore = userCredentialsService.getPasswordStrengthScore(password);
        System.out.println("Pontuação de força: " + strengthScore + "/100");

        // Check if strong
        boolean isStrong = userCredentialsService.isPasswordStrong(password);
        System.out.println("É considerada forte: " + isStrong);

        // Check for violations
        List<String> violations = userCredentialsService.getPasswordPolicyViolations(password);
        // The violation list is read without a null check, so the service must return a list,
        // possibly empty.
        if (violations.isEmpty()) {
            System.out.println("✅ Nenhuma violação de política");
        } else {
            System.out.println("❌ Violações encontradas:");
            violations.forEach(violation -> System.out.println("  - " + violation));
        }

        // Demonstrate encryption
        String encryptedHash = passwordEncoder.encode(password);
        System.out.println("Hash criptografado: " + encryptedHash);

        // Verify encryption works
        boolean hashVerifies = passwordEncoder.matches(password, encryptedHash);
        System.out.println("Hash verifica corretamente: " + hashVerifies);

        System.out.println("========================");
    }

    /**
     * Validates password strength and policy compliance
     *
     * @param password the password to validate
     * @throws IllegalArgumentException if password is not strong enough
     */
    private void validatePasswordStrength(String password) {
        // Policy is checked first so its violations can be listed; strength is checked only after
        // the policy passes, and the score is recomputed just for the message.
        if (!userCredentialsService.meetsPasswordPolicy(password)) {
            List<String> violations = userCredentialsService.getPasswordPolicyViolations(password);
            throw new IllegalArgumentException("Password does not meet policy requirements: " + String.join(", ", violations));
        }

        if (!userCredentialsService.isPasswordStrong(password)) {
            throw new IllegalArgumentException("Password is not strong enough. Score: " +
                    userCredentialsService.getPasswordStrengthScore(password) + "/100");
        }
    }

    /**
     * Demonstrates BCrypt salting - generates multiple hashes of the same password
     * This shows that each hash is different due to BCrypt's salting mechanism
     *
     * @param password the password to hash multiple times
     */
    public void demonstrateBCryptSalting(String password) {
        System.out.println("\n=== DEMONSTRAÇÃO DO SALT DO BCRYPT ===");
        System.out.println("Senha original: " + password);

        // Five encodings of the same input: a salting encoder such as BCrypt gives a different
        // string each time, while matches stays true for every one.
        for (int i = 1; i <= 5; i++) {
            String hash = passwordEncoder.encode(password);
            boolean matches = passwordEncoder.matches(password, hash);
            System.out.println("Hash " + i + ": " + hash);
            System.out.println("  Verifica: " + matches);
        }

        System.out.println("\n💡 Observe que todos os hashes são diferentes devido ao salt único,");
        System.out.println("   mas todos verificam corretamente contra a senha original!");
    }

    /**
     * Gera um exemplo completo do processo de criptografia e autenticação
     *
     * @param password senha para demonstrar
     */
    public void demonstrateCompleteProcess(String password) {
        System.out.println("\n=== PROCESSO COMPLETO DE CRIPTOGRAFIA E AUTENTICAÇÃO ===");

        // 1. Análise da senha
        analyzePassword(password);

        // 2. Demonstração do processo de criptografia
        System.out.println("\n1. PROCESSO DE CRIPTOGRAFIA:");
        // A fresh hash, independent of the one printed by analyzePassword, since each encode call
        // produces its own salt.
        String hash = passwordEncoder.encode(password);
        System.out.println("   Senha original: " + password);
        System.out.println("   Hash gerado: " + hash);

        // 3. Simulação de armazenamento
        System.out.println("\n2. SIMULAÇÃO DE ARMAZENAMENTO:");
        // These lines are only printed; no storage takes place.
        System.out.println("   ✅ Hash salvo no banco de dados");
        System.out.println("   ❌ Senha original NUNCA é armazenada");

        // 4. Processo de autenticação
        System.out.println("\n3. PROCESSO DE AUTENTICAÇÃO:");
        System.out.println("   Usuário fornece senha: " + password);
        System.out.println("   Sistema busca hash do banco: " + hash);
        boolean authSuccess = passwordEncoder.matches(password, hash);
        System.out.println("   BCrypt compara senha com hash: " + authSuccess);

        // 5. Teste com senha incorreta
        String wrongPassword = "senhaIncorreta123";
        // Expected to print false; it prints true only if the given password equals this literal.
        boolean wrongAuth = passwordEncoder.matches(wrongPassword, hash);
        System.out.println("   Teste com senha incorreta (" + wrongPassword + "): " + wrongAuth);

        System.out.println("\n✅ PROCESSO DEMONSTRADO COM SUCESSO!");
    }

}
