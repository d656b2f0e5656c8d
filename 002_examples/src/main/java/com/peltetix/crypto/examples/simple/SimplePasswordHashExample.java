package com.peltetix.crypto.examples.simple;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compacthashing.CompactPasswordHash;

/**
 * 
 * Generating, storing and loading a password hash (and checking the result).
 */
public class SimplePasswordHashExample {

    /**
     * Main method
     * 
     * @param args Password String or null
     */
    public static void main(String[] args) {

        // Falls back to a fixed demo password when there is no argument or the first is null, so
        // args[0] is never null.
        if (args == null || args.length == 0 || args[0] == null) {
            args = new String[] {"Demo Password!"};
        }

        // Create a hash container with the user password
        final CompactPasswordHash cph = CompactPasswordHash.generateHash(new Secret(args[0]));

        // Print out via different formats
        System.out.println("Hash (Hex): " + cph.writeToHex());
        System.out.println("Hash (B64): " + cph.writeToBase64());

        // Storing as binary object
        final byte[] raw = cph.writeToBytes();

        // Load and validate again
        final CompactPasswordHash cph_loaded = CompactPasswordHash.newInstance();
        // newInstance takes no parameters; everything needed for verification comes from raw.
        cph_loaded.readFromBytes(raw);

        System.out.println(cph_loaded.verifyPassword(new Secret(args[0])));// returns 'true'
        // The stored hash stays the same; only the secret passed in decides the result.
        System.out.println(cph_loaded.verifyPassword(new Secret("wrongPassword")));// returns 'false'
    }

}
