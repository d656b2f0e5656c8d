package com.peltetix.crypto.examples.complex;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compacthashing.CompactPasswordHash;

/**
 * 
 * Custom parameters for password hash generation.
 */
public class PasswordHash_WithCustomSettings {

    /**
     * Main method
     * 
     * @param args Password String
     */
    public static void main(String[] args) {

        // Falls back to a fixed demo password when there is no argument or the first is null, so
        // args[0] below is never null.
        if (args == null || args.length == 0 || args[0] == null) {
            args = new String[] {"Demo Password!"};
        }

        final CompactPasswordHash.GenerationParametersCPH parameters =
                CompactPasswordHash.createParameters();
        parameters.hmacAlgorithm = "HmacWhirlpool";
        // 128 / 8 gives a hash of 16 bytes.
        parameters.hashLengthInBytes = 128 / 8;
        parameters.iterationCount = 5000;

        // Create a hash container with the user password
        final CompactPasswordHash compactHash =
                CompactPasswordHash.generateHash(new Secret(args[0]), parameters);

        // Print out via different formats
        System.out.println("\nHash (Hex): " + compactHash.writeToHex());
        System.out.println("\nHash (B64): " + compactHash.writeToBase64());

        // Storing as binary object
        final byte[] raw = compactHash.writeToBytes();

        // Load and validate again
        final CompactPasswordHash theHash = CompactPasswordHash.newInstance();
        // newInstance takes no parameters, so the HMAC, length and iteration settings used to
        // verify must come from raw.
        theHash.readFromBytes(raw);
        System.out.println(theHash.verifyPassword(new Secret(
                args[0])));// returns 'true'
        System.out.println(theHash
                .verifyPassword(new Secret(
                        "wrongPassword")));// returns 'false'
    }

}
