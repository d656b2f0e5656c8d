/*
 * Round-trips a fixed message through CipherMain2 with AES and a fixed 16-byte key in CBC, ECB and
 * stream forms, and checks that failing decryptions give null. CBC is tried with a given IV, with
 * an IV the cipher picks and returns in CipherResult, and through the raw JCE Cipher objects. The
 * stream test wraps its target in NonclosingOutputStream, so closing the cipher stream leaves the
 * target open and its bytes readable for decryption.
 */
package com.peltetix.crypto.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.fhissen.utils.StreamCopy;
import org.junit.Test;

public class CipherMain2Test {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
    private static final byte[] DATA = "Plain message. Could also be binary.".getBytes(StandardCharsets.UTF_8);

    private final CipherMain2 aes = CipherMain2.instance("AES", KEY);

    @Test
    public void cbcRoundTripsAndRefuses() throws Exception {
        assertArrayEquals(DATA, aes.doDec_CBC(aes.doEnc_CBC(DATA, IV), IV));

        CipherMain2.CipherResult cr = aes.doEnc_CBC(DATA);
        // The generated IV is one cipher block long, 16 bytes for AES.
        assertEquals(aes.getBlocksize(), cr.iv.length);
        assertArrayEquals(DATA, aes.doDec_CBC(cr.result, cr.iv));

        Cipher jce = aes.getJCEEncryptCipher();
        // The decrypting cipher needs the IV the encrypting one picked, read back with getIV.
        assertArrayEquals(DATA, aes.getJCEDecryptCipher(jce.getIV()).doFinal(jce.doFinal(DATA)));

        byte[] otherKey = KEY.clone();
        otherKey[0] ^= 1;
        // One flipped key bit makes decryption return null instead of throwing.
        assertNull(CipherMain2.instance("AES", otherKey).doDec_CBC(aes.doEnc_CBC(DATA, IV), IV));
        // A null IV also gives null.
        assertNull(aes.doDec_CBC(cr.result, null));
    }

    @Test
    public void ecbRoundTrips() {
        // Arrays.copyOf cuts the 33-byte message to 32 bytes, two whole AES blocks, as unpadded
        // ECB needs.
        byte[] block = Arrays.copyOf(DATA, 32);
        assertArrayEquals(block, aes.doDec_ECB(aes.doEnc_ECB(block)));
        // Padded ECB takes the full 33 bytes.
        assertArrayEquals(DATA, aes.doDec_ECBPad(aes.doEnc_ECBPad(DATA)));
    }

    @Test
    public void streamRoundTripLeavesOutputOpen() throws Exception {
        // A one-element array lets the anonymous subclass record a close call.
        boolean[] closed = { false };
        ByteArrayOutputStream target = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        OutputStream out = aes.createOS_CBC_Pad(new NonclosingOutputStream(target), IV);
        out.write(DATA);
        out.close();
        // Closing the cipher stream must not reach the target's close.
        assertFalse(closed[0]);

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // copy reads the decrypting stream to its end.
        new StreamCopy().copy(aes.createIS_CBC_Pad(new ByteArrayInputStream(target.toByteArray()), IV), plain);
        assertArrayEquals(DATA, plain.toByteArray());
    }
}
