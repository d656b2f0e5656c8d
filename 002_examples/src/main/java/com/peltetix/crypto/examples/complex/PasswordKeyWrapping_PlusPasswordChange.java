package com.peltetix.crypto.examples.complex;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compactencryption.CompactEncryption;
import com.peltetix.crypto.compactencryption.CompactPasswordKey;
import com.peltetix.crypto.compactencryption.EncryptionKey;
import com.peltetix.crypto.compactencryption.WrapUtil;
import com.peltetix.crypto.data.StringData;

/**
 * 
 * Text encryption with key change via wrapping/rewrapping.
 */
public class PasswordKeyWrapping_PlusPasswordChange {

    /**
     * Main method
     * 
     * @param args not used
     */
    public static void main(String[] args) {

        String password = "password";
        Secret secret = new Secret(password);
        // Generate a new random key ("session key")
        EncryptionKey encKey = EncryptionKey.generateNewKey();
        // Generate or load a passwordbased key
        CompactPasswordKey pwKey = CompactPasswordKey.generateKey(secret);
        // A wrapper with the passwordbased key
        WrapUtil wrapper = new WrapUtil(pwKey);
        // Save the passwordbased key and the wrapped "session key" to storage
        byte[] pwKey_atStorage = pwKey.writeToBytes();
        // Only the wrapped form of the session key is stored. Recovering it needs pwKey, which in
        // turn needs the password.
        byte[] wrappedEncKey_atStorage = wrapper.wrapToBytes(encKey);

        // Encrypt (the given exemplary) data
        String message = "A text message, file, binary or stream";
        // The data is encrypted with the session key, not the password key. A password change
        // therefore rewraps only that key and leaves encryptedMessage as it is.
        String encryptedMessage = new CompactEncryption(encKey).encryptToBase64(new StringData(message));

        // Some times later...
        // Load keys from storage
        pwKey = CompactPasswordKey.newInstance(secret).readFromBytes(pwKey_atStorage);
        // The wrapper is rebuilt from the reloaded key; the stored bytes were read into a new
        // instance made from the same secret.
        wrapper = new WrapUtil(pwKey);
        encKey = wrapper.unwrapFromBytes(wrappedEncKey_atStorage);
        // Decrypt the time before encrypted data with the unwrapped key
        System.out.println("Decrypted message:                " + new CompactEncryption(encKey).decryptFromBase64(encryptedMessage));

        // Password change
        String newPassword = "new password";
        // The new key is generated on its own. The old wrapper still holds the old key, which is
        // needed to read the current wrapped bytes.
        CompactPasswordKey newPwKey = CompactPasswordKey.generateKey(new Secret(newPassword));
        // Rewrapping with the new key. No decryption of the sessionkey needed.
        wrappedEncKey_atStorage = wrapper.rewrapFromBytes(wrappedEncKey_atStorage, newPwKey);
        // Save the new passwordbased key to storage
        pwKey_atStorage = newPwKey.writeToBytes();

        // Load the new key
        encKey = new WrapUtil(newPwKey).unwrapFromBytes(wrappedEncKey_atStorage);
        // The same encryptedMessage decrypts after the password change; the data itself was never
        // re-encrypted.
        System.out.println("Decrypted message (new password): " + new CompactEncryption(encKey).decryptFromBase64(encryptedMessage));
    }

}
