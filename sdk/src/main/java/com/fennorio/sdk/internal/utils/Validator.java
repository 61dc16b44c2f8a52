package com.fennorio.sdk.internal.utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Static input checks; each throws the exception that its supplier makes when the check fails.
 */
public final class Validator {

    private Validator() {
    }

    /**
     * Fails for null or blank text.
     */
    public static void validateNotEmpty(final String value, final Supplier<? extends RuntimeException> exception) {
        if (value == null || value.isBlank()) {
            throw exception.get();
        }
    }

    /**
     * Fails for a null or empty map.
     */
    public static void validateNotEmpty(final Map<?, ?> value, final Supplier<? extends RuntimeException> exception) {
        if (value == null || value.isEmpty()) {
            throw exception.get();
        }
    }

    /**
     * Fails for a null path, or one that is not a regular file that can be read.
     */
    public static void validateExistingFile(final Path path, final Supplier<? extends RuntimeException> exception) {
        if (path == null || !Files.isRegularFile(path) || !Files.isReadable(path)) {
            throw exception.get();
        }
    }

    /**
     * Fails for null or a time that is not after now.
     */
    public static void validateFutureDate(final Instant instant, final Supplier<? extends RuntimeException> exception) {
        if (instant == null || !instant.isAfter(Instant.now())) {
            throw exception.get();
        }
    }

    /**
     * Fails for null or blank text, or text that is not a valid absolute URL.
     */
    public static void validateUrl(final String url, final Supplier<? extends RuntimeException> exception) {
        validateNotEmpty(url, exception);
        try {
            new URI(url).toURL();
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            throw exception.get();
        }
    }
}
