package com.peltetix.crypto.examples.simple;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compactencryption.CompactPasswordKey;

/**
 * 
 * Storing and loading a password based key. All data are stored in one Object.
 */
public class PasswordBasedKeyExample {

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

        // Create a compact password based key with the user password
        final CompactPasswordKey key = CompactPasswordKey.generateKey(new Secret(args[0]));

        // Print out via different formats
        System.out.println("Hash (Hex): " + key.writeToHex());
        System.out.println("Hash (B64): " + key.writeToBase64());

        // Storing as binary object
        final byte[] binaryObject = key.writeToBytes();

        // Load and validate again and again
        CompactPasswordKey theKey =
                CompactPasswordKey.newInstance(new Secret(args[0]));
        // The secret given to newInstance is the one checked against the stored bytes.
        theKey.readFromBytes(binaryObject);
        System.out.println(theKey.isPasswordValid());// returns 'true'
        theKey =
                CompactPasswordKey.newInstance(new Secret("wrong password"));
        // The same stored bytes are read again; only the secret differs, and that alone decides
        // the result.
        theKey.readFromBytes(binaryObject);
        System.out.println(theKey.isPasswordValid());// returns 'false'
    }

}
