/*
 * Validation failure with a fixed message, raised when the API key is empty.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidApiKeyException extends ValidationException {
    public InvalidApiKeyException(){
        super("Api key cannot be null or blank.");
    }
}
