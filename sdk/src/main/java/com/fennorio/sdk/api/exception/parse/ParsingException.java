/*
 * Signals a parsing failure with one fixed message, either alone or wrapping the underlying cause,
 * such as an I/O error.
 */
package com.fennorio.sdk.api.exception.parse;

import com.fennorio.sdk.api.exception.FennorioException;

public class ParsingException extends FennorioException {

    private static final String MESSAGE = "An error occurred while parsing.";

    public ParsingException() {
        super(MESSAGE);
    }

    public ParsingException(Throwable cause) {
        super(MESSAGE, cause);
    }
}
