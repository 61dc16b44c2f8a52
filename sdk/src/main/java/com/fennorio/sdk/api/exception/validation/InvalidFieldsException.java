/*
 * Validation failure with a fixed message, raised when the gateway fields are empty.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidFieldsException extends ValidationException {
    public InvalidFieldsException() {
        super("Fields cannot be null or blank.");
    }
}
