/*
 * Unchecked exception for failed sign-in and token checks. Its static factories each build a new
 * instance that carries a fixed, user-facing Portuguese message, so callers do not need to write
 * the text themselves.
 */
package com.torletor.media.application.exception;

/**
 * Exception thrown when authentication fails.
 */
public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) {
        super(message);
    }

    /**
     * Keeps the lower-level failure as the cause, so its stack trace stays attached when the error
     * is wrapped.
     */
    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The factories return the exception instead of throwing it, so callers write throw
     * AuthenticationException.invalidCredentials().
     */
    public static AuthenticationException invalidCredentials() {
        return new AuthenticationException("Credenciais inválidas. Verifique seu email e senha.");
    }

    public static AuthenticationException userNotFound() {
        return new AuthenticationException("Usuário não encontrado.");
    }

    public static AuthenticationException accountLocked() {
        return new AuthenticationException("Conta bloqueada. Entre em contato com o suporte.");
    }

    public static AuthenticationException tokenExpired() {
        return new AuthenticationException("Token expirado. Faça login novamente.");
    }

    public static AuthenticationException invalidToken() {
        return new AuthenticationException("Token inválido.");
    }

    public static AuthenticationException missingToken() {
        return new AuthenticationException("Token de acesso obrigatório.");
    }
}
