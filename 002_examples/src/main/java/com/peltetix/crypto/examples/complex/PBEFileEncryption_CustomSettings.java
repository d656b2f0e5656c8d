package com.peltetix.crypto.examples.complex;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compactencryption.CompactBinarystreamEncryption;
import com.peltetix.crypto.compactencryption.CompactPasswordKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 
 * In this example a customized password based key is generated and used for encryption.
 * After encryption the key is read from the encrypted stream.
 * Then the file is decrypted.
 */
public class PBEFileEncryption_CustomSettings {

    /**
     * 
     * @param args not used
     * @throws Exception if something fails
     */
    public static void main(String[] args) throws Exception {

        // The user typed password
        String password = "Demo Password!";

        // The generation parameters
        final CompactPasswordKey.GenerationParametersCPK parameters =
                CompactPasswordKey.createParameters();
        // These fields are set before generateKey, so they shape the derived key; writeToStream
        // later stores them, so decryption needs only the password.
        parameters.hmacAlgorithm = "HmacWhirlpool";
        parameters.iterationCount = 10000;
        // 192 / 8 gives a key of 24 bytes, that is 192 bits.
        parameters.keyLengthInBytes = 192 / 8;
        parameters.saltLengthInBytes = 20;
        parameters.checksumEncryptionAlgorithm = "Twofish";

        // Generate the key with custom parameters
        CompactPasswordKey key =
                CompactPasswordKey.generateKey(new Secret(password), parameters);

        // An demo input file
        File inputFile = createDemoFile();

        // A temporary output file to demonstrate the portability
        // ... e.g. the encrypted data can be stored or send separated from the key parameters
        File outputFile =
                File.createTempFile("crococryptlibdemo-ENCRYPTEDFILE-", ".data");

        // The streams
        FileInputStream fis = new FileInputStream(inputFile);
        // The key header and the encrypted data go to this one stream, header first.
        FileOutputStream fos = new FileOutputStream(outputFile);

        // Write the generation parameters and the password validation hash to the outputstream
        // It could then be sent separated to the encrypted data
        key.writeToStream(fos);

        // Create the encryptor and encrypt the data.
        CompactBinarystreamEncryption cbe =
                new CompactBinarystreamEncryption(key, "Twofish");
        // Encryption must come after writeToStream, because decryption reads the header first and
        // then decrypts whatever follows it.
        cbe.encrypt(fis, fos);
        // Both streams are closed before the encrypted file is reopened for reading, so all
        // written bytes are in it.
        fis.close();
        fos.close();

        System.out.println("Written from " + inputFile + " to " + outputFile);

        // Decryption
        File tmp = outputFile;
        // The roles are swapped here: the encrypted file becomes the input and a new temporary
        // file receives the plaintext.
        outputFile =
                File.createTempFile("crococryptlibdemo-DECRYPTEDFILE-", ".txt");
        inputFile = tmp;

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
        // Unlike the encryptor, no algorithm name is passed, although the data was encrypted with
        // Twofish.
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
