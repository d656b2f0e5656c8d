package org.fhissen.crypto;

public class KeygenUtils {

    /**
     * @return a new random key of bits / 8 bytes
     */
    public byte[] raw(final int bits) {
        return CryptoUtils.randIv(bits / 8);
    }
}
