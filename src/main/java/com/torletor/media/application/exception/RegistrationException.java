/*
 * Unchecked exception for failed user registration. Its static factories each return a new
 * instance with a fixed Portuguese message covering duplicate email or username, weak password,
 * bad email format, and company lookup or capacity problems.
 */
package com.torletor.media.application.exception;

/**
 * Exception thrown when user registration fails.
 */
public class RegistrationException extends RuntimeException {

    public RegistrationException(String message) {
        super(message);
    }

    /**
     * Use this form when wrapping a lower-level error, so that the original cause is kept for
     * diagnosis.
     */
    public RegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Like the other factories, this one only builds the exception and leaves throwing it to the
     * caller.
     */
    public static RegistrationException emailAlreadyExists() {
        return new RegistrationException("E-mail já está em uso. Tente outro e-mail ou faça login.");
    }

    public static RegistrationException usernameAlreadyExists() {
        return new RegistrationException("Nome de usuário já está em uso. Escolha outro nome.");
    }

    public static RegistrationException weakPassword() {
        return new RegistrationException("Senha muito fraca. Use pelo menos 8 caracteres com letras e números.");
    }

    public static RegistrationException invalidEmail() {
        return new RegistrationException("Formato de e-mail inválido.");
    }

    public static RegistrationException companyNotFound() {
        return new RegistrationException("Empresa não encontrada.");
    }

    /**
     * Only the message lives here; the class itself does no counting of users.
     */
    public static RegistrationException companyFull() {
        return new RegistrationException("Empresa atingiu o limite máximo de usuários.");
    }
}
