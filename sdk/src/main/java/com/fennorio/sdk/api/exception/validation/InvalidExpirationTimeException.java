package com.fennorio.sdk.api.exception.validation;

/**
 * Raised before sending for an expiration time that is not in the future, and for the token
 * endpoint's "invalid exp" answer, which it wraps.
 */
public class InvalidExpirationTimeException extends ValidationException {

    private static final String MESSAGE = "Expiration time cannot be null and must be in the future.";

    public InvalidExpirationTimeException() {
        super(MESSAGE);
    }

    public InvalidExpirationTimeException(Throwable cause) {
        super(MESSAGE, cause);
    }
}
