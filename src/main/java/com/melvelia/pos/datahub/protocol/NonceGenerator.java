/*
 * Singleton that draws 8-byte nonces from one SecureRandom and remembers the latest, so getNonce
 * returns the very array generateNonce last handed out.
 */
package com.melvelia.pos.datahub.protocol;

import java.security.SecureRandom;

public class NonceGenerator {

    public static final int NONCE_LENGTH = 8;

    private static NonceGenerator INSTANCE = new NonceGenerator();
    private SecureRandom random;
    private byte[] nonce;

    private NonceGenerator() {
        random = new SecureRandom();
    }

    public static NonceGenerator getInstance() {
        return INSTANCE;
    }

    public byte[] generateNonce() {
        byte[] buffer = new byte[NONCE_LENGTH];
        random.nextBytes(buffer);
        nonce = buffer;
        return buffer;
    }

    /**
     * Returns null until generateNonce has run at least once.
     */
    public byte[] getNonce() {
        return nonce;
    }
}
