package com.fennorio.sdk.api.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Interface used to translate Fennorio service calls into a form that a specific
 * http client can understand.
 *
 * When implementing a specific {@link HttpClient}, users of this
 * interface will need to translate it into a form that their specific http
 * client library can understand.
 */
public interface HttpRequest {

    /**
     * Specify an authorization header that contains JWT.
     */
    String AUTHORIZATION_HEADER = "Authorization";

    /**
     * Specify an authorization header that contains JWT for Fennorio Gateway.
     */
    String X_FENNORIO_AUTHORIZATION = "X-Fennorio-Authorization";

    /**
     * Get the HTTP method to use.
     * @return The HTTP method to use, will be a valid value from
     * {@link com.fennorio.sdk.api.http.HttpMethod}.
     */
    HttpMethod getMethod();

    /**
     * Get the url used to make HTTP requests.
     * @return The url used to make http requests.
     */
    String getUrl();

    /**
     * Get the http query parameters and their values.
     * @return The http query parameters.
     */
    Map<String, List<String>> getQueryParams();

    /**
     * Get the headers to set on the request.
     * @return The headers to set on the request.
     */
    Map<String, List<String>> getHeaders();

    /**
     * Get the content of the request to send to Fennorio, can be null, if no content should be included.
     * @return The content of the request to send to Fennorio, can be null, if no content should be included.
     */
    InputStream getBody();
}
