package com.fennorio.sdk.api.exception.http;

import com.fennorio.sdk.api.exception.FennorioException;

/**
 * Raised for a 500 answer, with the error body's message and gRPC code.
 */
public class InternalServerErrorException extends FennorioException {

    private final Integer grpcCode;

    public InternalServerErrorException(Integer grpcCode, String message) {
        super(message);
        this.grpcCode = grpcCode;
    }

    public Integer getGrpcCode() {
        return grpcCode;
    }
}
