package com.fennorio.sdk.api.exception;

/**
 * Base of every SDK exception; unchecked, so that it can leave lambdas and suppliers.
 */
public class FennorioException extends RuntimeException {
    public FennorioException(String message) {
        super(message);
    }

    public FennorioException(String message, Throwable cause) {
        super(message, cause);
    }
}
