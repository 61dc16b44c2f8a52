package com.fennorio.sdk.api.service;

import com.fennorio.sdk.api.model.AuthKey;
import com.fennorio.sdk.api.model.Route;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Interface describing operations supported by the Management service.
 */
public interface ManagementService {

    /**
     * Retrieve the bearer token with a thirty minutes lifetime.
     *
     * @param credentialsFilePath Path of a credentials.json file containing the issuer clientId, the
     *   privateKey of the service account, the Fennorio keyId used to create the
     *   signed JWT, as well as the tokenURI from which to get the bearer token.
     * @return A bearer token with a thirty minutes lifetime.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    default String getBearerToken(Path credentialsFilePath) throws IOException, TimeoutException {
        // The thirty minutes are counted from the moment of this call, not from when the token is
        // used. For example, a call at 10:00:00 sets the JWT expiry to 10:30:00. No token URI is
        // passed, so the implementation decides which endpoint is used, including any tokenURI
        // read from the file.
        return getBearerToken(credentialsFilePath, Instant.now().plus(30L, ChronoUnit.MINUTES));
    }

    /**
     * Retrieve a bearer token.
     *
     * @param credentialsFilePath Path of a credentials.json file containing the issuer clientId, the
     *   privateKey of the service account, the Fennorio keyId used to create the
     *   signed JWT, as well as the tokenURI from which to get the bearer token.
     * @param expirationTime The expiration time of the signed JWT, must be in the future.
     * @return A bearer token.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    String getBearerToken(Path credentialsFilePath, Instant expirationTime) throws IOException, TimeoutException;

    /**
     * Get the bearer token using the specified inputs with a thirty minutes lifetime.
     *
     * @param clientId The issuer. Fennorio includes this as the <code>iss</code> claim in the
     *   signature assertions sent to the server.
     * @param apiKey The ID which refers to the public keys
     *   Fennorio retrieves from the client's service. Fennorio includes this as the
     *   <code>key</code> claim on the JWT signature assertion.
     * @param privateKey The private key which matches
     *   the public key found at the jwks endpoint.
     * @return The bearer token.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    default String getBearerToken(String clientId, String apiKey, String privateKey) throws IOException,
            TimeoutException {
        // The expiry is fixed when this method is called: a call at 10:00:00 gives an expiration
        // time of 10:30:00. The tokenURI varargs array is left empty, so the implementation falls
        // back to its built-in token endpoint. A caller that needs another endpoint must use the
        // full overload.
        return getBearerToken(clientId, apiKey, privateKey, Instant.now().plus(30L, ChronoUnit.MINUTES));
    }

    /**
     * Get the bearer token using the specified inputs.
     *
     * @param clientId The issuer. Fennorio includes this as the <code>iss</code> claim in the
     *   signature assertions sent to the server.
     * @param apiKey The ID which refers to the public keys
     *   Fennorio retrieves from the client's service. Fennorio includes this as the
     *   <code>key</code> claim on the JWT signature assertion.
     * @param privateKey The private key which matches
     *   the public key found at the jwks endpoint.
     * @param expirationTime The expiration time of the signed JWT, must be in the future.
     * @param tokenURI URL of token at which request needs to made.
     * @return The bearer token.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    String getBearerToken(String clientId, String apiKey, String privateKey, Instant expirationTime, String... tokenURI) throws IOException, TimeoutException;

    /**
     * Retrieve details of public keys of the calling service.
     *
     * @param bearerToken (in header) Authorization: 'Bearer' credentials.
     * @return List of matched AuthKeys.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    List<AuthKey> getAuthKeys(String bearerToken) throws IOException, TimeoutException;

    /**
     * Retrieve the outbound routes of the given connection.
     *
     * @param bearerToken (in header) Bearer JWT.
     * @param connectionId (in path):Connection ID of gateway
     * @return List of matched Routes.
     * @throws IOException if an issue happens somewhere in the http layer.
     * @throws TimeoutException if the operation exceeds the configured
     *   timeout limit.
     */
    List<Route> getRoutes(String bearerToken, String connectionId) throws IOException, TimeoutException;
}
