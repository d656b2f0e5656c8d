/*
 * Derives key bytes from a password with PBKDF2 over a caller-supplied Mac. The constructor keeps
 * that Mac, and each generateDerivedParameters call rekeys it with the password, then fills the
 * output block by block from the salt and a block counter, XOR-folding iterationCount chained HMAC
 * outputs per block. The Mac is shared mutable state across calls, so one instance must not serve
 * two threads at once.
 */
package org.fhissen.crypto;

import java.security.InvalidKeyException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 as RFC 8018 defines it, with the given HMAC as its pseudorandom function.
 */
public class PBKDF2 {

    private final Mac mac;

    public PBKDF2(final Mac mac) {
        this.mac = mac;
    }

    /**
     * @return keyLengthInBits / 8 derived bytes
     * @throws IllegalArgumentException if the password is null
     */
    public byte[] generateDerivedParameters(final int keyLengthInBits, final byte[] password, final byte[] salt,
            final int iterationCount) {
        if (password == null) {
            throw new IllegalArgumentException("No password given");
        }
        try {
            // The password bytes become the HMAC key; init also clears any state left from a
            // previous call.
            mac.init(new SecretKeySpec(password, mac.getAlgorithm()));
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }

        // Bits that don't fill a byte are dropped: 200 bits give 25 bytes.
        final byte[] derived = new byte[keyLengthInBits / 8];
        final int hlen = mac.getMacLength();
        final byte[] u = new byte[hlen];
        final byte[] t = new byte[hlen];

        // Each block adds hlen bytes; for 25 bytes with HmacSHA1 (hlen 20), blocks 1 and 2 run at
        // offsets 0 and 20.
        for (int block = 1, offset = 0; offset < derived.length; block++, offset += hlen) {
            // U_1 = PRF(P, S || INT(i))
            mac.update(salt);
            // Block index as four big-endian bytes, so block 1 is 00 00 00 01.
            mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            // doFinal also resets the Mac to the password key, ready for the next update.
            doFinal(u);
            System.arraycopy(u, 0, t, 0, hlen);
            // U_j = PRF(P, U_{j-1}), T_i = U_1 xor ... xor U_c
            for (int j = 1; j < iterationCount; j++) {
                mac.update(u);
                doFinal(u);
                for (int k = 0; k < hlen; k++) {
                    t[k] ^= u[k];
                }
            }
            // The last block is cut: at offset 20 of 25 bytes only 5 are copied.
            System.arraycopy(t, 0, derived, offset, Math.min(hlen, derived.length - offset));
        }
        CryptoUtils.kill(u);
        CryptoUtils.kill(t);
        return derived;
    }

    private void doFinal(final byte[] out) {
        try {
            mac.doFinal(out, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
