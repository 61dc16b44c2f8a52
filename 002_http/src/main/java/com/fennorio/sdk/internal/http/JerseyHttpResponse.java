package com.fennorio.sdk.internal.http;

import com.fennorio.sdk.api.http.HttpResponse;

import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class JerseyHttpResponse implements HttpResponse {
    private final Response response;

    public JerseyHttpResponse(Response response) {
        this.response = response;
    }

    public Map<String, List<String>> getHeaders() {
        return response.getStringHeaders();
    }

    public InputStream getBody() {
        // JAX-RS can read an unbuffered entity only once, so call this at most once per response.
        return response.readEntity(InputStream.class);
    }

    public int getStatusCode() {
        return response.getStatus();
    }
}
