package com.fennorio.sdk.api.exception.authentication;

import com.fennorio.sdk.api.exception.FennorioException;

/**
 * Raised by the emptiness check on the bearer token, and for a 401 answer, where the message is
 * the server's and the token is the one the request carried.
 */
public class InvalidBearerTokenException extends FennorioException {

    private final String token;

    public InvalidBearerTokenException() {
        super("Bearer token cannot be null or blank.");
        this.token = null;
    }

    public InvalidBearerTokenException(String token, String message) {
        super(message);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
