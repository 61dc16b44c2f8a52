/*
 * Validation failure with a fixed message, raised for an empty private key or when no PEM block
 * can be read.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidPrivateKeyException extends ValidationException {
    public InvalidPrivateKeyException() {
        super("Private key cannot be null or blank and must be of a PEM format.");
    }
}
