/*
 * Validation failure with a fixed message, raised when the credentials path fails the
 * existing-file check.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidCredentialsFileException extends ValidationException {
    public InvalidCredentialsFileException() {
        super("Credentials.json file path must represents a file that actually exists and can be read.");
    }
}
