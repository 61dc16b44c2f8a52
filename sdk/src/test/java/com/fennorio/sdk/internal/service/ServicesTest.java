package com.fennorio.sdk.internal.service;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennorio.sdk.api.exception.FennorioException;
import com.fennorio.sdk.api.exception.authentication.InvalidBearerTokenException;
import com.fennorio.sdk.api.exception.http.BadRequestException;
import com.fennorio.sdk.api.exception.http.InternalServerErrorException;
import com.fennorio.sdk.api.exception.http.NotFoundException;
import com.fennorio.sdk.api.exception.validation.InvalidApiKeyException;
import com.fennorio.sdk.api.exception.validation.InvalidBaseUrlException;
import com.fennorio.sdk.api.exception.validation.InvalidClientIdException;
import com.fennorio.sdk.api.exception.validation.InvalidConnectionIdValidationException;
import com.fennorio.sdk.api.exception.validation.InvalidCredentialsFileException;
import com.fennorio.sdk.api.exception.validation.InvalidExpirationTimeException;
import com.fennorio.sdk.api.exception.validation.InvalidFieldsException;
import com.fennorio.sdk.api.exception.validation.InvalidJWTException;
import com.fennorio.sdk.api.exception.validation.InvalidPrivateKeyException;
import com.fennorio.sdk.api.exception.validation.InvalidRelativePathException;
import com.fennorio.sdk.api.http.HttpClient;
import com.fennorio.sdk.api.http.HttpRequest;
import com.fennorio.sdk.api.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServicesTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String JSON_ERROR = " {\"message\": \"boom\", \"grpcCode\": 3}";

    /**
     * Answers every request with one status and body, and keeps the last request.
     */
    private static final class FixedHttpClient implements HttpClient {
        private final int status;
        private final String body;
        private HttpRequest request;

        FixedHttpClient(int status, String body) {
            this.status = status;
            this.body = body;
        }

        @Override
        public HttpResponse send(HttpRequest httpRequest) {
            request = httpRequest;
            return new HttpResponse() {
                public Map<String, List<String>> getHeaders() {
                    return Map.of();
                }

                public InputStream getBody() {
                    return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                }

                public int getStatusCode() {
                    return status;
                }
            };
        }

        @Override
        public void close() {
        }
    }

    private static Map<String, Object> tokenize(HttpClient client) throws Exception {
        return new GatewayServiceImpl("http://localhost:1", client, MAPPER)
                .tokenize("gateway-token", "connection", "tokenize", Map.of("card", "4111"));
    }

    @Test
    void errorStatusesGiveTheirExceptionsWithTheBodyMessageAndGrpcCode() {
        var badRequest = assertThrows(BadRequestException.class, () -> tokenize(new FixedHttpClient(400, JSON_ERROR)));
        assertEquals("boom", badRequest.getMessage());
        assertEquals(3, badRequest.getGrpcCode());
        var notFound = assertThrows(NotFoundException.class, () -> tokenize(new FixedHttpClient(404, JSON_ERROR)));
        assertEquals("boom", notFound.getMessage());
        assertEquals(3, notFound.getGrpcCode());
        var serverError = assertThrows(InternalServerErrorException.class, () -> tokenize(new FixedHttpClient(500, JSON_ERROR)));
        assertEquals(3, serverError.getGrpcCode());
        var other = assertThrows(FennorioException.class, () -> tokenize(new FixedHttpClient(201, JSON_ERROR)));
        assertEquals(FennorioException.class, other.getClass());
        assertEquals("Error executing request: invalid response status boom.", other.getMessage());

        var plainText = assertThrows(BadRequestException.class, () -> tokenize(new FixedHttpClient(400, " bad fields\n")));
        assertEquals("bad fields", plainText.getMessage());
        assertNull(plainText.getGrpcCode());
    }

    @Test
    void unauthorizedKeepsTheTokenOfEitherAuthorizationHeader() {
        final String bearer = JWT.create().withAudience("http://localhost:1").sign(Algorithm.HMAC256("secret"));
        final var management = new ManagementServiceImpl(new FixedHttpClient(401, JSON_ERROR), MAPPER);
        var fromAuthorization = assertThrows(InvalidBearerTokenException.class, () -> management.getAuthKeys(bearer));
        assertEquals(bearer, fromAuthorization.getToken());
        assertEquals("boom", fromAuthorization.getMessage());
        var fromGateway = assertThrows(InvalidBearerTokenException.class, () -> tokenize(new FixedHttpClient(401, JSON_ERROR)));
        assertEquals("gateway-token", fromGateway.getToken());
    }

    @Test
    void tokenEndpointRejectionsAreMappedByTheirMessage() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final String privateKey = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        final Instant future = Instant.now().plusSeconds(60);
        final var badKey = new ManagementServiceImpl(new FixedHttpClient(401, "{\"message\": \"Error: Invalid key\"}"), MAPPER);
        assertThrows(InvalidJWTException.class, () -> badKey.getBearerToken("client", "key", privateKey, future, "http://localhost:1"));
        final var expired = new ManagementServiceImpl(new FixedHttpClient(401, "Error: invalid_grant: invalid exp"), MAPPER);
        assertThrows(InvalidExpirationTimeException.class, () -> expired.getBearerToken("client", "key", privateKey, future, "http://localhost:1"));
        final var other = new ManagementServiceImpl(new FixedHttpClient(401, "Error: disabled"), MAPPER);
        assertEquals("Error: disabled", assertThrows(InvalidBearerTokenException.class,
                () -> other.getBearerToken("client", "key", privateKey, future, "http://localhost:1")).getMessage());
    }

    @Test
    void managementInputsAreCheckedInOrderBeforeSending() {
        final var client = new FixedHttpClient(200, "{}");
        final var management = new ManagementServiceImpl(client, MAPPER);
        final Instant past = Instant.now().minusSeconds(60);
        assertThrows(InvalidClientIdException.class, () -> management.getBearerToken(" ", " ", " ", past));
        assertThrows(InvalidApiKeyException.class, () -> management.getBearerToken("client", " ", " ", past));
        assertThrows(InvalidPrivateKeyException.class, () -> management.getBearerToken("client", "key", " ", past));
        assertThrows(InvalidExpirationTimeException.class, () -> management.getBearerToken("client", "key", "not a pem", past));
        assertThrows(InvalidPrivateKeyException.class, () -> management.getBearerToken("client", "key", "not a pem", Instant.now().plusSeconds(60)));
        assertThrows(InvalidCredentialsFileException.class, () -> management.getBearerToken(Path.of("missing-credentials.json")));
        assertThrows(InvalidBearerTokenException.class, () -> management.getRoutes(" ", "connection"));
        assertThrows(InvalidConnectionIdValidationException.class, () -> management.getRoutes("token", " /"));
        assertNull(client.request);
    }

    @Test
    void gatewayInputsAreCheckedInOrderBeforeSending() {
        final var client = new FixedHttpClient(200, "{}");
        assertThrows(InvalidBaseUrlException.class, () -> new GatewayServiceImpl("/", client, MAPPER));
        final var gateway = new GatewayServiceImpl("http://localhost:1/", client, MAPPER);
        assertThrows(InvalidBearerTokenException.class, () -> gateway.tokenize(" ", "/", " ", Map.of()));
        assertThrows(InvalidConnectionIdValidationException.class, () -> gateway.tokenize("token", "/", " ", Map.of()));
        assertThrows(InvalidRelativePathException.class, () -> gateway.tokenize("token", "connection", "to kenize", Map.of()));
        assertThrows(InvalidFieldsException.class, () -> gateway.detokenize("token", "connection", "detokenize", Map.of()));
        assertNull(client.request);
    }
}
