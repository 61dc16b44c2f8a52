package com.fennorio.sdk.api.exception.http;

import com.fennorio.sdk.api.exception.FennorioException;

/**
 * Raised for a 400 answer, with the error body's message and gRPC code.
 */
public class BadRequestException extends FennorioException {

    private final Integer grpcCode;

    public BadRequestException(Integer grpcCode, String message) {
        super(message);
        this.grpcCode = grpcCode;
    }

    public Integer getGrpcCode() {
        return grpcCode;
    }
}
