package com.fennorio.sdk.api.exception.validation;

import com.fennorio.sdk.api.exception.FennorioException;

/**
 * Base of the exceptions raised when an input fails a check, mostly before any request is sent.
 */
public class ValidationException extends FennorioException {
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
