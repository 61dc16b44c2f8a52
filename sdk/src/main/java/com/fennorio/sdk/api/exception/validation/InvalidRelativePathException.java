/*
 * Validation failure with a fixed message, raised for an empty relative path or a gateway URL that
 * fails the URL check.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidRelativePathException extends ValidationException {
    public InvalidRelativePathException() {
        super("Relative path cannot be null, blank or have an invalid format.");
    }
}
