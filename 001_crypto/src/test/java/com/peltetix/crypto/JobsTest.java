/*
 * Runs the library's public jobs as a caller would and checks that, with no licence at hand, each
 * guarded one refuses in its own way: a false or null result, or an IllegalStateException,
 * NullPointerException or IllegalArgumentException. Key serialisation, stored-hash parsing and
 * primitive wrapping are expected to work and round-trip. The storedHash helper builds a stored
 * password hash by hand with PBKDF2 and StreamMachine, so the hash reader is tested without
 * generating a hash.
 */
package com.peltetix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.peltetix.crypto.common.Secret;
import com.peltetix.crypto.compactencryption.CompactBinarystreamEncryption;
import com.peltetix.crypto.compactencryption.CompactEncryption;
import com.peltetix.crypto.compactencryption.CompactPasswordKey;
import com.peltetix.crypto.compactencryption.EncryptionKey;
import com.peltetix.crypto.compactencryption.WrapUtil;
import com.peltetix.crypto.compacthashing.CompactPasswordHash;
import com.peltetix.crypto.data.NoSuitableDataException;
import com.peltetix.crypto.data.ObjectData;
import com.peltetix.crypto.data.StringData;
import com.peltetix.crypto.internal.InitCryptoSafely;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.crypto.Mac;

import org.fhissen.crypto.PBKDF2;
import org.fhissen.utils.StreamMachine;
import org.junit.Test;

/**
 * The library's jobs as a caller uses them. No licence exists here, so each guarded job refuses.
 */
public class JobsTest {

    /**
     * Used by the key and hash tests and hashed by storedHash.
     */
    private static final String PASSWORD = "Demo Password!";

    @Test
    public void licenceCheckRefusesWithoutLicence() {
        // INIT must report false and nock true.
        assertFalse(InitCryptoSafely.INIT());
        assertTrue(InitCryptoSafely.nock());
    }

    @Test
    public void passwordKeyIsRefused() {
        // Both factories return null rather than throwing.
        assertNull(CompactPasswordKey.generateKey(new Secret(PASSWORD)));
        assertNull(CompactPasswordKey.newInstance(new Secret(PASSWORD)));
    }

    @Test
    public void messageEncryptionGivesNoCiphertext() {
        // The random key is still produced; only the ciphertext comes back null.
        assertNull(new CompactEncryption(EncryptionKey.generateNewKey()).encryptToBytes(new StringData("message")));
    }

    @Test
    public void streamEncryptionIsRefused() {
        CompactBinarystreamEncryption cbe = new CompactBinarystreamEncryption(EncryptionKey.generateNewKey());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encrypting throws and must write no byte to out, which the size check confirms.
        assertThrows(IllegalStateException.class, () -> cbe.encrypt(new ByteArrayInputStream(new byte[100]), out));
        assertEquals(0, out.size());
        // Decrypting throws too, even on a three-byte input.
        assertThrows(IllegalStateException.class, () -> cbe.decrypt(new ByteArrayInputStream(new byte[3]), out));
    }

    @Test
    public void keyWrappingIsRefused() {
        // generateKey yields null here, as passwordKeyIsRefused shows, and the test expects
        // wrapping with that key to throw NullPointerException.
        WrapUtil wrapper = new WrapUtil(CompactPasswordKey.generateKey(new Secret(PASSWORD)));
        assertThrows(NullPointerException.class, () -> wrapper.wrapToBytes(EncryptionKey.generateNewKey()));
    }

    @Test
    public void passwordHashingIsRefused() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> CompactPasswordHash.generateHash(new Secret(PASSWORD)));

        CompactPasswordHash stored = CompactPasswordHash.newInstance();
        // A correctly formed HmacSHA512 hash of the same password still fails verification.
        stored.readFromBytes(storedHash("HmacSHA512", 32));
        assertFalse(stored.verifyPassword(new Secret(PASSWORD)));
    }

    @Test
    public void storedHashReadsBackAndRejectsBadLength() throws Exception {
        byte[] bytes = storedHash("HmacSHA256", 32);
        CompactPasswordHash hash = CompactPasswordHash.newInstance();
        // Reading then writing must give identical bytes, and the HMAC name comes from the name
        // field.
        hash.readFromBytes(bytes);
        assertEquals("HmacSHA256", hash.getHMACAlgorithm());
        assertArrayEquals(bytes, hash.writeToBytes());

        CompactPasswordHash broken = CompactPasswordHash.newInstance();
        // A length field of 1000 with only 32 hash bytes after it leaves getHashInBytes null.
        broken.readFromBytes(storedHash("HmacSHA512", 1000));
        assertNull(broken.getHashInBytes());
    }

    @Test
    public void randomKeyFormatsReadBack() throws Exception {
        EncryptionKey key = EncryptionKey.generateNewKey();
        byte[] raw = key.getKeyInBytes();
        assertEquals(CryptoMain.getDefaultKeyLengthBytes(), raw.length);

        assertArrayEquals(raw, new EncryptionKey().readFromBase64(key.writeToBase64()).getKeyInBytes());
        assertArrayEquals(raw, new EncryptionKey().readFromHex(key.writeToHex()).getKeyInBytes());
        assertArrayEquals(raw, new EncryptionKey().readFromJsonString(key.writeToJsonString()).getKeyInBytes());
        // The temp file is removed when the JVM exits.
        File file = File.createTempFile("encryptionkey", ".key");
        file.deleteOnExit();
        key.writeToFile(file);
        assertArrayEquals(raw, new EncryptionKey().readFromFile(file).getKeyInBytes());
    }

    @Test
    public void objectDataTakesPrimitivesOnly() throws Exception {
        assertEquals(Integer.valueOf(42), new ObjectData(42).getData(0));
        // An int[] is refused at construction, not at getData.
        assertThrows(NoSuitableDataException.class, () -> new ObjectData(new int[] { 42 }));
    }

    @Test
    public void keyLengthSetsSaltLength() {
        // CryptoMain defaults are static, so finally restores them for the other tests.
        try {
            CryptoMain.setDefaultKeyLengthBits(128);
            assertEquals(16, CryptoMain.getDefaultKeyLengthBytes());
            // Here 16 key bytes give a 32-byte salt.
            assertEquals(32, CryptoMain.getDefaultSaltLengthBytes());
        } finally {
            CryptoMain.setDefaults();
        }
    }

    /**
     * A hash stored as CompactPasswordHash writes it: HMAC name (none for HmacSHA512), salt, hash length, a 32 byte
     * hash, iteration count.
     */
    private static byte[] storedHash(String hmac, int hashLengthField) throws Exception {
        // A fixed salt keeps the stored hash the same on every run.
        byte[] salt = new byte[16];
        // 32 hash bytes from 10 iterations, matching the hash and iteration fields written below.
        byte[] hash = new PBKDF2(Mac.getInstance(hmac)).generateDerivedParameters(32 * 8, PASSWORD.getBytes("UTF-8"), salt, 10);
        // An empty name field stands for HmacSHA512.
        byte[] name = hmac.equals("HmacSHA512") ? new byte[0] : hmac.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each int goes out as four big-endian bytes, so for HmacSHA256 the record is
        // 4+10+4+16+4+32+4 = 74 bytes; the hash length field is written as given, even when it
        // doesn't match the 32 bytes that follow.
        StreamMachine.write(out, name.length, name, salt.length, salt, hashLengthField, hash, 10);
        return out.toByteArray();
    }
}
