/*
 * Validation failure with a fixed message, raised when a connection ID is empty.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidConnectionIdValidationException extends ValidationException {
    public InvalidConnectionIdValidationException() {
        super("ConnectionId cannot be null or blank.");
    }
}
