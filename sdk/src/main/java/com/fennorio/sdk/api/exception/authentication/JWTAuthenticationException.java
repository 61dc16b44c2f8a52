/*
 * Exception that carries a caller-supplied message and cause; the management service raises it
 * when a signed JWT cannot be built.
 */
package com.fennorio.sdk.api.exception.authentication;

import com.fennorio.sdk.api.exception.FennorioException;

public class JWTAuthenticationException extends FennorioException {
    public JWTAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
