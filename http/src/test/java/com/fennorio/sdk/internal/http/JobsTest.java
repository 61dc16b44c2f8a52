package com.fennorio.sdk.internal.http;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennorio.sdk.api.exception.authentication.InvalidBearerTokenException;
import com.fennorio.sdk.api.exception.http.InvalidConnectionIdException;
import com.fennorio.sdk.api.exception.validation.InvalidJWTException;
import com.fennorio.sdk.api.http.HttpMethod;
import com.fennorio.sdk.api.model.AuthKey;
import com.fennorio.sdk.internal.service.GatewayServiceImpl;
import com.fennorio.sdk.internal.service.ManagementServiceImpl;
import com.fennorio.stubs.StandInServer;

import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.ClientResponseFilter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job through the services over a JerseyHttpClient, against the stand-in server.
 */
class JobsTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @TempDir
    static Path folder;
    private static StandInServer standIn;
    private static Path credentialsFile;
    private static JsonNode credentials;
    private static JerseyHttpClient httpClient;
    private static ManagementServiceImpl management;
    private static GatewayServiceImpl gateway;

    @BeforeAll
    static void start() throws Exception {
        credentialsFile = folder.resolve("credentials.json");
        standIn = StandInServer.start(0, credentialsFile);
        credentials = MAPPER.readTree(credentialsFile.toFile());
        httpClient = new JerseyHttpClient(ClientBuilder.newClient());
        management = new ManagementServiceImpl(httpClient, MAPPER);
        gateway = new GatewayServiceImpl(standIn.baseUrl(), httpClient, MAPPER);
    }

    @AfterAll
    static void stop() throws Exception {
        httpClient.close();
        standIn.stop();
    }

    private static String bearerToken() throws Exception {
        return management.getBearerToken(credentialsFile);
    }

    private static String bearerToken(String privateKey) throws Exception {
        return management.getBearerToken(credentials.get("clientId").asText(), credentials.get("keyID").asText(),
                privateKey, Instant.now().plusSeconds(300), credentials.get("tokenURI").asText());
    }

    @Test
    void bearerTokenFromCredentialsFile() throws Exception {
        assertEquals(credentials.get("clientId").asText(), JWT.decode(bearerToken()).getSubject());
    }

    @Test
    void bearerTokenFromClientIdKeyIdAndPrivateKey() throws Exception {
        assertEquals(standIn.baseUrl(), JWT.decode(bearerToken(credentials.get("privateKey").asText())).getAudience().get(0));
    }

    @Test
    void authKeysHoldTheKeyId() throws Exception {
        assertEquals(List.of(credentials.get("keyID").asText()),
                management.getAuthKeys(bearerToken()).stream().map(AuthKey::getKeyID).toList());
    }

    @Test
    void routesOfTheConnection() throws Exception {
        assertEquals(List.of("POST /v1/charges", "GET /v1/customers/{id}"),
                management.getRoutes(bearerToken(), "/demo-connection").stream()
                        .map(route -> route.getMethod() + " " + route.getPath()).toList());
    }

    @Test
    void tokenizeThenDetokenize() throws Exception {
        final String bearerToken = bearerToken();
        final Map<String, Object> fields = Map.of("cardNumber", "4111111111111111", "name", "Ada");
        final Map<String, Object> tokens = gateway.tokenize(bearerToken, "demo-connection", "tokenize", fields);
        assertEquals(fields.keySet(), tokens.keySet());
        assertNotEquals(fields.get("cardNumber"), tokens.get("cardNumber"));
        assertEquals(fields, gateway.detokenize(bearerToken, "demo-connection/", "/detokenize", tokens));
    }

    @Test
    void serverRejections() throws Exception {
        final Path otherCredentials = folder.resolve("other-credentials.json");
        StandInServer.start(0, otherCredentials).stop();
        final String otherPrivateKey = MAPPER.readTree(otherCredentials.toFile()).get("privateKey").asText();
        assertThrows(InvalidJWTException.class, () -> bearerToken(otherPrivateKey));

        assertThrows(InvalidConnectionIdException.class,
                () -> gateway.tokenize(bearerToken(), "unknown-connection", "tokenize", Map.of("name", "Ada")));

        final String forged = JWT.create().withAudience(standIn.baseUrl())
                .withSubject(credentials.get("clientId").asText()).sign(Algorithm.HMAC256("forged"));
        assertEquals(forged, assertThrows(InvalidBearerTokenException.class, () -> management.getAuthKeys(forged)).getToken());
    }

    @Test
    void responseReleasedWhenOnlyTheStatusIsRead() throws Exception {
        final AtomicBoolean released = new AtomicBoolean();
        final JerseyHttpClient client = new JerseyHttpClient(ClientBuilder.newClient().register(
                (ClientResponseFilter) (request, response) -> response.setEntityStream(
                        new FilterInputStream(response.getEntityStream()) {
                            @Override
                            public void close() throws IOException {
                                released.set(true);
                                super.close();
                            }
                        })));
        assertEquals(401, client.send(new HttpRequestBuilder(HttpMethod.GET,
                standIn.baseUrl() + "/v1/auth/sa/oauth/keys").build()).getStatusCode());
        assertTrue(released.get());
        client.close();
    }
}
