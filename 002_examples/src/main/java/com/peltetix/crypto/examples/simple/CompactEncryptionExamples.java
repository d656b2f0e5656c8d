package com.peltetix.crypto.examples.simple;

import com.peltetix.crypto.compactencryption.CompactEncryption;
import com.peltetix.crypto.compactencryption.EncryptionKey;
import com.peltetix.crypto.data.StringData;

/**
 * 
 * Simple examples for (text)encryption.
 */
public class CompactEncryptionExamples {

    /**
     * Main method
     * 
     * @param args not used
     */
    public static void main(String[] args) {

        // One random key serves both the default and the Blowfish runs below.
        final EncryptionKey key = EncryptionKey.generateNewKey();

        // Simple information
        System.out.println("Default keylength:     " + key.getKeyInBytes().length);
        System.out.println("Base64 encoded format: " + key.writeToBase64());
        System.out.println("Default encryption:    " + new CompactEncryption(key).getAlgorithm());

        System.out.println();

        // Encryption process with default encryption
        final String message = "Plain message. Could also be binary.";
        String encryptedMessage = new CompactEncryption(key).encryptToBase64(new StringData(message));
        System.out.println("Encrypted message:     " + encryptedMessage);
        // The cast holds only because a StringData was encrypted; another data type would fail
        // with a ClassCastException.
        System.out.println("Decrypted message:     " + ((StringData) new CompactEncryption(key).decryptFromBase64(encryptedMessage)).getDataString());// The result is a StringData object

        System.out.println();

        // Encryption process with user defined algorithm
        encryptedMessage =
                new CompactEncryption(key, "Blowfish").encryptToBase64(new StringData(message));
        System.out.println("Encrypted message:     " + encryptedMessage);
        // This instance is built without an algorithm name, even though this message was encrypted
        // with Blowfish.
        System.out.println("Decrypted message:     " + ((StringData) new CompactEncryption(key).decryptFromBase64(encryptedMessage)).getDataString());// The result is a StringData object
    }

}
