package com.peltetix.crypto.examples.simple;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compactencryption.CompactBinarystreamEncryption;
import com.peltetix.crypto.compactencryption.CompactPasswordKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 
 * File encryption and decryption based on a password.
 */
public class SimplePBEFileEncryptionExample {

    /**
     * 
     * @param args not used
     * @throws Exception if something fails
     */
    public static void main(String[] args) throws Exception {

        // The user typed password
        String password = "Demo Password!";

        // Generate the key with default parameters and a user given password
        CompactPasswordKey key =
                CompactPasswordKey.generateKey(new Secret(password));

        // An demo input file
        File inputFile = createDemoFile();

        // A temporary output file to demonstrate the portability
        // ... e.g. the encrypted data can be stored or sent separated from the key parameters
        File outputFile =
                File.createTempFile("crococryptlibdemo-ENCRYPTEDFILE-", ".data");

        // The streams
        FileInputStream fis = new FileInputStream(inputFile);
        // The key header and the encrypted data share this stream, header first.
        FileOutputStream fos = new FileOutputStream(outputFile);

        // Write the generation parameters and the password validation hash to the outputstream
        // It could then be sent separated to the encrypted data
        key.writeToStream(fos);

        // Create the encryptor and encrypt the data.
        CompactBinarystreamEncryption cbe = new CompactBinarystreamEncryption(key);
        // The encrypted body follows the header written by writeToStream; decryption must read
        // them in the same order.
        cbe.encrypt(fis, fos);
        // Both streams are closed before the encrypted file is reopened, so every written byte is
        // in it.
        fis.close();
        fos.close();

        System.out.println("Written from " + inputFile + " to " + outputFile);

        // Decryption
        File tmp = outputFile;
        // The roles are swapped: the encrypted file becomes the input and a new temporary file
        // takes the plaintext.
        outputFile =
                File.createTempFile("crococryptlibdemo-DECRYPTEDFILE-", ".txt");
        inputFile = tmp;

        // A fresh stream starts at the beginning of the file, where the key header lies.
        fis = new FileInputStream(inputFile);
        fos = new FileOutputStream(outputFile);

        // Create an empty key instance with the right password.
        key = CompactPasswordKey.newInstance(new Secret(password));

        // Read the key parameters from the encrypted input stream,
        // because the stream is as well encrypted.
        key.readFromStream(fis);

        // Create the decryptor and decrypt the data.
        // fis now points on the encrypted data after the key parameters -
        // the right position for decrypting.
        cbe = new CompactBinarystreamEncryption(key);
        // readFromStream has already consumed the header, so decrypt starts at the first encrypted
        // byte.
        cbe.decrypt(fis, fos);
        fis.close();
        fos.close();

        System.out.println("Written from " + inputFile + " to " + outputFile);
    }

    /**
     * Creates a demo file.
     * 
     * @return the file
     * @throws Exception on error
     */
    private static final File createDemoFile() throws Exception {
        final File tmp =
                File.createTempFile("crococryptlibdemo-ORIGINALFILE-", ".txt");
        FileOutputStream fos = new FileOutputStream(tmp);
        // The plaintext is the 15 bytes of this string.
        fos.write("Small demo file".getBytes());
        fos.flush();
        fos.close();
        return tmp;
    }

}
