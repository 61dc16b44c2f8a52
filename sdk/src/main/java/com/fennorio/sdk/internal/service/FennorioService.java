/*
 * Sends HTTP requests through the injected client and converts JSON with the injected
 * ObjectMapper, as protected helpers for subclasses or code in the same package. send returns the
 * raw response body only for status 200; any other status has its body read, its message and gRPC
 * code pulled out when the body is JSON, and is thrown as a status-specific FennorioException. The
 * two unmarshall overloads and marshall turn Jackson I/O failures into ParsingException, so
 * callers typically pair send with unmarshall to get typed results.
 */
package com.fennorio.sdk.internal.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fennorio.sdk.api.exception.FennorioException;
import com.fennorio.sdk.api.exception.authentication.InvalidBearerTokenException;
import com.fennorio.sdk.api.exception.http.BadRequestException;
import com.fennorio.sdk.api.exception.http.InternalServerErrorException;
import com.fennorio.sdk.api.exception.http.NotFoundException;
import com.fennorio.sdk.api.exception.parse.ParsingException;
import com.fennorio.sdk.api.http.HttpClient;
import com.fennorio.sdk.api.http.HttpRequest;
import com.fennorio.sdk.api.http.HttpResponse;
import com.fennorio.sdk.internal.model.FennorioError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FennorioService {

    private static final Logger logger = LoggerFactory.getLogger(FennorioService.class);

    private final HttpClient client;
    private final ObjectMapper objectMapper;

    public FennorioService(final HttpClient client, final ObjectMapper objectMapper) {
        this.client = client;
        this.objectMapper = objectMapper;
    }

    protected InputStream send(final HttpRequest request) throws IOException, TimeoutException {

        // This call sits outside the try below, so an IOException or TimeoutException from the
        // client reaches the caller unchanged rather than as a ParsingException.
        final HttpResponse response = this.client.send(request);

        // Only 200 counts as success; any other status, including other 2xx codes such as 204,
        // falls through to the exception path.
        if (response.getStatusCode() == 200) {
            // No exceptions to throw. Return raw response body
            return response.getBody();
        }

        try {
            // Generate response code specific exception handler
            BiFunction<Integer, String, FennorioException> exceptionHandler;
            switch (response.getStatusCode()) {
                case 400:
                    exceptionHandler = BadRequestException::new;
                    break;
                case 401:
                    // The exception carries the token taken from the first Authorization value
                    // with "Bearer " removed, or else the first X-Fennorio-Authorization value, or
                    // null if neither header is present.
                    exceptionHandler = (errorCode, errorMessage) -> new InvalidBearerTokenException(
                            request.getHeaders().get(HttpRequest.AUTHORIZATION_HEADER) != null ?
                                    request
                                            .getHeaders()
                                            .get(HttpRequest.AUTHORIZATION_HEADER)
                                            .stream()
                                            .findFirst()
                                            .map(token -> token.replaceAll("Bearer ", ""))
                                            .orElse(null)
                                    : Optional.ofNullable(request
                                    .getHeaders()
                                    .get(HttpRequest.X_FENNORIO_AUTHORIZATION))
                                    .flatMap(values -> values.stream().findFirst())
                                    .orElse(null),
                            errorMessage);
                    break;
                case 404:
                    exceptionHandler = NotFoundException::new;
                    break;
                case 500:
                    exceptionHandler = InternalServerErrorException::new;
                    break;
                // The default handler ignores the gRPC code and places the error message text into
                // its formatted message.
                default:
                    exceptionHandler = (errorCode, errorMessage) ->
                            new FennorioException(String.format("Error executing request: invalid response status %s.", errorMessage));
                    break;
            }

            // Invoke the exception handler to generate the exception with provided error message
            logger.error("Response from Fennorio API returned {} error code. Parsing and throwing exception.",
                    response.getStatusCode());
            // Trimming lets a body with leading whitespace, such as "  {...}", still be detected
            // as JSON by the check below.
            String errorString = IOUtils.toString(response.getBody(), Charset.defaultCharset()).trim();
            Integer grpcErrorCode = null;
            // A body that does not start with "{" is used as the message text as it stands, and
            // the gRPC code stays null.
            if (errorString.startsWith("{")) {
                // Error has JSON body
                final FennorioError error = unmarshall(
                        new ByteArrayInputStream(errorString.getBytes(StandardCharsets.UTF_8)),
                        FennorioError.class);
                errorString = error.getMessage();
                grpcErrorCode = error.getGrpcCode();
            }
            throw exceptionHandler.apply(grpcErrorCode, errorString);
        } catch (final IOException e) {
            // Only failures while reading or parsing the error body land here and become a
            // ParsingException.
            throw new ParsingException(e);
        }
    }

    /**
     * A null stream, or a body that is empty after trimming (for example "  \n"), is replaced by
     * "{}", so Jackson builds an object from an empty JSON object instead of failing on no
     * content.
     */
    protected <T> T unmarshall(final InputStream stream, final Class<T> type) {
        try {
            return this.objectMapper.readValue(
                    Optional.ofNullable(stream)
                            .map(inputStream -> {
                                try {
                                    return IOUtils.toString(inputStream, Charset.defaultCharset());
                                } catch (final IOException exception) {
                                    // The lambda cannot throw the checked IOException, so it is
                                    // wrapped here in the unchecked ParsingException.
                                    throw new ParsingException(exception);
                                }
                            })
                            .map(String::trim)
                            .filter(Predicate.isEqual("").negate())
                            .orElse("{}"),
                    type);
        } catch (final IOException e) {
            throw new ParsingException(e);
        }
    }

    protected JsonNode unmarshall(final InputStream stream) {
        try {
            // Unlike the typed overload, the stream goes to Jackson as it is, with no substitution
            // for null or empty input.
            return this.objectMapper.readTree(stream);
        } catch (final IOException e) {
            throw new ParsingException(e);
        }
    }

    protected InputStream marshall(final Object object) {
        try {
            // Serialization happens fully in memory, and the bytes are exposed as a stream so they
            // can serve as a request body.
            return new ByteArrayInputStream(this.objectMapper.writeValueAsBytes(object));
        } catch (final JsonProcessingException e) {
            throw new ParsingException(e);
        }
    }
}
