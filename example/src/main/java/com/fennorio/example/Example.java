package com.fennorio.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennorio.sdk.api.model.AuthKey;
import com.fennorio.sdk.api.model.Route;
import com.fennorio.sdk.api.service.GatewayService;
import com.fennorio.sdk.api.service.ManagementService;
import com.fennorio.sdk.internal.http.JerseyHttpClient;
import com.fennorio.sdk.internal.service.GatewayServiceImpl;
import com.fennorio.sdk.internal.service.ManagementServiceImpl;

import jakarta.ws.rs.client.ClientBuilder;

import java.nio.file.Path;
import java.util.Map;

/**
 * Uses the SDK as a caller does. Arguments: the path of a credentials.json file, the gateway base
 * URL and a connection ID.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        final ObjectMapper objectMapper = new ObjectMapper();
        try (JerseyHttpClient httpClient = new JerseyHttpClient(ClientBuilder.newClient())) {
            final ManagementService management = new ManagementServiceImpl(httpClient, objectMapper);
            final GatewayService gateway = new GatewayServiceImpl(args[1], httpClient, objectMapper);

            final String bearerToken = management.getBearerToken(Path.of(args[0]));
            System.out.println("Bearer token: " + bearerToken);
            for (AuthKey key : management.getAuthKeys(bearerToken)) {
                System.out.println("Auth key: " + key.getKeyID());
            }
            for (Route route : management.getRoutes(bearerToken, args[2])) {
                System.out.println("Route: " + route.getMethod() + " " + route.getPath());
            }
            final Map<String, Object> tokens = gateway.tokenize(bearerToken, args[2], "tokenize",
                    Map.of("cardNumber", "4111111111111111", "name", "Ada Lovelace"));
            System.out.println("Tokens: " + tokens);
            System.out.println("Values: " + gateway.detokenize(bearerToken, args[2], "detokenize", tokens));
        }
    }
}
