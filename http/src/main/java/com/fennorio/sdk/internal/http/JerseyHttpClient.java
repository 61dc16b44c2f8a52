/*
 * Sends an HttpRequest through a caller-supplied JAX-RS client by building a target from the URL,
 * adding query parameters and headers, then issuing the request with the body as a JSON entity and
 * wrapping the reply in JerseyHttpResponse.
 */
package com.fennorio.sdk.internal.http;

import com.fennorio.sdk.api.http.HttpClient;
import com.fennorio.sdk.api.http.HttpRequest;
import com.fennorio.sdk.api.http.HttpResponse;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Optional;

public class JerseyHttpClient implements HttpClient {
    private final Client client;

    public JerseyHttpClient(Client client) {
        this.client = client;
    }

    public HttpResponse send(HttpRequest httpRequest) {
        var target = client.target(httpRequest.getUrl());

        var queryParams = Optional.ofNullable(httpRequest.getQueryParams()).orElseGet(HashMap::new);
        // WebTarget is immutable, so each queryParam call yields a new target
        for (var queryParam : queryParams.entrySet()) {
            // A null value list is passed as one null value; otherwise each list element becomes
            // one value for that parameter name.
            Object[] values = queryParam.getValue() == null ? new Object[]{null} : queryParam.getValue().toArray();
            target = target.queryParam(queryParam.getKey(), values);
        }

        var invocationBuilder = target.request();
        var headers = Optional.ofNullable(httpRequest.getHeaders()).orElseGet(HashMap::new);
        // Each value is added separately, so a header with two values is sent twice.
        headers.forEach((name, values) -> values.forEach(value -> invocationBuilder.header(name, value)));

        // The method enum's name is used as the HTTP verb.
        return new JerseyHttpResponse(invocationBuilder.method(httpRequest.getMethod().name(), Entity.entity(httpRequest.getBody(), MediaType.APPLICATION_JSON_TYPE)));
    }

    @Override
    public void close() throws IOException {
        this.client.close();
    }
}
