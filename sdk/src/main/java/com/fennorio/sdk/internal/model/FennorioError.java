package com.fennorio.sdk.internal.model;

/**
 * The JSON body of an error answer.
 */
public class FennorioError {

    private String message;
    private Integer grpcCode;

    public String getMessage() {
        return message;
    }

    public Integer getGrpcCode() {
        return grpcCode;
    }
}
