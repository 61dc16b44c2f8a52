package com.fennorio.sdk.api.exception.http;

import com.fennorio.sdk.api.exception.FennorioException;

/**
 * Raised for a 404 answer, with the error body's message and gRPC code.
 */
public class NotFoundException extends FennorioException {

    private final Integer grpcCode;

    public NotFoundException(Integer grpcCode, String message) {
        super(message);
        this.grpcCode = grpcCode;
    }

    public Integer getGrpcCode() {
        return grpcCode;
    }
}
