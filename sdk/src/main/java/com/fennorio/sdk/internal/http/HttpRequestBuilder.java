package com.fennorio.sdk.internal.http;

import com.fennorio.sdk.api.http.HttpMethod;
import com.fennorio.sdk.api.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the HttpRequest that the services hand to their HttpClient; it has no query parameters.
 */
public class HttpRequestBuilder {

    private final HttpMethod method;
    private final Map<String, List<String>> headers = new HashMap<>();
    private String url;
    private InputStream body;

    public HttpRequestBuilder(final HttpMethod method, final String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Sets the Authorization header to the value as given.
     */
    public HttpRequestBuilder withAuthorization(final String value) {
        return withHeaders(HttpRequest.AUTHORIZATION_HEADER, value);
    }

    public HttpRequestBuilder withAuthorizationBearer(final String token) {
        return withAuthorization("Bearer " + token);
    }

    public HttpRequestBuilder withHeaders(final String name, final String value) {
        headers.put(name, List.of(value));
        return this;
    }

    public HttpRequestBuilder withJSonContentType() {
        return withHeaders("Content-Type", "application/json");
    }

    public HttpRequestBuilder withBody(final String body) {
        return withBody(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }

    public HttpRequestBuilder withBody(final InputStream body) {
        this.body = body;
        return this;
    }

    /**
     * Fills the "{name}" placeholder of the URL with the value.
     */
    public HttpRequestBuilder withPathParam(final String name, final String value) {
        this.url = url.replace("{" + name + "}", value);
        return this;
    }

    public HttpRequest build() {
        final String requestUrl = url;
        final Map<String, List<String>> requestHeaders = Map.copyOf(headers);
        final InputStream requestBody = body;
        return new HttpRequest() {
            @Override
            public HttpMethod getMethod() {
                return method;
            }

            @Override
            public String getUrl() {
                return requestUrl;
            }

            @Override
            public Map<String, List<String>> getQueryParams() {
                return Map.of();
            }

            @Override
            public Map<String, List<String>> getHeaders() {
                return requestHeaders;
            }

            @Override
            public InputStream getBody() {
                return requestBody;
            }
        };
    }
}
