/*
 * Placeholder for the maker's licence public key, which is not to be had here.
 * This RSA public key was made once for this file; its private half was never saved anywhere,
 * so no licence can verify against it and the licence check refuses.
 */
package com.peltetix.crypto.internal;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * The public key with which InitCryptoSafely verifies a licence.
 */
public class PK implements RSAPublicKey {

    private static final long serialVersionUID = 1L;

    private static final BigInteger MODULUS = new BigInteger(
            "bc55a3c110a0373f43efc1c3d55240ae7d32c404b8adc5db30c87caab743f924"
            + "1761967f4761b8b7d711d48e53a988514ec0a042de0d9c26ef01d47f0ffa42db"
            + "81d90f85d9c083ef38f55c5d9c8e9368731f0b9ab3710963e9505de481969599"
            + "173371dfac266173e1164d96a99e4bf794e60021b4468845696cf8f37f539cd0"
            + "15bd49263b756a431ebf8a25e31bd22bdf9147cf16f89adced02f9f88e076724"
            + "e4a0d879564223bfcf5f591d60071bb3a2ab5d0771a24c4b404f5b3731fa8e47"
            + "06af55b0677134c792f3ae2e46b2ac94c14ea7130acceccc3783f9d4c48fff61"
            + "4bd468fb656399c4c6e48bd70a57b2587e1ba12519304828f7b3c1e41901d5c7", 16);
    private static final BigInteger EXPONENT = BigInteger.valueOf(65537);

    @Override
    public BigInteger getModulus() {
        return MODULUS;
    }

    @Override
    public BigInteger getPublicExponent() {
        return EXPONENT;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(MODULUS, EXPONENT)).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }
}
