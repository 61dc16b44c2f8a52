/*
 * Validation failure with a fixed message, raised when the client ID is empty.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidClientIdException extends ValidationException {
    public InvalidClientIdException(){
        super("ClientId cannot be null or blank.");
    }
}
