package com.fennorio.sdk.api.http;

/**
 * Public enumeration of the HTTP methods currently supported by {@link HttpClient}.
 */
public enum HttpMethod {
    /**
     * The shown services use POST for token and gateway calls and GET for lookups.
     */
    GET,
    DELETE,
    PATCH,
    POST,
    PUT
}
