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
        // Reads the entity into memory and closes its stream, so the connection is released even
        // when the caller never reads the body.
        this.response.bufferEntity();
    }

    public Map<String, List<String>> getHeaders() {
        return response.getStringHeaders();
    }

    public InputStream getBody() {
        // The entity is buffered, so each call reads it from the start.
        return response.readEntity(InputStream.class);
    }

    public int getStatusCode() {
        return response.getStatus();
    }
}
