/*
 * Performs symmetric encryption and decryption with one fixed algorithm name and key, building a
 * new javax.crypto Cipher for each call in ECB without padding, ECB with PKCS5 padding, or CBC
 * with PKCS5 padding. Every public operation catches any failure, prints it only in debug mode,
 * and returns null (or -1 for the block size), so callers must check results. CBC encryption
 * without a supplied IV draws a random IV of one block, which callers read back from CipherResult
 * or from the returned Cipher.
 */
package com.peltetix.crypto.internal;

import com.peltetix.crypto.CryptoMain;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.fhissen.crypto.CryptoUtils;
import org.fhissen.crypto.FSecretKeySpec;

/**
 * This implementation creates new Cipher instances for each operation.
 *
 */
public class CipherMain2 {

    private FSecretKeySpec key;
    private String algorithm;
    /**
     * Initialized in encrypt mode by the constructor and afterwards used only by getBlocksize.
     */
    private Cipher main;

    /**
     * Pairs the ciphertext from the self-IV CBC encryption with that IV, which doDec_CBC needs
     * again.
     */
    public static class CipherResult {
        public byte[] result;
        public byte[] iv;
    }

    /**
     * @param algorithm cipher algorithm name
     * @param key secret key
     * @throws IllegalArgumentException if the algorithm name is empty or unsupported, or the key is missing or unusable
     */
    public CipherMain2(final String algorithm, final FSecretKeySpec key) throws IllegalArgumentException {
        if (algorithm == null || algorithm.length() == 0 || key == null) {
            throw new IllegalArgumentException("Key options not valid");
        }

        this.key = key;
        this.algorithm = algorithm;

        // Building a cipher here makes an unknown algorithm or an unusable key fail at
        // construction rather than on the first operation.
        try {
            main = generateECBCipher(false);
        } catch (Exception e) {
            throw new IllegalArgumentException("Key options not valid", e);
        }
    }

    //
    // public operations
    //
    public OutputStream createOS_CBC_Pad(final OutputStream os, final byte[] iv) {

        try {
            final Cipher cipher = generateCBCPadCipher(false, iv);

            // Bytes written to the returned stream are encrypted before they reach os; the stream
            // has to be closed so the final padded block is written.
            return new CipherOutputStream(os, cipher);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public InputStream createIS_CBC_Pad(final InputStream is, final byte[] iv) {

        try {
            final Cipher cipher = generateCBCPadCipher(true, iv);

            return new CipherInputStream(is, cipher);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    /**
     * Without padding the input length must be a whole number of blocks, otherwise doFinal throws
     * and null is returned; with a 16-byte block, 32 bytes pass and 20 bytes fail.
     */
    public byte[] doEnc_ECB(final byte[] in) {
        try {
            final Cipher cipher = generateECBCipher(false);
            return cipher.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doDec_ECB(final byte[] in) {
        try {
            final Cipher cipher = generateECBCipher(true);
            return cipher.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    /**
     * PKCS5 padding always adds between 1 and a full block, so with a 16-byte block a 20-byte
     * input becomes 32 bytes and a 32-byte input becomes 48.
     */
    public byte[] doEnc_ECBPad(final byte[] in) {
        try {
            final Cipher cipher = generateECBPadCipher(false);
            return cipher.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public byte[] doDec_ECBPad(final byte[] in) {
        try {
            final Cipher cipher = generateECBPadCipher(true);
            return cipher.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    /**
     * A null iv makes generateCBCPadCipher create a random one that this method does not return;
     * the single-argument overload returns it in CipherResult.
     */
    public byte[] doEnc_CBC(final byte[] in, final byte[] iv) {
        try {
            final Cipher cipher = generateCBCPadCipher(false, iv);
            return cipher.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    /**
     * Needs the IV used for encryption; a null iv throws inside generateCBCPadCipher, so null is
     * returned.
     */
    public byte[] doDec_CBC(final byte[] in, final byte[] iv) {
        try {
            final Cipher cipher = generateCBCPadCipher(true, iv);
            return cipher.doFinal(in);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public CipherResult doEnc_CBC(final byte[] in) {
        try {
            final CipherResult cr = new CipherResult();
            final Cipher cipher = generateCBCPadCipher(false, null);
            cr.result = cipher.doFinal(in);
            cr.iv = cipher.getIV();
            return cr;
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public int getBlocksize() {
        try {
            return main.getBlockSize();
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return -1;
    }

    public Cipher getJCEEncryptCipher() {
        try {
            return generateCBCPadCipher(false, null);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    public Cipher getJCEDecryptCipher(final byte[] iv) {
        try {
            return generateCBCPadCipher(true, iv);
        } catch (Exception e) {
            if (CryptoMain.DEBUGMODE) {
                System.err.println(e.toString());
            }
        }
        return null;
    }

    //
    // private
    //
    private Cipher generateECBCipher(boolean decrypt) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException
    {
        final Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        if (decrypt)
        {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        else
        {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }

        return cipher;
    }

    private Cipher generateECBPadCipher(boolean decrypt) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException
    {
        final Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        if (decrypt)
        {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        else
        {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }

        return cipher;
    }

    private Cipher generateCBCPadCipher(boolean decrypt, byte[] iv) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        // The new instance's block size sizes the random IV when none is given; on decryption a
        // null IV is rejected because it cannot be recreated.
        final Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
        if (iv == null)
        {
            if (decrypt)
            {
                throw new InvalidAlgorithmParameterException("No IV specified for decryption");
            }
            iv = CryptoUtils.randIv(cipher.getBlockSize());
        }
        if (decrypt)
        {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        }
        else
        {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        }

        return cipher;
    }

    /**
     * Wraps the raw key bytes in FSecretKeySpec under the same algorithm name; any failure,
     * including the constructor's IllegalArgumentException, is printed and null returned.
     */
    public static final CipherMain2 instance(final String algorithm, final byte[] key)
    {
        try
        {
            return new CipherMain2(algorithm, new FSecretKeySpec(key, algorithm));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
