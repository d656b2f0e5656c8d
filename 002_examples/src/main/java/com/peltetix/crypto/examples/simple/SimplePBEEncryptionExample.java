package com.peltetix.crypto.examples.simple;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compactencryption.CompactEncryption;
import com.peltetix.crypto.compactencryption.CompactPasswordKey;
import com.peltetix.crypto.data.StringData;

/**
 * 
 * Text encryption and decryption based on a password.
 */
public class SimplePBEEncryptionExample {

    /**
     * Main method
     * 
     * @throws Exception if something fails
     */
    public static void main(String[] args) throws Exception {

        // The user typed password
        String password = "Demo Password!";
        // The text to be encrypted
        String textToencrypt =
                "Secret text to be encrypted, could also be any binary data (StringData, BinaryData, ObjectData)";

        // Two steps: first generating the password based user key, then using the key for encryption
        final CompactPasswordKey key = CompactPasswordKey.generateKey(new Secret(password));
        // Create the encryption instance with the user key
        final CompactEncryption compactEncryption = new CompactEncryption(key);
        // Encrypt
        final String encryptedMessage = compactEncryption.encryptToBase64(new StringData(textToencrypt));
        // Base64 output lets the ciphertext be printed or stored as text. A separate
        // CompactEncryption on the same key decrypts it.
        System.out.println("\nEncrypted message: " + encryptedMessage);
        // Decrypt
        System.out.println("\nDecrypted message: " + new CompactEncryption(key).decryptFromBase64(encryptedMessage));
    }

}
