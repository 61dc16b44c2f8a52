package com.fennorio.sdk.internal.model;

/**
 * The content of a credentials.json file; the private key is a PKCS#8 PEM.
 */
public class JwtCredentials {

    private String clientId;
    private String keyID;
    private String privateKey;
    private String tokenURI;

    public String getClientId() {
        return clientId;
    }

    public String getKeyID() {
        return keyID;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getTokenURI() {
        return tokenURI;
    }
}
