/*
 * Validation failure with a fixed message, raised when the base URL fails the URL check.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidBaseUrlException extends ValidationException{
    public InvalidBaseUrlException() {
        super("Base URL cannot be null, blank or single slash and must be of a valid absolute url format.");
    }
}
