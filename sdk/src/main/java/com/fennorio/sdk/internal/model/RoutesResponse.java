package com.fennorio.sdk.internal.model;

import com.fennorio.sdk.api.model.Route;

import java.util.List;

/**
 * The answer of the outbound routes endpoint.
 */
public class RoutesResponse {

    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
