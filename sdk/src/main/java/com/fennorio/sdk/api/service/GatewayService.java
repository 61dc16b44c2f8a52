package com.fennorio.sdk.api.service;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Interface describing operations supported by the Gateway service.
 */
public interface GatewayService {

    /**
     * Applies tokenization.
     * <p>
     * Sends the POST request with the fields as payload to the inbound route
     * of the given connection.
     *
     * @param bearerToken (in header) Bearer JWT.
     * @param connectionId (in path) Connection ID of gateway
     * @param relativePath (in path) relative path of the route under the
     *   connection.
     * @param fields (in body) request body with fields key value pair fields.
     * @return The response fields.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    Map<String, Object> tokenize(
            String bearerToken,
            String connectionId,
            String relativePath,
            Map<String, Object> fields) throws IOException, TimeoutException;

    /**
     * Applies detokenization.
     * <p>
     * Sends the POST request with the fields as payload to the inbound route
     * of the given connection.
     *
     * @param bearerToken (in header) Bearer JWT.
     * @param connectionId (in path) Connection ID of gateway
     * @param relativePath (in path) relative path of the route under the
     *   connection.
     * @param fields (in body) request body with fields key value pair fields.
     * @return The response fields.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    Map<String, Object> detokenize(
            String bearerToken,
            String connectionId,
            String relativePath,
            Map<String, Object> fields) throws IOException, TimeoutException;
}
