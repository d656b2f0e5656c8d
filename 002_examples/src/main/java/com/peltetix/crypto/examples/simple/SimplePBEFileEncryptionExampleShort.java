package com.peltetix.crypto.examples.simple;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compactencryption.CompactBinarystreamEncryption;
import com.peltetix.crypto.compactencryption.CompactPasswordKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 
 * File encryption and decryption based on a password - short.
 */
public class SimplePBEFileEncryptionExampleShort {

    /**
     * 
     * @param args not used
     * @throws Exception if something fails
     */
    public static void main(String[] args) throws Exception {

        // The user typed password
        String password = "Demo Password!";
        // The demo input file
        FileInputStream fis = new FileInputStream(createDemoFile());
        // The output file
        File outputFile =
                File.createTempFile("crococryptlibdemo-ENCRYPTEDFILE-", ".data");
        // Header and encrypted data go to this one stream, header first.
        FileOutputStream fos = new FileOutputStream(outputFile);

        // Generate the key with default parameters and a user given password
        CompactPasswordKey key = CompactPasswordKey.generateKey(new Secret(password));
        // Write the generation parameters and the password validation hash to the outputstream
        key.writeToStream(fos);
        // Create the encryptor and encrypt the data.
        final CompactBinarystreamEncryption cbe = new CompactBinarystreamEncryption(key);
        // Encryption follows writeToStream so that the header comes before the data, as
        // readFromStream expects.
        cbe.encrypt(fis, fos);
        // Both streams are closed before outputFile is reopened for reading, so all encrypted
        // bytes are in the file.
        fis.close();
        fos.close();
        System.out.println("Encryption finished successfully: " + outputFile.getAbsolutePath());

        // Decryption
        fis = new FileInputStream(outputFile);
        // The decrypted file is not kept in a variable, so only its directory can be reported
        // below.
        fos =
                new FileOutputStream(File.createTempFile("crococryptlibdemo-DECRYPTEDFILE-", ".txt"));
        // Create an empty key instance with the right password.
        key = CompactPasswordKey.newInstance(new Secret(password));
        // Read the key parameters from the encrypted input stream,
        // because the stream is as well encrypted.
        key.readFromStream(fis);
        // Create the decryptor and decrypt the data.
        // fis now points on the encrypted data after the key parameters -the right position for decrypting.
        new CompactBinarystreamEncryption(key).decrypt(fis, fos);
        // After readFromStream took the header, decrypt consumed the rest of the stream.
        fis.close();
        fos.close();
        // outputFile is still the encrypted file. Both temp files were created in the default
        // temporary directory, so its parent is also where the decrypted file is.
        System.out.println("Decryption finished successfully: " + outputFile.getParent());
    }

    /**
     * Creates a demo file.
     * 
     * @return the file
     * @throws Exception on error
     */
    private static final File createDemoFile() throws Exception {
        final File tmp = File.createTempFile("crococryptlibdemo-ORIGINALFILE-", ".txt");
        FileOutputStream fos = new FileOutputStream(tmp);
        // The plaintext is the 15 bytes of this string.
        fos.write("Small demo file".getBytes());
        fos.flush();
        fos.close();
        return tmp;
    }

}
