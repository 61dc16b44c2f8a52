/*
 * Stand-in for the remote management and gateway APIs, which can't be had here: a small server on
 * localhost for the tests and the README's example. It checks signed assertions against the public
 * keys it made, signs its own access tokens, keeps the tokens it issues in memory, and reads its
 * connections and their outbound routes from connections.json.
 */
package com.fennorio.stubs;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String TOKEN_PATH = "/v1/auth/sa/oauth/token";
    private static final String GRANT_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";

    /**
     * The public half of a client's key pair.
     */
    private record ServiceKey(String clientId, String keyID, RSAPublicKey publicKey) {
    }

    /**
     * An error answer, with its HTTP status and gRPC code.
     */
    private static final class Failure extends Exception {
        private final int status;
        private final int grpcCode;

        Failure(int status, int grpcCode, String message) {
            super(message);
            this.status = status;
            this.grpcCode = grpcCode;
        }
    }

    private interface Endpoint {
        Object answer(HttpExchange exchange) throws Failure, IOException;
    }

    private final HttpServer server;
    private final String baseUrl;
    private final Algorithm accessTokens;
    private final Map<String, ServiceKey> keys = new ConcurrentHashMap<>();
    private final Map<String, Object> vault = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> connections;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        final byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        accessTokens = Algorithm.HMAC256(secret);
        try (InputStream data = StandInServer.class.getResourceAsStream("/connections.json")) {
            connections = JSON.readValue(data, new TypeReference<>() { });
        }
        serve("POST", TOKEN_PATH, this::token);
        serve("GET", "/v1/auth/sa/oauth/keys", this::authKeys);
        serve("GET", "/v1/gateway/outboundRoutes/", this::outboundRoutes);
        serve("POST", "/v1/gateway/inboundRoutes/", this::inboundRoute);
    }

    /**
     * Starts a server on the port (0 takes a free one) for a new client with a new key pair, whose
     * credentials it writes to the file.
     */
    public static StandInServer start(int port, Path credentialsFile) throws IOException, GeneralSecurityException {
        final StandInServer standIn = new StandInServer(port);
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair pair = generator.generateKeyPair();
        final ServiceKey key = new ServiceKey(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                (RSAPublicKey) pair.getPublic());
        standIn.keys.put(key.keyID(), key);
        final Map<String, String> credentials = new LinkedHashMap<>();
        credentials.put("clientId", key.clientId());
        credentials.put("keyID", key.keyID());
        credentials.put("privateKey", pem("PRIVATE KEY", pair.getPrivate().getEncoded()));
        credentials.put("tokenURI", standIn.baseUrl + TOKEN_PATH);
        JSON.writerWithDefaultPrettyPrinter().writeValue(credentialsFile.toFile(), credentials);
        standIn.server.start();
        return standIn;
    }

    /**
     * Arguments: the port, and the path of the credentials.json to write. Prints the base URL.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(start(Integer.parseInt(args[0]), Path.of(args[1])).baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private void serve(String method, String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            int status = 200;
            Object body;
            try {
                if (!exchange.getRequestMethod().equals(method)) {
                    throw new Failure(405, 12, "Error: method not allowed");
                }
                body = endpoint.answer(exchange);
            } catch (Failure failure) {
                status = failure.status;
                body = Map.of("message", failure.getMessage(), "grpcCode", failure.grpcCode);
            } catch (JsonProcessingException | JWTDecodeException e) {
                status = 400;
                body = Map.of("message", "Error: malformed request", "grpcCode", 3);
            } catch (RuntimeException e) {
                status = 500;
                body = Map.of("message", "Error: " + e, "grpcCode", 13);
            }
            final byte[] bytes = JSON.writeValueAsBytes(body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Trades an assertion signed with a client's private key for an access token of that client.
     */
    private Object token(HttpExchange exchange) throws Failure, IOException {
        final JsonNode request = JSON.readTree(exchange.getRequestBody());
        if (!GRANT_TYPE.equals(request.path("grant_type").asText())) {
            throw new Failure(400, 3, "Error: invalid_grant: unsupported grant type");
        }
        final DecodedJWT assertion = JWT.decode(request.path("assertion").asText());
        final String keyID = assertion.getClaim("key").asString();
        final ServiceKey key = keyID == null ? null : keys.get(keyID);
        if (key == null) {
            throw new Failure(401, 16, "Error: Invalid key");
        }
        try {
            JWT.require(Algorithm.RSA256(key.publicKey(), null))
                    .withIssuer(key.clientId())
                    .withAudience(baseUrl + TOKEN_PATH)
                    .build()
                    .verify(assertion);
        } catch (SignatureVerificationException e) {
            throw new Failure(401, 16, "Error: crypto/rsa: verification error");
        } catch (TokenExpiredException e) {
            throw new Failure(401, 16, "Error: invalid_grant: invalid exp");
        } catch (JWTVerificationException e) {
            throw new Failure(401, 16, "Error: invalid_grant: " + e.getMessage());
        }
        if (assertion.getExpiresAtAsInstant() == null) {
            throw new Failure(401, 16, "Error: invalid_grant: invalid exp");
        }
        return Map.of("accessToken", JWT.create()
                .withSubject(key.clientId())
                .withAudience(baseUrl)
                .withExpiresAt(assertion.getExpiresAtAsInstant())
                .sign(accessTokens));
    }

    private Object authKeys(HttpExchange exchange) throws Failure {
        final String clientId = bearer(exchange).getSubject();
        return Map.of("keys", keys.values().stream()
                .filter(key -> key.clientId().equals(clientId))
                .map(key -> Map.of("keyID", key.keyID(), "publicKey", pem("PUBLIC KEY", key.publicKey().getEncoded())))
                .toList());
    }

    private Object outboundRoutes(HttpExchange exchange) throws Failure {
        bearer(exchange);
        return Map.of("routes", connection(pathInContext(exchange)));
    }

    /**
     * The route "tokenize" answers each field's value with a new token, "detokenize" each token
     * with its value.
     */
    private Object inboundRoute(HttpExchange exchange) throws Failure, IOException {
        accessToken(Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("X-Fennorio-Authorization"), ""));
        final String[] connectionAndRoute = pathInContext(exchange).split("/", 2);
        connection(connectionAndRoute[0]);
        final Map<String, Object> fields = JSON.readValue(exchange.getRequestBody(), new TypeReference<>() { });
        final Map<String, Object> answer = new LinkedHashMap<>();
        switch (connectionAndRoute.length > 1 ? connectionAndRoute[1] : "") {
            case "tokenize":
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    final String token = UUID.randomUUID().toString();
                    vault.put(token, field.getValue());
                    answer.put(field.getKey(), token);
                }
                return answer;
            case "detokenize":
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    final Object value = vault.get(String.valueOf(field.getValue()));
                    if (value == null) {
                        throw new Failure(400, 3, "Error: token not found: " + field.getValue());
                    }
                    answer.put(field.getKey(), value);
                }
                return answer;
            default:
                throw new Failure(404, 5, "Error: route not found");
        }
    }

    private DecodedJWT bearer(HttpExchange exchange) throws Failure {
        final String authorization = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Authorization"), "");
        return accessToken(authorization.startsWith("Bearer ") ? authorization.substring(7) : "");
    }

    private DecodedJWT accessToken(String token) throws Failure {
        try {
            return JWT.require(accessTokens).withAudience(baseUrl).build().verify(token);
        } catch (JWTVerificationException e) {
            throw new Failure(401, 16, "Error: invalid access token");
        }
    }

    private List<Map<String, String>> connection(String connectionId) throws Failure {
        final List<Map<String, String>> routes = connections.get(connectionId);
        if (routes == null) {
            throw new Failure(404, 5, "Error Reading Document");
        }
        return routes;
    }

    private static String pathInContext(HttpExchange exchange) {
        return exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
    }
}
