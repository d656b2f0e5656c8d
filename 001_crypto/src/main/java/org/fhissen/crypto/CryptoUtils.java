package org.fhissen.crypto;

import java.security.SecureRandom;
import java.util.Arrays;

public class CryptoUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return n random bytes, for IVs and salts
     */
    public static byte[] randIv(final int n) {
        final byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /**
     * Overwrites b with zeros; null is accepted.
     */
    public static void kill(final byte[] b) {
        if (b != null) {
            Arrays.fill(b, (byte) 0);
        }
    }

    /**
     * Overwrites c with zeros; null is accepted.
     */
    public static void kill(final char[] c) {
        if (c != null) {
            Arrays.fill(c, '\0');
        }
    }
}
