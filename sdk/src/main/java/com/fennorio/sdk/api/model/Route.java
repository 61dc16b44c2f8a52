package com.fennorio.sdk.api.model;

/**
 * An outbound route of a gateway connection.
 */
public class Route {

    private String path;
    private String method;

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }
}
