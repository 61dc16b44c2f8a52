package com.fennorio.sdk.api.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Interface used to translate http responses from specific http client into a
 * form that the rest of the code can understand.
 *
 * When implementing a specific {@link HttpClient} it must produce
 * an instance of this class to the calling code.
 */
public interface HttpResponse {

    /**
     * The headers returned with the response.
     *
     * @return The headers returned in the response.
     */
    Map<String, List<String>> getHeaders();

    /**
     * The body of the response.
     *
     * @return The body of the response.
     */
    InputStream getBody();

    /**
     * The status code of the response.
     *
     * @return The status code of the response.
     */
    int getStatusCode();
}
