/*
 * Exception that carries a caller-supplied message and cause; the gateway service raises it for a
 * not-found reply about the connection.
 */
package com.fennorio.sdk.api.exception.http;

import com.fennorio.sdk.api.exception.FennorioException;

public class InvalidConnectionIdException extends FennorioException {
    public InvalidConnectionIdException(String message, Throwable cause) {
        super(message, cause);
    }
}
