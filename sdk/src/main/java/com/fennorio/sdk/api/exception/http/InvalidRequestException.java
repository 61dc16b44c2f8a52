/*
 * Exception that carries a caller-supplied message and underlying cause, grouped with the
 * HTTP-layer exceptions.
 */
package com.fennorio.sdk.api.exception.http;

import com.fennorio.sdk.api.exception.FennorioException;

public class InvalidRequestException extends FennorioException {
    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
