/*
 * Validation failure with a fixed message about an empty fields map; it takes no cause.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidFieldsMapException extends ValidationException {
    public InvalidFieldsMapException() {
        super("Fields map cannot be null or blank.");
    }
}
