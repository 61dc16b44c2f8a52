package com.fennorio.sdk.internal.model;

import com.fennorio.sdk.api.model.AuthKey;

import java.util.List;

/**
 * The answer of the auth keys endpoint.
 */
public class GetAuthKeysResponse {

    private List<AuthKey> keys;

    public List<AuthKey> getKeys() {
        return keys;
    }
}
