/*
 * Obtains bearer tokens by signing a JWT assertion with an RSA private key and posting it to a
 * token endpoint, and reads auth keys and outbound routes with such a token. The file-based token
 * method parses a credentials JSON file and delegates to the argument-based one. That method
 * validates its inputs, builds and signs the assertion, sends it through the inherited send and
 * extracts the access token from the reply. The key and route lookups take their host from the
 * first audience claim of the bearer token, so the token's audience must hold a base URL.
 */
package com.fennorio.sdk.internal.service;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennorio.sdk.api.exception.authentication.InvalidBearerTokenException;
import com.fennorio.sdk.api.exception.authentication.JWTAuthenticationException;
import com.fennorio.sdk.api.exception.parse.ParsingException;
import com.fennorio.sdk.api.exception.validation.InvalidApiKeyException;
import com.fennorio.sdk.api.exception.validation.InvalidClientIdException;
import com.fennorio.sdk.api.exception.validation.InvalidConnectionIdValidationException;
import com.fennorio.sdk.api.exception.validation.InvalidCredentialsFileException;
import com.fennorio.sdk.api.exception.validation.InvalidExpirationTimeException;
import com.fennorio.sdk.api.exception.validation.InvalidJWTException;
import com.fennorio.sdk.api.exception.validation.InvalidPrivateKeyException;
import com.fennorio.sdk.api.http.HttpClient;
import com.fennorio.sdk.api.http.HttpMethod;
import com.fennorio.sdk.api.model.AuthKey;
import com.fennorio.sdk.api.model.Route;
import com.fennorio.sdk.api.service.ManagementService;
import com.fennorio.sdk.internal.http.HttpRequestBuilder;
import com.fennorio.sdk.internal.model.GetAuthKeysResponse;
import com.fennorio.sdk.internal.model.JwtCredentials;
import com.fennorio.sdk.internal.model.RoutesResponse;
import com.fennorio.sdk.internal.utils.Validator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManagementServiceImpl extends FennorioService implements ManagementService {

    private static final Logger logger = LoggerFactory.getLogger(ManagementServiceImpl.class);
    /**
     * Fallback token endpoint, used when no token URI is passed or the one passed is null or
     * empty.
     */
    private final static String TOKEN_URI = "https://manage.skyflowapis.com/v1/auth/sa/oauth/token";

    public ManagementServiceImpl(final HttpClient client, final ObjectMapper objectMapper) {
        super(client, objectMapper);
    }

    @Override
    public String getBearerToken(final Path credentialsFilePath, final Instant expirationTime) throws IOException, TimeoutException {
        logger.debug("Validating that the credentials file path represents a file that actually exists and can be read.");
        Validator.validateExistingFile(credentialsFilePath, InvalidCredentialsFileException::new);
        JwtCredentials jwtCredentials;
        // An IOException from opening or parsing the file surfaces as ParsingException rather than
        // as the declared IOException.
        try (final InputStream credentialsStream = new FileInputStream(credentialsFilePath.toFile())) {
            jwtCredentials = unmarshall(credentialsStream, JwtCredentials.class);
        } catch (IOException e) {
            throw new ParsingException(e);
        }
        // The file's token URI goes into the varargs slot, so a value missing from the file falls
        // back to TOKEN_URI.
        return getBearerToken(jwtCredentials.getClientId(),
                jwtCredentials.getKeyID(),
                jwtCredentials.getPrivateKey(),
                expirationTime,
                jwtCredentials.getTokenURI());
    }

    @Override
    public String getBearerToken(
            final String clientId,
            final String apiKey,
            final String privateKey,
            final Instant expirationTime,
            final String... tokenURI
    ) throws IOException, TimeoutException {
        // Inputs are checked in the order client ID, key, private key, expiration time; the first
        // failure is thrown and nothing is sent.
        try {
            logger.debug("Validating client ID for emptiness.");
            Validator.validateNotEmpty(clientId, InvalidClientIdException::new);
            logger.debug("Validating API key for emptiness.");
            Validator.validateNotEmpty(apiKey, InvalidApiKeyException::new);
            logger.debug("Validating private key for emptiness.");
            Validator.validateNotEmpty(privateKey, InvalidPrivateKeyException::new);
            logger.debug("Validating that expiration time is in the future.");
            Validator.validateFutureDate(expirationTime, InvalidExpirationTimeException::new);
            logger.info("Retrieving bearer token.");

            // Only the first varargs element is used; no argument, null or "" selects TOKEN_URI,
            // while a whitespace-only string is used as given.
            final String tokenURL = tokenURI.length > 0 && tokenURI[0] != null && !Objects.equals(tokenURI[0], "") ? tokenURI[0] : TOKEN_URI;
            // The assertion sets iss and sub to the trimmed client ID, key to the trimmed API key,
            // aud to the chosen token URL and exp to epoch seconds. It is signed RS256 with the
            // private key alone, since signing needs no public key. A compact JWT holds only
            // base64url text and dots, so formatting it into the JSON body needs no escaping. The
            // trimmed API key also goes in the Authorization header. A null response, a missing
            // accessToken field or a non-text value each empty the Optional and end in
            // ParsingException.
            return Optional.ofNullable(
                            send(new HttpRequestBuilder(HttpMethod.POST, tokenURL)
                                    .withAuthorization(apiKey.trim())
                                    .withJSonContentType()
                                    .withBody(String.format(
                                            "{\"grant_type\": \"urn:ietf:params:oauth:grant-type:jwt-bearer\", \"assertion\": \"%s\"}",
                                            JWT.create()
                                                    .withClaim("iss", clientId.trim())
                                                    .withClaim("key", apiKey.trim())
                                                    .withClaim("aud", tokenURL)
                                                    .withClaim("exp", expirationTime.getEpochSecond())
                                                    .withClaim("sub", clientId.trim())
                                                    .sign(Algorithm.RSA256(null,
                                                            RSAPrivateKey.class.cast(
                                                                    KeyFactory.getInstance("RSA")
                                                                            .generatePrivate(new PKCS8EncodedKeySpec(
                                                                                    Optional.of(new PemReader(new StringReader(privateKey.trim())))
                                                                                            .map(pemReader -> {
                                                                                                // readPemObject returns null when the text has no
                                                                                                // PEM block, which empties the Optional and raises
                                                                                                // InvalidPrivateKeyException. The block's bytes are
                                                                                                // read as PKCS#8, so a PKCS#1 RSA key fails in
                                                                                                // generatePrivate and becomes
                                                                                                // JWTAuthenticationException.
                                                                                                try {
                                                                                                    return pemReader.readPemObject();
                                                                                                } catch (IOException e) {
                                                                                                    // A lambda passed to Optional.map cannot throw the
                                                                                                    // checked IOException, so it is wrapped; the
                                                                                                    // handlers below do not catch this RuntimeException.
                                                                                                    throw new RuntimeException(e);
                                                                                                }
                                                                                            })
                                                                                            .map(PemObject::getContent)
                                                                                            .orElseThrow(InvalidPrivateKeyException::new)
                                                                            ))
                                                            )))))
                                    .build()))
                    .map(this::unmarshall)
                    .map(tree -> tree.get("accessToken"))
                    .map(JsonNode::textValue)
                    .orElseThrow(ParsingException::new);
        } catch (InvalidBearerTokenException e) {
            // Messages are compared in lower case, so "Error: Invalid Key" maps to
            // InvalidJWTException and an invalid exp grant maps to InvalidExpirationTimeException;
            // any other message rethrows the original exception.
            switch (e.getMessage().toLowerCase()) {
                case "error: invalid key":
                case "error: crypto/rsa: verification error":
                    throw new InvalidJWTException(e);
                case "error: invalid_grant: invalid exp":
                    throw new InvalidExpirationTimeException(e);
                default:
                    throw e;
            }
        } catch (InvalidKeySpecException e) {
            // Raised when the decoded key bytes are not a valid RSA PKCS#8 key.
            throw new JWTAuthenticationException("Invalid private key specification.", e);
        } catch (NoSuchAlgorithmException e) {
            // Raised if the runtime has no RSA KeyFactory provider.
            throw new JWTAuthenticationException("No provider found for RSA algorithm.", e);
        }
    }

    @Override
    public List<AuthKey> getAuthKeys(final String bearerToken) throws IOException, TimeoutException {
        logger.debug("Validating bearer token for emptiness.");
        Validator.validateNotEmpty(bearerToken, InvalidBearerTokenException::new);
        // The keys URL is built from the token's first audience, decoded without a signature
        // check; for example, audience "<host>" gives "<host>/v1/auth/sa/oauth/keys".
        final String keysURL = JWT.decode(bearerToken).getAudience().get(0) + "/v1/auth/sa/oauth/keys";
        logger.info("Retrieving auth keys.");
        // Only the key list of the parsed response is returned.
        return unmarshall(
                send(new HttpRequestBuilder(HttpMethod.GET, keysURL)
                        .withAuthorizationBearer(bearerToken.trim())
                        .build()),
                GetAuthKeysResponse.class).getKeys();
    }

    @Override
    public List<Route> getRoutes(final String bearerToken, String connectionId) throws IOException, TimeoutException {
        logger.debug("Validating bearer token for emptiness.");
        Validator.validateNotEmpty(bearerToken, InvalidBearerTokenException::new);
        logger.debug("Validating connection ID for emptiness.");
        // The connection ID is trimmed and loses at most one leading slash; a trailing slash is
        // kept, so " /c1/ " becomes "c1/".
        String normalizedConnectionId = connectionId;
        if (normalizedConnectionId != null && !normalizedConnectionId.isEmpty()) {
            normalizedConnectionId = normalizedConnectionId.trim();
            if (normalizedConnectionId.startsWith("/")) {
                normalizedConnectionId = normalizedConnectionId.substring(1);
            }
        }
        // Checked after normalization, so " / " fails here as empty.
        Validator.validateNotEmpty(normalizedConnectionId, InvalidConnectionIdValidationException::new);
        logger.info("Retrieving routes.");
        // The {connectionId} placeholder stays literal in this string and is passed to
        // withPathParam along with the normalized ID.
        final String routesURL = JWT.decode(bearerToken).getAudience().get(0) + "/v1/gateway/outboundRoutes/{connectionId}";
        return unmarshall(
                send(new HttpRequestBuilder(HttpMethod.GET, routesURL)
                        .withAuthorizationBearer(bearerToken.trim())
                        .withJSonContentType()
                        .withPathParam("connectionId", normalizedConnectionId)
                        .build()),
                RoutesResponse.class).getRoutes();
    }
}
