/*
 * Sends tokenize and detokenize requests as JSON POSTs to an inbound route of a gateway
 * connection. The constructor normalizes and checks the base URL once. Each call then checks the
 * token, connection ID, relative path, assembled URL and fields in that order, marshals the
 * fields, sends them through the inherited send and parses the reply into a map. A not-found reply
 * that mentions an unreadable document becomes an invalid-connection error.
 */
package com.fennorio.sdk.internal.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennorio.sdk.api.exception.authentication.InvalidBearerTokenException;
import com.fennorio.sdk.api.exception.http.InvalidConnectionIdException;
import com.fennorio.sdk.api.exception.http.NotFoundException;
import com.fennorio.sdk.api.exception.validation.InvalidBaseUrlException;
import com.fennorio.sdk.api.exception.validation.InvalidConnectionIdValidationException;
import com.fennorio.sdk.api.exception.validation.InvalidFieldsException;
import com.fennorio.sdk.api.exception.validation.InvalidRelativePathException;
import com.fennorio.sdk.api.http.HttpClient;
import com.fennorio.sdk.api.http.HttpMethod;
import com.fennorio.sdk.api.http.HttpRequest;
import com.fennorio.sdk.api.service.GatewayService;
import com.fennorio.sdk.internal.http.HttpRequestBuilder;
import com.fennorio.sdk.internal.utils.Validator;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GatewayServiceImpl extends FennorioService implements GatewayService {

    private static final Logger logger = LoggerFactory.getLogger(GatewayServiceImpl.class);

    /**
     * Stored without surrounding whitespace and with one leading and one trailing slash removed,
     * so a base ending in a single slash does not give a doubled slash when the gateway path is
     * appended.
     */
    private final String baseUrl;

    public GatewayServiceImpl(final String baseUrl, final HttpClient client, final ObjectMapper objectMapper) {
        super(client, objectMapper);
        this.baseUrl = normalizePathPart(baseUrl);
        // Normalizing first means validation sees the stored value; a null base URL stays null and
        // is left to the URL check.
        Validator.validateUrl(this.baseUrl, InvalidBaseUrlException::new);
    }

    @Override
    public Map<String, Object> tokenize(
            final String bearerToken,
            final String connectionId,
            final String relativePath,
            final Map<String, Object> fields
    ) throws IOException, TimeoutException {
        logger.info("Applying tokenization");
        // Both operations send the same request with the same arguments and differ only in their
        // log line.
        return sendGatewayRequest(bearerToken, connectionId, relativePath, fields);
    }

    @Override
    public Map<String, Object> detokenize(
            final String bearerToken,
            final String connectionId,
            final String relativePath,
            final Map<String, Object> fields
    ) throws IOException, TimeoutException {
        logger.info("Applying detokenization");
        return sendGatewayRequest(bearerToken, connectionId, relativePath, fields);
    }

    private Map<String, Object> sendGatewayRequest(
            final String bearerToken,
            final String connectionId,
            final String relativePath,
            final Map<String, Object> fields
    ) throws IOException, TimeoutException {
        logger.debug("Validating bearer token for emptiness.");
        Validator.validateNotEmpty(bearerToken, InvalidBearerTokenException::new);
        logger.debug("Validating connection ID for emptiness.");
        // The connection ID is checked after normalization, so a value like " / " becomes empty
        // and fails here.
        Validator.validateNotEmpty(normalizePathPart(connectionId), InvalidConnectionIdValidationException::new);
        logger.debug("Validating relative path for emptiness.");
        // The relative path is checked before normalization, so a lone "/" passes this check and
        // leaves an empty final segment in the URL.
        Validator.validateNotEmpty(relativePath, InvalidRelativePathException::new);
        // Example: connection " /c1/ " and path "/pay/" give
        // "<base>/v1/gateway/inboundRoutes/c1/pay".
        final String url = String.format(
                "%s/v1/gateway/inboundRoutes/%s/%s",
                baseUrl,
                normalizePathPart(connectionId),
                normalizePathPart(relativePath)
        );
        logger.debug("Validating full URL.");
        // A failure here is reported as a relative-path error because the constructor already
        // validated the base.
        Validator.validateUrl(url, InvalidRelativePathException::new);
        logger.debug("Validating fields map for emptiness.");
        // Fields are checked last, so a bad path is reported before an empty map.
        Validator.validateNotEmpty(fields, InvalidFieldsException::new);
        // The gateway takes the token in X-Fennorio-Authorization rather than in Authorization.
        try {
            return unmarshall(
                    send(new HttpRequestBuilder(HttpMethod.POST, url)
                            .withHeaders(HttpRequest.X_FENNORIO_AUTHORIZATION, bearerToken.trim())
                            .withJSonContentType()
                            .withBody(marshall(fields))
                            .build()),
                    Map.class
            );
        } catch (NotFoundException e) {
            // Only a not-found reply whose message contains "Error Reading Document" is converted;
            // throwing inside the lambda compiles because the exception is unchecked.
            Optional.of(e.getMessage())
                    .filter(s -> s.contains("Error Reading Document"))
                    .ifPresent(s -> {
                        throw new InvalidConnectionIdException("Invalid connection id", e);
                    });
            throw e;
        }
    }

    /**
     * Trims the value and removes at most one slash from each end, so "//a//" becomes "/a/"; null
     * and empty input are returned unchanged.
     */
    private String normalizePathPart(final String path) {
        String result = path;
        if (result != null && !result.isEmpty()) {
            result = result.trim();
            if (result.startsWith("/")) {
                result = result.substring(1);
            }
            if (result.endsWith("/")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }
}
