/*
 * Validation failure with a fixed message that keeps the cause of a rejected key or signature.
 */
package com.fennorio.sdk.api.exception.validation;

public class InvalidJWTException extends ValidationException {
    public InvalidJWTException(Throwable cause){
        super("Invalid JWT exception.", cause);
    }
}
