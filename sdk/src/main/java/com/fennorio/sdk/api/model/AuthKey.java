package com.fennorio.sdk.api.model;

/**
 * A public key of the calling service, as listed by the auth keys endpoint.
 */
public class AuthKey {

    private String keyID;
    private String publicKey;

    public String getKeyID() {
        return keyID;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
